/*
 * Builds the outgoing serial frames exchanged with the OBD device: fixed one-byte
 * acknowledgements, a comma-separated device-info string, firmware-update replies and data packs,
 * a GPS report and an ACC/car-state report. Every method returns a SerialDataObject whose first
 * argument is the payload length, followed by a direction code, a command number and the payload
 * bytes. The device-info, GPS and car-state frames draw their values from shared preferences,
 * DeviceDataManager, the telephony service and the current clock. The byte helpers at the end
 * write numbers most-significant byte first.
 */
package com.ym.weltero.zmx.module.vehicle.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import cn.weltero.framework.components.gis.bean.Coordinate;

import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.FlowUtil;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.util.ByteUtil;
import com.ym.weltero.zmx.commons.util.StringUtil;
import com.ym.weltero.zmx.commons.util.TimeUtil;
import com.ym.weltero.zmx.module.location.LocationConversion;
import com.ym.weltero.zmx.module.vehicle.constant.SerialConstant;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;
import com.ym.weltero.zmx.module.vehicle.model.SerialDataObject;
import com.ym.weltero.zmx.module.vehicle.transmite.Utils;

import java.nio.ByteBuffer;

public class RespondFrameHelper {

    public static SerialDataObject respondObdInfo() {
        return new SerialDataObject(1, SerialConstant.OBD_FOR_DEVICE_CODE, 129, new byte[]{0x01});
    }

    public static SerialDataObject respondHeartbeat() {
        return new SerialDataObject(1, SerialConstant.OBD_FOR_DEVICE_CODE, 130, new byte[]{0x01});
    }

    /**
     * The payload is always led by pType, opType and a 0x01 status byte, each cut to its low 8
     * bits. When data is given it is appended after them, so the length is 3 plus data.length.
     */
    public static SerialDataObject respondNetWork(int pType, int opType, byte[] data) {
        SerialDataObject object;
        if (null == data) {
            object = new SerialDataObject(3, SerialConstant.OBD_FOR_DEVICE_CODE, 131,
                    new byte[]{(byte) (0xff & pType), (byte) (0xff & opType), 0X01});
        } else {
            byte[] tempData = new byte[]{(byte) (0xff & pType), (byte) (0xff & opType), 0X01};
            byte[] sendData = new byte[tempData.length + data.length];
            System.arraycopy(tempData, 0, sendData, 0, tempData.length);
            System.arraycopy(data, 0, sendData, tempData.length, data.length);
            object = new SerialDataObject(sendData.length, SerialConstant.OBD_FOR_DEVICE_CODE, 131, sendData);
        }
        return object;
    }

    public static SerialDataObject respondDeviceDrive() {
        return new SerialDataObject(1, SerialConstant.OBD_FOR_DEVICE_CODE, 132, new byte[]{0x01});
    }

