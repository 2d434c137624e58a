/*
 * Starts `node server.js --port 0` in stubs/signaling-server with stderr merged into stdout. A
 * daemon thread copies each output line to System.out and into mLines, waking any waiter. The
 * constructor blocks until a "listening on <url>" line gives url. Tests write commands to stdin
 * with command(). await() and count() scan mLines from the cursor mMark, which await moves past
 * each match and mark() moves to the end.
 */
package com.ym.weltero.zmx.module.signaling;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the Node signaling stand-in (stubs/signaling-server, after `npm ci` there) on a free
 * loopback port, sends it stdin commands and waits for the lines it logs.
 */
final class SignalingServer {

    private final Process mProcess;
    private final Writer mStdin;
    /**
     * Guarded by its own monitor: the reader thread appends while the test thread scans and waits.
     */
    private final List<String> mLines = new ArrayList<>();
    /**
     * Index of the first line that await and count look at.
     */
    private int mMark;
    final String url;

    SignalingServer() throws Exception {
        File dir = new File("stubs/signaling-server");
        // Fails at once with the install step if socket.io is absent, instead of waiting for a
        // listening line that never comes.
        if (!new File(dir, "node_modules/socket.io").isDirectory()) {
            fail("signaling stand-in not installed: run `npm ci` in " + dir.getAbsolutePath());
        }
        // Port 0 lets node pick a free port, which it reports in the listening line.
        mProcess = new ProcessBuilder("node", "server.js", "--port", "0").directory(dir).redirectErrorStream(true).start();
        // Kills node if the JVM exits without stop().
        Runtime.getRuntime().addShutdownHook(new Thread(mProcess::destroy));
        mStdin = new OutputStreamWriter(mProcess.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(mProcess.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    System.out.println("[signaling] " + line);
                    synchronized (mLines) {
                        mLines.add(line);
                        mLines.notifyAll();
                    }
                }
            } catch (Exception ignored) {
            }
        }, "signaling-stand-in-log");
        reader.setDaemon(true);
        reader.start();
        Matcher m = await("listening on (http://\\S+)");
        url = m.group(1);
    }

    void command(String line) throws Exception {
        mStdin.write(line + "\n");
        mStdin.flush();
    }

    /**
     * Later awaits and counts only look at lines logged from now on.
     */
    void mark() {
        synchronized (mLines) {
            mMark = mLines.size();
        }
    }

    /**
     * Scans from mMark; on a match it moves mMark past that line, so two awaits for the same
     * pattern need two lines. Otherwise it waits on mLines, woken by each new line, for at most 15
     * s in all, then throws AssertionError. The returned Matcher gives the caller the groups.
     */
    Matcher await(String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex);
        long deadline = System.currentTimeMillis() + 15000;
        synchronized (mLines) {
            int i = mMark;
            while (true) {
                for (; i < mLines.size(); i++) {
                    Matcher m = pattern.matcher(mLines.get(i));
                    if (m.find()) {
                        mMark = i + 1;
                        return m;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("signaling stand-in never logged /" + regex + "/");
                }
                mLines.wait(left);
            }
        }
    }

    /**
     * Counts matches from mMark to the end without moving mMark or waiting, so it only sees lines
     * already logged.
     */
    int count(String regex) {
        Pattern pattern = Pattern.compile(regex);
        int n = 0;
        synchronized (mLines) {
            for (int i = mMark; i < mLines.size(); i++) {
                if (pattern.matcher(mLines.get(i)).find()) {
                    n++;
                }
            }
        }
        return n;
    }

    void stop() {
        mProcess.destroy();
    }
}
