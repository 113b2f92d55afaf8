/*
 * Stand-in for the Baidu speech SDK (not served). The recogniser is a remote service, which is not
 * available; what the user says is read as text from a setting instead:
 *
 *   Java system property  speech.text  = the words of the next utterance, exactly as the
 *                                        recogniser would write them (punctuation included).
 *
 * create(context, "asr") gives an EventManager on which send("asr.start", ...) starts one
 * recognition session. The session takes the utterance from speech.text (then clears the property:
 * the user said it once; set it again for the next utterance) and reports to every registered
 * EventListener, on the main thread, the SDK's event sequence:
 *   "asr.ready", "asr.begin"                                      (params null)
 *   "asr.partial"  {"results_recognition":["<text>"],"result_type":"final_result","best_result":"<text>"}
 *   "asr.end"                                                     (params null)
 *   "asr.finish"   {"error":0,"sub_error":0,"desc":"Speech Recognize success."}
 *   "asr.exit"                                                    (params null)
 * With speech.text unset or empty (nothing was said), the session ends with
 *   "asr.finish"   {"error":7,"sub_error":7001,"desc":"No recognition result match"}
 * instead of the partial result and a successful finish.
 * "asr.cancel" drops the events of the running session that are not delivered yet; "asr.stop" ends
 * listening, and the result of what was said is still delivered.
 */
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class EventManagerFactory {

    /** The setting that holds what the user says. */
    public static final String SPEECH_TEXT_PROPERTY = "speech.text";

    private EventManagerFactory() {
    }

    public static EventManager create(Context context, String name) {
        if (!"asr".equals(name)) {
            throw new IllegalArgumentException("only the \"asr\" recogniser is available, not: " + name);
        }
        return new TextRecognizer();
    }

    private static final class TextRecognizer implements EventManager {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new ArrayList<>();
        /** Sessions whose events are still delivered; a cancel moves this on. */
        private int session;

        @Override
        public synchronized void registerListener(EventListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public synchronized void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                start();
            } else if ("asr.cancel".equals(name)) {
                synchronized (this) {
                    session++;
                }
            }
            // "asr.stop": listening ends; the session's result is already on its way.
        }

        private void start() {
            final int id;
            synchronized (this) {
                id = ++session;
            }
            String text = takeUtterance();
            deliver(id, "asr.ready", null);
            deliver(id, "asr.begin", null);
            try {
                if (text != null) {
                    JSONObject partial = new JSONObject();
                    partial.put("results_recognition", new JSONArray().put(text));
                    partial.put("result_type", "final_result");
                    partial.put("best_result", text);
                    deliver(id, "asr.partial", partial.toString());
                    deliver(id, "asr.end", null);
                    JSONObject finish = new JSONObject();
                    finish.put("error", 0);
                    finish.put("sub_error", 0);
                    finish.put("desc", "Speech Recognize success.");
                    deliver(id, "asr.finish", finish.toString());
                } else {
                    deliver(id, "asr.end", null);
                    JSONObject finish = new JSONObject();
                    finish.put("error", 7);
                    finish.put("sub_error", 7001);
                    finish.put("desc", "No recognition result match");
                    deliver(id, "asr.finish", finish.toString());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            deliver(id, "asr.exit", null);
        }

        /** The next utterance, consumed from the setting; null when nothing was said. */
        private static String takeUtterance() {
            synchronized (System.class) {
                String text = System.getProperty(SPEECH_TEXT_PROPERTY);
                if (text == null || text.isEmpty()) {
                    return null;
                }
                System.clearProperty(SPEECH_TEXT_PROPERTY);
                return text;
            }
        }

        private void deliver(final int id, final String name, final String params) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<EventListener> targets;
                    synchronized (TextRecognizer.this) {
                        if (id != session) {
                            return;
                        }
                        targets = new ArrayList<>(listeners);
                    }
                    byte[] data = params != null ? params.getBytes() : null;
                    for (EventListener listener : targets) {
                        listener.onEvent(name, params, data, 0, data != null ? data.length : 0);
                    }
                }
            });
        }
    }
}