    /**
     * A stored server time of 0 is sent as "0". Otherwise the stored seconds are used when
     * TimeUtil.isSameData matches them against the current seconds, and the current clock is used
     * when it does not. Either way the value is sent in seconds.
     */
    public static SerialDataObject requestDeviceInfo() {
        long systemTime = DeviceDataManager.getLong(DeviceDataManager.KEY_CUSTOM_PARAM_SERVER_TIME);
        String time;
        if (systemTime == 0) {
            time = String.valueOf(systemTime);
        } else {
            // The stored value is in seconds: it is scaled to milliseconds here so that both
            // branches can be divided by 1000 on the next line.
            long syntime = TimeUtil.isSameData(System.currentTimeMillis() / 1000, systemTime)?systemTime * 1000:System.currentTimeMillis();
            time = String.valueOf(syntime / 1000);
        }
        Context context = GlobalApplication.getInstance().getContext();
        TelephonyManager tm = (TelephonyManager) GlobalApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String sim = (DeviceInfoUtils.ishasSimCard(GlobalApplication.getInstance().getContext())) ? "1" : "0";
        String iccid = "00000000000000000000";
        String netType = "0";
        String network = (Utils.isNetworkAvailable(GlobalApplication.getInstance().getContext())) ? "1" : "0";
        // The ICCID and netType placeholders are replaced only when a SIM is present and
        // READ_PHONE_STATE is granted. An empty serial number keeps the twenty-zero placeholder.
        if (sim.equals("1") &&
                (ActivityCompat.checkSelfPermission(GlobalApplication.getInstance().getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            iccid = StringUtil.isEmpty(tm.getSimSerialNumber()) ? "00000000000000000000" : tm.getSimSerialNumber();
            netType = "HSPA";
        }
        String imei = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance().getContext());
        String rx = String.valueOf(FlowUtil.getInstance().getReportedMobileRx());
        String tx = String.valueOf(FlowUtil.getInstance().getReportedMobileTx());
        String session = String.valueOf(SharePreferenceUtil.getInstance().getSession());
        String data = time + "," + iccid + "," + imei + "," + DeviceInfoUtils.getApkVersion() + "," + sim + "," + netType + "," + network + ","
                + tx + "," + rx + "," + "1,0,0," + session + ",1"; /*时间戳,ICCID,IMEI号,设备版本号,是否有SIM卡,网络类型,是否连接互联网,上行流量,下行流量*/
        // The fields are joined by commas in a fixed order, so the receiver depends on their
        // position. Inserting or reordering a field shifts every later one.
        byte[] buffer = ByteUtil.strToByteArray(data);
        return new SerialDataObject(buffer.length, SerialConstant.OBD_FOR_DEVICE_CODE, 133, buffer);
    }

    public static SerialDataObject respondObdDebugInfo() {
        return new SerialDataObject(1, SerialConstant.OBD_FOR_DEVICE_CODE, 135, new byte[]{0x01});
    }

    /**
     * 应答升级请求，无效时回 1
     */
    public static SerialDataObject respondUpdate(boolean isValid) {
        byte[] payload = {(byte) (isValid ? 0 : 1)};
        return new SerialDataObject(1, SerialConstant.OBD_FOR_DEVICE_UPDATE_CODE, 129, payload);
    }

    /**
     * 文件升级结果
     */
    public static SerialDataObject respondUpdateResult(byte status) {
        return new SerialDataObject(1, SerialConstant.OBD_FOR_DEVICE_UPDATE_CODE, 131, new byte[]{status});
    }

    /**
     * The two-byte big-endian prefix encodes data.length minus pos, but the whole data array is
     * still copied after it. For example, 1000 bytes with pos 200 give a prefix of 0x03 0x20 (800)
     * and a 1002-byte payload.
     */
    public static SerialDataObject requestDataPack(byte[] data, int pos) {
        int lengthHigh = (data.length - pos) >>> 8;
        int lengthLow = (data.length - pos) & 255;
        byte[] lengthBytes = new byte[]{(byte) lengthHigh, (byte) lengthLow};
        byte[] packData = new byte[lengthBytes.length + data.length];
        System.arraycopy(lengthBytes, 0, packData, 0, lengthBytes.length);
        System.arraycopy(data, 0, packData, lengthBytes.length, data.length);
        return new SerialDataObject(packData.length, SerialConstant.OBD_FOR_DEVICE_UPDATE_CODE, 130, packData);
    }

    /**
     * Fixed 38-byte layout: 8 time, 0xFF, 8 lon, 0xFF, 8 lat, 4 altitude (a big-endian float), 2
     * speed, 2 bearing, 1 accuracy, 1 satellites, 0xFF 0xFF. Adding a field means resizing the
     * array. A non-numeric stored string throws NumberFormatException.
     */
    public static SerialDataObject requestGps() throws Exception {
        // The write index n must end at exactly 38. The 8+1+8+1+8+4+2+2+1+1+2 fields fill the
        // array with no gaps.
        byte[] data = new byte[38];
        int n = 0;
        long currentTime = Long.parseLong(TimeUtil.getCurTimetamp());
        byte[] timeByte = longToBytes(currentTime, 8);
        for(byte b : timeByte){
            data[n++] = b;
        }
        Coordinate coordinate = LocationConversion.getConversionLocation();
        Double lon = coordinate.getLng();
        Double lat = coordinate.getLat();
        data[n++] = (byte)255;
        // The integer degrees are kept and only the fractional part is scaled by 60/100. For
        // example, 120.5 becomes 120 + 0.5 / 100 * 60 = 120.3.
        lon = lon.intValue() + ((lon - lon.intValue()) / 100 * 60);
        byte[] lonBytes = getByteArray(lon, 8);
        for (byte b : lonBytes) {
            data[n++] = b;
        }

        data[n++] = (byte) 255;
        lat = lat.intValue() + ((lat - lat.intValue()) / 100 * 60);
        byte[] latBytes = getByteArray(lat, 8);
        for (byte b : latBytes) {
            data[n++] = b;
        }
        byte[] altBytes = ByteBuffer.allocate(4).putFloat(Float.parseFloat(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_ALTITUDE, "0.0"))).array();
        for (byte b : altBytes) {
            data[n++] = b;
        }
        // A stored "0.0" is swapped for "0" before parsing. The value is then cut to an int and
        // sent as two bytes, so fractions are dropped.
        double speed = Double.parseDouble(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_SPEED, "0").equals("0.0") ? "0"
                : SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_SPEED, "0"));
        byte[] speedByte = intToTwoBytes((int) speed);
        data[n++] = speedByte[0];
        data[n++] = speedByte[1];
        double bearing = Double.parseDouble(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_BEARING, "0").equals("0.0") ? "0"
                : SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_BEARING, "0"));
        byte[] bearingByte = intToTwoBytes((int) bearing);
        data[n++] = bearingByte[0];
        data[n++] = bearingByte[1];
        // Accuracy is parsed as a float and cast to a byte, keeping only the low 8 bits of its
        // integer part.
        data[n++] = (byte) (Float.parseFloat(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_ACCURACY, "0")));
        data[n++] = (byte) SharePreferenceUtil.getInstance().getInt(SpKeyConst.KEY_SATELLITE_NUMBER);
        data[n++] = (byte) 255;
        data[n++] = (byte) 255;
        return new SerialDataObject(data.length, SerialConstant.DEVICE_FOR_OBD_CODE, SerialConstant.DEVICE_FOR_OBD_GPS_CODE, data);
    }

    /**
     * The payload is the ACC flag (1 on, 2 off), an ASCII comma, the time as decimal digit
     * characters, another comma, and the customer-parameter flag (1 or 0). A ten-digit seconds
     * value gives a 14-byte payload.
     */
    public static SerialDataObject reportCarState() {
        boolean isACCOn = DeviceInfoUtils.getAccState(GlobalApplication.getInstance().getContext());
        byte[] timeBytes;
        long currentTime;
        // The stored custom time is used when TimeUtil.isSameData matches it with the current
        // seconds. Otherwise the current seconds are sent.
        if (TimeUtil.isSameData(System.currentTimeMillis() / 1000, DeviceDataManager.getLong(DeviceDataManager.KEY_CUSTOM_PARAM_TIME))) {
            currentTime = DeviceDataManager.getLong(DeviceDataManager.KEY_CUSTOM_PARAM_TIME);
        } else {
            currentTime = System.currentTimeMillis() / 1000;
        }
        timeBytes = ByteUtil.strToByteArray(String.valueOf(currentTime));
        byte[] payload = new byte[2 + timeBytes.length + 2];
        payload[0] = isACCOn ? (byte) 1 : (byte) 2;
        payload[1] = 44;
        System.arraycopy(timeBytes, 0, payload, 2, timeBytes.length);
        boolean customerParaset = DeviceDataManager.getBoolean(DeviceDataManager.KEY_IS_CUSTOMER_PARASET);
        payload[payload.length - 1] = customerParaset ? (byte) 1 : (byte) 0;
        payload[payload.length - 2] = 44;
        return new SerialDataObject(payload.length, SerialConstant.DEVICE_FOR_OBD_CODE, SerialConstant.DEVICE_FOR_OBD_CAR_START_CODE, payload);
    }

    /**
     * int低两字节到byte[]
     */
    public static byte[] intToTwoBytes(int num) {
        byte[] byteNum = new byte[2];
        for (int ix = 0; ix < 2; ++ix) {
            int offset = 16 - (ix + 1) * 8;
            byteNum[ix] = (byte) ((num >> offset) & 0xff);
        }
        return byteNum;
    }

    private static byte[] longToBytes(long number, int size) {
        byte[] result = new byte[size];
        for (int i = 0; i < size; i++) {
            // The shift is (size - i - 1) * size. With the size of 8 used here this is 56, 48, …,
            // 0, which writes the long big-endian.
            result[i] = (byte) ((number >> (size - i - 1) * size) & 0xff);
        }
        return result;
    }

    private static byte[] getByteArray(double num, int size) {
        // The raw IEEE-754 bits of the double are written in the same shift pattern as
        // longToBytes, so with size 8 the bytes come out big-endian.
        long bits = Double.doubleToLongBits(num);
        byte[] result = new byte[size];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ((bits >> (size - i - 1) * size) & 0xff);
        }
        return result;
    }
}
