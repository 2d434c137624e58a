/*
 * Sends one request frame to the platform over a new short-lived connection and hands the response
 * to the caller's callback.
 */
package com.ym.weltero.zmx.module.vehicle.util;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;
import com.ym.weltero.zmx.module.vehicle.trans.ShortConnection;

public class TransmitUtil {

    /**
     * 短链接请求
     */
    public static void doShortRequest(DeviceProto.Frame req, ShortConnection.ResponseCallback callback) {
        // The host and port come from shared preferences and fall back to the Protocol defaults
        // when nothing is stored. They are re-read on each call, so a changed setting applies to
        // the next request.
        String host = SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_PLATFORM_IP, Protocol.host);
        int port = SharePreferenceUtil.getInstance().getInt(SpKeyConst.KEY_PLATFORM_PORT, Protocol.port);
        ShortConnection shortConnection = new ShortConnection.Builder().setHost(host)
                .setPort(port)
                .setData(req.toByteArray())
                .setCallback(callback)
                .build();
        // A new ShortConnection is built for every call, and nothing here keeps or reuses it.
        shortConnection.connect();
    }
}
