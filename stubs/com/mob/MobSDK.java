/*
 * Stand-in for the MobSDK base SDK (not served): submitting the user's privacy-policy answer.
 * There is no remote side to upload it to; the answer is kept and the callback gets onComplete(null).
 */
package com.mob;

public final class MobSDK {

    private static Boolean policyGranted;

    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
