/*
 * Switches network access on or off for four fixed app packages by broadcasting one policy-change
 * request per package, then tracks the replies and resends failed ones. The singleton registers
 * its result receiver when it is built and restores the last requested state from shared
 * preferences. Each of the three public setters stores the new state, appends all four packages to
 * the pending list, and sends the requests. The receiver matches each reply by its "sid" extra,
 * which ctrlMobileData sets to the package name. On errcode 0 it removes one pending copy; on
 * failure it resends using the current state. Disabling also starts the engine service with the
 * data-used-up action.
 */
package com.ym.weltero.zmx.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.YaMeiEngineService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description提供（开启、关闭、设置）（手机）移动流量的接口
 */
public class MobileDataManager {

    /**
     * Each name is sent both as the target package and as the request's sid, so the receiver can
     * match a reply back to its package.
     */
    private static final String WEATHER_PACKAGE_NAME = "com.yunos.weatherservice"; //天气
    private static final String GAODE_MAP_PACKAGE_NAME = "com.autonavi.amapautolite"; //高德地图
    private static final String XIMALAYA_FM_PACKAGE_NAME = "com.ximalaya.ting.android.car"; //喜马拉雅
    private static final String XIAMI_MUSIC_PACKAGE_NAME = "com.landario.music"; //虾米音乐

    /**
     * These values are stored under KEY_CURRENT_MOBILE_DATA_ENABLE, and the resend path turns them
     * back into the boolean it broadcasts.
     */
    private static final int ACTION_DISABLE = 0;  //关闭
    private static final int ACTION_ENABLE = 1;   //开启
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Only forceMobileData sets this to true, and it is cleared only when a success empties the
     * pending list.
     */
    private volatile boolean isRequesting = false;  //是否在请求中
    /**
     * The receiver reads this when it resends, so a retry follows the latest setter call and not
     * the request that failed; volatile makes writes from another thread visible to it.
     */
    private volatile int mCurrentAction = ACTION_DISABLE;

    private MobileDataResultReceiver mMobileDataResultReceiver;  //接收回调的receiver

    /**
     * Package names still waiting for a successful result (or dropped after MAX_RETRY_COUNT
     * failed resends). Each call appends all four names again, and each success removes one copy,
     * so a repeated call leaves duplicates that need their own success results.
     */
    private ArrayList<String> mCurrentSetList = new ArrayList<>(); //当前需要设置的列表

    /**
     * Resends per package since its last success. A package whose MAX_RETRY_COUNT resends all
     * failed is dropped from the pending list.
     */
    private HashMap<String, Integer> mRetryCounts = new HashMap<>();

    /**
     * The singleton is built through class initialization, so the receiver registration and the
     * preference read happen once, on the first getInstance call.
     */
    private static class Holder {
        private final static MobileDataManager instance = new MobileDataManager();
    }

    public static MobileDataManager getInstance() {
        return Holder.instance;
    }

    private MobileDataManager() {
        mMobileDataResultReceiver = new MobileDataResultReceiver();
        IntentFilter intenFilter = new IntentFilter();
        intenFilter.addAction(ActionDefine.ACTION_CHANGE_NET_POLICY_RESULT);
        GlobalApplication.getInstance().registerReceiver(mMobileDataResultReceiver, intenFilter);
        // When no state was ever stored, this falls back to ACTION_DISABLE, so on a first run
        // isMobileDataEnable reports false.
        mCurrentAction = SharePreferenceUtil.getInstance().getInt(SpKeyConst.KEY_CURRENT_MOBILE_DATA_ENABLE, ACTION_DISABLE);
    }

