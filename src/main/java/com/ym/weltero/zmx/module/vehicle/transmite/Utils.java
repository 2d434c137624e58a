package com.ym.weltero.zmx.module.vehicle.transmite;

import android.content.Context;

import com.ym.weltero.zmx.commons.DeviceInfoUtils;

public class Utils {

    /**
     * Whether a network is connected; same as DeviceInfoUtils.isNetworkAvailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        return DeviceInfoUtils.isNetworkAvailable(context);
    }
}
