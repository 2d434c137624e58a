package ime.extsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Runs a shell command (e.g. getprop/setprop) in a child process.
 */
public class AdbShellUtils {

    /**
     * The command's standard output, or null when it cannot be run or exits non-zero.
     */
    public static String exec(String cmd) {
        try {
            Process process = Runtime.getRuntime().exec(cmd.trim().split("\\s+"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            if (process.waitFor() != 0) {
                return null;
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
