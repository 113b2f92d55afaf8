/*
 * Stand-in for the JVerification one-click login SDK (not served): result of loginAuth
 * (code 6000 = token in content; any other code = no token, content = the reason).
 */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
