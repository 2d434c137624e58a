/*
 * Computes the great-circle distance between two points in whole meters, using the spherical law
 * of cosines on degree inputs.
 */
package cn.weltero.framework.components.gis;

import cn.weltero.framework.components.gis.bean.Coordinate;

public class DistanceUtil {

    public static double computeDistance(Coordinate coord1, Coordinate coord2) {
        if (coord1 == null) {
            throw new IllegalArgumentException("coord1 cannot be null");
        }
        if (coord2 == null) {
            throw new IllegalArgumentException("coord2 cannot be null");
        }
        return computeDistance(coord1.getLng(), coord1.getLat(), coord2.getLng(), coord2.getLat());
    }

    /**
     * Longitude comes before latitude in each pair, matching the order the Coordinate overload
     * passes them.
     */
    public static double computeDistance(double lon1, double lat1, double lon2, double lat2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // The central angle is turned back into degrees so it can be scaled by 60 nautical miles
        // per degree, then 1.1515 statute miles per nautical mile, then 1.609344 km per mile and
        // 1000 m per km.
        dist = rad2deg(Math.acos(dist));
        double miles = 60 * dist * 1.1515;
        // For example, two points one degree of latitude apart on the same meridian give 1 × 60 ×
        // 1.1515 × 1.609344 × 1000 ≈ 111189.6, which rounds to 111190 meters.
        return Math.round(1.609344 * miles * 1000);
    }

    public static double deg2rad(double degree) {
        return (degree / 180 * Math.PI);
    }

    public static double rad2deg(double radian) {
        return (180 * radian / Math.PI);
    }
}
