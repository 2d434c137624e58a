/*
 * Checks how the controller container dispatches intents. setUp builds a ControllerManager around
 * a bare Service and registers two recording controllers whose action lists overlap on one action.
 * Each test sends intents through performIntent or through a controller's
 * sendIntentToOtherController, then compares what each controller logged. The logs keep arrival
 * order, so each expected list checks both which actions arrived and their order.
 */
package com.ym.weltero.zmx.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The controller container's rules: an intent reaches every controller registered for its action, and no other. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControllerManagerTest {

    /**
     * Appends the action of each intent it is handed to received, in arrival order. Its action
     * list is fixed by the constructor's varargs.
     */
    static class RecordingController extends AbstractController {
        final String name;
        final List<String> actions;
        /**
         * Starts empty for each instance, and setUp builds fresh instances before every test, so
         * no test sees another's deliveries.
         */
        final List<String> received = new ArrayList<>();

        RecordingController(String name, String... actions) {
            this.name = name;
            this.actions = Arrays.asList(actions);
        }

        @Override public void onCreate() { }
        @Override public void handlerIntent(Intent intent) { received.add(intent.getAction()); }
        @Override public void onDestroy() { }
        @Override public List<String> getRegisterIntentActionList() { return actions; }
        @Override public String getControllerName() { return name; }
    }

    /**
     * Has no binding and exists only so ControllerManager has a Service to be constructed with.
     */
    static class EmptyService extends Service {
        @Override public IBinder onBind(Intent intent) { return null; }
    }

    private ControllerManager manager;
    private RecordingController first;
    private RecordingController second;

    @Before
    public void setUp() {
        manager = new ControllerManager(new EmptyService());
        // first listens to the shared action and one of its own, while second listens only to the
        // shared one. So test.action.shared must reach both controllers and test.action.first only
        // first.
        first = new RecordingController("first-test", "test.action.shared", "test.action.first");
        second = new RecordingController("second-test", "test.action.shared");
        manager.registerController(first);
        manager.registerController(second);
    }

    @Test
    public void intentReachesEveryControllerRegisteredForItsActionOnly() {
        manager.performIntent(new Intent("test.action.shared"));
        manager.performIntent(new Intent("test.action.first"));
        // No controller registered this action; the asserts below show it adds nothing to either
        // list.
        manager.performIntent(new Intent("test.action.nobody"));

        assertEquals(Arrays.asList("test.action.shared", "test.action.first"), first.received);
        assertEquals(Arrays.asList("test.action.shared"), second.received);
    }

    @Test
    public void nullOrActionlessIntentReachesNone() {
        manager.performIntent(null);
        manager.performIntent(new Intent());
        // The same null and action-less cases, sent through a controller rather than the manager,
        // must also deliver nothing.
        first.sendIntentToOtherController(null);
        first.sendIntentToOtherController(new Intent());

        assertTrue(first.received.isEmpty());
        assertTrue(second.received.isEmpty());
    }

    @Test
    public void controllerReachesOthersThroughTheDispatcher() {
        first.sendIntentToOtherController(new Intent("test.action.shared"));

        assertEquals(Arrays.asList("test.action.shared"), second.received);
        // The sender also receives its own intent because it is registered for the shared action,
        // so this dispatch does not skip the sending controller.
        assertEquals(Arrays.asList("test.action.shared"), first.received);
    }

    @Test(expected = RuntimeException.class)
    public void controllerWithoutNameIsRefused() {
        // Built with an empty name and no actions; registering it must throw a RuntimeException.
        manager.registerController(new RecordingController(""));
    }
}
