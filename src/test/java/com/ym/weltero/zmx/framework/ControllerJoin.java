package com.ym.weltero.zmx.framework;

import android.app.Service;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins only the given controllers through the app's own ControllerManager: the manager's
 * constructor registers all 12, which are dropped again so that a test drives its own.
 */
public final class ControllerJoin {
    private ControllerJoin() {
    }

    public static ControllerManager join(Service service, AbstractController... controllers) {
        ControllerManager manager = new ControllerManager(service);
        try {
            for (String name : new String[]{"mControllers", "mActionRegisterMap"}) {
                Field field = ControllerManager.class.getDeclaredField(name);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(manager)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (AbstractController controller : controllers) {
            manager.registerController(controller);
        }
        return manager;
    }

    /** Joined beside the others, keeps (a copy of) every intent of its actions that reaches it. */
    public static final class Recorder extends AbstractController {
        private final List<String> mActions;
        private final List<Intent> mIntents = new CopyOnWriteArrayList<>();

        public Recorder(String... actions) {
            mActions = Arrays.asList(actions);
        }

        /** The intents of this action, in the order they came. */
        public List<Intent> of(String action) {
            List<Intent> result = new ArrayList<>();
            for (Intent intent : mIntents) {
                if (action.equals(intent.getAction())) {
                    result.add(intent);
                }
            }
            return result;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void handlerIntent(Intent intent) {
            mIntents.add(new Intent(intent));
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public List<String> getRegisterIntentActionList() {
            return mActions;
        }

        @Override
        public String getControllerName() {
            return "Controller_TestRecorder";
        }
    }
}
