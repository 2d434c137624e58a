/*
 * Serialisable holder for one text field, command, which is read and written through plain
 * accessors without checks.
 */
package com.ym.weltero.zmx.module.vehicle.bean;

import java.io.Serializable;

/**
 * Debug text sent by the OBD (10-07).
 */
public class ObdDebugInfoBean implements Serializable {

    private String command;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
