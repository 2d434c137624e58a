package com.ym.weltero.zmx.commons.http;

import com.ym.weltero.zmx.framework.ControllerJoin;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.framework.ControllerManager;
import com.ym.weltero.zmx.module.config.ConfigManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The hosts of the HTTP layer on one MockWebServer on loopback: the platform API (payload per path,
 * wrapped in the {"code":200,"message":"ok","data":...} envelope), the auth host (tokens tok1,
 * tok2, ...), the STS host and anything queued per path (a queued body is sent as it is).
 * RestApi and the config URLs point at it; the singletons of the HTTP layer are dropped so they
 * are built against it.
 */
public class ApiHost extends Dispatcher {

    public static final String IMEI = "861234567890123";

    public final MockWebServer server = new MockWebServer();
    public final Map<String, String> payloads = new ConcurrentHashMap<>();
    public final Map<String, LinkedList<MockResponse>> queued = new ConcurrentHashMap<>();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    public volatile long stsExpires = System.currentTimeMillis() + 3_600_000L;
    private int tokens;

    /** The engine service the controllers are attached to. */
    public static class HostService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /** Joins the controllers as YaMeiEngineService does; intents go through performIntent. */
    public static ControllerManager join(AbstractController... controllers) {
        return ControllerJoin.join(Robolectric.setupService(HostService.class), controllers);
    }

    /** A device intent with its extras in "bundle_extras", as DeviceStateReceiver hands it on. */
    public static Intent deviceIntent(String action, Bundle extras) {
        return new Intent(action).putExtra("bundle_extras", extras);
    }

    public ApiHost start() throws Exception {
        for (String[] f : new String[][]{
                {"com.ym.weltero.zmx.commons.http.request.AuthRequest", "authRequest"},
                {"com.ym.weltero.zmx.module.uploader.oss.OssRequest", "ossRequest"},
                {"com.ym.weltero.zmx.module.uploader.CollisionLevelConfigManager", "instance"},
                {"com.ym.weltero.zmx.commons.SharePreferenceUtil", "builder"}}) {
            setStatic(Class.forName(f[0]), f[1], null);
        }
        resetConfig();
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("zmx.api.url", url(""));
        SharePreferenceUtil.getInstance().putString("key_device_imei", IMEI);
        payloads.put("/zmx/clientConfig", new JSONObject().put("authUrl", url("auth/")).put("uploadUrl", url("ft/"))
                .put("ossTokenUrl", url("sts/get-security-token")).put("stsRecordUrl", url("sts/record-fileinfo")).toString());
        return this;
    }

    public void close() throws Exception {
        server.shutdown();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + "/" + path;
    }

    /** ConfigManager back to its built-in defaults, without listeners. */
    public static void resetConfig() throws Exception {
        Constructor<ConfigManager> c = ConfigManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        ConfigManager fresh = c.newInstance();
        for (String name : new String[]{"mConfigMap", "mListeners"}) {
            Field f = ConfigManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(ConfigManager.getInstance(), f.get(fresh));
        }
    }

    public static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field f = clazz.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public MockResponse envelope(String payload) {
        return new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"data\":" + payload + "}");
    }

    public void queue(String path, MockResponse response) {
        queued.computeIfAbsent(path, k -> new LinkedList<>()).add(response);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        String path = request.getPath().replaceAll("\\?.*", "");
        LinkedList<MockResponse> q = queued.get(path);
        if (q != null && !q.isEmpty()) {
            return q.removeFirst();
        }
        switch (path) {
            case "/auth/cipher/consult":
                return envelope("{}");
            case "/auth/cipher/encipher":
                return envelope(JSONObject.quote("sealed:" + field(request, "data")));
            case "/auth/authentication/authenticate":
                return envelope(JSONObject.quote("tok" + (++tokens)));
            case "/sts/get-security-token":
                return envelope("{\"securityToken\":\"st\",\"accessKeyId\":\"ak\",\"accessKeySecret\":\"sk\",\"bucketName\":\"b\","
                        + "\"fileDir\":\"d/\",\"fileNameSalt\":\"s\",\"expiresTime\":" + stsExpires + ",\"endpoint\":\"" + url("").replaceAll("/$", "") + "\"}");
            default:
                String payload = payloads.get(path);
                return payload == null ? new MockResponse().setResponseCode(404) : envelope(payload);
        }
    }

    /** Requests to path, in arrival order. */
    public List<RecordedRequest> to(String path) {
        List<RecordedRequest> list = new CopyOnWriteArrayList<>();
        for (RecordedRequest r : requests) {
            if (r.getPath().replaceAll("\\?.*", "").equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** A form field of a recorded request (the body is read once, then kept). */
    public static String field(RecordedRequest request, String name) {
        String body = request.getBody().clone().readUtf8();
        for (String pair : body.split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    /** The "parameters" form field as JSON. */
    public static JSONObject parameters(RecordedRequest request) throws Exception {
        return new JSONObject(field(request, HttpConstant.REQUEST_PARAMETERS));
    }

    /** Runs the main looper and lets worker threads run until cond holds; fails after 10 s. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
