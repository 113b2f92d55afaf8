/*
 * Stand-in for the JVerification one-click login SDK (not served): result of init (code, message).
 */
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
