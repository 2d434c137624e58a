/*
 * Holds a download URL and an MD5 string for each of two targets, obd and device, with plain
 * getters and setters. The device MD5 field is named DeviceMd5, with a capital letter, while its
 * accessors use getDeviceMd5 and setDeviceMd5.
 */
package com.ym.weltero.zmx.module.vehicle.bean;

public class ObdFirmwareUpdateBean {

    private String obdUrl;
    private String obdMd5;
    private String deviceUrl;
    private String DeviceMd5;

    public String getObdUrl() {
        return obdUrl;
    }

    public void setObdUrl(String obdUrl) {
        this.obdUrl = obdUrl;
    }

    public String getObdMd5() {
        return obdMd5;
    }

    public void setObdMd5(String obdMd5) {
        this.obdMd5 = obdMd5;
    }

    public String getDeviceUrl() {
        return deviceUrl;
    }

    public void setDeviceUrl(String deviceUrl) {
        this.deviceUrl = deviceUrl;
    }

    public String getDeviceMd5() {
        return DeviceMd5;
    }

    public void setDeviceMd5(String DeviceMd5) {
        this.DeviceMd5 = DeviceMd5;
    }
}
