/*
 * Stand-in for the Baidu speech SDK (not served): a recogniser driven by commands
 * ("asr.start", "asr.stop", "asr.cancel") that reports to its listeners.
 */
package com.baidu.speech;

public interface EventManager {

    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
