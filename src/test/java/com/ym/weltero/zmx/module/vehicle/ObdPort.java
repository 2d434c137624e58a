package com.ym.weltero.zmx.module.vehicle;

import static org.junit.Assert.assertNotNull;

import com.ym.weltero.zmx.module.vehicle.handler.FrameHandler;
import com.ym.weltero.zmx.module.vehicle.model.SerialDataObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The OBD end of the serial port in tests: two temp files stand for the port (the app reads rx and
 * writes tx, through the android.serialport.SerialPort stand-in's path properties).
 */
class ObdPort {

    private final File rx;
    private final File tx;
    private final FileOutputStream rxOut;
    private final List<SerialDataObject> received = new ArrayList<>();
    private int parsed;
    private int cursor;

    ObdPort() throws IOException {
        rx = File.createTempFile("obd-rx", ".bin");
        tx = File.createTempFile("obd-tx", ".bin");
        rx.deleteOnExit();
        tx.deleteOnExit();
        System.setProperty("zmx.serial.path", rx.getPath());
        System.setProperty("zmx.serial.out.path", tx.getPath());
        rxOut = new FileOutputStream(rx, true);
    }

    /** Writes one frame to the app. Wait for its answer before the next: the app reads 100-byte chunks. */
    void send(int ctrl, int func, byte... payload) throws IOException {
        write(FrameHandler.code(new SerialDataObject(payload.length, ctrl, func, payload)));
    }

    void write(byte[] bytes) throws IOException {
        rxOut.write(bytes);
        rxOut.flush();
    }

    /** The next frame from the app with these codes, after the last one returned; waits up to 5 s. */
    SerialDataObject await(int ctrl, int func) throws Exception {
        SerialDataObject frame = poll(ctrl, func, 250);
        assertNotNull(String.format("no %02X-%02X from the app", ctrl, func), frame);
        return frame;
    }

    /** Like await, but gives up after tries x 20 ms and returns null. */
    SerialDataObject poll(int ctrl, int func, int tries) throws Exception {
        for (int i = 0; i < tries; i++) {
            byte[] bytes = Files.readAllBytes(tx.toPath());
            while (parsed + 5 <= bytes.length) {
                int len = ((bytes[parsed + 3] & 0xFF) << 8 | (bytes[parsed + 4] & 0xFF)) + 11;
                if (parsed + len > bytes.length) {
                    break;
                }
                byte[] frame = new byte[len];
                System.arraycopy(bytes, parsed, frame, 0, len);
                received.add(FrameHandler.decode(frame));
                parsed += len;
            }
            for (; cursor < received.size(); cursor++) {
                SerialDataObject f = received.get(cursor);
                if (f != null && f.getCtrlCode() == ctrl && f.getFuncCode() == func) {
                    cursor++;
                    return f;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
