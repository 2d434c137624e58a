package com.ym.weltero.zmx.framework;

import android.app.Service;

import java.lang.reflect.Field;
import java.util.Map;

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
}
