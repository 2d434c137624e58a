/*
 * Drives the shared LocationManager from the ACC state and passes speed changes on to other
 * controllers. onCreate starts continuous updates as if ACC were on. An ACC-state intent that
 * flips the stored state restarts the session with the matching interval, and onDestroy tears the
 * session down. Each fix returns through callBack, which forwards a speed only when it differs
 * from the last one.
 */
package com.ym.weltero.zmx.module.location;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.module.uploader.interf.CallBack;

import java.util.ArrayList;
import java.util.List;

public class LocationController extends AbstractController implements CallBack<AMapLocation> {

    private static final String TAG = "LocationController";
    /**
     * Last ACC state handed to LocationManager; incoming intents are compared with it so that a
     * repeated state does not restart location.
     */
    private boolean mAccState;
    private float mCurrentSpeed = 0;

    @Override
    public String getControllerName() {
        return "controller_location";
    }

    @Override
    public void onCreate() {
        mAccState = true;
        LocationManager.getInstance(mEngineService).location(false, mAccState, this);
    }

    @Override
    public List<String> getRegisterIntentActionList() {
        List<String> list = new ArrayList<>();
        list.add(ActionDefine.ACTION_IME_ACC_STATE);
        return list;
    }

    @Override
    public void handlerIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ActionDefine.ACTION_IME_ACC_STATE.equals(action)) {
            Bundle bundle = intent.getBundleExtra(SpKeyConst.KEY_EXTRAS);
            if (bundle == null) {
                return;
            }
            // A bundle without a "state" entry reads as false, which selects the 30-minute ACC-off
            // interval.
            boolean state = bundle.getBoolean("state", false);
            if (mAccState != state) {
                mAccState = state;
                LocationManager.getInstance(mEngineService).location(false, mAccState, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        mAccState = false;
        LocationManager.getInstance(mEngineService).onDestroy();
    }

    @Override
    public void callBack(AMapLocation result) {
        // Uses the raw result speed, not the km/h value LocationManager stores. Because
        // mCurrentSpeed starts at 0, a first fix reporting 0 sends nothing.
        if (result.getSpeed() != mCurrentSpeed) {
            mCurrentSpeed = result.getSpeed();
            Intent intent = new Intent();
            intent.putExtra("speed", mCurrentSpeed);
            intent.setAction(ActionDefine.ACTION_SPEED_CHANGE);
            sendIntentToOtherController(intent);
        }
    }
}
