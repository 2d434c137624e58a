/*
 * Keeps four collision settings in sync between a server and a system settings content provider.
 * onCreate registers a ContentObserver on the provider and fetches the server config. A successful
 * response is written into the provider by update, which suspends reaction to provider changes
 * until 3 s after the writes finish. When the provider changes while accState is true, the values
 * are read on a worker thread and compared with those saved in SharedPreferences. The alarm group
 * (guardState, alarmLevel) and the collision group (collisionState, collisionLevel) are each sent
 * to the server when they differ. The preferences are saved when that request gets a response.
 */
package com.ym.weltero.zmx.module.uploader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.api.ApiMain;
import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;
import com.ym.weltero.zmx.commons.http.httprespone.CollisionConfigResponse;
import com.ym.weltero.zmx.commons.http.params.HttpRequestParameters;
import com.ym.weltero.zmx.commons.http.params.InterfaceParameters;
import com.ym.weltero.zmx.module.db.DBKeys;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 碰撞灵敏度管理
 */

public class CollisionLevelConfigManager {

    private static CollisionLevelConfigManager instance;
    /**
     * Rows are addressed by a setting_type column and hold their value in setting_value.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.ime.system.setttings.util/system_settings_tab");
    /**
     * Set to false while server values are being written, so the observer does not send this
     * manager's own writes back to the server.
     */
    private boolean needToUpdate = true;
    private DataContentObserver observer;
    private Handler mHandler = new Handler();
    /**
     * Per-group in-flight flags. Each is set before its request is enqueued and cleared in both of
     * its callbacks.
     */
    private boolean alarmRequesting, moveRequesting;
    private boolean accState = true;

    private CollisionLevelConfigManager() {
    }

    public static CollisionLevelConfigManager getInstance() {
        if (instance == null) {
            instance = new CollisionLevelConfigManager();
        }
        return instance;
    }

    /**
     * needToUpdate is cleared on the caller's thread before the worker starts. The 3 s re-enable
     * timer is only posted after all four writes, so the pause covers the writes plus 3 s.
     */
    private void update(final Context context, final CollisionConfigResponse data) {
        //写入期间暂不响应数据库变化，3秒后恢复
        needToUpdate = false;
        ThreadManager.post(ThreadManager.THREAD_WORKER, () -> {
            // Server values are written as received; convertToApiData is applied only on the
            // provider-to-server path.
            updateRecord(context, DBKeys.KEY_GUARD_IS_OPEN, data.guardState);
            updateRecord(context, DBKeys.KEY_GUARD_SENSITIVITY_SETTING, data.alarmLevel);
            updateRecord(context, DBKeys.KEY_RG_GRAVITY, data.collisionState);
            updateRecord(context, DBKeys.KEY_DRIVING_COLLISION_LEVEL, data.collisionLevel);
            mHandler.postDelayed(() -> needToUpdate = true, 3 * 1000);
        });
    }

