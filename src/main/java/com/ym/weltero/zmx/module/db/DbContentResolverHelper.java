/*
 * Reads and writes integer settings in one content-provider table, where each row pairs a
 * setting_type key with a setting_value, through a single shared instance. updateDb writes one key
 * and getDbValue reads one with a caller-chosen fallback. getMsgCenterEventTypes combines six such
 * reads into a comma-separated list of message-centre event codes. Failures from the provider are
 * logged and never reach the caller, so a failed read looks the same as a missing row.
 */
package com.ym.weltero.zmx.module.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ym.weltero.common.log.manager.LogHelper;

public class DbContentResolverHelper {
    /**
     * Every query and update goes to this single table URI; rows are told apart only by the
     * setting_type column.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.ime.system.setttings.util/system_settings_tab");
    private static DbContentResolverHelper sInstance;

    /**
     * Built on first use; the second null check inside the lock stops two threads that both passed
     * the first check from each creating an instance.
     */
    public static DbContentResolverHelper getInstance() {
        if (sInstance == null) {
            synchronized (DbContentResolverHelper.class) {
                if (sInstance == null) {
                    sInstance = new DbContentResolverHelper();
                }
            }
        }
        return sInstance;
    }

    private DbContentResolverHelper() {

    }

    /**
     * 更新数据库
     *
     * @param context 上下文对象
     * @param type    key
     * @param state   yes:1 no:0
     */
    public void updateDb(Context context, String type, int state) {
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("setting_type", type);
        values.put("setting_value", state);

        try {
            // No selection is passed, so the key reaches the provider only inside the values;
            // which rows change is decided by the provider.
            int result = contentResolver.update(CONTENT_URI, values, null, null);
            // A -1 count and any thrown exception are only logged, so the caller cannot tell
            // whether the write took effect.
            if (result == -1) {
                LogHelper.getInstance().i("levelStatusTag", "更新数据库出错 result = -1");
            }
        } catch (Exception e) {
            LogHelper.getInstance().i("levelStatusTag", "更新数据异常：updateDb key error!!!");
        }

    }

    /**
     * 获取数据库具体设置的状态值 yes：1  no:0
     *
     * @param context 上下文对象
     * @param key     key
     * @return 数据库中相应参数值
     */
    public int getDbValue(Context context, String key, int defaultValue) {
        // Stays at defaultValue when the provider returns no cursor, finds no row for the key, or
        // throws.
        int result = defaultValue;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(CONTENT_URI, null, "setting_type=?", new String[]{key}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is read, so if a key appears twice the later
                    // rows are ignored.
                    result = cursor.getInt(cursor.getColumnIndex("setting_value"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.getInstance().i("levelStatusTag", "获取数据库异常：getDbValue ex!!!");
        }
        return result;
    }

    /**
     * 从存储的六个key中动态获取消息中心的监听信息
     */
    public String getMsgCenterEventTypes(Context context) {
        // Every read defaults to 0, so a missing row counts as off, and only a stored value of
        // exactly 1 switches a code on.
        StringBuilder eventTypes = new StringBuilder();
        int faultResult = getDbValue(context, DBKeys.KEY_CAR_FAULT, 0);
        int annualResult = getDbValue(context, DBKeys.KEY_ANNUAL_REMIND, 0);
        int breakRuleResult = getDbValue(context, DBKeys.KEY_BREAK_RULE_REMIND, 0);
        int oilResult = getDbValue(context, DBKeys.KEY_OIL_REST_REMIND, 0);
        int updateResult = getDbValue(context, DBKeys.KEY_UPDATE_REMIND, 0);
        int waterTempResult = getDbValue(context, DBKeys.KEY_WATER_TEM_WARN, 0);

        //初始事件类型为"000"
        eventTypes.append("000,");

        //判断是否打开了故障提醒开关
        if (faultResult == 1) {
            eventTypes.append("100");
            eventTypes.append(",");
        }
        //判断是否打开了水温提醒开关
        if (waterTempResult == 1) {
            eventTypes.append("200");
            eventTypes.append(",");
        }
        //判断是否打开了剩余油量/电量提醒开关
        if (oilResult == 1) {
            eventTypes.append("300");
            eventTypes.append(",");
        }

        //判断是否打开了年审到期提醒开关
        if (annualResult == 1) {
            eventTypes.append("400");
            eventTypes.append(",");
        }
        //判断是否打开了违章到期提醒开关
        if (breakRuleResult == 1) {
            eventTypes.append("500");
            eventTypes.append(",");
        }
        //判断是否打开了车机系统升级提醒开关
        if (updateResult == 1) {
            eventTypes.append("600");
            eventTypes.append(",");
        }
        return eventTypes.toString();
    }

}
