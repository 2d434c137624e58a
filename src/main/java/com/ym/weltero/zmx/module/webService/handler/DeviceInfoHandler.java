/*
 * Answers any URI starting with /deviceInfo with a success envelope. Its data is a JSON string
 * holding the build display id, IMEI and app version, plus the ESN and firmware version read from
 * shared preferences.
 */
package com.ym.weltero.zmx.module.webService.handler;

import android.content.Context;
import android.os.Build;

import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.module.webService.NanoHTTPD;

import java.util.Map;

import org.json.JSONObject;

public class DeviceInfoHandler extends AbstractWebHandler {

    public DeviceInfoHandler(Context mContext) {
        super(mContext);
    }

    @Override
    public boolean isIntercept(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        // Prefix match, so any suffix or query after /deviceInfo also lands here.
        return uri.startsWith("/deviceInfo");
    }

    @Override
    public NanoHTTPD.Response handler(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        try {
            JSONObject root = new JSONObject();
            root.put("systemVersion", Build.DISPLAY);
            root.put("imei", DeviceInfoUtils.getIMEI(mContext));
            root.put("obdEsn", SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_ESN));
            root.put("apkVersion", DeviceInfoUtils.getApkVersion());
            root.put("obdVersion", SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_FIRMWARE_VERSION_NO));
            return createSuccessRespone(root.toString());
        } catch (Exception e) {
            // Any exception while gathering the fields yields a 500 with its message, never a
            // partly filled object.
            return createSystemErrorRespone("Error:" + e.getMessage());
        }
    }
}