    /**
     * No selection is passed, so which row changes depends on how the provider handles the
     * setting_type value. A -1 result or an exception is only logged, so one failed key does not
     * stop the remaining writes in update.
     */
    private void updateRecord(Context context, String type, int value) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("setting_type", type);
        values.put("setting_value", value);
        try {
            int result = contentResolver.update(CONTENT_URI, values, null, null);
            if (result == -1) {
                LogHelper.getInstance().i("levelStatusTag", "更新碰撞配置数据库出错 result = -1");
            }
        } catch (Exception e) {
            LogHelper.getInstance().i("levelStatusTag", "修改配置异常：updateRecord key error!!!");
        }
    }

    /**
     * Returns the int in setting_value of the first row whose setting_type equals key. It returns
     * defaultValue when the cursor is null or empty, or when the query throws.
     */
    private int getRecord(Context context, String key, int defaultValue) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(CONTENT_URI, null, "setting_type=?", new String[]{key}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    defaultValue = cursor.getInt(cursor.getColumnIndex("setting_value"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.getInstance().i("levelStatusTag", "获取配置异常：getRecord ex!!!");
        }
        return defaultValue;
    }

    public void onCreate(Context context) {
        // Registering before the fetch lets provider changes made during the request still reach
        // the server.
        registerContentObserver(context);
        checkCollisionConfig();
    }

    private void registerContentObserver(Context context) {
        try {
            if (observer == null) {
                observer = new DataContentObserver(context, mHandler);
                // notifyForDescendants is true, so changes to URIs below CONTENT_URI also trigger
                // onChange.
                context.getContentResolver().registerContentObserver(CONTENT_URI, true, observer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The observer field is not cleared here, so a later registerContentObserver call skips
     * registration.
     */
    void unregisterContentObserver(Context context) {
        try {
            if (observer != null) {
                context.getContentResolver().unregisterContentObserver(observer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAccState(boolean accState) {
        this.accState = accState;
    }

    private class DataContentObserver extends ContentObserver {

        private Context mContext;

        public DataContentObserver(Context context, Handler handler) {
            super(handler);
            mContext = context;
        }

        /**
         * Delivered on mHandler's thread; changes that arrive during the pause after update are
         * ignored and not replayed.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (needToUpdate) {
                updateConfigLocal(mContext);
            }
        }
    }

    private void updateConfigLocal(Context context) {
        if (!accState) {
            return;
        }
        ThreadManager.post(ThreadManager.THREAD_WORKER, () -> {
            CollisionConfigResponse data = new CollisionConfigResponse();
            // The defaults here match the preference defaults read in updateConfigWithNetwork.
            data.alarmLevel = getRecord(context, DBKeys.KEY_GUARD_SENSITIVITY_SETTING, 0);
            data.collisionLevel = getRecord(context, DBKeys.KEY_DRIVING_COLLISION_LEVEL, -1);
            data.collisionState = getRecord(context, DBKeys.KEY_RG_GRAVITY, 1);
            data.guardState = getRecord(context, DBKeys.KEY_GUARD_IS_OPEN, 0);
            // Conversion happens before the comparison with the preferences, so the preferences
            // end up holding converted values.
            data.convertToApiData();
            updateConfigWithNetwork(data);
        });
    }

    /**
     * A non-success status, a null body or an isSuccess() of false is only logged and not retried,
     * which leaves the provider unchanged.
     */
    private void checkCollisionConfig() {
        RestApi.getInstance().create(ApiMain.class).getCollisionConfig(
                new HttpRequestParameters(null).toString(),
                InterfaceParameters.TRANS_PARAM_V).enqueue(new Callback<CollisionConfigResponse>() {
            @Override
            public void onResponse(Call<CollisionConfigResponse> call, Response<CollisionConfigResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    update(GlobalApplication.getInstance().getApplicationContext(), response.body());
                } else {
                    LogHelper.getInstance().d("levelStatusTag", "获取碰撞设置失败：onResponse=null");
                }
            }

            @Override
            public void onFailure(Call<CollisionConfigResponse> call, Throwable t) {
                LogHelper.getInstance().d("levelStatusTag", "获取碰撞设置失败：");
            }
        });
    }

    /**
     * Example: with saved guardState 0 and alarmLevel 2 and new values 0 and 3, only the alarm
     * request is sent with level "3" and state "0". The saved values become 0 and 3, so repeating
     * 0 and 3 sends nothing.
     */
    private void updateConfigWithNetwork(final CollisionConfigResponse data) {
        int guardState = SharePreferenceUtil.getInstance().getInt(SpKeyConst.KEY_GUARD, 0);
        int alarmLevel = SharePreferenceUtil.getInstance().getInt(SpKeyConst.KEY_GUARD_SENSITIVITY_SETTING, 0);
        int collisionLevel = SharePreferenceUtil.getInstance().getInt(SpKeyConst.KEY_COLLISION_LEVEL, -1);
        int collisionState = SharePreferenceUtil.getInstance().getInt(SpKeyConst.KEY_RG_GRAVITY_CLOSE, 1);
        // A change that arrives while this group's request is in flight is dropped here; the
        // collision group below is still checked.
        if ((guardState != data.guardState || alarmLevel != data.alarmLevel) && !alarmRequesting) {
            alarmRequesting = true;
            RestApi.getInstance().create(ApiMain.class).setAlarmConfig(
                    new HttpRequestParameters(ApiMain.COLLISION_DATA,
                            String.valueOf(data.alarmLevel),
                            String.valueOf(data.guardState)).toString(),
                    InterfaceParameters.TRANS_PARAM_V).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // The values are saved on any HTTP response, including non-success status
                    // codes.
                    alarmRequesting = false;
                    SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_GUARD, data.guardState);
                    SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_GUARD_SENSITIVITY_SETTING, data.alarmLevel);
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // The preferences are left unchanged, so the next provider change with the
                    // same values sends the request again.
                    alarmRequesting = false;
                    LogHelper.getInstance().d("levelStatusTag", "更新停车碰撞设置失败：");
                }
            });
        }
        if (collisionState != data.collisionState || collisionLevel != data.collisionLevel) {
            if (moveRequesting) {
                // Returning here ends the method, which is safe only because nothing follows this
                // block.
                return;
            }
            moveRequesting = true;
            RestApi.getInstance().create(ApiMain.class).setCollisionConfig(
                    new HttpRequestParameters(ApiMain.COLLISION_DATA,
                            String.valueOf(data.collisionLevel),
                            String.valueOf(data.collisionState)).toString(),
                    InterfaceParameters.TRANS_PARAM_V).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    moveRequesting = false;
                    SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_COLLISION_LEVEL, data.collisionLevel);
                    SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_RG_GRAVITY_CLOSE, data.collisionState);
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    moveRequesting = false;
                    LogHelper.getInstance().d("levelStatusTag", "更新行车碰撞设置失败：");
                }
            });
        }
    }
}
