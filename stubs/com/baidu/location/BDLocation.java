/*
 * Stand-in for the Baidu location SDK (not served): one location fix with its address parts.
 * (The stand-in's LocationClient never produces one; see there.)
 */
package com.baidu.location;

public class BDLocation {

    private String province;
    private String city;
    private String district;
    private String addrStr;

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
