package com.ym.weltero.zmx.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins a few controllers the way ControllerManager does (attachService with a dispatcher; an
 * intent goes synchronously to every controller registered for its action) and records every
 * intent a controller sends to the others.
 */
public class DeviceHarness extends IntentDispatcher {

    public static class HostService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public final Service service;
    public final List<Intent> sent = new CopyOnWriteArrayList<>();
    private final List<AbstractController> mControllers = new ArrayList<>();

    public DeviceHarness(AbstractController... controllers) {
        super(null);
        service = Robolectric.buildService(HostService.class).create().get();
        for (AbstractController controller : controllers) {
            controller.attachService(service, this);
            mControllers.add(controller);
        }
    }

    public void create() {
        for (AbstractController controller : mControllers) {
            controller.onCreate();
        }
    }

    public void destroy() {
        for (AbstractController controller : mControllers) {
            controller.onDestroy();
        }
    }

    @Override
    public void sendIntentToOtherController(Intent intent) {
        sent.add(intent);
        deliver(intent);
    }

    /**
     * What the service does with an intent (ControllerManager.performIntent).
     */
    public void deliver(Intent intent) {
        for (AbstractController controller : mControllers) {
            List<String> actions = controller.getRegisterIntentActionList();
            if (actions != null && actions.contains(intent.getAction())) {
                controller.handlerIntent(intent);
            }
        }
    }

    public List<Intent> sent(String action) {
        List<Intent> result = new ArrayList<>();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }
}
