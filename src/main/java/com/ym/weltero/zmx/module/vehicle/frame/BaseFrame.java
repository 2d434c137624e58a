/*
 * Base for outgoing device frames: header fields are filled either from a received
 * DeviceProto.Header by parseFromHeader or locally by initHeader, and getFrameHeader turns them
 * back into a protobuf header. Each subclass's toFrame wraps that header and its own request into
 * a checksummed frame. initHeader or parseFromHeader must run before getFrameHeader, since the
 * protobuf builder's string setters reject null.
 */
package com.ym.weltero.zmx.module.vehicle.frame;

import cn.weltero.framework.components.gis.bean.Coordinate;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.util.StringUtil;
import com.ym.weltero.zmx.module.location.LocationConversion;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;

import java.io.Serializable;

public abstract class BaseFrame implements Serializable {
    public int sequence;

    public int processCode;

    public String terminalType;

    public String terminalNumber;

    public long time;

    public int session;

    public double latitude;

    public double longitude;

    public double speed;

    public double bearing;

    public String command;

    public int dataSource;

    protected void parseFromHeader(DeviceProto.Header header) {
        sequence = header.getSequence();
        processCode = header.getProcessCode();
        terminalType = header.getTerminalType();
        terminalNumber = header.getTerminalNumber();
        time = header.getTime();
        session = header.getSession();
        latitude = header.getLatitude();
        longitude = header.getLongitude();
        speed = header.getSpeed();
        bearing = header.getBearing();
        command = header.getCommand();
        dataSource = header.getDataSource();
    }

    protected void initHeader(int processCode) {
        this.processCode = processCode;
        this.terminalType = "ZMX";
        this.terminalNumber = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance().getContext());
        this.session = SharePreferenceUtil.getInstance().getSession();
        this.time = System.currentTimeMillis() / 1000;
        this.sequence = GlobalApplication.getInstance().getSequence();
        // Any exception in the location or preference parsing is printed and swallowed. Fields set
        // before the failure keep their new values, and later ones stay as they were, for example
        // 0.
        try {
            Coordinate location = LocationConversion.getConversionLocation();
            double lat = location.getLat();
            double lng = location.getLng();
            // The fractional degrees are rescaled so the part after the point holds minutes over
            // 100: latitude 30.5 gives 0.5 / 100 * 60 = 0.3, stored as 30.3, meaning 30 degrees 30
            // minutes. intValue truncates toward zero, so -30.5 becomes -30.3.
            double latitudeMin = (lat - new Double(lat).intValue()) / 100 * 60;
            double longitudeMin = (lng - new Double(lng).intValue()) / 100 * 60;
            //获取经纬度
            latitude = new Double(lat).intValue() + latitudeMin;
            longitude = new Double(lng).intValue() + longitudeMin;
            speed = Double.parseDouble(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_SPEED, "0.0"));
            bearing = Double.parseDouble(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_BEARING, "0.0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pending debug text is consumed once: it is copied into command, then cleared, so only
        // the next frame built carries it.
        if (StringUtil.isNotEmpty(DeviceDataManager.getString(DeviceDataManager.KEY_OBD_DEBUG_INFO))) {
            command = DeviceDataManager.getString(DeviceDataManager.KEY_OBD_DEBUG_INFO);
            DeviceDataManager.putString(DeviceDataManager.KEY_OBD_DEBUG_INFO, "");
        }
    }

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
        // Command is omitted when null or empty.
        if (StringUtil.isNotEmpty(command)) {
            header.setCommand(command);
        }
        return header.build();
    }

    public abstract DeviceProto.Frame toFrame();
}
