package com.ym.weltero.zmx;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.MobileDataManager;
import com.ym.weltero.zmx.framework.ControllerManager;

/**
 * Runs as a started, sticky service that hands each lifecycle stage to a ControllerManager and
 * logs how many milliseconds each stage took. The manager is built in the constructor. It receives
 * performOnCreate in onCreate and each start intent in onStartCommand. In onDestroy it gets
 * performOnDestroy before the mobile data manager is shut down.
 */
public class YaMeiEngineService extends Service {
    private ControllerManager mControllerManager;

    public YaMeiEngineService() {
        super();
        long currentTime = System.currentTimeMillis();
        LogHelper.getInstance().d("framework", "YaMeiEngineService init");
        // Created in the constructor so it already exists when onCreate calls performOnCreate.
        mControllerManager = new ControllerManager(this);
        LogHelper.getInstance().d("framework", "YaMeiEngineService init finish!cost time is " + String.valueOf((System.currentTimeMillis() - currentTime)));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        long currentTime = System.currentTimeMillis();
        LogHelper.getInstance().d("framework", "YaMeiEngineService onCreate");
        mControllerManager.performOnCreate();
        LogHelper.getInstance().d("framework", "YaMeiEngineService onCreate finish!cost time is " + String.valueOf((System.currentTimeMillis() - currentTime)));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long currentTime = System.currentTimeMillis();
        // The intent is null when the system restarts a sticky service, so the log shows an empty
        // action and performIntent still receives the null intent.
        String action = intent == null ? "" : intent.getAction();
        LogHelper.getInstance().d("framework", "YaMeiEngineService onStartCommand:" + action);
        mControllerManager.performIntent(intent);
        LogHelper.getInstance().d("framework", "YaMeiEngineService onStartCommand finish!cost time is " + String.valueOf((System.currentTimeMillis() - currentTime)));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        mControllerManager.performOnDestroy();
        LogHelper.getInstance().d("framework", "onDestroy");
        MobileDataManager.getInstance().onDestory();
        super.onDestroy();
    }
}
