package com.ym.weltero.zmx.module.msgcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.ime.system.setttings.util.SystemSettingsProvider;
import com.ym.weltero.zmx.module.db.DbContentResolverHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okio.Buffer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The hosts the message centre talks to, for Robolectric tests: the message API on loopback
 * (envelope {"code":200,"data":...} per route) and the icon/image host (files), the
 * device settings provider, the overlay windows and the broadcasts sent.
 */
public class MsgCenterHost {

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

    /** Service the controllers are attached to. */
    public static class HostService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public final Map<String, String> routes = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** "path parameters-json" of each API call, in arrival order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final MockWebServer server = new MockWebServer();
    public final Application app = RuntimeEnvironment.getApplication();

    public MsgCenterHost() throws IOException {
        Robolectric.setupContentProvider(SystemSettingsProvider.class, SystemSettingsProvider.AUTHORITY);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                String path = request.getPath();
                if (files.containsKey(path)) {
                    calls.add(path + " {}");
                    return new MockResponse().setBody(new Buffer().write(files.get(path)));
                }
                String data = routes.get(path);
                if (data == null) {
                    return new MockResponse().setResponseCode(404);
                }
                calls.add(path + " " + formField(body, "parameters"));
                return new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"data\":" + data + "}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("zmx.api.url", server.url("/").toString());
        routes.put("/zmx/msg/readStatus", "null");
        routes.put("/zmx/msg/disable", "null");
        files.put("/icon.png", png());
    }

    /** A small real PNG, for Picasso. */
    public static byte[] png() throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    public void close() throws IOException {
        FloatingBoxManager.getInstance().dismissCurrentPopupView();
        server.shutdown();
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    public void setting(String key, int value) {
        DbContentResolverHelper.getInstance().updateDb(app, key, value);
    }

    /** The ACC state DeviceInfoUtils reads (the device's sticky ACC broadcast). */
    public void acc(boolean on) {
        app.sendStickyBroadcast(new Intent("com.intent.action.ACTION_IME_ACC_STATE").putExtra("state", on));
    }

    /** Parameters JSON of the calls to path. */
    public List<JSONObject> calls(String path) {
        return calls.stream().filter(c -> c.startsWith(path + " "))
                .map(c -> {
                    try {
                        return new JSONObject(c.substring(path.length() + 1));
                    } catch (Exception e) {
                        throw new AssertionError(c, e);
                    }
                }).collect(Collectors.toList());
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
                .filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY)
                .collect(Collectors.toList());
    }

    /** Runs the main looper (and lets workers run) until cond holds; fails after 10 s. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** Lets workers and the main looper run for a while, for checks that nothing happens. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        return "";
    }
}
