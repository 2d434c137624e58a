// TEMPORARY BRIDGE (build only): ControllerManager without its 12 controllers, so that each controller
// compiles on its own; deleted when issue 9 brings src/main's ControllerManager into the build.
package com.ym.weltero.zmx.framework;

import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***
 * 控制器的管理者
 *
 */
public class ControllerManager {
    //ACTION 的注册Map
    private HashMap<String, ArrayList<String>> mActionRegisterMap;
    //byControllerName
    private HashMap<String, AbstractController> mControllers;
    //Service
    private Service mEngineService;
    private IntentDispatcher mIntentDispatcher;

    public ControllerManager(Service engineService) {
        mActionRegisterMap = new HashMap<>();
        mControllers = new HashMap<>();
        this.mEngineService = engineService;
        this.mIntentDispatcher = new IntentDispatcher(this);
    }

    /**
     * 注册自定义控制器
     *
     * @param controller 自定义控制器
     */
    public void registerController(AbstractController controller) {
        if (controller == null) {
            throw new RuntimeException("the register controller is null ");
        }
        final String controllerName = controller.getControllerName();
        if (TextUtils.isEmpty(controllerName)) {
            throw new RuntimeException("the controller name is not be allow null or Empty");
        }
        controller.attachService(mEngineService, mIntentDispatcher);
        mControllers.put(controllerName, controller);
        //Action注册
        final List<String> actionList = controller.getRegisterIntentActionList();
        if (actionList == null || actionList.size() <= 0) {
        } else {
            for (String action : actionList) {
                ArrayList<String> controllerList = mActionRegisterMap.get(action);
                if (controllerList == null) {
                    controllerList = new ArrayList<>();
                    mActionRegisterMap.put(action, controllerList);
                }
                controllerList.add(controllerName);
            }
        }
    }

    /***
     * 容器容器会调用这个方法
     */
    public void performOnCreate() {
        if (mControllers.isEmpty()) {
            return;
        }
        final Set<Map.Entry<String, AbstractController>> entrySet = mControllers.entrySet();
        final Iterator<Map.Entry<String, AbstractController>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, AbstractController> next = iterator.next();
            final AbstractController abstractController = next.getValue();
            if (abstractController == null) {
                continue;
            }
            abstractController.onCreate();
        }
    }


    /***
     * 容器会执行此方法
     * 1.所有的Intent之都会进入到容器
     * 2.容器根据 Action 有没有对于的处理控制器,
     *   存在 Action对应的处理控制器 mActionRegisterMap
     *     则调用控制器的 handlerIntent(intent);
     * @param intent
     */
    public void performIntent(Intent intent) {
        if (mControllers.isEmpty() || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        final String action = intent.getAction();
        final ArrayList<String> controllerList = mActionRegisterMap.get(action);
        if (controllerList == null || controllerList.isEmpty()) {
        } else {
            for (int i = 0; i < controllerList.size(); i++) {
                final String controllerName = controllerList.get(i);
                final AbstractController controller = mControllers.get(controllerName);
                if (controller == null) {
                } else {
                    controller.handlerIntent(intent);
                }
            }
            return;
        }
    }


    /***
     * 容器会执行此方法
     */
    public void performOnDestroy() {
        if (mControllers.isEmpty()) {
            return;
        }
        final Set<Map.Entry<String, AbstractController>> entrySet = mControllers.entrySet();
        final Iterator<Map.Entry<String, AbstractController>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, AbstractController> next = iterator.next();
            final AbstractController abstractController = next.getValue();
            if (abstractController == null) {
                continue;
            }
            abstractController.onDestroy();
        }
    }
}
