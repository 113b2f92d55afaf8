/*
 * Stand-in for the MobSDK base SDK (not served): outcome of an SDK operation.
 */
package com.mob;

public abstract class OperationCallback<T> {

    public void onComplete(T data) {
    }

    public void onFailure(Throwable t) {
    }
}
