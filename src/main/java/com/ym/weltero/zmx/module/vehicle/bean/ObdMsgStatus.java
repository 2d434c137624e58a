/*
 * Integer message codes. DriverCar passes CUSTOMER_PARASET and DRIVER_HABIT to VehicleManager
 * fetch.
 */
package com.ym.weltero.zmx.module.vehicle.bean;

public class ObdMsgStatus {

    public static final int OBD_UNUSUAL = 3;

    public static final int CUSTOMER_PARASET = 4;

    public static final int DRIVER_HABIT = 7;

}
