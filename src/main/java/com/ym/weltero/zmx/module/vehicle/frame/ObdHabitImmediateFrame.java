/*
 * Builds the driving-habit immediate request frame from an ObdHabitImmediateModel. create sets the
 * header and stores the model reference in the private request holder; toFrame reads the model
 * only then, copying its speed statistics, mileage, driving time and start and end times into a
 * HabitImmediateRequest. The Message is then serialized and checksummed, and the checksum is
 * placed with it into the returned Frame.
 */
package com.ym.weltero.zmx.module.vehicle.frame;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.RequestProto;
import com.ym.weltero.zmx.commons.util.CheckValueUtil;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;
import com.ym.weltero.zmx.module.vehicle.model.ObdHabitImmediateModel;

/**
 * <b>类描述：</b>
 * 习惯即时数据指令<br/>
 */
public class ObdHabitImmediateFrame extends BaseFrame {

    public Request request = new Request();
    public Response response = new Response();

    /**
     * Stores a reference to model, not a copy, and reads nothing from it here. Changes to model
     * before toFrame appear in the frame. A null model, or a null getSpeed(), only fails later
     * inside toFrame.
     */
    public static ObdHabitImmediateFrame create(ObdHabitImmediateModel model) {
        ObdHabitImmediateFrame obdHabitImmediate = new ObdHabitImmediateFrame();
        obdHabitImmediate.initHeader(Protocol.OBD_HABIT_IMMEDIATE_1);
        obdHabitImmediate.request.obdHabitImmediateModel = model;
        return obdHabitImmediate;
    }

    /**
     * 封装消息体
     */
    @Override
    public DeviceProto.Frame toFrame() {
        DeviceProto.Frame.Builder frameBuilder = DeviceProto.Frame.newBuilder();
        DeviceProto.Message.Builder messageBuilder = DeviceProto.Message.newBuilder();
        RequestProto.Request.Builder requestBuilder = RequestProto.Request.newBuilder();
        RequestProto.HabitImmediateRequest.Builder habitRequestBuilder =
                RequestProto.HabitImmediateRequest.newBuilder();
        // Seven values come from the model, with getSpeed() called three times, once per speed
        // statistic; the sixteen remaining count, fuel, acceleration, mileage and time fields are
        // sent as the constant 0.
        habitRequestBuilder.setAvgSpeed(request.obdHabitImmediateModel.getSpeed().getAvgSpeed())
                .setMaxSpeed(request.obdHabitImmediateModel.getSpeed().getMaxSpeed())
                .setMinSpeed(request.obdHabitImmediateModel.getSpeed().getMinSpeed())
                .setMileage(request.obdHabitImmediateModel.getMileage())
                .setDrivingTime(request.obdHabitImmediateModel.getDrivingTime())
                .setStartTime(request.obdHabitImmediateModel.getStartTime())
                .setEndTime(request.obdHabitImmediateModel.getEndTime())
                .setBreakCnt(0)
                .setAccelaCnt(0)
                .setMaxOil(0)
                .setMinOil(0)
                .setAvgOil(0)
                .setMaxAccela(0)
                .setMinAccela(0)
                .setEnginWorkTime(0)
                .setOverspeed2Cnt(0)
                .setOverspeed2Time(0)
                .setOverspeedCnt(0)
                .setOverspeedTime(0)
                .setIdleTime(0)
                .setHotTime(0)
                .setAccelerateMileage(0)
                .setBreakMileage(0);
        requestBuilder.setHabitImmediateRequest(habitRequestBuilder);
        messageBuilder.setHeader(getFrameHeader()).setRequest(requestBuilder);
        // Serialization happens after request and header are attached, so the checksum covers the
        // whole Message.
        byte[] body = messageBuilder.build().toByteArray();
        int checksum = CheckValueUtil.getCheckValue(body);
        frameBuilder.setChecksum(checksum).setMessage(messageBuilder);
        return frameBuilder.build();
    }

    /**
     * Non-static inner class that only holds the model reference; being private, only this class
     * sets or reads it.
     */
    private class Request {
        public ObdHabitImmediateModel obdHabitImmediateModel;
    }

    private class Response {
        public int responseCode;
    }
}
