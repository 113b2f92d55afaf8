/*
 * Stand-in for the Baidu location SDK (not served): the location client. The SDK's position and
 * address come from its remote service (network positioning and reverse geocoding), which is not
 * available. Where the settings location.province, location.city, location.district and
 * location.address name a place, start() delivers one fix there to the registered listeners;
 * without them no fix ever arrives (an empty fix would make the app fill its address fields with
 * "null").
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

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Starts locating: one fix at the place the settings name, if they name one. */
    public void start() {
        started = true;
        String province = System.getProperty("location.province");
        if (province == null) {
            return;
        }
        BDLocation fix = new BDLocation(province, System.getProperty("location.city", ""),
                System.getProperty("location.district", ""), System.getProperty("location.address", ""));
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }

    public void stop() {
        started = false;
    }
}
