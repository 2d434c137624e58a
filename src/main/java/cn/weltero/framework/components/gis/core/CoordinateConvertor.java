/*
 * Converts points between WGS84, GCJ02 and BD09. WGS84 to GCJ02 adds an offset from delta, which
 * builds it from two trigonometric series and scales it to degrees on the Krasovsky ellipsoid.
 * GCJ02 to WGS84 reverses that offset by iteration. The BD09 steps perturb a GCJ02 point in polar
 * form and then shift it, and the WGS84/BD09 pair chains through GCJ02. Points outside the
 * outOfChina box pass through the GCJ02 steps unchanged, but the BD09 steps apply everywhere.
 */
package cn.weltero.framework.components.gis.core;

import cn.weltero.framework.components.gis.bean.Coordinate;

/**
 * 坐标系转换（WGS84 / GCJ02 / BD09）
 * Every method takes latitude first, then longitude, and returns a Coordinate (longitude first).
 */
public class CoordinateConvertor {

    private static final double PI = Math.PI;
    /**
     * Scale for the BD09 perturbation angles: lat * X_PI equals lat in radians times 3000.
     */
    private static final double X_PI = PI * 3000.0 / 180.0;
    /**
     * Krasovsky 1940 ellipsoid: semi-major axis and eccentricity squared.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static Coordinate wgs84ToGcj02(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new Coordinate(lng, lat);
        }
        double[] d = delta(lat, lng);
        // d[0] is the latitude offset and d[1] the longitude offset, in the order delta returns
        // them.
        return new Coordinate(lng + d[1], lat + d[0]);
    }

    /**
     * GCJ02 has no closed inverse: the offset is refined until the forward transform of the
     * estimate lands within 1e-9 degrees of the input.
     */
    public static Coordinate gcj02ToWgs84(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new Coordinate(lng, lat);
        }
        double wLat = lat;
        double wLng = lng;
        // Stops after 30 rounds even if it has not converged, and returns the latest estimate. The
        // check runs after the step, so the last correction is kept.
        for (int i = 0; i < 30; i++) {
            Coordinate g = wgs84ToGcj02(wLat, wLng);
            double dLat = g.getLat() - lat;
            double dLng = g.getLng() - lng;
            wLat -= dLat;
            wLng -= dLng;
            if (Math.abs(dLat) < 1e-9 && Math.abs(dLng) < 1e-9) {
                break;
            }
        }
        return new Coordinate(wLng, wLat);
    }

    public static Coordinate gcj02ToBd09(double lat, double lng) {
        // Treats (lng, lat) as x and y. z is the radius, nudged by a term in lat, and theta is the
        // angle, nudged by a term in lng. The fixed 0.0065/0.006 shift is applied after both.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new Coordinate(z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006);
    }

    public static Coordinate bd09ToGcj02(double lat, double lng) {
        // Removes the shift first, then applies the perturbations with the opposite sign to the
        // shifted point, undoing gcj02ToBd09 step by step in reverse order.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new Coordinate(z * Math.cos(theta), z * Math.sin(theta));
    }

    public static Coordinate wgs84ToBd09(double lat, double lng) {
        // The box test happens only in the GCJ02 step, so a point outside it still receives the
        // BD09 perturbation and shift.
        Coordinate gcj = wgs84ToGcj02(lat, lng);
        return gcj02ToBd09(gcj.getLat(), gcj.getLng());
    }

    public static Coordinate bd09ToWgs84(double lat, double lng) {
        Coordinate gcj = bd09ToGcj02(lat, lng);
        return gcj02ToWgs84(gcj.getLat(), gcj.getLng());
    }

    /**
     * Offset in degrees {dLat, dLng} that GCJ02 adds to a WGS84 point.
     */
    private static double[] delta(double lat, double lng) {
        // Both series are taken relative to lng 105, lat 35. At that point x = y = 0, every sine
        // and root term vanishes, and the raw offsets are -100 for latitude and 300 for longitude.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The raw values are in the units of A. Dividing by the meridian radius of curvature
        // A(1-EE)/magic^1.5 turns the latitude value into degrees. Dividing by the parallel radius
        // A/sqrt(magic)·cos(lat) does the same for longitude, with 180/PI converting radians.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        // A polynomial in x and y plus three sums of sines, each scaled by 2/3.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        // Same shape as transformLat but with other coefficients; its last two sine sums take x
        // where transformLat takes y.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    private static boolean outOfChina(double lat, double lng) {
        // A plain rectangle in degrees: true as soon as any bound is exceeded, false inside it or
        // on an edge.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
