/*
 * Keeps the shared ConfigManager loaded and refreshed, driven by two broadcast actions. onCreate
 * starts a cache load and a network fetch in the background and starts the refresh clock. After
 * that, heartbeats trigger a network refresh at most once per thirty minutes, on a worker thread
 * under a wake lock. Each refresh then clears overdue local logs and uploads or deletes log
 * archives according to the logFlag config value. A hotspot-enabled broadcast shows a tip and
 * turns the hotspot back off when the stored mobile-data flag is 0.
 */
package com.ym.weltero.zmx.module.config;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ym.weltero.common.log.local.OnLogClearListener;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.WakeLockManager;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.module.uploader.request.LogUpLoadManager;

import java.util.ArrayList;
import java.util.List;

public class ConfigController extends AbstractController {

    /**
     * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000, which fits in int arithmetic
     * before it is widened to long.
     */
    private static final long UPDATE_CONFIG_TIME_LIMIT = 1000 * 60 * 30;
    /**
     * Wall-clock time of the last refresh, or of onCreate; heartbeats are measured against it to
     * throttle refreshes.
     */
    private long mAccumulativeTime = 0;


    @Override
    public String getControllerName() {
        return "config_controller";
    }

    @Override
    public void onCreate() {
        // Both calls only queue background work and return at once, so readers right after
        // onCreate may still see the hard-coded defaults.
        ConfigManager.getInstance().init();
        ConfigManager.getInstance().updateNetwork();
        mAccumulativeTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public List<String> getRegisterIntentActionList() {
        ArrayList<String> actionList = new ArrayList<>();
        actionList.add(ActionDefine.ACTION_AIMI_HEART_BEAT);
        actionList.add(ActionDefine.ACTION_WIFI_AP_STATE_CHANGE);
        return actionList;
    }

    @Override
    public void handlerIntent(Intent intent) {
        switch (intent.getAction()) {
            case ActionDefine.ACTION_AIMI_HEART_BEAT:
                // Example: a heartbeat 10 minutes after the last refresh gives 600,000 < 1,800,000
                // and is ignored; one at 31 minutes passes and resets the clock.
                if (System.currentTimeMillis() - mAccumulativeTime < UPDATE_CONFIG_TIME_LIMIT) {
                    return;
                }
                // The clock is reset before the refresh runs, so a refresh that fetches nothing
                // still waits another half hour before the next try.
                mAccumulativeTime = System.currentTimeMillis();
                // The wake lock is taken on the caller thread and released inside the task after
                // the blocking fetch, so the CPU stays awake across the network call.
                WakeLockManager.getInstance().acquire();
                ThreadManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.getInstance().d("configTag", "half hour go,now ConfigManager updateNetwork!");
                        // Blocks this worker until the fetch and merge finish, so the logFlag read
                        // in the callbacks below sees any newly fetched value.
                        ConfigManager.getInstance().updateNetworkSync();
                        WakeLockManager.getInstance().release();
                        LogHelper.getInstance().clearOverdueLocalLog(new OnLogClearListener() {
                            @Override
                            public void onLogClearSuccess() {
                                // getBoolean treats only a value parsing to 1 as true; a missing
                                // or unparseable flag falls back to false.
                                if (ConfigManager.getInstance().getBoolean(ConfigKeyDefine.KEY_LOG_FLAG, false)) {
                                    LogHelper.getInstance().d("configTag", "start to upload log!");
                                    LogUpLoadManager.getInstance().start(mEngineService);
                                } else {
                                    // With uploads off, the log zip archive is removed instead of
                                    // sent.
                                    LogUpLoadManager.getInstance().deleteLogZipDocument(mEngineService);
                                }
                            }

                            @Override
                            public void onLogClearFailed(int status, String msg) {
                                // On a failed clear only the upload branch exists; nothing is
                                // deleted when the flag is off.
                                if (ConfigManager.getInstance().getBoolean(ConfigKeyDefine.KEY_LOG_FLAG, false)) {
                                    LogHelper.getInstance().d("configTag", "start to upload log!");
                                    LogUpLoadManager.getInstance().start(mEngineService);
                                }
                            }
                        });
                    }
                });
                break;
            case ActionDefine.ACTION_WIFI_AP_STATE_CHANGE:
                // Without the extras bundle the state cannot be read, so the intent is dropped.
                Bundle wifiApStateChangeExtras = intent.getBundleExtra(SpKeyConst.KEY_EXTRAS);
                if (wifiApStateChangeExtras == null) {
                    return;
                }

                int wifiState = wifiApStateChangeExtras.getInt("wifi_state", 0);
                LogHelper.getInstance().d("configTag", "wifi ap state :" + wifiState);
                // 11: hotspot disabled, 13: hotspot enabled
                if (wifiState == 11) {
                    LogHelper.getInstance().d("configTag", "wifi ap state change:disable");
                } else if (wifiState == 13) {
                    LogHelper.getInstance().d("configTag", "wifi ap state change:enable");
                    // The default 1 means an unset flag is never treated as 0, so the hotspot is
                    // left alone.
                    int enableVal = SharePreferenceUtil.getInstance().getInt(SpKeyConst.KEY_CURRENT_MOBILE_DATA_ENABLE, 1);
                    if (enableVal == 0) {
                        // Only a stored 0 reaches here; the service serves as the context for both
                        // the toast and the hotspot call.
                        Toast.makeText(mEngineService, mEngineService.getResources().getString(R.string.mobile_data_out_tip), Toast.LENGTH_SHORT).show();
                        DeviceInfoUtils.setApEnable(mEngineService, false);
                    }
                }
                break;
        }
    }
}
