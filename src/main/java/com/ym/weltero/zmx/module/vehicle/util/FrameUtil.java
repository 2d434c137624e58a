/*
 * Turns the payload bytes of OBD frames into beans. Each method reads fields at fixed offsets and
 * returns null when the payload is null. Multi-byte numbers are big-endian: each byte is masked
 * with 0xff and shifted into place. Text fields are built byte by byte, passing each byte's
 * decimal string to ByteUtil.stringToAsciiString. Apart from the lazily created single instance,
 * the class holds no state, so calls are independent of each other.
 */
package com.ym.weltero.zmx.module.vehicle.util;

import com.ym.weltero.zmx.commons.util.ByteUtil;
import com.ym.weltero.zmx.module.vehicle.bean.ObdDebugInfoBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdDriveBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdFirmwareUpdateBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdInfoBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdNetWorkBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdStatusBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdUpgradeBean;
import com.ym.weltero.zmx.module.vehicle.bean.UpdateResultBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * @desc 用于解析obd发送的数据帧
 */
public class FrameUtil {

    private static FrameUtil instance;

    private FrameUtil() {
    }

    public static FrameUtil getInstance() {
        if (instance == null) {
            instance = new FrameUtil();
        }
        return instance;
    }

    /**
     * 取ObdInfoBean的esn号、硬件版本号和固件版本号，并返回
     */
    public ObdInfoBean getObdInfo(byte[] data) {
        if (data != null) {
            StringBuffer esnBuffer = new StringBuffer();
            StringBuffer deviceVerBuffer = new StringBuffer();
            StringBuffer firmwareVerBuffer = new StringBuffer();
            // Layout: bytes 0-14 are the ESN text, byte 16 is the hardware version, and bytes 18
            // onward are the firmware version text. Bytes 15 and 17 are skipped.
            for (int i = 0; i < data.length; i++) {
                if (i < 15) {
                    esnBuffer.append(ByteUtil.stringToAsciiString((data[i] + "")));
                } else if (i == 16) {
                    // The hardware version is appended as a signed decimal number, not as a
                    // character. For example, byte value 3 gives "3".
                    deviceVerBuffer.append(data[i]);
                } else if (i > 17) {
                    firmwareVerBuffer.append(ByteUtil.stringToAsciiString(data[i] + ""));
                }
            }
            ObdInfoBean obdInfoBean = new ObdInfoBean();
            obdInfoBean.setEsn(esnBuffer.toString());
            obdInfoBean.setDeviceVersionNo(deviceVerBuffer.toString());
            obdInfoBean.setFirmwareVersionNo(firmwareVerBuffer.toString());
            return obdInfoBean;
        }
        return null;
    }


    public ObdStatusBean getObdStatus(byte[] data) {
        if (data != null) {
            int k = 0;
            ObdStatusBean obdStatusBean = new ObdStatusBean();
            // The fixed part takes 25 bytes: mode 0, WiFi 1, session 2-5, shake 6, password reset
            // 7, flow reset 8, then current, average, minimum and maximum voltage in 9-12, 13-16,
            // 17-20 and 21-24. A shorter payload throws here, outside the try block.
            obdStatusBean.setObdMode(data[k++]);

            obdStatusBean.setWifiSwitch(data[k++]);

            // For example, bytes 00 00 01 02 give 258. A first byte of 0x80 or more yields a
            // negative int.
            int session = ((data[k++] & 0xff) << 24)
                    | ((data[k++] & 0xff) << 16)
                    | ((data[k++] & 0xff) << 8)
                    | (data[k++] & 0xff);
            obdStatusBean.setSession(session);

            obdStatusBean.setShake(data[k++]);

            obdStatusBean.setResetPassword(data[k++]);

            obdStatusBean.setResetFlow(data[k++]);

            Integer crrVolt = ((data[k++] & 0xff) << 24)
                    + ((data[k++] & 0xff) << 16)
                    + ((data[k++] & 0xff) << 8)
                    + (data[k++] & 0xff);
            obdStatusBean.setCrrVolt(crrVolt);

            Integer averageVolt = ((data[k++] & 0xff) << 24)
                    + ((data[k++] & 0xff) << 16)
                    + ((data[k++] & 0xff) << 8)
                    + (data[k++] & 0xff);
            obdStatusBean.setAvgVolt(averageVolt);

            Integer minVolt = ((data[k++] & 0xff) << 24)
                    + ((data[k++] & 0xff) << 16)
                    + ((data[k++] & 0xff) << 8)
                    + (data[k++] & 0xff);
            obdStatusBean.setMinVolt(minVolt);

            Integer maxVolt = ((data[k++] & 0xff) << 24)
                    + ((data[k++] & 0xff) << 16)
                    + ((data[k++] & 0xff) << 8)
                    + (data[k++] & 0xff);
            obdStatusBean.setMaxVolt(maxVolt);
            // The optional fields are the CAN error block (bytes 25-33) and then bytes 34-36. Each
            // block is read only if bytes remain. If a block is cut short, the exception is
            // swallowed and the bean keeps the fields already set.
            try {
                if (data.length > k) {
                    obdStatusBean.setCanErr_0(data[k++]);

                    int canErr_1 = ((data[k++] & 0xff) << 24)
                            + ((data[k++] & 0xff) << 16)
                            + ((data[k++] & 0xff) << 8)
                            + (data[k++] & 0xff);
                    obdStatusBean.setCanErr_1(canErr_1);

                    int canErr_2 = ((data[k++] & 0xff) << 24)
                            + ((data[k++] & 0xff) << 16)
                            + ((data[k++] & 0xff) << 8)
                            + (data[k++] & 0xff);
                    obdStatusBean.setCanErr_2(canErr_2);
                }

                if (data.length > k) {
                    obdStatusBean.setCanPro(data[k++]);

                    obdStatusBean.setDtc(data[k++]);

                    obdStatusBean.setRstReason(data[k++]);
                }
            } catch (Exception e) {
                // 数据不完整时返回已解析的部分
            }


            return obdStatusBean;
        }
        return null;

    }

