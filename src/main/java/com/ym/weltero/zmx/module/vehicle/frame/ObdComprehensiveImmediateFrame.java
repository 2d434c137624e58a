/*
 * Builds the comprehensive immediate-data request frame: create sets the header for its protocol
 * constant, and toFrame wraps a ComprehensiveImmediateRequest in a Message, checksums the
 * serialized Message and returns the Frame. The class holds no request data, so frames from it
 * differ only by their header.
 */
package com.ym.weltero.zmx.module.vehicle.frame;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.RequestProto;
import com.ym.weltero.zmx.commons.util.CheckValueUtil;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;

/**
 * <b>类描述：</b>
 * 综合即时数据指令<br/>
 */
public class ObdComprehensiveImmediateFrame extends BaseFrame {

    /**
     * Calls initHeader before returning the instance, which toFrame relies on because it reads the
     * header through getFrameHeader.
     */
    public static ObdComprehensiveImmediateFrame create() {
        ObdComprehensiveImmediateFrame frame = new ObdComprehensiveImmediateFrame();
        frame.initHeader(Protocol.OBD_COMPREHENSIVE_IMMEDIATE_1);
        return frame;
    }

    /**
     * 1.封装消息体
     */
    @Override
    public DeviceProto.Frame toFrame() {
        DeviceProto.Frame.Builder frameBuilder = DeviceProto.Frame.newBuilder();
        DeviceProto.Message.Builder messageBuilder = DeviceProto.Message.newBuilder();
        RequestProto.Request.Builder requestBuilder = RequestProto.Request.newBuilder();
        RequestProto.ComprehensiveImmediateRequest.Builder basicRequestBuilder =
                RequestProto.ComprehensiveImmediateRequest.newBuilder();
        // All twelve mileage, engine and speed fields are set to the constant 0 rather than read
        // from any state.
        basicRequestBuilder
                .setCurrMileage(0)
                .setEnginAvgRate(0)
                .setEnginCurrRate(0)
                .setEnginLoad(0)
                .setEnginMaxRate(0)
                .setEnginMinRate(0)
                .setEnginTemplate(0)
                .setTotalMileage(0)
                .setSpeedAvg(0)
                .setSpeedCurr(0)
                .setSpeedMax(0)
                .setSpeedMin(0);
        requestBuilder.setComprehensiveImmediateRequest(basicRequestBuilder);
        messageBuilder.setHeader(getFrameHeader()).setRequest(requestBuilder);
        // Serialized only after header and request are attached, so the checksum covers both.
        byte[] body = messageBuilder.build().toByteArray();
        int checksum = CheckValueUtil.getCheckValue(body);
        frameBuilder.setChecksum(checksum).setMessage(messageBuilder);
        return frameBuilder.build();
    }
}
