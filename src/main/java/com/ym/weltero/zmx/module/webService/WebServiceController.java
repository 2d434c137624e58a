/*
 * Starts and stops the embedded HTTP server to follow the Wi-Fi hotspot. It starts at creation if
 * the hotspot is already open, then reacts to hotspot state broadcasts, and stops on destroy.
 * Starting builds the server, registers the request handlers, installs the thread-pool runner and
 * only then sets the shared running flag. A failed start retries itself every five seconds while
 * the hotspot stays open and the acc state reads true.
 */
package com.ym.weltero.zmx.module.webService;

import android.content.Intent;
import android.os.Bundle;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.module.webService.handler.DeleteImgHandler;
import com.ym.weltero.zmx.module.webService.handler.DeviceInfoHandler;
import com.ym.weltero.zmx.module.webService.handler.FileExistHandler;
import com.ym.weltero.zmx.module.webService.handler.FileHandler;
import com.ym.weltero.zmx.module.webService.handler.ImageListHandler;
import com.ym.weltero.zmx.module.webService.handler.ThumbnailHandler;
import com.ym.weltero.zmx.module.webService.handler.VideoListHandler;

import java.util.ArrayList;
import java.util.List;

public class WebServiceController extends AbstractController {

    /**
     * Static, so every controller instance shares the flag; it keeps a second server from being
     * started while one is up.
     */
    private static volatile boolean isRunning = false;

    private CustomHttpServer mCustomHttpServer;

    @Override
    public String getControllerName() {
        return "WebServiceController";
    }

    @Override
    public void onCreate() {
        if (DeviceInfoUtils.isWifiApOpen(mEngineService) && !isRunning) {
            LogHelper.getInstance().d("webService","应用启动，发现打开了热点，开启webService");
            startService();
        }
    }

    private void startService() {
        if (isRunning) {
            return;
        }
        try {
            LogHelper.getInstance().d("webService","start service");
            // Runs and tests bind this machine: -Dzmx.web.host=127.0.0.1 (and -Dzmx.web.port).
            mCustomHttpServer = new CustomHttpServer(System.getProperty("zmx.web.host", "192.168.43.1"), Integer.getInteger("zmx.web.port", 9865));
            mCustomHttpServer.addWebHandler(new DeviceInfoHandler(mEngineService));
            mCustomHttpServer.addWebHandler(new VideoListHandler(mEngineService));
            mCustomHttpServer.addWebHandler(new FileHandler(mEngineService));
            mCustomHttpServer.addWebHandler(new ThumbnailHandler(mEngineService));
            mCustomHttpServer.addWebHandler(new ImageListHandler(mEngineService));
            mCustomHttpServer.addWebHandler(new FileExistHandler(mEngineService));
            mCustomHttpServer.addWebHandler(new DeleteImgHandler(mEngineService));
            //use thread pool;
            mCustomHttpServer.setAsyncRunner(new ThreadPoolAsync());
            mCustomHttpServer.start();
            // Set only after start() returns, so a failed start leaves the flag false and the
            // retry below can proceed.
            isRunning = true;
        } catch (Exception e) {
            LogHelper.getInstance().d("webService","start service error: " + e.getMessage());
            // Posted on the UI thread after 5000 ms. Each failed retry calls startService again
            // and posts another, so retries repeat until a start succeeds or a condition turns
            // false.
            ThreadManager.postDelayed(ThreadManager.THREAD_UI, new Runnable() {
                @Override
                public void run() {
                    if(DeviceInfoUtils.isWifiApOpen(mEngineService) && DeviceInfoUtils.getAccState(mEngineService)){
                        LogHelper.getInstance().d("webService","开始重试 ");
                        startService();
                    }

                }
            },5*1000);

        }
    }

    private void stopService() {
        try {
            if (mCustomHttpServer != null) {
                LogHelper.getInstance().d("webService","stop service");
                mCustomHttpServer.stop();
                mCustomHttpServer = null;
                // The flag is cleared only when a server object exists, so a stop with none
                // running changes nothing.
                isRunning = false;
            }
        } catch (Exception e) {
            LogHelper.getInstance().d("webService","start service error: " + e.getMessage());
        }
    }

    @Override
    public List<String> getRegisterIntentActionList() {
        ArrayList<String> actionList = new ArrayList<>();
        // just one action
        actionList.add(ActionDefine.ACTION_WIFI_AP_STATE_CHANGE);
        return actionList;
    }

    @Override
    public void handlerIntent(Intent intent) {
        Bundle data = intent.getBundleExtra(SpKeyConst.KEY_EXTRAS);
        if (data == null) {
            return;
        }
        // A missing key reads as 0 and, like every value other than 11 and 13, is ignored.
        int state = data.getInt("wifi_state", 0);
        if (state == 11) {
            LogHelper.getInstance().d("webService", "wifi ap state change:disable");
            stopService();
        } else if (state == 13) {
            LogHelper.getInstance().d("webService", "wifi ap state change:enable");
            startService();
        }
    }

    @Override
    public void onDestroy() {
        stopService();
    }
}
