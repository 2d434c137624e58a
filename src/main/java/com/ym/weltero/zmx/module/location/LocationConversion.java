/*
 * Reads the last coordinates LocationManager saved to preferences, treats them as GCJ-02 and
 * converts them to another coordinate system. Missing keys fall back to "0.0", which gives the
 * point 0,0.
 */
package com.ym.weltero.zmx.module.location;

import cn.weltero.framework.components.gis.CoordinateUtil;
import cn.weltero.framework.components.gis.bean.Coordinate;
import cn.weltero.framework.components.gis.bean.CoordinateType;

import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;

public class LocationConversion {
    /**
     * Each call re-reads preferences, so it reflects the most recent fix that LocationManager
     * saved with positive latitude and longitude.
     */
    public static Coordinate getConversionLocation() {
        double latitude = Double.parseDouble(
                SharePreferenceUtil.getInstance()
                        .getString(
                                SpKeyConst.KEY_LATITUDE,
                                "0.0"));
        double longitude =
                Double.parseDouble(
                        SharePreferenceUtil.getInstance()
                                .getString(
                                        SpKeyConst.KEY_LONGITUDE,
                                        "0.0"));
        // Coordinate takes longitude first, then latitude.
        Coordinate coordinate = new Coordinate(longitude, latitude);
        // The result is always WGS84.
        return CoordinateUtil.convert(coordinate, CoordinateType.GCJ02, CoordinateType.WGS84);
    }

    public static Coordinate getConversionLocation(CoordinateType type) {
        double latitude = Double.parseDouble(
                SharePreferenceUtil.getInstance()
                        .getString(
                                SpKeyConst.KEY_LATITUDE,
                                "0.0"));
        double longitude =
                Double.parseDouble(
                        SharePreferenceUtil.getInstance()
                                .getString(
                                        SpKeyConst.KEY_LONGITUDE,
                                        "0.0"));
        Coordinate coordinate = new Coordinate(longitude, latitude);
        // Only BD09 and WGS84 are converted. Any other type, GCJ02 included, gets the stored
        // values unchanged; for example, GCJ02 with a stored 31.2/121.4 returns exactly
        // 31.2/121.4.
        if (type != CoordinateType.BD09 && type != CoordinateType.WGS84) {
            return coordinate;
        }
        return CoordinateUtil.convert(coordinate, CoordinateType.GCJ02, type);
    }
}
