/*
 * Stand-in for the cloud push SDK (not served): registration with a phone maker's push channel.
 * There is no push service, so it does nothing.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public final class MiPushRegister {

    private MiPushRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
