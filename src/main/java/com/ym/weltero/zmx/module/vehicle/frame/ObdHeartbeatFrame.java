/*
 * Builds the heartbeat request frame carrying control-module voltage statistics. create reads
 * current, average, maximum and minimum voltage from DeviceDataManager once, derives a status flag
 * from the current value and stores all five in the request object. toFrame only copies those five
 * into a HeartbeatRequest, serializes the Message and checksums it, so the values sent are a
 * snapshot taken at create time.
 */
package com.ym.weltero.zmx.module.vehicle.frame;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.RequestProto;
import com.ym.weltero.zmx.commons.util.CheckValueUtil;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;

/**
 * <b>类描述：</b>
 * 数据包
 * 心跳<br/>
 */
public class ObdHeartbeatFrame extends BaseFrame {

    public Request request = new Request();
    public Response response = new Response();

    private ObdHeartbeatFrame() {
        super();
    }

    public static ObdHeartbeatFrame create() {
        ObdHeartbeatFrame ohFrame = new ObdHeartbeatFrame();
        ohFrame.initHeader(Protocol.OBD_HEARTBEAT_1);
        ohFrame.request.voltageCurr = DeviceDataManager.getInt(DeviceDataManager.KEY_VOLTAGE_CURR);
        ohFrame.request.voltageAvg = DeviceDataManager.getInt(DeviceDataManager.KEY_VOLTAGE_AVG);
        ohFrame.request.voltageMax = DeviceDataManager.getInt(DeviceDataManager.KEY_VOLTAGE_MAX);
        ohFrame.request.voltageMin = DeviceDataManager.getInt(DeviceDataManager.KEY_VOLTAGE_MIN);
        // Threshold at 1000: a current reading of 1000 or more gives 0 and anything lower gives 1,
        // so 999 yields 1 and 12000 yields 0. The flag is computed once here, and changing
        // request.voltageCurr later does not update it.
        ohFrame.request.voltageStatus =
            ohFrame.request.voltageCurr >= 1000 ? 0 : 1;
        return ohFrame;
    }

    /**
     * 1.封装消息体
     */
    @Override
    public DeviceProto.Frame toFrame() {
        DeviceProto.Frame.Builder frameBuilder = DeviceProto.Frame.newBuilder();
        DeviceProto.Message.Builder messageBuilder = DeviceProto.Message.newBuilder();
        RequestProto.Request.Builder requestBuilder = RequestProto.Request.newBuilder();
        RequestProto.HeartbeatRequest.Builder basicRequestBuilder =
                RequestProto.HeartbeatRequest.newBuilder();
        // The setter order differs from the field order, which is harmless because each setter
        // targets its own field.
        basicRequestBuilder
                .setVoltageAvg(request.voltageAvg)
                .setVoltageCurr(request.voltageCurr)
                .setVoltageStatus(request.voltageStatus)
                .setVoltageMin(request.voltageMin)
                .setVoltageMax(request.voltageMax);
        requestBuilder.setHeartbeatRequest(basicRequestBuilder);
        messageBuilder.setHeader(getFrameHeader()).setRequest(requestBuilder);
        // Serialized after header and request are set, so the checksum covers both.
        byte[] body = messageBuilder.build().toByteArray();
        int checksum = CheckValueUtil.getCheckValue(body);
        frameBuilder.setChecksum(checksum).setMessage(messageBuilder);
        return frameBuilder.build();
    }

    public static class Request {

        public int voltageAvg;

        public int voltageCurr;

        public int voltageMax;

        public int voltageMin;

        public int voltageStatus;  //0:电压正常，1：电压不正常（电量低）
    }

    public static class Response {
    }
}
