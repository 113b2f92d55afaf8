/*
 * Stand-in for the JVerification one-click login SDK (not served). The carrier-side service that
 * hands out a login token for the SIM's number is not available, so one-click login is reported
 * unavailable everywhere and the app takes its SMS-code login:
 * - init(...) reports code 8004 (init failed) through its callback;
 * - checkVerifyEnable(...) is false;
 * - loginAuth(...) shows no login page and reports code 6002 (login page closed, no token);
 * - dismissLoginAuthActivity() has no page to close.
 * Callbacks arrive on the main thread, after the call returns.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class JVerificationInterface {

    private static final String TAG = "JVerification";
    static final int CODE_INIT_FAILED = 8004;
    static final int CODE_NO_TOKEN = 6002;

    private static boolean debugMode;
    private static JVerifyUIConfig uiConfig;

    private JVerificationInterface() {
    }

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void init(Context context, int timeoutMillis, final RequestCallback<String> callback) {
        log("init: no one-click login service");
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(CODE_INIT_FAILED, "init failed: no one-click login service");
                }
            });
        }
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    public static void loginAuth(Context context, boolean autoFinish, final VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        log("loginAuth: one-click login unavailable");
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(CODE_NO_TOKEN, "one-click login unavailable", null);
                }
            });
        }
    }

    public static void dismissLoginAuthActivity() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
