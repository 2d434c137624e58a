/*
 * Forwards a fixed set of broadcasts to YaMeiEngineService by starting it with an intent that has
 * the same action. Null intents, empty actions and unlisted actions are ignored. The case labels
 * fall through, so every listed action takes the same forwarding path.
 */
package com.ym.weltero.zmx.module.signaling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ym.weltero.zmx.YaMeiEngineService;
import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.commons.SpKeyConst;

public class DeviceStateReceiver extends BroadcastReceiver {

    public DeviceStateReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        switch (intent.getAction()) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
            case ActionDefine.ACTION_IME_ACC_STATE:

                /// 图像数据接收
            case ActionDefine.ACTION_MOVE_TAKE_PIC:
            case ActionDefine.ACTION_MOVE_TAKE_VIDEO:

            case ActionDefine.ACTION_TAKE_ALARM_PIC:
            case ActionDefine.ACTION_TAKE_ALARM_VIDEO:
            case ActionDefine.ACTION_WIFI_AP_STATE_CHANGE:
            case ActionDefine.ACTION_AIMI_HEART_BEAT:
            case ActionDefine.ACTION_GET_TAKE_PICTURE_DATA:
                Intent forwardIntent = new Intent(context, YaMeiEngineService.class);
                forwardIntent.setAction(intent.getAction());
                // The connectivity broadcast is forwarded by action only. Every other listed
                // action also carries its whole extras bundle under SpKeyConst.KEY_EXTRAS, which
                // is null when the broadcast had no extras.
                if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    forwardIntent.putExtra(SpKeyConst.KEY_EXTRAS, intent.getExtras());
                }
                context.startService(forwardIntent);
                break;
            default:
                break;
        }
    }
}
