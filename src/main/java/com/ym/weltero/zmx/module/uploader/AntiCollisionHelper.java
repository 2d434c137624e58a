/*
 * Confirms a reported driving collision by feeding recorded location samples into a shake detector
 * once per second before releasing the buffered collision data. onCheckMark buffers AccData
 * records in mAccMap. isCollisionHappened starts one run for a sid and a time, then mRunnable
 * ticks on mHandler and looks up the sample at or after each successive second. If the detector
 * reports a shake within the first 30 ticks, all buffered records for that sid are removed and
 * passed to the callback. Otherwise the run ends silently. isRunning makes any call that arrives
 * during a run be ignored until onClear resets the state.
 */
package com.ym.weltero.zmx.module.uploader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.weltero_shake.WelteroShake;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.module.location.LocationManager;
import com.ym.weltero.zmx.module.uploader.data.model.AccData;
import com.ym.weltero.zmx.module.uploader.data.model.AntiCheckData;
import com.ym.weltero.zmx.module.uploader.data.model.LocationData;
import com.ym.weltero.zmx.module.uploader.interf.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 碰撞防止作弊
 */

class AntiCollisionHelper {

    private static final String TAG = "AntiCheck";
    private static AntiCollisionHelper instance;
    private WelteroShake mShake;
    private Context mContext;

    /**
     * Keyed by sid + "_" + fileType, so one sid can hold several records, one per file type, and a
     * repeated sid and type replaces the earlier record.
     */
    private Map<String, AccData> mAccMap;
    private List<LocationData> mLocationList;

    private boolean isRunning;
    /**
     * Number of ticks already done in the current run; it also gives the offset in seconds from
     * timeKey.
     */
    private int mTimeCount;
    /**
     * Start time of the run in milliseconds, derived from the record's action time in seconds.
     */
    private long timeKey;
    private String mapKey;
    /**
     * new Handler() binds to the looper of the thread that builds the singleton, so every tick of
     * mRunnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    private CallBack<AntiCheckData<AccData>> mCallback;
    private static final int RESULT_ALARM_E = 1;
    /**
     * Only RESULT_SHAKE_E and RESULT_SHAKE_PULL_E end a run as a detected collision; every other
     * detector result counts as no detection.
     */
    private static final int RESULT_SHAKE_E = 4;
    private static final int RESULT_SHAKE_PULL_E = 8;
    private static final int RESULT_SHAKE_BUTT = 0;

    private static final char SHAKE_EVENT_ALARM_MOD = 1;
    /**
     * RUN_MOD is sent when a run starts and CANCEL is sent from onClear.
     */
    private static final char SHAKE_EVENT_RUN_MOD = 2;
    private static final char SHAKE_EVENT_CANCEL = 3;
    private static final String RG_RULE = "_";


    private AntiCollisionHelper() {
        mShake = new WelteroShake();
        mContext = GlobalApplication.getInstance().getApplicationContext();
        mAccMap = new HashMap<>();
    }

    public static AntiCollisionHelper getInstance() {
        if (instance == null) {
            instance = new AntiCollisionHelper();
        }
        return instance;
    }

    void clearMap(){
        mAccMap.clear();
    }

