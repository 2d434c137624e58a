/*
 * Holds device state for the whole process in four static maps, one per value type, shared by
 * every caller. Each put stores only when StringUtil.isNotEmpty accepts the key. Each get returns
 * the stored value, or a default (null for strings, 0 for numbers, false for booleans) when the
 * key is rejected or absent. Nothing binds a KEY_ name to one map, so the same key can hold
 * separate values in different type maps.
 */
package com.ym.weltero.zmx.module.vehicle.manager;

import com.ym.weltero.zmx.commons.util.StringUtil;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceDataManager {
    private static boolean                            isInit          = false;
    /**
     * ConcurrentHashMap lets threads put and get without outside locking, and it throws
     * NullPointerException for null keys or values.
     */
    private static ConcurrentHashMap<String, String>  stringHashMap;
    private static ConcurrentHashMap<String, Integer> integerHashMap;
    private static ConcurrentHashMap<String, Boolean> booleanHashMap;
    private static ConcurrentHashMap<String, Long>    longHashMap;

    /**
     * 是否长链接
     */
    public static final String KEY_IS_LONG_CONNECT = "is_long_connect";

    /**
     * 是否串口连接
     */
    public static final String KEY_IS_SERIAL_CONNECT = "is_serial_connect";

    /**
     * 是否客户参数设定成功
     */
    public static final String KEY_IS_CUSTOMER_PARASET = "customer_paraset";

    /**
     * DTC
     */
    public static final String KEY_DTC = "dtc";

    /**
     * 平均电压
     */
    public static final String KEY_VOLTAGE_AVG = "voltage_avg";

    /**
     * 峰值电压
     */
    public static final String KEY_VOLTAGE_MAX = "voltage_max";

    /**
     * 最小电压
     */
    public static final String KEY_VOLTAGE_MIN = "voltage_min";

    /**
     * 当前瞬间电压
     */
    public static final String KEY_VOLTAGE_CURR = "voltage_curr";

    /**
     * CAN总线协议
     */
    public static final String KEY_CAN_PRO = "can_pro";

    /**
     * CAN总线错误数目0
     */
    public static final String KEY_CAN_ERR_0 = "can_err_0";
    /**
     * CAN总线错误数目1
     */
    public static final String KEY_CAN_ERR_1 = "can_err_1";
    /**
     * CAN总线错误数目2
     */
    public static final String KEY_CAN_ERR_2 = "can_err_2";

    /**
     * 上次断电的reboot原因
     */
    public static final String KEY_RST_REASON = "RstReason";

    /**
     * 客户参数设置时间
     */
    public static final String KEY_CUSTOM_PARAM_TIME = "custom_param_time";

    /**
     * 客户参数设置服务器时间
     */
    public static final String KEY_CUSTOM_PARAM_SERVER_TIME = "key_custom_param_server_time";

    /**
     * OBD模式
     */
    public static final String KEY_OBD_MODE = "key_obd_mode";

    /**
     * obd排障模式，debug调试信息
     */
    public static final String KEY_OBD_DEBUG_INFO = "obd_debug_info";

    static {
        // Runs when the class is first initialized, so the maps exist before any static method
        // touches them.
        if (!isInit) {
            stringHashMap = new ConcurrentHashMap<>();
            integerHashMap = new ConcurrentHashMap<>();
            booleanHashMap = new ConcurrentHashMap<>();
            longHashMap = new ConcurrentHashMap<>();
            isInit = true;
        }
    }


    /**
     * Private, so all access goes through the static methods.
     */
    private DeviceDataManager() {

    }


    public static void putString(String key, String value) {
        if (StringUtil.isNotEmpty(key)) {
            // A null value makes ConcurrentHashMap throw NullPointerException here; putInt behaves
            // the same for a null Integer.
            stringHashMap.put(key, value);
        }
    }

    public static String getString(String key) {
        if (StringUtil.isNotEmpty(key)) {
            return stringHashMap.get(key);
        }
        return null;
    }

    public static void putInt(String key, Integer value) {
        if (StringUtil.isNotEmpty(key)) {
            integerHashMap.put(key, value);
        }
    }

    public static Integer getInt(String key) {
        // Returns 0 instead of null for a missing key, so callers cannot tell an absent entry from
        // a stored 0.
        if (StringUtil.isNotEmpty(key) && integerHashMap.get(key) != null) {
            return integerHashMap.get(key);
        }
        return 0;
    }

    public static void putBoolean(String key, boolean value) {
        if (StringUtil.isNotEmpty(key)) {
            booleanHashMap.put(key, value);
        }
    }

    public static boolean getBoolean(String key) {
        if (StringUtil.isNotEmpty(key)) {
            // The null check keeps a missing Boolean from being unboxed into the primitive result,
            // which would throw.
            return booleanHashMap.get(key) != null ? booleanHashMap.get(key) : false;
        }
        return false;
    }

    public static void putLong(String key, long value) {
        if (StringUtil.isNotEmpty(key)) {
            longHashMap.put(key, value);
        }
    }

    public static long getLong(String key) {
        if (StringUtil.isNotEmpty(key)) {
            // A missing entry yields 0L rather than throwing on unboxing, the same pattern as
            // getBoolean.
            return longHashMap.get(key) != null ? longHashMap.get(key) : 0;
        }
        return 0;
    }


}
