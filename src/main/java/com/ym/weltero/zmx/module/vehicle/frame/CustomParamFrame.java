/*
 * Builds the custom-parameter report. create fills the header with process code CUSTOMER_PARASET_1
 * and a request whose trigger time is the stored custom-parameter time, and toFrame wraps that
 * request and the overriding header into a checksummed frame.
 */
package com.ym.weltero.zmx.module.vehicle.frame;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.RequestProto;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.util.CheckValueUtil;
import com.ym.weltero.zmx.commons.util.StringUtil;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;

public class CustomParamFrame extends BaseFrame {

    private Request mRequest;

    private Response mResponse;

    /**
     * Private so instances come only from create, which fills the header.
     */
    private CustomParamFrame() {
        mRequest = new Request();
        mResponse = new Response();
    }

    public static CustomParamFrame create() {
        CustomParamFrame frame = new CustomParamFrame();
        frame.initHeader(Protocol.CUSTOMER_PARASET_1);
        // The same stored value that ObdDriverController reports as the trip's start time.
        frame.mRequest.triggerTime = DeviceDataManager.getLong(DeviceDataManager.KEY_CUSTOM_PARAM_TIME);
        return frame;
    }

    @Override
    public DeviceProto.Frame toFrame() {
        DeviceProto.Frame.Builder frame = DeviceProto.Frame.newBuilder();
        DeviceProto.Message.Builder msg = DeviceProto.Message.newBuilder();
        RequestProto.Request.Builder req = RequestProto.Request.newBuilder();
        RequestProto.CustomerParasetRequest.Builder request = RequestProto.CustomerParasetRequest.newBuilder();
        request.setTriggerTime(mRequest.triggerTime);
        req.setCustomerParasetRequest(request);
        // getFrameHeader here resolves to this class's override.
        msg.setHeader(getFrameHeader());
        msg.setRequest(req);
        // The checksum covers the message bytes as built here, so header and request must be set
        // before this line; any later change to msg would not be reflected.
        frame.setChecksum(CheckValueUtil.getCheckValue(msg.build().toByteArray()));
        frame.setMessage(msg);
        return frame.build();
    }


    /**
     * Same as the base header, but the command comes from "device_at_comm" when one is stored,
     * else it is the pending debug text. That preference is not cleared here, so every frame
     * repeats it.
     */
    @Override
    protected DeviceProto.Header getFrameHeader() {
        DeviceProto.Header.Builder header = DeviceProto.Header.newBuilder();
        header.setSequence(sequence)
                .setProcessCode(processCode)
                .setTerminalType(terminalType)
                .setTerminalNumber(terminalNumber)
                .setTime(time)
                .setSession(session)
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setSpeed(speed)
                .setBearing(bearing)
                .setDataSource(2);
        // The stored command is written into the command field itself, so it replaces any pending
        // debug text that initHeader placed there.
        if (StringUtil.isNotEmpty(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_DEVICE_AT_COMM))) {
            command = SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_DEVICE_AT_COMM);
        }
        if (StringUtil.isNotEmpty(command)) {
            header.setCommand(command);
        }
        return header.build();
    }

    /**
     * Inner holder for the only request value, the trigger time.
     */
    private class Request {
        public long triggerTime;
    }

    private class Response {
        public int responseCode;
    }

}
