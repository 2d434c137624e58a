/*
 * Framework controller named controller_gather_driver that subscribes only to the ACC-state intent
 * action. Its create, intent and destroy hooks have empty bodies, so a delivered intent causes no
 * action.
 */
package com.ym.weltero.zmx.module.vehicle;

import android.content.Intent;

import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.framework.AbstractController;

import java.util.ArrayList;
import java.util.List;

public class GatherDriverController extends AbstractController {

    @Override
    public String getControllerName() {
        return "controller_gather_driver";
    }

    @Override
    public void onCreate() {

    }

    @Override
    public List<String> getRegisterIntentActionList() {
        // A fresh list is built on each call.
        List<String> actions = new ArrayList<>();
        actions.add(ActionDefine.ACTION_IME_ACC_STATE);
        return actions;
    }

    @Override
    public void handlerIntent(Intent params) {

    }

    @Override
    public void onDestroy() {

    }
}
