/*
 * Builds a parameter-setting request that reports the app version string and a status. create()
 * sets the header from OBD_PARASET_1, with status 0 and the version from
 * DeviceInfoUtils.getApkVersion(). toFrame() puts those two fields in a ParasetRequest inside a
 * Request, joins it with the header into a Message, and adds a checksum over that message's bytes.
 * Response has no fields, and nothing here reads one.
 */
package com.ym.weltero.zmx.module.vehicle.frame;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.RequestProto;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.util.CheckValueUtil;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;

/**
 * OBD参数设置
 *
 */
public class ObdParamsFrame extends BaseFrame {
    public Request request = new Request();
    public Response response = new Response();

    private ObdParamsFrame() {}

    @Override
    public DeviceProto.Frame toFrame() {
        DeviceProto.Frame.Builder frameBuilder = DeviceProto.Frame.newBuilder();
        DeviceProto.Message.Builder messageBuilder = DeviceProto.Message.newBuilder();
        RequestProto.Request.Builder requestBuilder = RequestProto.Request.newBuilder();

        RequestProto.ParasetRequest.Builder paarsetRequestBuilder = RequestProto.ParasetRequest.newBuilder();
        paarsetRequestBuilder.setVersionNo(request.versionNo)
        .setStatus(request.status);

        requestBuilder.setParasetRequest(paarsetRequestBuilder);

        messageBuilder.setHeader(getFrameHeader())
        .setRequest(requestBuilder);

        // The checksum is taken from a message built from the finished header and request, so both
        // must be set before this line for the checksum to cover them.
        frameBuilder.setChecksum(CheckValueUtil.getCheckValue(messageBuilder.build().toByteArray()))
        .setMessage(messageBuilder);

        return frameBuilder.build();
    }

    public static class Request {
        public String versionNo;
        public int status;
    }

    public static class Response {
    }

    public static ObdParamsFrame create() {
        ObdParamsFrame vpFrame = new ObdParamsFrame();

        vpFrame.initHeader(Protocol.OBD_PARASET_1);
        vpFrame.request.status = 0;
        vpFrame.request.versionNo = DeviceInfoUtils.getApkVersion();

        return vpFrame;
    }
}
