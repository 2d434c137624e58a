/*
 * Holds OBD status values as fields with plain getters and setters: canErr_0 to canErr_2, canPro,
 * dtc, rstReason, four voltages, obdMode, wifiSwitch, session, shake, resetPassword and resetFlow.
 * The four voltages are boxed Integers and stay null until set. Every other field is a primitive
 * int that defaults to 0.
 */
package com.ym.weltero.zmx.module.vehicle.bean;

public class ObdStatusBean {


    /**
     * Since these ints default to 0, a 0 cannot be told apart from a value that was never set.
     */
    private int canErr_0;
    private int canErr_1;
    private int canErr_2;
    private int canPro;
    private int dtc;
    private int rstReason;
    //实时电压
    private Integer crrVolt;
    //平均电压
    private Integer avgVolt;
    //最小电压
    private Integer minVolt;
    //最大电压
    private Integer maxVolt;
    private int obdMode;
    private int wifiSwitch;
    private int session;
    private int shake;
    private int resetPassword;
    private int resetFlow;

    public int getCanErr_0() {
        return canErr_0;
    }

    public void setCanErr_0(int canErr_0) {
        this.canErr_0 = canErr_0;
    }

    public int getCanErr_1() {
        return canErr_1;
    }

    public void setCanErr_1(int canErr_1) {
        this.canErr_1 = canErr_1;
    }

    public int getCanErr_2() {
        return canErr_2;
    }

    public void setCanErr_2(int canErr_2) {
        this.canErr_2 = canErr_2;
    }

    public int getCanPro() {
        return canPro;
    }

    public void setCanPro(int canPro) {
        this.canPro = canPro;
    }

    public int getDtc() {
        return dtc;
    }

    public void setDtc(int dtc) {
        this.dtc = dtc;
    }

    public int getRstReason() {
        return rstReason;
    }

    public void setRstReason(int rstReason) {
        this.rstReason = rstReason;
    }

    /**
     * May return null. Assigning the result to an int unboxes it and throws NullPointerException
     * when crrVolt was never set.
     */
    public Integer getCrrVolt() {
        return crrVolt;
    }

    public void setCrrVolt(Integer urrVolt) {
        this.crrVolt = urrVolt;
    }

    public Integer getAvgVolt() {
        return avgVolt;
    }

    public void setAvgVolt(Integer avgVolt) {
        this.avgVolt = avgVolt;
    }

    public Integer getMinVolt() {
        return minVolt;
    }

    public void setMinVolt(Integer minVolt) {
        this.minVolt = minVolt;
    }

    public Integer getMaxVolt() {
        return maxVolt;
    }

    public void setMaxVolt(Integer maxVolt) {
        this.maxVolt = maxVolt;
    }

    public int getObdMode() {
        return obdMode;
    }

    public void setObdMode(int obdMode) {
        this.obdMode = obdMode;
    }

    /**
     * 无线开关
     */
    public int getWifiSwitch() {
        return wifiSwitch;
    }

    public void setWifiSwitch(int wifiSwitch) {
        this.wifiSwitch = wifiSwitch;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public int getShake() {
        return shake;
    }

    public void setShake(int shake) {
        this.shake = shake;
    }

    /**
     * 重置密码
     */
    public int getResetPassword() {
        return resetPassword;
    }

    public void setResetPassword(int resetPassword) {
        this.resetPassword = resetPassword;
    }

    public int getResetFlow() {
        return resetFlow;
    }

    public void setResetFlow(int resetFlow) {
        this.resetFlow = resetFlow;
    }

    @Override
    public String toString() {
        // Prints only the four voltages, so the int status fields do not appear in any log that
        // uses this string.
        return "ObdStatusBean{" +
                ", crrVolt=" + crrVolt +
                ", avgVolt=" + avgVolt +
                ", minVolt=" + minVolt +
                ", maxVolt=" + maxVolt +
                '}';
    }
}
