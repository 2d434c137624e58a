package com.ym.weltero.zmx.commons.util;

/**
 * CRC-16/MODBUS (reflected polynomial 0xA001, initial value 0xFFFF) over a slice of bytes.
 */
public class CRC16 {

    public static int calcCrc16(byte[] data, int offset, int len) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) != 0) {
                    crc = (crc >>> 1) ^ 0xA001;
                } else {
                    crc >>>= 1;
                }
            }
        }
        return crc & 0xFFFF;
    }
}
