/*
 * Fetches a URL with OkHttp's asynchronous call and streams the body into a named file. Both
 * callbacks run on OkHttp's threads, not the caller's. Failures are only logged, so a caller that
 * waits for onSuccess gets nothing back when the download fails.
 */
package com.ym.weltero.zmx.module.vehicle.util;

import android.os.Environment;

import com.ym.weltero.common.log.manager.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file to external storage under obd/bin, off the caller's thread. The listener is
 * called only when the whole file has been written.
 */
public class DownloadUtil {

    private static final String TAG = "obdTextDTag";

    /**
     * Built on the first call and reused for every later download.
     */
    private static OkHttpClient client;

    public static void downLoad(String url, String fileName, OnDownloadListener listener) {
        if (client == null) {
            client = new OkHttpClient();
        }
        // enqueue returns at once and the request runs in the background.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged and the listener is not called.
                LogHelper.getInstance().d(TAG, "download failed: " + url + " " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status or a missing body is logged by its code and ends the
                    // download without calling the listener.
                    if (!response.isSuccessful() || response.body() == null) {
                        LogHelper.getInstance().d(TAG, "download failed: " + url + " " + response.code());
                        return;
                    }
                    File dir = new File(Environment.getExternalStorageDirectory().toString() + "/obd/bin/");
                    // The directory is created along with any missing parents before the file is
                    // opened.
                    dir.mkdirs();
                    // FileOutputStream truncates an existing file of the same name, and
                    // try-with-resources closes both streams even if a read or write throws.
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                } finally {
                    // The response is closed whatever happens, including the early return above.
                    response.close();
                }
                LogHelper.getInstance().d(TAG, "download done: " + url);
                // This is reached only after the copy loop finishes; an IOException from the copy
                // propagates out of onResponse and skips both this call and the log above.
                listener.onSuccess();
            }
        });
    }

    public interface OnDownloadListener {
        void onSuccess();
    }
}
