/*
 * Sets up process-wide services when the application starts and keeps a static reference to
 * itself. onCreate stores the instance and opens the key-value cache first. It then initialises
 * the wake-lock manager, logging, speech, live room, image loading, the web-view engine and the
 * crash manager, logs device and build details, and finally starts YaMeiEngineService. The session
 * and sequence accessors store their integers as strings in that cache, so they depend on onCreate
 * having run.
 */
package com.ym.weltero.zmx;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.squareup.picasso.Picasso;
import com.tencent.smtt.sdk.QbSdk;
import com.ym.weltero.common.log.manager.LogConfig;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.CrashManager;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.WakeLockManager;
import com.ym.weltero.zmx.commons.cache.ACache;
import com.landario.ting.TingControler;
import com.zego.zegoliveroom.ZegoLiveRoom;

public class GlobalApplication extends Application {

    public static final String HOST = "203.0.113.10";
    public static final int PORT = 10086;
    public static final String TERMINAL_TYPE = "ZMX";

    private static GlobalApplication instance;
    private ACache cache;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that getInstance returns this application for the rest of onCreate and
        // afterwards.
        instance = this;
        cache = ACache.get(this);

        WakeLockManager.init(GlobalApplication.this);

        // 初始化log组件
        initLogHelper();
        initSpeech();
        initZego();
        initPicasso();
        initX5WebView();

        // Crash reporting is set up after logging, and its user id below is the same device id
        // that the log helper is configured with.
        CrashManager.getInstance().init();
        String deviceid = DeviceInfoUtils.getIMEI(this);
        LogHelper.getInstance().d("deviceInfoTag", "imei: " + deviceid);
        LogHelper.getInstance().d("deviceInfoTag", "versionName: " + BuildConfig.VERSION_NAME);
        LogHelper.getInstance().d("deviceInfoTag", "versionCode: " + BuildConfig.VERSION_CODE);
        LogHelper.getInstance().d("deviceInfoTag", "deviceModel: " + BuildConfig.DEVICE_MODEL);
        LogHelper.getInstance().d("deviceInfoTag", "buildType: " + BuildConfig.BUILD_TYPE);
        LogHelper.getInstance().d("test", "imei: " + deviceid);
        CrashManager.getInstance().setUserId(deviceid);

        // The engine service is started last, once logging and crash reporting are configured.
        Intent intent = new Intent(GlobalApplication.this, YaMeiEngineService.class);

        startService(intent);
    }

    /**
     * Only obtains the speech controller instance. Any exception thrown while doing so is caught
     * and dropped, so onCreate goes on to the next step.
     */
    public void initSpeech() {
        try {
            TingControler.getInstance(getApplicationContext());
        } catch (Exception e) {
        }
    }

    /**
     * Builds an image loader that logs each load failure's message under "popupMsg" and installs
     * it as the global default. Picasso accepts a singleton only once, and only before its default
     * instance has been created.
     */
    public void initPicasso() {
        Picasso picasso = new Picasso.Builder(getApplicationContext())
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                        LogHelper.getInstance().d("popupMsg", "onImageLoadFailed , exception:" + e.getMessage());
                    }
                })
                .build();
        Picasso.setSingletonInstance(picasso);
    }


    /**
     * Starts initialising the X5 web-view environment; both completion callbacks are empty, so
     * nothing here waits for or reacts to the result.
     */
    public void initX5WebView() {
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                //x5內核初始化完成回调接口，此接口回调并表示已经加载起来了x5,有可能特殊情况下x5内核加载失败，切换到系统内核。
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), callback);
    }


    /**
     * Gives the live-room SDK this application as its context; the log size callback returns 0 and
     * both path callbacks return null.
     */
    private void initZego() {
        ZegoLiveRoom.setSDKContext(new ZegoLiveRoom.SDKContextEx() {
            @Override
            public long getLogFileSize() {
                return 0;
            }

            @Override
            public String getSoFullPath() {
                return null;
            }

            @Override
            public String getLogPath() {
                return null;
            }

            @Override
            public Application getAppContext() {
                return GlobalApplication.this;
            }
        });
    }

    /**
     * Returns null until onCreate has assigned the static instance; otherwise returns that
     * instance's application context.
     */
    public Context getContext() {
        if (instance == null)
            return null;
        return instance.getApplicationContext();
    }

    public static GlobalApplication getInstance() {
        return instance;
    }


    // 存取下位机当前登陆的sequence
    public void setSession(int session) {
        cache.put("session", session + "");
    }

    public void setSequence(int sequence) {
        cache.put("sequence", sequence + "");
    }

    /**
     * Returns 0 when no session has been stored. Otherwise it parses the stored decimal string, so
     * setSession(42) followed by getSession() gives 42.
     */
    public int getSession() {
        String session = cache.getAsString("session");
        return session == null ? 0 : Integer.parseInt(session);
    }

    public int getSequence() {
        String sequence = cache.getAsString("sequence");
        return sequence == null ? 0 : Integer.parseInt(sequence);
    }

    /**
     * Configures the shared log helper before its first use in onCreate. It logs at verbose level
     * to both console and file, writes local unencrypted files kept for 6 days, and tags output
     * with the build type and device id.
     */
    private void initLogHelper() {
        String imei = DeviceInfoUtils.getIMEI(getApplicationContext());
        LogConfig.LogConfigBuilder configBuilder = new LogConfig.LogConfigBuilder(
                getApplicationContext())
                .setBuildType(BuildConfig.BUILD_TYPE)
                .setLogLevel(Log.VERBOSE)
                .setFileLogLevel(Log.VERBOSE)
                .setLocalLogEnable(true)
                .setNeedEncrypt(false)
                .setUserId(imei)
                .setLogSaveDay(6);
        LogHelper.getInstance().init(configBuilder.create());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so classes in secondary dex files can load during startup on
        // platform versions without built-in multidex support.
        MultiDex.install(this);
    }
}
