/*
 * Builds the location report frame from a TrackModel. create stamps the report time in whole
 * seconds, fixes the interval at 0, converts each coordinate with the degree-minute formula, and
 * turns the hex time and speed strings into ByteStrings. toFrame copies those values into a
 * LocationRequest, serializes the Message, checksums it and returns the Frame. All conversion
 * happens in create, so toFrame sends what create produced unless the caller edits request in
 * between.
 */
package com.ym.weltero.zmx.module.vehicle.frame;

import com.google.protobuf.ByteString;
import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.RequestProto;
import com.ym.weltero.zmx.commons.util.ByteUtil;
import com.ym.weltero.zmx.commons.util.CheckValueUtil;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>类描述：</b>
 * 数据包
 * 位置信息请求<br/>
 */
public class ObdLocationFrame extends BaseFrame {

    public Request request = new Request();
    public Response response = new Response();

    private ObdLocationFrame() {
        super();
    }

    public static ObdLocationFrame create(TrackModel trackModel) {

        ObdLocationFrame olFrame = new ObdLocationFrame();
        olFrame.initHeader(Protocol.OBD_LOCATION_1);
        // Integer division drops the milliseconds, so 12345 ms becomes 12 s.
        olFrame.request.reportTime = System.currentTimeMillis() / 1000;
        olFrame.request.interval = 0;       //间隔
        // trackModel and its gps list must be non-null, since gps.size() is called on the list
        // directly.
        List<Double> gps = trackModel.gps;  // 经纬度
        String gpsTime = trackModel.gpsTime;    // 时间
        String gpsSpeed = trackModel.gpsSpeed;  // 速度
        List<Double> result = new ArrayList<>();
        // 度分格式转换：整数部分保留，小数部分按 /100*60 换算
        for (int i = 0; i < gps.size(); i++) {
            // Null entries are skipped, so the result can be shorter than the input, with later
            // coordinates moving down a slot; this also keeps nulls out of addAllGps, which
            // protobuf rejects.
            if (gps.get(i) != null) {
                Double rawDegree = gps.get(i);
                // intValue truncates toward zero, so the sign is kept: 114.5 gives 114 +
                // 0.5/100*60 = 114.3, and -114.5 gives -114 + (-0.5)/100*60 = -114.3.
                double min = rawDegree - rawDegree.intValue();
                result.add(rawDegree.intValue() + min / 100 * 60);
            }
        }
        // copyFrom copies the bytes, so later changes to the array returned by hexStringToBytes do
        // not affect the stored ByteString.
        olFrame.request.gpsTime = ByteString.copyFrom(ByteUtil.hexStringToBytes(gpsTime));
        olFrame.request.gps = result;
        olFrame.request.gpsSpeed = ByteString.copyFrom(ByteUtil.hexStringToBytes(gpsSpeed));
        return olFrame;
    }

    @Override
    public DeviceProto.Frame toFrame() {
        DeviceProto.Frame.Builder frameBuilder = DeviceProto.Frame.newBuilder();
        DeviceProto.Message.Builder messageBuilder = DeviceProto.Message.newBuilder();
        RequestProto.Request.Builder requestBuilder = RequestProto.Request.newBuilder();
        RequestProto.LocationRequest.Builder olBuilder =
                RequestProto.LocationRequest.newBuilder();
        // Values are taken exactly as create prepared them; gpsTime and gpsSpeed must be non-null
        // here because protobuf setters reject null.
        olBuilder.setReportTime(request.reportTime)
                .setGpsTime(request.gpsTime)
                .setInterval(request.interval)
                .addAllGps(request.gps)
                .setGpsSpeed(request.gpsSpeed);
        requestBuilder.setLocationRequest(olBuilder);
        messageBuilder.setHeader(getFrameHeader());
        messageBuilder.setRequest(requestBuilder);
        // The checksum covers the serialized Message, including the header set just above.
        byte[] body = messageBuilder.build().toByteArray();
        int checksum = CheckValueUtil.getCheckValue(body);
        frameBuilder.setChecksum(checksum).setMessage(messageBuilder);
        return frameBuilder.build();
    }

    /**
     * 位置轨迹信息
     */
    public static class TrackModel implements Serializable {
        //经纬度
        public List<Double> gps;
        //最近一次GPS时间，十六进制字符串
        public String gpsTime;
        //最近一次GPS速度，十六进制字符串
        public String gpsSpeed;
    }

    public static class Request {
        public long reportTime;  //unit second

        public int interval;

        public ByteString gpsTime;

        public ByteString gpsSpeed;

        public List<Double> gps;
    }

    public static class Response {
        public int responseCode;
        public int interval;
    }
}
