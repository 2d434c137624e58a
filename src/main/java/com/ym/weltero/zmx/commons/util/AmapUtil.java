/*
 * Static helpers for the AMap location library. Two send navigation broadcasts on
 * ACTION_AMAP_AUTO_NAVI, and one turns an AMapLocation into a display address.
 */
package com.ym.weltero.zmx.commons.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.DPoint;
import com.ym.weltero.zmx.commons.ActionDefine;

public class AmapUtil {
    /**
     * 进行导航
     *
     * @param point   目的地坐标
     * @param poiname 目的地名称
     */
    public static void gotoNavi(Context context, DPoint point, String poiname) {
        Intent intent = new Intent();
        intent.setAction(ActionDefine.ACTION_AMAP_AUTO_NAVI);
        // The two broadcasts differ in KEY_TYPE (10038 here, 10010 in exitNavi). Only this one
        // carries the destination name, coordinates and fixed extras.
        intent.putExtra("KEY_TYPE", 10038);
        intent.putExtra("POINAME", poiname);
        intent.putExtra("LAT", point.getLatitude());
        intent.putExtra("LON", point.getLongitude());
        intent.putExtra("DEV", 0);
        intent.putExtra("STYLE", 0);
        intent.putExtra("SOURCE_APP", "Third App");
        context.sendBroadcast(intent);
    }

    public static void exitNavi(Context context) {
        Intent intent = new Intent();
        intent.setAction(ActionDefine.ACTION_AMAP_AUTO_NAVI);
        intent.putExtra("KEY_TYPE", 10010);
        context.sendBroadcast(intent);
    }

    public static String getAddress(AMapLocation location) {
        String address = location.getAddress();
        // Everything up to and including the first "省" is cut, e.g. "广东省深圳市南山区" becomes "深圳市南山区".
        int areaIndex = address.indexOf("省");
        if (areaIndex != -1 && address.length() >= (areaIndex + 1)) {
            address = address.substring(areaIndex + 1);
        }
        // An address ending in "省" is empty after the cut, so it falls through to the joined city,
        // district, street and number.
        if (!TextUtils.isEmpty(address)) {
            return address;
        }
        return location.getCity()
                + location.getDistrict()
                + location.getStreet()
                + location.getStreetNum();
    }
}