    /**
     * 开启移动流量
     */
    public void enableMobileData() {
        LogHelper.getInstance().d("setMobileData","MobileDataManager enableMobileData1");
        mCurrentAction = ACTION_ENABLE;
        SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_CURRENT_MOBILE_DATA_ENABLE, mCurrentAction);
        // The names are queued before the requests go out, because the receiver ignores any reply
        // whose sid is not in this list.
        mCurrentSetList.add(XIAMI_MUSIC_PACKAGE_NAME);
        mCurrentSetList.add(XIMALAYA_FM_PACKAGE_NAME);
        mCurrentSetList.add(GAODE_MAP_PACKAGE_NAME);
        mCurrentSetList.add(WEATHER_PACKAGE_NAME);

        //虾米音乐
        ctrlMobileData(XIAMI_MUSIC_PACKAGE_NAME, true);

        //喜马拉雅
        ctrlMobileData(XIMALAYA_FM_PACKAGE_NAME, true);

        //高德地图
        ctrlMobileData(GAODE_MAP_PACKAGE_NAME, true);

        //天气
        ctrlMobileData(WEATHER_PACKAGE_NAME, true);
        LogHelper.getInstance().d("setMobileData","MobileDataManager enableMobileData2");
    }
    /**
     * 开启、关闭移动流量
     */
    public void forceMobileData(boolean isEnable) {
        // Only this setter raises isRequesting; enableMobileData and disableMobileData leave it
        // unchanged.
        isRequesting = true;
        mCurrentAction = isEnable ? ACTION_ENABLE : ACTION_DISABLE;
        SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_CURRENT_MOBILE_DATA_ENABLE, mCurrentAction);
        mCurrentSetList.add(XIAMI_MUSIC_PACKAGE_NAME);
        mCurrentSetList.add(XIMALAYA_FM_PACKAGE_NAME);
        mCurrentSetList.add(GAODE_MAP_PACKAGE_NAME);
        mCurrentSetList.add(WEATHER_PACKAGE_NAME);
        //虾米音乐
        ctrlMobileData(XIAMI_MUSIC_PACKAGE_NAME, isEnable);

        //喜马拉雅
        ctrlMobileData(XIMALAYA_FM_PACKAGE_NAME, isEnable);

        //高德地图
        ctrlMobileData(GAODE_MAP_PACKAGE_NAME, isEnable);

        //天气
        ctrlMobileData(WEATHER_PACKAGE_NAME, isEnable);
        LogHelper.getInstance().d("setMobileData","MobileDataManager MobileData:"+isEnable);
    
        // Only the disable case notifies the engine service, the same as disableMobileData does.
        if (!isEnable){
            Intent intent = new Intent(GlobalApplication.getInstance(), YaMeiEngineService.class);
            intent.setAction(ActionDefine.ACTION_SIM_DATA_USE_UP);
            GlobalApplication.getInstance().startService(intent);
        }
    }
    
    /**
     * 关闭移动流量
     */
    public void disableMobileData() {
        LogHelper.getInstance().d("setMobileData","MobileDataManager disableMobileData1");
        mCurrentAction = ACTION_DISABLE;
        SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_CURRENT_MOBILE_DATA_ENABLE, mCurrentAction);
        mCurrentSetList.add(XIAMI_MUSIC_PACKAGE_NAME);
        mCurrentSetList.add(XIMALAYA_FM_PACKAGE_NAME);
        mCurrentSetList.add(GAODE_MAP_PACKAGE_NAME);
        mCurrentSetList.add(WEATHER_PACKAGE_NAME);
        //虾米音乐
        ctrlMobileData(XIAMI_MUSIC_PACKAGE_NAME, false);

        //喜马拉雅
        ctrlMobileData(XIMALAYA_FM_PACKAGE_NAME, false);

        //高德地图
        ctrlMobileData(GAODE_MAP_PACKAGE_NAME, false);

        //天气
        ctrlMobileData(WEATHER_PACKAGE_NAME, false);
        LogHelper.getInstance().d("setMobileData","MobileDataManager disableMobileData2");
        //通知引擎服务SIM流量已用完
        Intent intent = new Intent(GlobalApplication.getInstance(), YaMeiEngineService.class);
        intent.setAction(ActionDefine.ACTION_SIM_DATA_USE_UP);
        GlobalApplication.getInstance().startService(intent);
    }

    /**
     * This reports the last requested state, which is stored before any reply arrives, so it does
     * not confirm that the packages' policies actually changed.
     */
    public boolean isMobileDataEnable() {
        return mCurrentAction == ACTION_ENABLE;
    }

    /**
     * After this runs, replies are no longer received, and a second call does nothing because the
     * field is null.
     */
    public void onDestory() {
        if (null != mMobileDataResultReceiver) {
            GlobalApplication.getInstance().unregisterReceiver(mMobileDataResultReceiver);
            mMobileDataResultReceiver = null;
        }
    }

    /**
     * @param packageName
     * @param enable      是否允许联网
     * @Description: 广播请求修改应用程序的联网策略
     */
    public static void ctrlMobileData(String packageName, boolean enable) {
        // The "action" extra names the broadcast to reply with, which is the one the constructor
        // registered for. Setting "sid" to the package name is what lets the receiver match the
        // reply.
        Intent i = new Intent();
        i.setAction(ActionDefine.ACTION_CHANGE_NET_POLICY);
        i.putExtra("type", 0);
        i.putExtra("packageName", packageName);
        i.putExtra("enable", enable);
        i.putExtra("sid", packageName);
        i.putExtra("action", ActionDefine.ACTION_CHANGE_NET_POLICY_RESULT); // 结果回调的广播action
        GlobalApplication.getInstance().sendBroadcast(i);
    }

    private class MobileDataResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                LogHelper.getInstance().d("setMobileData","MobileDataResultReceiver intent or  action is null!");
                return;
            }

            String sid = intent.getStringExtra("sid"); //sid = packageName
            // A reply that has no errcode reads as -1, so it is treated as a failure and resent.
            int errCode = intent.getIntExtra("errcode", -1);  //errcode=0 表示设置成功，否则设置失败
            LogHelper.getInstance().d("setMobileData","MobileDataResultReceiver intent sid :" + sid +"  errcode :"+errCode);

            if (TextUtils.isEmpty(sid)) {
                return;
            }
            // This drops replies for packages that are not pending, including late replies that
            // arrive after the last copy was removed.
            if (!mCurrentSetList.contains(sid)) {
                LogHelper.getInstance().d("setMobileData","MobileDataResultReceiver ignore unknown sid :" + sid);
                return;
            }
            if (errCode == 0){
                //返回发送成功
                //除掉发送成功的包
                mCurrentSetList.remove(sid);
                // A success resets the count, so a later failure for the same package starts again
                // at 1.
                mRetryCounts.remove(sid);
                if (mCurrentSetList.isEmpty()){
                    LogHelper.getInstance().d("setMobileData","MobileDataResultReceiver set success ,finish!" + "  current is " +mCurrentAction);
                    isRequesting = false;
                }else{
                    LogHelper.getInstance().d("setMobileData","MobileDataResultReceiver set " +sid+ " success , left " + mCurrentSetList.toString());
                }
            }else{
                //返回失败发送，重传
                LogHelper.getInstance().d("setMobileData","MobileDataResultReceiver set faild ,reset ,packageName is " + sid);
                // A resend uses the current state, not the value from the failed request, so a
                // later call overrides old retries. A package that keeps failing is resent
                // MAX_RETRY_COUNT times, then dropped.
                Integer retries = mRetryCounts.get(sid);
                retries = retries == null ? 1 : retries + 1;
                // Worked example: the first failure gives 1, the second 2 and the third 3, and
                // each is resent. The fourth failure gives 4, which exceeds 3, so one pending copy
                // is removed and nothing is resent.
                if (retries > MAX_RETRY_COUNT) {
                    mRetryCounts.remove(sid);
                    mCurrentSetList.remove(sid);
                    return;
                }
                mRetryCounts.put(sid, retries);
                ctrlMobileData(sid, mCurrentAction == ACTION_ENABLE);
            }
        }
    }
}
