/*
 * Holds one network request from the OBD as plain mutable fields so it can be serialized and
 * passed on; nothing here parses, checks or links the fields, so whoever fills it decides whether
 * len matches data.
 */
package com.ym.weltero.zmx.module.vehicle.bean;

import java.io.Serializable;

/**
 * A network request from the OBD (10-03): type, session, serial, unix time, length and the bytes to
 * forward to the platform.
 */
public class ObdNetWorkBean implements Serializable {

    /**
     * priority is set and read like the other fields, though the class comment does not list it.
     */
    private int priority;
    private int type;
    private int session;
    private int serial;
    /**
     * The unix time is kept as text, so a caller that needs arithmetic on it must parse it first.
     */
    private String unixtime;
    private int len;
    private byte[] data;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public String getUnixtime() {
        return unixtime;
    }

    public void setUnixtime(String unixtime) {
        this.unixtime = unixtime;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The array is stored by reference, so later changes the caller makes to it show through
     * getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
