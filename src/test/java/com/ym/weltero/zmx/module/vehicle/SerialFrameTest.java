/*
 * Checks the serial frame codec on its own: encoding a response object must give a fixed 12-byte
 * frame, decoding must read control and function codes as unsigned, FrameUtil must read a
 * four-byte session big-endian and unsigned, and decode must return null for a wrong CRC, length,
 * header or trailer byte. Each test works on a clone of ACK_10_81, so the shared constant is never
 * changed.
 */
package com.ym.weltero.zmx.module.vehicle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ym.weltero.zmx.module.vehicle.handler.FrameHandler;
import com.ym.weltero.zmx.module.vehicle.model.SerialDataObject;
import com.ym.weltero.zmx.module.vehicle.util.FrameUtil;
import com.ym.weltero.zmx.module.vehicle.util.RespondFrameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Serial frame rules: layout, CRC-16/MODBUS, unsigned codes and the checks decode makes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SerialFrameTest {

    // 10-81 {01}: 55 | 10 81 | 00 01 | 01 | 00 01 | CRC over the first 8 bytes (0x241B) | AA AA
    private static final byte[] ACK_10_81 = {0x55, 0x10, (byte) 0x81, 0x00, 0x01, 0x01, 0x00, 0x01,
            0x24, 0x1B, (byte) 0xAA, (byte) 0xAA};

    @Test
    public void encodesAndDecodesWithCrcAndUnsignedCodes() {
        // respondObdInfo must encode to exactly the reference frame, so every framing field and
        // the single data byte 01 are fixed.
        assertArrayEquals(ACK_10_81, FrameHandler.code(RespondFrameHelper.respondObdInfo()));

        SerialDataObject decoded = FrameHandler.decode(ACK_10_81);
        assertEquals(0x10, decoded.getCtrlCode());
        // 0x81 has its high bit set, so this passes only if the code is read as 0..255; a signed
        // byte would give -127.
        assertEquals(0x81, decoded.getFuncCode());
        assertArrayEquals(new byte[]{0x01}, decoded.getData());

        // A round trip through code and decode, with another function code that has its high bit
        // set.
        SerialDataObject ack = FrameHandler.decode(FrameHandler.code(new SerialDataObject(1, 0x11, 0x82, new byte[]{1})));
        assertEquals(0x82, ack.getFuncCode());
    }

    @Test
    public void statusSessionIsReadUnsigned() {
        byte[] status = new byte[25];
        // Bytes 2..5 hold the session big-endian: 01 80 FF 90 gives 0x0180FF90, and reading 0x80
        // or 0xFF as signed would sign-extend and change the value.
        status[2] = 0x01;
        status[3] = (byte) 0x80;
        status[4] = (byte) 0xFF;
        status[5] = (byte) 0x90;
        assertEquals(0x0180FF90, FrameUtil.getInstance().getObdStatus(status).getSession());
    }

    @Test
    public void decodeRejectsBadCrcLengthAndTrailer() {
        byte[] badCrc = ACK_10_81.clone();
        // Changing the one data byte leaves the stored CRC 0x241B stale.
        badCrc[5] = 0x02;
        assertNull(FrameHandler.decode(badCrc));

        byte[] badLength = ACK_10_81.clone();
        // Byte 4 also lies inside the 8 CRC-covered bytes, so the length check or the CRC check
        // can reject this frame; the same holds for the header byte below.
        badLength[4] = 0x02;
        assertNull(FrameHandler.decode(badLength));

        byte[] badTrailer = ACK_10_81.clone();
        // Byte 11 is outside the CRC range, so only the trailer check can reject this frame.
        badTrailer[11] = 0x00;
        assertNull(FrameHandler.decode(badTrailer));

        byte[] badHeader = ACK_10_81.clone();
        badHeader[0] = 0x56;
        assertNull(FrameHandler.decode(badHeader));
    }
}
