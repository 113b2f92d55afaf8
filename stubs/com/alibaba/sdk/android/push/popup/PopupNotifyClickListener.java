/*
 * Stand-in for the cloud push SDK (not served): a push notification opened the app.
 */
package com.alibaba.sdk.android.push.popup;

import java.util.Map;

public interface PopupNotifyClickListener {
    void onSysNoticeOpened(String title, String content, Map<String, String> extras);
}
