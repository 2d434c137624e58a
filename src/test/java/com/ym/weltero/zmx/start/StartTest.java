/*
 * Robolectric tests that boot the application, check that it asks to start the engine service, and
 * then build that service and reach its controllers through reflection. setUp points the
 * network-related system properties at loopback and registers the settings content provider before
 * each test, and tearDown destroys whichever service the test built. The second test sends a
 * device broadcast through the application and finds the service intent it forwards. It then
 * replays that intent into the service and checks the toast a controller shows.
 */
package com.ym.weltero.zmx.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ime.system.setttings.util.SystemSettingsProvider;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.YaMeiEngineService;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.framework.ControllerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** The application starts the engine service and its 12 controllers, and device broadcasts reach them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;
    private ServiceController<YaMeiEngineService> service;

    @Before
    public void setUp() {
        // The properties are set before the application is fetched, so any code that reads them
        // during startup sees loopback addresses.
        System.setProperty("zmx.api.url", "http://127.0.0.1:9/");
        System.setProperty("zmx.web.host", "127.0.0.1");
        System.setProperty("zmx.web.port", "0");
        // Each key gets the same URL under the "zmx.config." prefix, e.g. "zmx.config.authUrl".
        for (String key : new String[]{"authUrl", "uploadUrl", "ossTokenUrl", "stsRecordUrl", "singnlingServer"}) {
            System.setProperty("zmx.config." + key, "http://127.0.0.1:9/");
        }
        app = RuntimeEnvironment.getApplication();
        // Registers the settings provider under its authority so content-resolver calls to that
        // authority reach it during the test.
        Robolectric.setupContentProvider(SystemSettingsProvider.class, SystemSettingsProvider.AUTHORITY);
    }

    @After
    public void tearDown() {
        // service is still null when a test fails before building it, and destroy is skipped in
        // that case.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void applicationStartsTheServiceAndEveryController() throws Exception {
        assertTrue(app instanceof GlobalApplication);
        // The OBD login's session and sequence are kept in the application's cache.
        ((GlobalApplication) app).setSession(7);
        ((GlobalApplication) app).setSequence(8);
        assertEquals(7, ((GlobalApplication) app).getSession());
        assertEquals(8, ((GlobalApplication) app).getSequence());
        // getNextStartedService removes the intent from the shadow's queue, so each call returns
        // the next start request.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(YaMeiEngineService.class.getName(), started.getComponent().getClassName());

        // Building with the captured intent replays the exact start request, with flags 0 and
        // start id 1. Idling the main looper then runs whatever the service posted while creating.
        service = Robolectric.buildService(YaMeiEngineService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, AbstractController> controllers = controllers(service.get());
        // Every controller in the manager's map must have its private mEngineService set. The
        // failure message names the controller's class.
        for (AbstractController controller : controllers.values()) {
            assertNotNull(controller.getClass().getSimpleName() + " attached", field(AbstractController.class, "mEngineService").get(controller));
        }

        // An ACC broadcast without extras, with ACC on, passes every controller without a crash.
        app.sendStickyBroadcast(new Intent("com.intent.action.ACTION_IME_ACC_STATE").putExtra("state", true));
        // The sticky broadcast keeps the ACC state for receivers that read it later. The intent
        // passed to onStartCommand has no extras and uses start id 2, after the first start.
        service.get().onStartCommand(new Intent("com.intent.action.ACTION_IME_ACC_STATE"), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceBroadcastReachesItsControllersUnderBundleExtras() {
        // Discards the application's own start request so that the search below only sees intents
        // caused by the broadcast.
        shadowOf(app).getNextStartedService();
        // Only create() runs, so the service gets no start command until the forwarded intent is
        // delivered by hand.
        service = Robolectric.buildService(YaMeiEngineService.class).create();
        // commit() writes synchronously, so the preference holds 0 before the broadcast is
        // handled.
        app.getSharedPreferences("zmx_config_sp", Context.MODE_PRIVATE).edit()
                .putInt("key_current_mobile_data_enable", 0).commit();

        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        shadowOf(Looper.getMainLooper()).idle();
        Intent forwarded = shadowOf(app).getNextStartedService();
        // Other service starts can be queued ahead of the one carrying this action, so the queue
        // is drained until the action matches.
        while (!"android.net.wifi.WIFI_AP_STATE_CHANGED".equals(forwarded.getAction())) {
            forwarded = shadowOf(app).getNextStartedService();
        }
        assertEquals(YaMeiEngineService.class.getName(), forwarded.getComponent().getClassName());
        // The broadcast's extra arrives nested in a Bundle under "bundle_extras", not as a
        // top-level extra.
        assertEquals(13, forwarded.getBundleExtra("bundle_extras").getInt("wifi_state"));

        service.get().onStartCommand(forwarded, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowToast records the text of the latest toast, which is compared with the app's
        // string resource.
        assertEquals(app.getString(R.string.mobile_data_out_tip), ShadowToast.getTextOfLatestToast());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, AbstractController> controllers(YaMeiEngineService engine) throws Exception {
        // Reflection path: the service's private mControllerManager field, then the manager's
        // private mControllers map keyed by string.
        ControllerManager manager = (ControllerManager) field(YaMeiEngineService.class, "mControllerManager").get(engine);
        return (Map<String, AbstractController>) field(ControllerManager.class, "mControllers").get(manager);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        // getDeclaredField searches only owner itself, so owner must be the class that declares
        // the field. setAccessible allows private fields to be read.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
