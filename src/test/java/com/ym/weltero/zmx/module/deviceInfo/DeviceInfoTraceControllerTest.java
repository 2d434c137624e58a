/*
 * Drives DeviceInfoTraceController through ApiHost.join, with a MockWebServer as the API base URL
 * set in the zmx.api.url system property. setUp grants the phone-state permission and sets a fixed
 * device id so the upload carries a known IMEI. It also registers the settings content provider
 * and queues success replies. One test seeds settings and decodes the form body of the start-up
 * POST. The other moves the recorded upload time back before each heartbeat to probe the interval,
 * which depends on ACC state.
 */
package com.ym.weltero.zmx.module.deviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ime.system.setttings.util.SystemSettingsProvider;
import com.ym.weltero.zmx.commons.http.ApiHost;
import com.ym.weltero.zmx.framework.ControllerManager;
import com.ym.weltero.zmx.module.db.DbContentResolverHelper;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Device status upload to POST /zmx/device/config (API stand-in: MockWebServer), settings from
 * the settings provider stand-in; heartbeats throttle it by ACC state.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTraceControllerTest {

    private static final String IMEI = "860000000000001";
    private Application mApp;
    private MockWebServer mApi;
    private ControllerManager mManager;
    private DeviceInfoTraceController mController;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // TelephonyManager.getDeviceId requires READ_PHONE_STATE, so it is granted before the
        // device id is set.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // Registers the provider under its authority so content-resolver calls against that
        // authority resolve inside the Robolectric environment.
        Robolectric.setupContentProvider(SystemSettingsProvider.class, SystemSettingsProvider.AUTHORITY);
        mApi = new MockWebServer();
        // MockWebServer answers in queue order. The heartbeat test makes three uploads (start, the
        // ten-minute heartbeat and the two-hour heartbeat), so four replies leave one spare.
        for (int i = 0; i < 4; i++) {
            mApi.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"data\":{}}"));
        }
        mApi.start();
        System.setProperty("zmx.api.url", mApi.url("/").toString());
        mController = new DeviceInfoTraceController();
        mManager = ApiHost.join(mController);
    }

    @After
    public void tearDown() throws Exception {
        mManager.performOnDestroy();
        mApi.shutdown();
    }

    @Test
    public void uploadsDeviceStatusOnStart() throws Exception {
        DbContentResolverHelper db = DbContentResolverHelper.getInstance();
        db.updateDb(mApp, "rg_gravity_close", 1);
        db.updateDb(mApp, "collision_level", 6);
        db.updateDb(mApp, "guard", 1);
        db.updateDb(mApp, "guard_sensitivity_setting", 10);
        db.updateDb(mApp, "ime_driving_mode", 1);
        db.updateDb(mApp, "voice_rec", 1);
        mManager.performOnCreate();

        // Blocks up to 10 s for the start-up upload and returns null on timeout.
        RecordedRequest request = mApi.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/zmx/device/config", request.getPath());
        // The body is form-encoded. Prefixing it with a dummy URL and "?" lets HttpUrl decode the
        // fields, and the parameters field holds the status JSON.
        HttpUrl form = HttpUrl.get("http://x/?" + request.getBody().readUtf8());
        assertEquals("7.6", form.queryParameter("v"));
        JSONObject status = new JSONObject(form.queryParameter("parameters"));
        assertEquals(IMEI, status.getString("imei"));
        assertEquals("P8000", status.getString("deviceModel"));
        // No ACC broadcast has been sent, so ACC is reported as 0 (off).
        assertEquals(0, status.getInt("accStatus"));
        // ACC off (no ACC broadcast yet): GPS and OBD report 2.
        assertEquals(2, status.getInt("gpsStatus"));
        assertEquals(2, status.getInt("vehicleDataLineStatus"));
        // The seeded settings come back transformed. rg_gravity_close 1 gives
        // drivingVibrationSwitch 0, collision_level 6 gives drivingVibrationLevel 1, and
        // guard_sensitivity_setting 10 gives parkingVibrationLevel 1. guard, driving mode and
        // voice recording pass their value 1 through, and the unseeded ADAS voice switch reads 0.
        assertEquals(0, status.getInt("drivingVibrationSwitch"));
        assertEquals(1, status.getInt("drivingVibrationLevel"));
        assertEquals(1, status.getInt("parkingVibrationSwitch"));
        assertEquals(1, status.getInt("parkingVibrationLevel"));
        assertEquals(1, status.getInt("drivingMode"));
        assertEquals(1, status.getInt("voiceRecordSwitch"));
        assertEquals(0, status.getInt("adasVoiceSwitch"));
    }

    @Test
    public void heartbeatUploadsEveryTenMinutesWithAccOnAndTwoHoursWithAccOff() throws Exception {
        // The sticky ACC broadcast is in place before onCreate, so the controller starts with ACC
        // on.
        mApp.sendStickyBroadcast(new Intent("com.intent.action.ACTION_IME_ACC_STATE").putExtra("state", true));
        mManager.performOnCreate();
        // The start-up upload takes the first queued reply; the heartbeats below are timed from
        // it.
        assertNotNull(mApi.takeRequest(10, TimeUnit.SECONDS));

        heartbeatMinutesAfterLastUpload(9);
        // A null from the one-second wait means the nine-minute heartbeat sent nothing.
        assertNull(mApi.takeRequest(1, TimeUnit.SECONDS));
        heartbeatMinutesAfterLastUpload(10);
        // At exactly 10 minutes the upload goes out, so the ACC-on limit is reached, not only
        // passed, at 600000 ms.
        assertNotNull(mApi.takeRequest(10, TimeUnit.SECONDS));

        // A sticky broadcast with state false switches the controller to the two-hour interval
        // before the next heartbeat.
        mApp.sendStickyBroadcast(new Intent("com.intent.action.ACTION_IME_ACC_STATE").putExtra("state", false));
        heartbeatMinutesAfterLastUpload(119);
        assertNull(mApi.takeRequest(1, TimeUnit.SECONDS));
        // The same boundary for ACC off: 119 minutes sends nothing, while 120 minutes (7200000 ms)
        // sends.
        heartbeatMinutesAfterLastUpload(120);
        assertNotNull(mApi.takeRequest(10, TimeUnit.SECONDS));
    }

    /**
     * The throttle reads the wall clock, which Robolectric does not advance: move the time of the
     * last upload back instead.
     */
    private void heartbeatMinutesAfterLastUpload(int minutes) throws Exception {
        Field last = DeviceInfoTraceController.class.getDeclaredField("mAccumulativeTime");
        last.setAccessible(true);
        // For minutes = 10 this stores now − 600000 ms, so at the heartbeat at least ten minutes
        // have elapsed. setLong requires the field to be a long.
        last.setLong(mController, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes));
        mManager.performIntent(new Intent("ime.service.intent.action.ACTION_HEART_BEAT"));
    }
}
