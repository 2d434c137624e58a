/*
 * Holds an esn string plus device and firmware version strings, each with a plain getter and
 * setter.
 */
package com.ym.weltero.zmx.module.vehicle.bean;

public class ObdInfoBean {

    private String esn;
    private String deviceVersionNo;
    private String firmwareVersionNo;

    public String getEsn() {
        return esn;
    }

    public void setEsn(String esn) {
        this.esn = esn;
    }

    public String getDeviceVersionNo() {
        return deviceVersionNo;
    }

    public void setDeviceVersionNo(String deviceVersionNo) {
        this.deviceVersionNo = deviceVersionNo;
    }

    public String getFirmwareVersionNo() {
        return firmwareVersionNo;
    }

    public void setFirmwareVersionNo(String firmwareVersionNo) {
        this.firmwareVersionNo = firmwareVersionNo;
    }

    @Override
    public String toString() {
        // Prints all three fields wrapped in single quotes; a field that was never set prints as
        // null.
        return "ObdInfoBean{" +
                "esn='" + esn + '\'' +
                ", deviceVersionNo='" + deviceVersionNo + '\'' +
                ", firmwareVersionNo='" + firmwareVersionNo + '\'' +
                '}';
    }
}
