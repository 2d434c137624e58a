/*
 * Feeds accelerometer events through Robolectric's ShadowSensorManager to a GsensorController
 * joined with a recorder for intents sent with action acton_safety_monitoring. One test triggers a
 * crash check through performIntent and decodes the SafetyMonitoringFrame.Model it sends. The
 * other stores a snapshot by broadcast and checks that action_send_sensor sends it once. The
 * broadcast steps idle the main looper so receivers run before the asserts.
 */
package com.ym.weltero.zmx.module.gather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.ym.weltero.zmx.commons.http.ApiHost;
import com.ym.weltero.zmx.framework.ControllerJoin;
import com.ym.weltero.zmx.framework.ControllerManager;
import com.ym.weltero.zmx.module.vehicle.frame.SafetyMonitoringFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

/**
 * Accelerometer samples (Robolectric's sensor shadow) are kept newest first, 32 at most, and
 * a collision snapshot goes to the platform controller as acton_safety_monitoring.
 */
@RunWith(RobolectricTestRunner.class)
public class GsensorControllerTest {

    private Application mApp;
    private Sensor mAccelerometer;
    private ShadowSensorManager mSensors;
    private ControllerManager mManager;
    /**
     * Keeps each intent sent with the listed action; of(action) returns them in send order.
     */
    private final ControllerJoin.Recorder mSent = new ControllerJoin.Recorder("acton_safety_monitoring");

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mSensors = shadowOf((SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE));
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before performOnCreate so the controller finds an accelerometer when it starts.
        mSensors.addSensor(mAccelerometer);
        mManager = ApiHost.join(new GsensorController(), mSent);
        mManager.performOnCreate();
    }

    @After
    public void tearDown() {
        mManager.performOnDestroy();
    }

    @Test
    public void collisionSnapshotGoesToThePlatform() {
        for (int i = 0; i < 40; i++) {
            // The +0.7 and −0.7 offsets reveal the rounding. Truncating toward zero gives i, 0 and
            // 9, whereas flooring would give −1 for y.
            sample(i + 0.7f, -0.7f, 9.81f);
        }
        mManager.performIntent(new Intent("action_gather_sensor").putExtra("sensor_status", GsensorController.MOVE_CRASH_CHECK));

        SafetyMonitoringFrame.Model model = onlySnapshot();
        // A MOVE_CRASH_CHECK trigger is reported with status 4.
        assertEquals(4, model.status);
        // 32 samples times 3 axes gives 96 bytes.
        assertEquals(96, model.bytes.length);
        // Newest first, m/s² truncated toward zero: sample 39 is (39, 0, 9); sample 8 is the 32nd.
        assertEquals(39, model.bytes[0]);
        assertEquals(0, model.bytes[1]);
        assertEquals(9, model.bytes[2]);
        // Byte 93 starts the 32nd triple (31 × 3). The newest sample is 39, so the 32nd is 39 − 31
        // = 8, and samples 0 to 7 were dropped.
        assertEquals(8, model.bytes[93]);
    }

    @Test
    public void storedSnapshotIsSentOnceOnSendSensor() {
        sample(3f, 4f, 5f);
        // A STOP_CRASH_CHECK broadcast on this action stores a snapshot of the single sample
        // without sending it.
        mApp.sendBroadcast(new Intent("action_only_gather_sensor").putExtra("sensor_status", GsensorController.STOP_CRASH_CHECK));
        shadowOf(Looper.getMainLooper()).idle();
        // Arrives after the snapshot was stored, so it must not appear in the bytes sent later.
        sample(6f, 7f, 8f);
        assertEquals(0, mSent.of("acton_safety_monitoring").size());

        mApp.sendBroadcast(new Intent("action_send_sensor"));
        shadowOf(Looper.getMainLooper()).idle();
        SafetyMonitoringFrame.Model model = onlySnapshot();
        assertEquals(1, model.status);
        // The snapshot holds what was there when it was taken, padded with zeros.
        assertEquals(3, model.bytes[0]);
        assertEquals(5, model.bytes[2]);
        // Only one sample existed: bytes 0 to 2 are 3, 4 and 5, and the rest are zero.
        assertEquals(0, model.bytes[3]);
        mApp.sendBroadcast(new Intent("action_send_sensor"));
        shadowOf(Looper.getMainLooper()).idle();
        // A second send finds nothing stored, so the count stays at one.
        assertEquals(1, mSent.of("acton_safety_monitoring").size());
    }

    private void sample(float x, float y, float z) {
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mAccelerometer).setValues(new float[]{x, y, z}).setTimestamp(System.nanoTime()).build());
    }

    private SafetyMonitoringFrame.Model onlySnapshot() {
        List<Intent> sent = mSent.of("acton_safety_monitoring");
        // Fails unless exactly one snapshot was sent, then returns its model extra.
        assertEquals(1, sent.size());
        return (SafetyMonitoringFrame.Model) sent.get(0).getSerializableExtra("model");
    }
}
