/*
 * Stand-in for the Baidu location SDK (not served): the settings of a location request
 * (coorType and openGps are public fields, as in the SDK).
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }

    public String coorType = "gcj02";
    public boolean openGps;

    private boolean isNeedAddress;
    private boolean needNewVersionRgc;
    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private boolean isNeedLocationDescribe;
    private boolean isNeedAltitude;
    private int scanSpan;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedNewVersionRgc(boolean needNewVersionRgc) {
        this.needNewVersionRgc = needNewVersionRgc;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
        this.isNeedAltitude = isNeedAltitude;
    }

    /** 0 = one fix; otherwise the interval between fixes in ms. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
