/*
 * Stand-in for the Baidu location SDK (not served): one location fix with its address parts.
 * (The stand-in's LocationClient makes one only where settings name the place; see there.)
 */
package com.baidu.location;

public class BDLocation {

    private String province;
    private String city;
    private String district;
    private String addrStr;

    BDLocation(String province, String city, String district, String addrStr) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.addrStr = addrStr;
    }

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
