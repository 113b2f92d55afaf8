/*
 * Stand-in for the shouzhong Scanner library (not served): receives a decoded code or ID card.
 */
package com.shouzhong.scanner;

public interface Callback {
    void result(Result result);
}
