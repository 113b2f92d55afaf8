/*
 * Stand-in for the cloud push SDK (not served): registration with a phone maker's push channel.
 * There is no push service, so it does nothing.
 */
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public final class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    public static void register(Application application) {
    }
}
