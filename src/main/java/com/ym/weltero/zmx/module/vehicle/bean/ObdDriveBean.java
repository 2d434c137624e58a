package com.ym.weltero.zmx.module.vehicle.bean;

import java.io.Serializable;

/**
 * A driving event from the OBD (10-04): type 1..4 and the speed at that moment.
 */
public class ObdDriveBean implements Serializable {

    private int type;
    private int speed;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
