/*
 * Checks that collision settings sync both ways between the device settings provider and the
 * platform API served by ApiHost. On onCreate the server's vibration status is pulled into
 * provider keys. Later provider writes are then awaited as posts to the two set routes. Writes
 * made by the pull itself must not be posted back, and writes made after ACC goes off must stay on
 * the device.
 */
package com.ym.weltero.zmx.module.uploader;

import static com.ym.weltero.zmx.commons.http.ApiHost.await;
import static com.ym.weltero.zmx.commons.http.ApiHost.parameters;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ime.system.setttings.util.SystemSettingsProvider;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.http.ApiHost;
import com.ym.weltero.zmx.module.db.DbContentResolverHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Collision sensitivity between the device settings provider and the platform: the server's
 * settings pulled into the provider, a setting changed on the device pushed back.
 */
@RunWith(RobolectricTestRunner.class)
public class CollisionSyncTest {

    private ApiHost host;
    private final Application app = RuntimeEnvironment.getApplication();
    private final DbContentResolverHelper settings = DbContentResolverHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        host = new ApiHost().start();
        // Registers the settings provider, so reads and writes made through
        // DbContentResolverHelper reach a real provider during the test.
        Robolectric.setupContentProvider(SystemSettingsProvider.class, SystemSettingsProvider.AUTHORITY);
        // Canned body for the status pull. The provider values asserted below (collision_level 3,
        // guard_sensitivity_setting 3, rg_gravity_close 1, guard 1) are what the code under test
        // makes of these four fields.
        host.payloads.put("/zmx/vibration/status", "{\"parkingVibrationStatus\":5,\"drivingCollision\":1,"
                + "\"drivingCollisionStwitch\":0,\"parkingVibrationSwitch\":1}");
        // Both set routes answer with an empty object; the test reads only what was posted to
        // them.
        host.payloads.put("/zmx/set/drivingcollision", "{}");
        host.payloads.put("/zmx/set/parkingvibration", "{}");
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void serverSettingsReachTheDeviceAndDeviceChangesTheServer() throws Exception {
        // Starts the pull. The provider keys fill in asynchronously, hence the await rather than a
        // direct read.
        CollisionLevelConfigManager.getInstance().onCreate(app);
        await(() -> settings.getDbValue(app, "collision_level", -1) == 3);
        assertEquals(3, settings.getDbValue(app, "guard_sensitivity_setting", -1));
        assertEquals(1, settings.getDbValue(app, "rg_gravity_close", -1));
        assertEquals(1, settings.getDbValue(app, "guard", -1));
        // Its own writes are not sent back; after 3 s the device's changes are.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Counting both set routes together makes an echo on either one fail the check.
        assertEquals(0, host.to("/zmx/set/drivingcollision").size() + host.to("/zmx/set/parkingvibration").size());

        settings.updateDb(app, "collision_level", 6);
        // A provider level of 6 is expected to appear as 0 in the preference, and as status 0 with
        // switch 0 in the driving post.
        await(() -> SharePreferenceUtil.getInstance().getInt("collision_level", -1) == 0);
        JSONObject driving = parameters(host.to("/zmx/set/drivingcollision").get(0));
        assertEquals("0", driving.getString("status"));
        assertEquals("0", driving.getString("switch"));

        settings.updateDb(app, "guard", 0);
        // Turning guard off posts to the parking route only. Status keeps the server's 5, switch
        // becomes 0, and the driving count stays at 1.
        await(() -> host.to("/zmx/set/parkingvibration").size() == 1);
        JSONObject parking = parameters(host.to("/zmx/set/parkingvibration").get(0));
        assertEquals("5", parking.getString("status"));
        assertEquals("0", parking.getString("switch"));
        assertEquals(1, host.to("/zmx/set/drivingcollision").size());

        // With ACC off, changes stay on the device.
        CollisionLevelConfigManager.getInstance().setAccState(false);
        // The real-time sleep lets work off the main thread run, and the idle drains what it
        // posted back, before the check that no second parking post was made.
        settings.updateDb(app, "guard", 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.to("/zmx/set/parkingvibration").size());
    }
}
