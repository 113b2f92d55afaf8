/*
 * Stand-in for the cloud push SDK (not served): reads the push notification an activity was
 * opened from. A notification's intent carries the extras "title" and "summary" (both present)
 * and, optionally, "extraMap" (a JSON object of strings); then the listener gets
 * onSysNoticeOpened(title, summary, extras). An intent without them (the normal case: there is no
 * push service) is not a notification and the listener is not called.
 */
package com.alibaba.sdk.android.push.popup;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PopupNotifyClick {

    private final PopupNotifyClickListener listener;

    public PopupNotifyClick(PopupNotifyClickListener listener) {
        this.listener = listener;
    }

    public void onCreate(Activity activity, Intent intent) {
        if (listener == null || intent == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        if (title == null || summary == null) {
            return;
        }
        Map<String, String> extras = new HashMap<>();
        String extraMap = intent.getStringExtra("extraMap");
        if (extraMap != null && !extraMap.isEmpty()) {
            try {
                JSONObject json = new JSONObject(extraMap);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extras.put(key, json.optString(key));
                }
            } catch (JSONException ignored) {
                // not a notification payload: no extras
            }
        }
        listener.onSysNoticeOpened(title, summary, extras);
    }
}
