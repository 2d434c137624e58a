package com.ym.weltero.zmx.module.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import cn.weltero.framework.components.gis.bean.Coordinate;
import cn.weltero.framework.components.gis.bean.CoordinateType;

import com.amap.api.location.APSService;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.http.ApiHost;
import com.ym.weltero.zmx.framework.ControllerJoin;
import com.ym.weltero.zmx.framework.ControllerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The real AMap client, with its APSService bound in-process, takes GPS fixes from the
 * platform LocationManager (Robolectric's shadow) and reports them to LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationControllerTest {

    @Test
    public void gpsFixesReachPrefsSpeedIntentsAndRecorder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        APSService aps = Robolectric.buildService(APSService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, APSService.class),
                aps.onBind(new Intent(app, APSService.class)));
        ShadowLocationManager gps = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        ControllerJoin.Recorder sent = new ControllerJoin.Recorder("action_speed_change");
        ControllerManager manager = ApiHost.join(new LocationController(), sent);
        manager.performOnCreate();

        feed(gps, 10f);
        feed(gps, 10f);
        feed(gps, 12.5f);

        SharePreferenceUtil prefs = SharePreferenceUtil.getInstance();
        // AMap reports GCJ02: the stored point is offset from the WGS84 fix.
        double lat = Double.parseDouble(prefs.getString("latitude"));
        double lng = Double.parseDouble(prefs.getString("longitude"));
        assertEquals(39.9014, lat, 1e-4);
        assertEquals(116.4062, lng, 1e-4);
        // 12.5 m/s is stored as 45 km/h.
        assertEquals(45, Double.parseDouble(prefs.getString("speed")), 1e-3);
        // Speed intents only when the raw m/s value changes: 0 -> 10 -> 12.5.
        List<Intent> speeds = sent.of("action_speed_change");
        assertEquals(2, speeds.size());
        assertEquals(10f, speeds.get(0).getFloatExtra("speed", 0), 0);
        assertEquals(12.5f, speeds.get(1).getFloatExtra("speed", 0), 0);
        // The collision recorder keeps every good fix (km/h).
        List<com.ym.weltero.zmx.module.uploader.data.model.LocationData> recorded = LocationManager.getInstance(app).getLocationList();
        assertEquals(45f, recorded.get(recorded.size() - 1).speed, 1e-3);

        // Others read the stored GCJ02 point back as WGS84 (the fix) or BD09.
        Coordinate wgs = LocationConversion.getConversionLocation();
        assertEquals(39.9, wgs.getLat(), 1e-5);
        assertEquals(116.4, wgs.getLng(), 1e-5);
        Coordinate bd = LocationConversion.getConversionLocation(CoordinateType.BD09);
        assertTrue(bd.getLat() > lat && bd.getLng() > lng);
        manager.performOnDestroy();

        // Created again in the same process: the singleton locates with a new client.
        manager.performOnCreate();
        feed(gps, 8f);
        manager.performOnDestroy();
    }

    private static void feed(ShadowLocationManager gps, float speed) throws Exception {
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setSpeed(speed);
        fix.setAccuracy(5f);
        int before = LocationManager.getInstance(RuntimeEnvironment.getApplication()).getLocationList().size();
        for (int i = 0; i < 40 && !recorded(before, speed * 3.6f); i++) {
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateLocation(new Location(fix));
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(150);
        }
        assertTrue("no fix came back from AMap", recorded(before, speed * 3.6f));
    }

    /** The recorder has grown past {@code before} and its last fix is this one (km/h). */
    private static boolean recorded(int before, float kmh) {
        List<com.ym.weltero.zmx.module.uploader.data.model.LocationData> list =
                LocationManager.getInstance(RuntimeEnvironment.getApplication()).getLocationList();
        return list.size() > before && Math.abs(list.get(list.size() - 1).speed - kmh) < 1e-3;
    }
}
