/*
 * Reports mobile data sent and received, and reads back traffic figures. create() takes the
 * reported transmit and receive counts from FlowUtil, then calls setReportedMobileFlow().
 * toFrame() adds each count as the single element of the req and resp lists of a
 * TrafficStatRequest, then wraps it with the header and a checksum. parseFrom() copies the header,
 * the response code, the traffic end and the traffic value.
 */
package com.ym.weltero.zmx.module.vehicle.frame;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.RequestProto;
import com.ym.weltero.zmx.commons.FlowUtil;
import com.ym.weltero.zmx.commons.util.CheckValueUtil;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;

/**
 * 流量统计
 *
 */
public class TrafficStatFrame extends BaseFrame {
    public Request request = new Request();
    public Response response = new Response();

    private TrafficStatFrame() {}

    @Override
    public DeviceProto.Frame toFrame() {
        DeviceProto.Frame.Builder frameBuilder = DeviceProto.Frame.newBuilder();
        DeviceProto.Message.Builder messageBuilder = DeviceProto.Message.newBuilder();
        RequestProto.Request.Builder requestBuilder = RequestProto.Request.newBuilder();
        RequestProto.TrafficStatRequest.Builder trafficStatRequestBuilder = RequestProto.TrafficStatRequest.newBuilder();
        // addReq and addResp append to repeated fields, so each frame built here carries exactly
        // one entry per list. Calling toFrame() again rebuilds from new builders and gives the
        // same values.
        trafficStatRequestBuilder.addReq(request.req).addResp(request.resp);

        requestBuilder.setTrafficStatRequest(trafficStatRequestBuilder);

        messageBuilder.setHeader(getFrameHeader())
        .setRequest(requestBuilder);

        frameBuilder.setChecksum(CheckValueUtil.getCheckValue(messageBuilder.build().toByteArray()))
        .setMessage(messageBuilder);

        return frameBuilder.build();
    }

    public static class Request {
        public int req;
        public int resp;
    }

    public static class Response {
        public int responseCode;
        public long trafficEnd;
        public long trafficValue;
    }

    public static TrafficStatFrame parseFrom(DeviceProto.Frame frame) {
        TrafficStatFrame trafficStatFrame = new TrafficStatFrame();
        trafficStatFrame.parseFromHeader(frame.getMessage().getHeader());

        // Each of these three lines fetches the TrafficStatResponse again from the frame; all
        // three read the same message.
        trafficStatFrame.response.responseCode = frame.getMessage().getResponse().getTrafficStatResponse().getResponseCode();
        trafficStatFrame.response.trafficEnd = frame.getMessage().getResponse().getTrafficStatResponse().getTrafficEnd();
        trafficStatFrame.response.trafficValue = frame.getMessage().getResponse().getTrafficStatResponse().getTrafficValue();

        return trafficStatFrame;
    }

    public static TrafficStatFrame create() {
        TrafficStatFrame trafficStatFrame = new TrafficStatFrame();

        trafficStatFrame.initHeader(Protocol.TRAFFIC_STAT_1);
        trafficStatFrame.request.req = FlowUtil.getInstance().getReportedMobileTx();
        trafficStatFrame.request.resp = FlowUtil.getInstance().getReportedMobileRx();

        // This runs only after both counts have been read, so the frame keeps the values read
        // before the call, whatever the call changes in FlowUtil.
        FlowUtil.getInstance().setReportedMobileFlow();
        return trafficStatFrame;
    }
}
