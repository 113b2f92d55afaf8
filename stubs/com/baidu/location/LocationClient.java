/*
 * Stand-in for the Baidu location SDK (not served): the location client. The SDK's position and
 * address come from its remote service (network positioning and reverse geocoding), which is not
 * available, so start() runs the client but no fix ever arrives: registered listeners are not
 * called (an empty fix would make the app fill its address fields with "null").
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Starts locating; with no location service no fix is delivered. */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