    public ObdNetWorkBean getObdNetWork(byte[] data) {

        if (data != null) {
            // Reading starts at byte 1, so byte 0 is ignored. Type is byte 1, session 2-5, serial
            // 6-9, Unix time 10-13 and length 14-15. Everything from byte 16 on becomes the data.
            int k = 1;
            Integer intSession;
            ObdNetWorkBean obdNetWorkBean = new ObdNetWorkBean();
            // Priority is fixed at 1 for every decoded network frame and is not read from the
            // payload.
            obdNetWorkBean.setPriority(1);
            obdNetWorkBean.setType(data[k++]);

            intSession = ((data[k++] & 0xff) << 24)
                    + ((data[k++] & 0xff) << 16)
                    + ((data[k++] & 0xff) << 8)
                    + (data[k++] & 0xff);

            obdNetWorkBean.setSession(intSession);

            int msgCode = ((data[k++] & 0xff) << 24)
                    + ((data[k++] & 0xff) << 16)
                    + ((data[k++] & 0xff) << 8)
                    + (data[k++] & 0xff);
            obdNetWorkBean.setSerial(msgCode);


            // These shifts are done in int arithmetic and only then widened to long, so a first
            // byte of 0x80 or more gives a negative value.
            long longUnixTime = ((data[k++] & 0xff) << 24)
                    + ((data[k++] & 0xff) << 16)
                    + ((data[k++] & 0xff) << 8)
                    + (data[k++] & 0xff);
            obdNetWorkBean.setUnixtime(String.valueOf(longUnixTime));

            int len = ((data[k++] & 0xff) << 8)
                    + (data[k++] & 0xff);
            obdNetWorkBean.setLen(len);

            // The copied data is everything after the header, whatever the length field says. A
            // 16-byte payload gives an empty array, and one under 16 bytes throws.
            byte[] resultByte = new byte[data.length - k];
            System.arraycopy(data, k, resultByte, 0, data.length - k);

            obdNetWorkBean.setData(resultByte);

            return obdNetWorkBean;
        }
        return null;
    }

    public ObdDebugInfoBean getObdDebugInfo(byte[] data) {
        // Unlike the other decoders, this one also returns null for an empty array.
        if (data != null && data.length > 0) {
            ObdDebugInfoBean obdDebugInfoBean = new ObdDebugInfoBean();
            String str;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                str = ByteUtil.stringToAsciiString((data[i] + ""));
                //十进制转ASCII字符
                sb.append(str);
            }
            obdDebugInfoBean.setCommand(sb.toString());
            return obdDebugInfoBean;
        }
        return null;
    }

    // 解析驾驶类型和速度
    public ObdDriveBean getObdDevice(byte[] data) {
        if (data != null) {
            int k = 0;
            ObdDriveBean obdDriveBean = new ObdDriveBean();
            obdDriveBean.setType(data[k++]);
            // A one-byte payload yields only the type. Any longer payload reads speed from bytes
            // 1-4, so a payload of 2 to 4 bytes throws.
            if (data.length > 1)
                obdDriveBean.setSpeed(((data[k++] & 0xff) << 24)
                        + ((data[k++] & 0xff) << 16)
                        + ((data[k++] & 0xff) << 8)
                        + (data[k++] & 0xff));
            return obdDriveBean;
        }

        return null;
    }


    public ObdFirmwareUpdateBean requestUpdate(int dataLen, byte[] data) {
        if (data != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                sb.append(ByteUtil.stringToAsciiString(data[i] + ""));
            }
            // The text must hold the URL and the MD5, separated by a comma. Text without a comma
            // makes index 1 throw, and anything after a second comma is dropped.
            String[] urlAndMd5 = sb.toString().split(",");
            ObdFirmwareUpdateBean obdFirmwareUpdateBean = new ObdFirmwareUpdateBean();
            obdFirmwareUpdateBean.setObdUrl(urlAndMd5[0]);
            obdFirmwareUpdateBean.setObdMd5(urlAndMd5[1]);
            return obdFirmwareUpdateBean;
        }
        return null;
    }

    public UpdateResultBean requestUpdateResult(byte[] data) {
        if (data != null) {
            UpdateResultBean updateResultBean = new UpdateResultBean();
            // The result is byte 0 alone. An empty array throws.
            updateResultBean.setResult(data[0]);
            return updateResultBean;
        }
        return null;
    }

    public ObdUpgradeBean requestUpgrade(byte[] data) {
        if (data != null) {
            ObdUpgradeBean obdUpgradeBean = new ObdUpgradeBean();
            if (data != null) {
                obdUpgradeBean.setIndex(data[0]);
                return obdUpgradeBean;
            }
        }
        return null;
    }

    /**
     * Reads the whole file in 1000-byte chunks. If the file is missing or a read fails, it logs
     * the stack trace and returns null.
     */
    private byte[] getBytes(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }
}
