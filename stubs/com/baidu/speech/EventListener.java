/*
 * Stand-in for the Baidu speech SDK (not served): receives the recogniser's events
 * (name such as "asr.partial", params as JSON or null).
 */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
