/*
 * Parses the collision and parking-vibration settings reply, caches the raw server values in
 * shared preferences, then rewrites the public fields into local values. convertToApiData maps
 * local values back to server values. Both conversions work in place on the same fields, so each
 * field holds its local or server form depending on which method ran last.
 */
package com.ym.weltero.zmx.commons.http.httprespone;

import android.text.TextUtils;

import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;

import org.json.JSONObject;

public class CollisionConfigResponse extends BaseResponse {
    /**
     * 行车碰撞: drivingCollision, drivingCollisionStwitch
     * 停车震动: parkingVibrationSwitch, parkingVibrationStatus
     */
    public int collisionState;
    public int collisionLevel;
    public int guardState;
    public int alarmLevel;

    @Override
    public void setResponseResult(String result) throws Exception {
        // Empty or null text leaves all four fields at their defaults and writes nothing to
        // preferences.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        JSONObject js = new JSONObject(result);
        alarmLevel = js.optInt("parkingVibrationStatus");
        collisionLevel = js.optInt("drivingCollision");
        collisionState = js.optInt("drivingCollisionStwitch");
        guardState = js.optInt("parkingVibrationSwitch");

        // Preferences receive the raw server values, so these writes must come before the
        // conversion below overwrites the fields.
        SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_GUARD, guardState);
        SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_GUARD_SENSITIVITY_SETTING, alarmLevel);
        SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_COLLISION_LEVEL, collisionLevel);
        SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_RG_GRAVITY_CLOSE, collisionState);

        // 保存接口原始值后转换为本地使用的取值
        collisionState = collisionState == 0 ? 1 : 0;
        collisionLevel = collisionLevel == 1 ? 3 : 6; //枚举值：3,6

        // Example: server level 5 or 6 becomes 3, and 1 or 3 becomes 0. Any other value, including
        // a missing key read as 0, becomes 10.
        if (alarmLevel == 1 || alarmLevel == 3) {
            alarmLevel = 0;
        } else if (alarmLevel == 5 || alarmLevel == 6) {
            alarmLevel = 3;
        } else {
            alarmLevel = 10;
        }
    }

    /**
     * 将本地取值转换回接口取值
     */
    public void convertToApiData() {
        collisionLevel = collisionLevel == 3 ? 1 : 0;

        // Example round trip: local 3 goes back to 5 and local 0 to 1. Anything else, such as 10,
        // goes to 2.
        if (alarmLevel == 0) {
            alarmLevel = 1;
        } else if (alarmLevel == 3) {
            alarmLevel = 5;
        } else {
            alarmLevel = 2;
        }
        collisionState = collisionState == 0 ? 1 : 0;
    }

    @Override
    public String toString() {
        return "CollisionConfigResponse{" +
                "collisionState=" + collisionState +
                ", collisionLevel=" + collisionLevel +
                ", guardState=" + guardState +
                ", alarmLevel=" + alarmLevel +
                '}';
    }
}
