package com.ym.weltero.zmx.commons;

import com.ym.weltero.zmx.BuildConfig;

/**
 * 设备Model控制
 */
public final class DeviceModel {

    /**
     * Model name constant. isP8000Plus compares the build's DEVICE_MODEL with it ignoring case.
     */
    public static final String DEVICE_TYPE_P8000PLUS = "P8000PLUS";

    /**
     * 判断是否是P8000PLUS设备
     */
    public static boolean isP8000Plus() {
        return DEVICE_TYPE_P8000PLUS.equalsIgnoreCase(BuildConfig.DEVICE_MODEL);
    }

}
