/*
 * Static helpers that send broadcasts or start activities for other components: a speech request
 * with fixed extras, a read-status count, two sensor actions from ActionDefine, and play or pause
 * media keys for one music player package. sendPlayBroadcast asks checkRunningApp whether that
 * player runs; if not, startMusicApp launches it with auto-play extras, otherwise a play key goes
 * to the player alone. No method keeps state between calls.
 */
package com.ym.weltero.zmx.commons;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.ym.weltero.common.log.manager.LogHelper;

import java.util.List;

/**
 * 广播发送类
 */
public class BroadcastSender {

    /**
     * Implicit broadcast: the extras carry the text, this app's package name and fixed type,
     * intent, priority and id values.
     */
    public static void sendTTSBroadcast(Context context, String tts) {
        Intent intent = new Intent("YUNOSCAR_VOICE_STANDARD_BROADCAST_RECV");
        intent.putExtra("KEY_TYPE", 1003);
        intent.putExtra("yunos.intent.extra.INTENT", "play");
        intent.putExtra("yunos.intent.extra.TEXT", tts);
        intent.putExtra("yunos.intent.extra.PRIORITY", "1");
        intent.putExtra("yunos.intent.extra.TTSID", "111");
        intent.putExtra("PACKAGE", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Receivers must read the count under the extra name show_red_count.
     */
    public static void sendReadStatusBroadcast(Context context, int count) {
        Intent intent = new Intent();
        intent.setAction(ActionDefine.ACTION_SHOW_READ_STATUS);
        intent.putExtra("show_red_count", count);
        context.sendBroadcast(intent);
    }

    public static void sendGatherSensorBroadcast(Context context, int sensorCount) {
        Intent intent = new Intent();
        intent.setAction(ActionDefine.ACTION_ONLY_GATHER_SENSOR);
        intent.putExtra(SpKeyConst.KEY_SENSOR_STATUS, sensorCount);
        context.sendBroadcast(intent);
    }

    public static void sendSensorBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(ActionDefine.ACTION_SEND_SENSOR);
        context.sendBroadcast(intent);
    }

    public static void sendPlayBroadcast(Context context) {
        String KW_PKG = "cn.kuwo.kwmusiccar";
        // False also comes from a failed lookup, so an error there launches the player instead of
        // sending a key.
        boolean isExist = checkRunningApp(context, KW_PKG);
        if (!isExist) {
            startMusicApp(context);
        } else {
            int keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
            KeyEvent keyEvt = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MEDIA_BUTTON");
            intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvt);
            // setPackage keeps the key inside the player, and the ordered send hands it to that
            // package's receivers one by one in priority order.
            intent.setPackage(KW_PKG);
            context.sendOrderedBroadcast(intent, null);
        }
    }

    /**
     * True only when a running task's top activity is in pack and a process name starts with pack,
     * so a process such as pack:remote also counts; only 100 tasks are read, and any exception
     * gives false.
     */
    private static boolean checkRunningApp(Context context, String pack) {
        boolean isRunningTaskApp, isRunningAppProc;
        isRunningTaskApp = isRunningAppProc = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                ComponentName cn = taskInfo.topActivity;
                if (cn != null && !TextUtils.isEmpty(cn.getPackageName())) {
                    if (cn.getPackageName().equals(pack)) {
                        isRunningTaskApp = true;
                        break;
                    }
                }
            }
            List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo running : appList) {
                if (!TextUtils.isEmpty(running.processName)) {
                    if (running.processName.startsWith(pack)) {
                        isRunningAppProc = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isRunningTaskApp && isRunningAppProc;
    }

    private static void startMusicApp(Context context) {
        Intent intent = new Intent("cn.kuwo.kwmusicauto.action.STARTAPP");
        // Required because the Context may not be an Activity, and starting an activity from a
        // non-Activity context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle mBundle = new Bundle();
        mBundle.putString("kuwo_key", "szim");
        mBundle.putBoolean("auto_play", true);
        intent.putExtras(mBundle);
        try {
            // A missing target is only logged under TAG_HELPER; the method then returns without
            // retrying.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.getInstance().d(LogTagDefine.TAG_HELPER, " === helper: startMusicApp ActivityNotFound");
        }
    }

    /**
     * Unlike sendPlayBroadcast, no running check is made, so a stopped player is never launched
     * here.
     */
    public static void sendPauseBroadcast(Context context) {
        //发送暂停广播
        int keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
        KeyEvent keyEvt = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MEDIA_BUTTON");
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvt);
        intent.setPackage("cn.kuwo.kwmusiccar");
        context.sendOrderedBroadcast(intent, null);
    }

}
