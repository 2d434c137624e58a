/*
 * Keeps one reference-counted partial wake lock behind a static instance, and getInstance returns
 * null until init has created it. acquire creates the lock on first use and adds a hold. release
 * drops one hold and discards the lock once no holds remain, so the next acquire builds a new one.
 * If the PowerManager could not be obtained, both calls only log and return, and exceptions from
 * the lock are logged and swallowed.
 */
package com.ym.weltero.zmx.commons;

import android.content.Context;
import android.os.PowerManager;

import com.ym.weltero.common.log.manager.LogHelper;

/**
 * Description：电源标示管理
 */

public class WakeLockManager {

    private static final String TAG = "WakeLockManager";

    private PowerManager mPowerManager;

    private PowerManager.WakeLock mWakeLock;

    private Context mContext;

    private static WakeLockManager mWakeLockManager;

    /**
     * The context is used only to look up the PowerManager. If that lookup throws, mPowerManager
     * stays null and both acquire and release return early.
     */
    private WakeLockManager(Context context) {
        try {
            mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.getInstance().d("rtcTag", "WakeLockManager get powerManager error :" + e.getMessage());
        }
    }

    public synchronized static void init(Context context) {
        LogHelper.getInstance().d("rtcTag", "WakeLockManager init!");
        // Each call builds a new instance and replaces the previous one.
        mWakeLockManager = new WakeLockManager(context);
    }

    public synchronized static WakeLockManager getInstance() {
        return mWakeLockManager;
    }

    public synchronized void acquire() {

        try {
            if (mPowerManager == null) {
                LogHelper.getInstance().d("rtcTag", "WakeLockManager acquire ,the powerManager is null!");
                return;
            }
            if (mWakeLock == null) {
                mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                // With reference counting on, every acquire needs a matching release. For example,
                // two acquires need two releases before isHeld turns false.
                mWakeLock.setReferenceCounted(true);
                LogHelper.getInstance().d("rtcTag", "WakeLockManager acquire ,new WakeLock!");
            }
            mWakeLock.acquire();

            LogHelper.getInstance().d("rtcTag", "WakeLockManager acquire success");
        } catch (Exception e) {
            LogHelper.getInstance().d("rtcTag", "WakeLockManager acquire error :" + e.getMessage());
            e.printStackTrace();
        }

    }

    public synchronized void release() {
        try {
            if (mPowerManager == null) {
                LogHelper.getInstance().d("rtcTag", "WakeLockManager release ,the powerManager is null!");
                return;
            }
            if (mWakeLock == null) {
                LogHelper.getInstance().d("rtcTag", "WakeLockManager release ,but the wakelock is null ,so return");
                return;
            }

            // The lock is released only while it is held, because a reference-counted lock throws
            // when it is released more times than it was acquired.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
                LogHelper.getInstance().d("rtcTag", "WakeLockManager release success");
                // After two acquires, the first release leaves the lock held, so it is kept. The
                // second release clears it, and the field is set to null so the next acquire
                // creates a fresh lock.
                if (!mWakeLock.isHeld()) {
                    LogHelper.getInstance().d("rtcTag", "WakeLockManager release all! set the wakelock  null");
                    mWakeLock = null;
                }
            } else {
                LogHelper.getInstance().d("rtcTag", "WakeLockManager release faild,the wakelock is not held");
                // A lock that exists but is no longer held is also discarded, so the next acquire
                // starts over with a new one.
                mWakeLock = null;
            }
        } catch (Exception e) {
            LogHelper.getInstance().d("rtcTag", "WakeLockManager release error :" + e.getMessage());
            e.printStackTrace();
        }
    }
}
