/*
 * Stand-in for the JVerification one-click login SDK (not served): events of the login page.
 */
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
