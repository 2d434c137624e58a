/*
 * Turns an ObdHabitImmediateModel snapshot into a driver-habit report. create sets the header with
 * process code DRIVER_HABIT_1 and copies only maximum and average speed, mileage, and start and
 * end times from the model; every other counter, including minimum speed, is set to 0. toFrame
 * then copies each Request field into a DriverHabitRequest, attaches the header and adds a
 * checksum over the message bytes.
 */
package com.ym.weltero.zmx.module.vehicle.frame;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.RequestProto;
import com.ym.weltero.zmx.commons.util.CheckValueUtil;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;
import com.ym.weltero.zmx.module.vehicle.model.ObdHabitImmediateModel;

public class DriverHabitFrame extends BaseFrame {

    /**
     * Plain values later copied field by field in toFrame; public, so callers can change them
     * between create and toFrame.
     */
    public Request request;

    public Response response;

    /**
     * Private so frames come only from create.
     */
    private DriverHabitFrame() {
        request = new Request();
        response = new Response();
    }

    /**
     * The model and its speed must be non-null, as both are dereferenced;
     * ObdDriverController.getModel always sets a Speed.
     */
    public static DriverHabitFrame create(ObdHabitImmediateModel model) {
        LogHelper.getInstance().d("obdtag", "model:" + model.toString());
        DriverHabitFrame frame = new DriverHabitFrame();
        // Header fields, including position, speed and any pending debug text, are captured now,
        // not when toFrame runs.
        frame.initHeader(Protocol.DRIVER_HABIT_1);
        frame.request.breakCnt = 0;
        frame.request.accelaCnt = 0;
        frame.request.maxSpeed = model.getSpeed().getMaxSpeed();
        frame.request.avgSpeed = model.getSpeed().getAvgSpeed();
        frame.request.minSpeed = 0;
        frame.request.maxOil = 0;
        frame.request.minOil = 0;
        frame.request.avgOil = 0;
        frame.request.maxAccela = 0;
        frame.request.minAccela = 0;
        // Integer division by 10 truncates: a model mileage of 1234 becomes 123.
        frame.request.mileage = model.getMileage() / 10;
        // Driving time is the wall-clock span, not the model's tick count: start 1000 and end 1600
        // give 600, narrowed to int.
        frame.request.drivingTime = (int) (model.getEndTime() - model.getStartTime());
        frame.request.enginWorkTime = 0;
        frame.request.startTime = model.getStartTime();
        frame.request.endTime = model.getEndTime();
        frame.request.overspeedCnt = 0;
        frame.request.overspeedTime = 0;
        frame.request.overspeed2Cnt = 0;
        frame.request.overspeed2Time = 0;
        frame.request.idleTime = 0;
        frame.request.hotTime = 0;
        frame.request.accelerateMileage = 0;
        frame.request.breakMileage = 0;
        return frame;
    }

    @Override
    public DeviceProto.Frame toFrame() {
        DeviceProto.Frame.Builder frame = DeviceProto.Frame.newBuilder();
        DeviceProto.Message.Builder msg = DeviceProto.Message.newBuilder();
        RequestProto.Request.Builder req = RequestProto.Request.newBuilder();
        RequestProto.DriverHabitRequest.Builder request = RequestProto.DriverHabitRequest.newBuilder();
        // Each setter mirrors one Request field, in the same order the Request class declares
        // them, so a new field needs both a Request member and a setter here.
        request.setBreakCnt(this.request.breakCnt);
        request.setAccelaCnt(this.request.accelaCnt);
        request.setMaxSpeed(this.request.maxSpeed);
        request.setAvgSpeed(this.request.avgSpeed);
        request.setMinSpeed(this.request.minSpeed);
        request.setMaxOil(this.request.maxOil);
        request.setMinOil(this.request.minOil);
        request.setAvgOil(this.request.avgOil);
        request.setMaxAccela(this.request.maxAccela);
        request.setMinAccela(this.request.minAccela);
        request.setMileage(this.request.mileage);
        request.setDrivingTime(this.request.drivingTime);
        request.setEnginWorkTime(this.request.enginWorkTime);
        request.setStartTime(this.request.startTime);
        request.setEndTime(this.request.endTime);
        request.setOverspeedCnt(this.request.overspeedCnt);
        request.setOverspeedTime(this.request.overspeedTime);
        request.setOverspeed2Cnt(this.request.overspeed2Cnt);
        request.setOverspeed2Time(this.request.overspeed2Time);
        request.setIdleTime(this.request.idleTime);
        request.setHotTime(this.request.hotTime);
        request.setAccelerateMileage(this.request.accelerateMileage);
        request.setBreakMileage(this.request.breakMileage);
        req.setDriverHabitRequest(request);
        // Built from the fields captured in create, with data source forced to 2.
        msg.setHeader(getFrameHeader());
        msg.setRequest(req);
        // The checksum is over the complete message bytes, so header and request are set first.
        frame.setChecksum(CheckValueUtil.getCheckValue(msg.build().toByteArray()));
        frame.setMessage(msg);
        return frame.build();
    }



    public static class Response {
        public int respCode;
    }

    /**
     * Holder mirroring the DriverHabitRequest fields; create leaves most of them at 0.
     */
    public static class Request {
        /**
         * 急刹次数
         */
        public int breakCnt;
        /**
         * 急加速次数
         */
        public int accelaCnt;
        /**
         * 最大车速
         */
        public int maxSpeed;
        /**
         * 平均车速
         */
        public int avgSpeed;
        /**
         * 最小车速
         */
        public int minSpeed;
        /**
         * 最大辆油耗
         */
        public int maxOil;
        /**
         * 最小辆油耗
         */
        public int minOil;
        /**
         * 平均车辆油耗
         */
        public int avgOil;
        /**
         * 最大加速度
         */
        public int maxAccela;
        /**
         * 最小加速度
         */
        public int minAccela;
        /**
         * 行驶里程
         */
        public int mileage;
        /**
         * 行驶时间
         */
        public int drivingTime;
        /**
         * 引擎工作时间
         */
        public int enginWorkTime;
        /**
         * 行程开始时间
         */
        public long startTime;
        /**
         * 行程结束时间
         */
        public long endTime;
        /**
         * 超速次数
         */
        public int overspeedCnt;
        /**
         * 超速时间
         */
        public int overspeedTime;
        /**
         * 高速告警次数
         */
        public int overspeed2Cnt;

        /**
         * 高速告警时间
         */
        public int overspeed2Time;

        /**
         * 怠速时间
         */
        public int idleTime;

        /**
         * 水温过高时间
         */
        public int hotTime;

        /**
         * 急加速时的走的路程
         */
        public int accelerateMileage;

        /**
         * 急减速时走的路程
         */
        public int breakMileage;
    }


}
