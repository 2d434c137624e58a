/*
 * Bridge handed to each controller: drops intents without an action and passes the rest
 * synchronously to ControllerManager.performIntent.
 */
package com.ym.weltero.zmx.framework;

import android.content.Intent;
import android.text.TextUtils;

public class IntentDispatcher {
    //一次调用对应一次Intent的消息分发
    public IntentDispatcher(ControllerManager controllerManager) {
        mControllerManager = controllerManager;
    }

    private ControllerManager mControllerManager;

    public void sendIntentToOtherController(Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        mControllerManager.performIntent(intent);
    }
}
