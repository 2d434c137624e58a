/*
 * Stand-in for android.serialport.SerialPort (the vendor serial-port library with a
 * (String path, int baud, int flags) constructor, which no registry serves for a JVM). It opens the
 * device path as a plain file; line settings (baud, flags) are left to whoever owns the device,
 * e.g. the OBD simulator in stubs/obd-sim sets its pseudo-terminal raw.
 * System property zmx.serial.path replaces the path the app asks for (default: that path, e.g.
 * /dev/ttyMT0); zmx.serial.out.path, when set, sends output to another file, so a pair of files
 * can stand for the port.
 */
package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    /** available() waits up to this many 5 ms naps for data before it answers 0. */
    private static final int AVAILABLE_NAPS = 40;

    private final FileInputStream mFileInputStream;
    private final FileOutputStream mFileOutputStream;
    private final InputStream mInputStream;

    public SerialPort(String path, int baudrate, int flags) throws IOException {
        File device = new File(System.getProperty("zmx.serial.path", path));
        String outPath = System.getProperty("zmx.serial.out.path");
        mFileInputStream = new FileInputStream(device);
        if (device.isFile()) {
            // Like a line, a file delivers only what is written after it is opened.
            mFileInputStream.skip(device.length());
        }
        mFileOutputStream = new FileOutputStream(outPath == null || outPath.isEmpty() ? device : new File(outPath), true);
        // A reader that polls available() then sleeps 1 ms would spin on a JVM host whose clock
        // is simulated; waiting here in real time keeps that loop slow while no byte comes.
        mInputStream = new FilterInputStream(mFileInputStream) {
            @Override
            public int available() throws IOException {
                int n;
                for (int i = 0; (n = super.available()) == 0 && i < AVAILABLE_NAPS; i++) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                return n;
            }
        };
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            mFileInputStream.close();
        } catch (IOException ignored) {
        }
        try {
            mFileOutputStream.close();
        } catch (IOException ignored) {
        }
    }
}
