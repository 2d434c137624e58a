package com.ym.weltero.zmx.module.msgcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.ime.system.setttings.util.SystemSettingsProvider;
import com.ym.weltero.zmx.commons.http.ApiHost;
import com.ym.weltero.zmx.module.db.DbContentResolverHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The hosts the message centre talks to, for Robolectric tests: the message API on loopback
 * (ApiHost) with the icon/image host beside it (files), the device settings provider, the overlay
 * windows and the broadcasts sent.
 */
public class MsgCenterHost extends ApiHost {

    static {
        // Retrofit hands enqueue() results to the main thread on Android, choosing its platform by
        // java.vm.name ("Dalvik" there); under Robolectric's JVM it would call back on OkHttp's
        // threads, where the screens' callbacks may not touch their views.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Files served as they are, by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Application app = RuntimeEnvironment.getApplication();

    public MsgCenterHost() throws Exception {
        Robolectric.setupContentProvider(SystemSettingsProvider.class, SystemSettingsProvider.AUTHORITY);
        start();
        payloads.put("/zmx/msg/readStatus", "null");
        payloads.put("/zmx/msg/disable", "null");
        files.put("/icon.png", png());
    }

    /** A small real PNG, for Picasso. */
    public static byte[] png() throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        byte[] file = files.get(request.getPath());
        if (file == null) {
            return super.dispatch(request);
        }
        requests.add(request);
        return new MockResponse().setBody(new Buffer().write(file));
    }

    @Override
    public void close() throws Exception {
        FloatingBoxManager.getInstance().dismissCurrentPopupView();
        super.close();
    }

    /** Parameters JSON of the calls to path, in arrival order. */
    public List<JSONObject> calls(String path) {
        return to(path).stream().map(r -> {
            try {
                return parameters(r);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).collect(Collectors.toList());
    }

    public void setting(String key, int value) {
        DbContentResolverHelper.getInstance().updateDb(app, key, value);
    }

    /** The ACC state DeviceInfoUtils reads (the device's sticky ACC broadcast). */
    public void acc(boolean on) {
        app.sendStickyBroadcast(new Intent("com.intent.action.ACTION_IME_ACC_STATE").putExtra("state", on));
    }

    public List<Intent> broadcasts(String action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    public List<String> spoken() {
        return broadcasts("YUNOSCAR_VOICE_STANDARD_BROADCAST_RECV").stream()
                .map(i -> i.getStringExtra("yunos.intent.extra.TEXT")).collect(Collectors.toList());
    }

    /** Views on the overlay windows (activities' windows left out). */
    public List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream()
                .filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW)
                .collect(Collectors.toList());
    }

    /** Lets workers and the main looper run for a while, for checks that nothing happens. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
