/*
 * Names the rows of the settings table that DbContentResolverHelper reads and writes; each
 * constant is passed as the setting_type value, and callers treat the integer stored against it as
 * an on/off switch or a level code.
 */
package com.ym.weltero.zmx.module.db;

public interface DBKeys {
    //行车震动开关
    String KEY_RG_GRAVITY = "rg_gravity_close";

    String KEY_YM_WELCOME_OPEN = "ym_welcome_voice";

    //泊车警卫
    String KEY_GUARD_IS_OPEN = "guard";

    //录音开关
    String KEY_AUDIO_RECORD_IS_OPEN = "voice_rec";

    String KEY_UPDATE_REMIND = "ym_set_ota";

    String KEY_WATER_TEM_WARN = "ym_set_water_temp";

    String KEY_OIL_REST_REMIND = "ym_set_remain_oil";

    String KEY_ANNUAL_REMIND = "ym_set_ns";

    String KEY_BREAK_RULE_REMIND = "ym_set_wz";

    String KEY_CAR_FAULT = "ym_set_car_exception";

    String KEY_GUARD_SENSITIVITY_SETTING = "guard_sensitivity_setting";

    /**
     * 行驶震动等级
     */
    String KEY_DRIVING_COLLISION_LEVEL = "collision_level";

    /**
     * 行车模式开关
     */
    String KEY_DRIVING_MODE_OPEN = "ime_driving_mode";

    /**
     * ADAS语音服务开关
     */
    String KEY_ADAS_VOICE_IS_OPEN = "is_adas_voice_switch";

}
