/*
 * Builds and parses serial frames laid out as: header 0x55, control code, function code,
 * big-endian payload length, payload, the length again, a big-endian CRC16 over every earlier
 * byte, and two 0xAA trailer bytes. Parsing returns null on any header, length, CRC or trailer
 * mismatch instead of throwing.
 */
package com.ym.weltero.zmx.module.vehicle.handler;

import com.ym.weltero.zmx.commons.util.CRC16;
import com.ym.weltero.zmx.module.vehicle.model.SerialDataObject;

public class FrameHandler {

    /**
     * The fixed overhead around the payload is header, two codes, two copies of the length, CRC
     * and trailer. For example, a 2-byte payload gives a 13-byte frame.
     */
    private static final int FRAME_BASE_LEN = 11;

    /**
     * 数据组包
     */
    public static byte[] code(SerialDataObject pack) {
        int length = FRAME_BASE_LEN + pack.getDataLen();
        int index = 0;
        byte[] data = new byte[length];

        data[index++] = (byte) 0x55; //帧头

        data[index++] = (byte) pack.getCtrlCode(); //控制码
        data[index++] = (byte) pack.getFuncCode(); //功能码
        data[index++] = (byte) ((pack.getDataLen() >> 8) & 0xFF);//长度高
        data[index++] = (byte) (pack.getDataLen() & 0xFF);//长度低

        if (pack.getData() != null) {
            for (int i = 0; i < pack.getData().length; i++) {
                data[index++] = pack.getData()[i];
            }
        }

        data[index++] = (byte) ((pack.getDataLen() >> 8) & 0xFF);//长度高（重复）
        data[index++] = (byte) (pack.getDataLen() & 0xFF);//长度低（重复）

        // The checksum covers offsets 0 to index-1, which runs from the header through the
        // repeated length. With a 2-byte payload that is 9 bytes.
        int checkCode = CRC16.calcCrc16(data, 0, index);

        data[index++] = (byte) ((checkCode >> 8) & 0xFF);//校验码高
        data[index++] = (byte) (checkCode & 0xFF);//校验码低
        data[index++] = (byte) 0xAA;
        data[index++] = (byte) 0xAA;
        return data;
    }

    /**
     * 数据拆包
     */
    public static SerialDataObject decode(byte[] frame) {
        int index = 0;
        if (frame.length < FRAME_BASE_LEN)
            return null;
        if (frame[index++] != (byte) 0x55)
            return null;
        index++;
        index++;
        int dataLen = (frame[index++] & 0xFF) << 8;
        dataLen += frame[index++] & 0xFF;
        if (dataLen + FRAME_BASE_LEN != frame.length)
            return null;
        // Skips the payload and the repeated length bytes to reach the CRC; the repeated length is
        // not compared.
        index += dataLen;
        index++;
        index++;
        int checkCode = (frame[index++] & 0xFF) << 8;
        checkCode += frame[index++] & 0xFF;
        // frame.length - 4 leaves out the CRC and the trailer, so this is the same range that
        // code() checksums.
        if (checkCode != CRC16.calcCrc16(frame, 0, (frame.length - 4)))
            return null;
        if (frame[index++] != (byte) 0xAA || frame[index++] != (byte) 0xAA)
            return null;

        index = 1;
        int controCode = frame[index++] & 0xFF;
        int functionCode = frame[index++] & 0xFF;

        byte[] data = new byte[dataLen];
        for (int i = 0; i < data.length; i++) {
            // index is 3 here, and the extra 2 skips the length bytes, so copying starts at offset
            // 5.
            data[i] = frame[index + i + 2];
        }
        return new SerialDataObject(dataLen, controCode, functionCode, data);
    }
}
