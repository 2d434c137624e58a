/*
 * Integer process codes for outgoing frames, each one distinct. They are passed to
 * BaseFrame.initHeader and written into the header's processCode; CustomParamFrame uses
 * CUSTOMER_PARASET_1 (4) and DriverHabitFrame uses DRIVER_HABIT_1 (7).
 */
package com.ym.weltero.zmx.module.vehicle.constant;

public class Protocol {
    /**
     * Shared host and port, not assigned here; volatile so a value written on one thread is seen
     * by readers on any other.
     */
    public static volatile String host;
    public static volatile int port;

    /**
     * 车辆固件版本升级
     */
    public static final int OBD_UPGRADE_1 = 3;

    /**
     * 车辆故障
     */
    public static final int VEHICLE_FAULT_1 = 2;

    /**
     * 综合数据 1
     */
    public static final int OBD_COMPREHENSIVE_1 = 5;

    /**
     * 综合数据 即时
     */
    public static final int OBD_COMPREHENSIVE_IMMEDIATE_1 = 6;

    /**
     * 安全监测 1
     */
    public static final int OBD_SAFETY_MONITORING_1 = 10;


    /**
     * 车辆位置 1
     */
    public static final int OBD_LOCATION_1 = 8;

    /**
     * 车辆心跳 1
     */
    public static final int OBD_HEARTBEAT_1 = 14;

    /**
     * 车联网业务参数设置 1
     */
    public static final int SERVICE_PARASET_1 = 1;

    /**
     * 自定义参数上报 1
     */
    public static final int CUSTOMER_PARASET_1 = 4;


    /**
     * 行车习惯 实时上报 1
     */
    public static final int OBD_HABIT_IMMEDIATE_1 = 13;

    /**
     * 行车习惯 初始化上报 1
     */
    public static final int DRIVER_HABIT_1 = 7;


    /**
     * 车联网功能配置 1
     */
    public static final int OBD_PARASET_1 = 15;

    /**
     * 流量统计 11
     */
    public static final int TRAFFIC_STAT_1 = 11;


}
