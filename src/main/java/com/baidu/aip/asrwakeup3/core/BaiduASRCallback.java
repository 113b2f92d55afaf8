package com.baidu.aip.asrwakeup3.core;

/**
 * 语音识别回调
 *
 * Written in Java on purpose: callers override it as (Int?, String) and as (Int?, String?), and
 * BaiduASRUtilsNew passes null content for codes 0 and 1. Only Java's platform types accept all of
 * these.
 *
 * @param <T> the code: 0 recording started, 1 recording stopped, 2 a recognizer event
 * @param <V> the content: the event's params JSON for code 2, null otherwise
 */
public interface BaiduASRCallback<T, V> {
    void onSingleCallback(T type, V content);
}
