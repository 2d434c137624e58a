/*
 * Holds a mutable longitude and latitude pair in degrees, with chaining setters and read-only
 * getters.
 */
package cn.weltero.framework.components.gis.bean;

/**
 * 地理坐标
 */
public class Coordinate {

    private double lng; //经度
    private double lat; //纬度

    /**
     * Each setter returns this, so calls can be chained.
     */
    public Coordinate setLat(double lat) {
        this.lat = lat;
        return this;
    }

    public Coordinate setLng(double lng) {
        this.lng = lng;
        return this;
    }

    /**
     * Arguments go longitude first, then latitude.
     */
    public Coordinate(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    @Override
    public String toString() {
        return "Coordinate(lng=" + getLng() + ", lat=" + getLat() + ")";
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }
}
