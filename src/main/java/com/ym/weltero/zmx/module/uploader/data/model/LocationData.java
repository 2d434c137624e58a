package com.ym.weltero.zmx.module.uploader.data.model;

/**
 * One recorded location fix, read by the anti-collision check.
 */
public class LocationData {
    /**
     * Milliseconds since the epoch.
     */
    public long time;
    public double lat;
    public double lng;
    /**
     * km/h.
     */
    public float speed;
    public boolean accStatus;
}
