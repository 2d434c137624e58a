/*
 * Carries one int result code, read through isResult and written through setResult.
 */
package com.ym.weltero.zmx.module.vehicle.bean;

public class UpdateResultBean {

    private int result;

    public int isResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
