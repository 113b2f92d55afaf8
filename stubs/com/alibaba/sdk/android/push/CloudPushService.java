/*
 * Stand-in for the cloud push SDK (not served): the push channel. There is no push service, so
 * register, bindAccount and unbindAccount report onFailed(code, "no push service") on the main
 * thread, and getDeviceId() is "" (no device id was ever assigned).
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public interface CloudPushService {

    String ERROR_NO_SERVICE = "no push service";

    void setDebug(boolean debug);

    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);

    /** The only implementation: every call fails for want of a push service. */
    final class Offline implements CloudPushService {

        private static final String CODE_NO_SERVICE = "10001";

        private boolean debug;

        @Override
        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            fail(callback);
        }

        @Override
        public String getDeviceId() {
            return "";
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            fail(callback);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            fail(callback);
        }

        private static void fail(final CommonCallback callback) {
            if (callback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(CODE_NO_SERVICE, ERROR_NO_SERVICE);
                }
            });
        }
    }
}
