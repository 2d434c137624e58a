package com.ym.weltero.zmx.module.vehicle.bean;

/**
 * Index of the firmware pack the OBD asks for (20-02).
 */
public class ObdUpgradeBean {

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