    /**
     * Returns the records whose key prefix equals the given sid and removes them from the map
     * through the iterator, which avoids a ConcurrentModificationException. Entries with null
     * values stay in the map. Example: with keys "12_1", "12_2" and "123_1" and sid "12", the
     * first two are returned and "123_1" is kept, because the whole prefix is compared.
     */
    private List<AccData> getAccList(String key) {
        List<AccData> list = new ArrayList<>();
        Set<Map.Entry<String, AccData>> entries = mAccMap.entrySet();
        Iterator<Map.Entry<String, AccData>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AccData> entry = iterator.next();
            String mapKey = entry.getKey();
            if (isCorrectKey(mapKey, key)) {
                AccData data = entry.getValue();
                if (data != null) {
                    list.add(data);
                    iterator.remove();
                }
            }
        }
        return list;
    }

    private boolean isCorrectKey(String key, String sid) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Example: "12_3" splits to ["12", "3"], giving "12". A key that starts with "_" gives an
        // empty first part, so it returns false.
        String[] strings = key.split(RG_RULE);
        String innerKey = strings[0];
        return !TextUtils.isEmpty(innerKey) && innerKey.equals(sid);
    }

    public void onDestroy() {
        onClear(mRunnable);
        clearMap();
    }

    /**
     * Ends a run. It resets the tick count and the running flag, removes any pending tick, cancels
     * the shake detector, resets the location recorder and drops the copied sample list.
     */
    private void onClear(Runnable r) {
        mTimeCount = 0;
        isRunning = false;
        mHandler.removeCallbacks(r);
        if (mShake != null) {
            mShake.setYmShakeEvent(SHAKE_EVENT_CANCEL);
        }
        LocationManager.getInstance(mContext).resetRecorder();
        if (mLocationList != null) {
            mLocationList.clear();
            mLocationList = null;
        }
    }

    /**
     * Only the sid and action time of data are used here; data itself is not added to the map. The
     * callback replaces the one from any earlier run.
     */
    void isCollisionHappened(@NonNull AccData data, CallBack<AntiCheckData<AccData>> callback) {
        if (isRunning) {
            LogHelper.getInstance().d(TAG, "*****isCollisionHappened had running*****");
            return;
        }
        LogHelper.getInstance().d(TAG, "\n=============================isCollisionHappened： start=============================");
        isRunning = true;
        LocationManager.getInstance(mContext).setCollisionHappenedFlag(true);
        // Example: an action time of 100 s gives timeKey 100000 ms, which matches the millisecond
        // time field of the samples.
        timeKey = data.getActionTime() * 1000L;
        mapKey = data.getSid();
        mCallback = callback;
        mShake.setYmShakeEvent(SHAKE_EVENT_RUN_MOD);
        // post rather than a direct call, so the first tick runs on the handler's thread with
        // mTimeCount 0.
        mHandler.post(mRunnable);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                List<LocationData> list = LocationManager.getInstance(mContext).getLocationList();
                // Works on a snapshot, so the recorder list can change during the search without
                // affecting it.
                mLocationList = new ArrayList<>(list);
                long iKey;
                if (mTimeCount == 0) {
                    iKey = timeKey;
                } else {
                    // Example: with timeKey 100000 and mTimeCount 2, this tick looks up 102000.
                    iKey = timeKey + mTimeCount * 1000;
                }
                int result = 0;
                // -1 means no sample at or after iKey yet. result then stays 0 and the tick counts
                // as no detection.
                int index = findIndex(mLocationList, iKey);
                if (index != -1) {
                    LocationData locationData = mLocationList.get(index);
                    result = mShake.taskYmShakeOn1Hz((short) locationData.speed, locationData.accStatus);
                    if (result > 0) {
                        LogHelper.getInstance().d(TAG, "=mTimeCount: " + mTimeCount + " =index: " + index
                                + " =speed: " + locationData.speed + " =timeKey:" + timeKey + " =status: "
                                + locationData.accStatus + " =result: " + result);
                    }
                }
                mTimeCount += 1;
                // Ticks with mTimeCount 0 to 29 can end in success. The tick at 30 still runs the
                // detector, but then ends the run through the else branch.
                if (mTimeCount <= 30) {
                    //算法检测成功则停止检测并上传，否则每秒继续检测
                    if (result == RESULT_SHAKE_E || result == RESULT_SHAKE_PULL_E) {
                        // Clears before calling back, so isRunning is already false and the
                        // callback may start a new run. mapKey is not reset by onClear, so it
                        // still holds this run's sid.
                        onClear(this);
                        if (mCallback != null) {
                            LogHelper.getInstance().d("broadcastUploadTag", "===算法检测成功，开始上传行车碰撞数据===");
                            LogHelper.getInstance().d(TAG, "===算法检测成功，开始上传行车碰撞数据===");
                            AntiCheckData<AccData> data = new AntiCheckData<>();
                            data.successful = true;
                            data.data = getAccList(mapKey);
                            mCallback.callBack(data);
                        }
                    } else {
                        // Retries with the next second's sample one second later.
                        mHandler.postDelayed(this, 1000);
                    }
                } else {
                    LogHelper.getInstance().d("broadcastUploadTag", "===接收到了系统行车碰撞广播，但未通过算法检测，不做处理===");
                    LogHelper.getInstance().d(TAG, "===接收到了系统行车碰撞广播，但未通过算法检测，不做处理===");
                    onClear(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Records buffered here are only released by getAccList after a successful run, or discarded
     * by clearMap.
     */
    void onCheckMark(AccData data) {
        //key = sid_fileType
        mAccMap.put(data.getSid() + RG_RULE + data.getFileType(), data);
        LogHelper.getInstance().d(TAG, "==onCheckMark： size " + mAccMap.size() + " sid: " + data.getSid());
    }

    /**
     * Binary search over samples sorted by ascending time. It returns the index of an exact match,
     * otherwise the first sample later than key, or -1 when key is past the last sample or the
     * list is empty. Example: for times [1000, 2000, 3000], key 2500 ends with iBegin 2 and
     * returns 2, key 500 returns 0, and key 3500 returns -1.
     */
    private int findIndex(List<LocationData> values, long key) {
        int iIndex = 0;
        int iBegin = 0;
        int iEnd = values.size() - 1;
        boolean bFind = false;
        while (iBegin <= iEnd && !bFind) {
            int iMid = (iBegin + iEnd) / 2;
            long midTime = values.get(iMid).time;
            if (key < midTime) {
                iEnd = iMid - 1;
            } else if (key > midTime) {
                iBegin = iMid + 1;
            } else {
                iIndex = iMid;
                bFind = true;
                break;
            }
        }

        if (!bFind) {
            if (iBegin >= values.size()) {
                iIndex = -1;
            } else {
                iIndex = iBegin;
            }
        }

        return iIndex;
    }
}
