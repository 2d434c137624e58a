/*
 * Empty class with no fields or methods.
 */
package com.ym.weltero.zmx.module.vehicle.bean;

public class DeviceInfoBean {
}
