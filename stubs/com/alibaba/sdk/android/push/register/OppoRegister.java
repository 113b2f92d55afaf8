/*
 * Stand-in for the cloud push SDK (not served): registration with a phone maker's push channel.
 * There is no push service, so it does nothing.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public final class OppoRegister {

    private OppoRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
    }
}
