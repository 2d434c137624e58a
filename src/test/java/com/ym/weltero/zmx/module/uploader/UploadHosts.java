/*
 * Answers every host the upload code reaches from one MockWebServer, dispatching on the request
 * path: queued replies first, then fixed replies per route. start() binds a local port, sets the
 * API base property, resets the upload singletons by reflection and refreshes the network config.
 * It then clears the log, so tests count only their own requests. The file-transfer replies keep
 * per-file state: a meta post records a declared size under a new fileId, and part posts add up
 * bytes until that size is reached. Static helpers build test files, read the parameters form
 * field and wait on conditions while idling the main looper.
 */
package com.ym.weltero.zmx.module.uploader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ym.weltero.zmx.module.config.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Test side of the hosts the upload code talks to, on one MockWebServer: platform API, auth, STS
 * and record, the OSS object endpoint (path style, as for an IP endpoint) and the file-transfer
 * server. Every request is kept; per-route replies can be queued ahead of the default ones.
 */
class UploadHosts extends Dispatcher {

    final MockWebServer server = new MockWebServer();
    /**
     * Every dispatched request in arrival order, including those answered from the queues; guarded
     * by this.
     */
    final List<RecordedRequest> requests = new ArrayList<>();
    /**
     * Replies waiting per path prefix, each list used first in, first out; guarded by the map
     * itself.
     */
    final Map<String, LinkedList<MockResponse>> queued = new HashMap<>();
    /**
     * Returned by authenticate and required as the AuthCode header on the STS token route.
     */
    final String token = "tok1";
    /**
     * STS expiry one hour after construction, in epoch milliseconds.
     */
    final long stsExpires = System.currentTimeMillis() + 3_600_000L;
    /**
     * Bytes of part bodies received so far, per fileId.
     */
    private final Map<String, Long> received = new HashMap<>();
    /**
     * Declared size per fileId. The number of entries also names the next fileId.
     */
    private final Map<String, Long> sizes = new HashMap<>();

    /**
     * Ends with a slash, so route paths are appended directly, as in base() + "ft/".
     */
    String base() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /**
     * Starts the server, points RestApi and the config URLs at it (through /zmx/clientConfig, as
     * the app reads them) and drops the upload singletons so they are built against it.
     */
    UploadHosts start() throws Exception {
        server.setDispatcher(this);
        // Port 0 lets the system pick a free port, which base() reads afterwards.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("zmx.api.url", base());
        // Each pair names a class and one of its static fields. The field is set to null, so the
        // singleton it held is built again for this server.
        for (String[] f : new String[][]{
                {"com.ym.weltero.zmx.module.uploader.oss.OssRequest", "ossRequest"},
                {"com.ym.weltero.zmx.module.uploader.oss.OSSWrapper", "WRAPPER"},
                {"com.ym.weltero.zmx.module.uploader.oss.PushRequestTask", "sInstance"},
                {"com.ym.weltero.zmx.commons.http.request.AuthRequest", "authRequest"},
                {"com.ym.weltero.zmx.module.uploader.AntiCollisionHelper", "instance"},
                {"com.ym.weltero.zmx.module.uploader.CollisionLevelConfigManager", "instance"},
                {"com.ym.weltero.zmx.module.location.LocationManager", "sInstance"},
                {"com.ym.weltero.zmx.commons.SharePreferenceUtil", "builder"}}) {
            setStatic(f[0], f[1], null);
        }
        // Uploader gets a fresh instance through its private no-argument constructor instead of
        // null.
        Class<?> uploader = Class.forName("com.ym.weltero.zmx.module.uploader.oss.Uploader");
        java.lang.reflect.Constructor<?> c = uploader.getDeclaredConstructor();
        c.setAccessible(true);
        setStatic(uploader.getName(), "instance", c.newInstance());
        // Fetches /zmx/clientConfig from this server, so the auth, upload, STS and record URLs all
        // point back here.
        ConfigManager.getInstance().updateNetworkSync();
        // Drops the startup requests, so counts in tests start from zero.
        requests.clear();
        return this;
    }

    /**
     * Replaces a static field by reflection, private fields included. Throws if the class or the
     * field is not found.
     */
    static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    void stop() throws Exception {
        server.shutdown();
    }

    /** Queues a reply for the next request whose path starts with the prefix. */
    void queue(String pathPrefix, MockResponse response) {
        synchronized (queued) {
            // A prefix may hold several replies, and each matching request takes one from the
            // head.
            queued.computeIfAbsent(pathPrefix, k -> new LinkedList<>()).add(response);
        }
    }

    /**
     * Snapshot of the recorded requests whose path, query included, starts with the prefix. For
     * example, "/ft/file/" matches both meta and part posts.
     */
    synchronized List<RecordedRequest> to(String pathPrefix) {
        List<RecordedRequest> list = new ArrayList<>();
        for (RecordedRequest r : requests) {
            if (r.getPath().startsWith(pathPrefix)) {
                list.add(r);
            }
        }
        return list;
    }

    int count(String pathPrefix) {
        return to(pathPrefix).size();
    }

    /** The "parameters" form field of a platform API post, as text. */
    static String parameters(RecordedRequest r) throws Exception {
        // Reads a clone, so the recorded body stays readable for later calls. Returns "" when no
        // parameters field is present.
        String body = r.getBody().clone().readUtf8();
        for (String pair : body.split("&")) {
            if (pair.startsWith("parameters=")) {
                return java.net.URLDecoder.decode(pair.substring("parameters=".length()), "UTF-8");
            }
        }
        return "";
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The 20 s limit is wall-clock time. Each pass runs the due main-looper tasks, then sleeps
        // 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A file of the given size in the app's external cache dir, starting with its name. */
    static File file(String name, int size) throws IOException {
        // setLength zero-fills the file to size, and the name is written at offset 0:
        // file("p.jpg", 3000) is 5 name bytes followed by 2995 zeros. A size below the name length
        // grows the file to the name length.
        File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
            r.write(name.getBytes());
        }
        return f;
    }

    static MockResponse ossDenied() {
        // A 403 carrying an OSS-style XML AccessDenied error body.
        return new MockResponse().setResponseCode(403).setHeader("Content-Type", "application/xml").setBody(
                "<Error><Code>AccessDenied</Code><Message>denied</Message><RequestId>r</RequestId><HostId>h</HostId></Error>");
    }

    static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(body);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // Logs the request before anything else, so queued replies are counted too.
        synchronized (this) {
            requests.add(request);
        }
        String path = request.getPath();
        synchronized (queued) {
            // When several queued prefixes match, the one taken depends on HashMap iteration
            // order.
            for (Map.Entry<String, LinkedList<MockResponse>> e : queued.entrySet()) {
                if (path.startsWith(e.getKey()) && !e.getValue().isEmpty()) {
                    return e.getValue().poll();
                }
            }
        }
        try {
            // Any exception while building a reply, such as a body that is not the expected JSON,
            // becomes a 500.
            return reply(request, path);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private MockResponse reply(RecordedRequest request, String path) throws Exception {
        // Exact paths are checked before the /zmx/ prefix, so the generic reply does not answer
        // them.
        if (path.equals("/zmx/clientConfig")) {
            // All config URLs point back at base(), and logFlag comes back as "1".
            return json("{\"code\":200,\"message\":\"ok\",\"data\":{\"authUrl\":\"" + base() + "auth/\",\"uploadUrl\":\""
                    + base() + "ft/\",\"ossTokenUrl\":\"" + base() + "sts/get-security-token\",\"stsRecordUrl\":\""
                    + base() + "sts/record-fileinfo\",\"logFlag\":\"1\"}}");
        }
        if (path.equals("/zmx/vibration/status")) {
            return json("{\"code\":200,\"message\":\"ok\",\"data\":{\"parkingVibrationStatus\":5,\"drivingCollision\":1,"
                    + "\"drivingCollisionStwitch\":0,\"parkingVibrationSwitch\":1}}");
        }
        if (path.startsWith("/zmx/")) {
            return json("{\"code\":200,\"message\":\"ok\",\"data\":{}}");
        }
        if (path.startsWith("/auth/")) {
            // encipher answers "sealed", authenticate answers the token, and any other auth path
            // gets an empty object.
            String data = path.endsWith("encipher") ? "\"sealed\"" : path.endsWith("authenticate") ? "\"" + token + "\"" : "{}";
            return json("{\"code\":200,\"data\":" + data + "}");
        }
        if (path.startsWith("/sts/get-security-token")) {
            // A wrong or missing AuthCode gets code 25001 with null data. Codes on this route are
            // strings.
            if (!token.equals(request.getHeader("AuthCode"))) {
                return json("{\"code\":\"25001\",\"data\":null}");
            }
            // The endpoint is this server, so OSS calls come back here as path-style /bkt/<key>
            // requests under fileDir p8000/dev/.
            return json("{\"code\":\"200\",\"data\":{\"securityToken\":\"st\",\"accessKeyId\":\"ak\",\"accessKeySecret\":\"sk\","
                    + "\"bucketName\":\"bkt\",\"fileDir\":\"p8000/dev/\",\"fileNameSalt\":\"s1\",\"expiresTime\":" + stsExpires
                    + ",\"endpoint\":\"http://127.0.0.1:" + server.getPort() + "\"}}");
        }
        if (path.startsWith("/sts/record-fileinfo")) {
            // Echoes fileInfo.fileName into a path under bucket and directory, which the tests
            // read back as the pushed URLs.
            String name = new org.json.JSONObject(request.getBody().clone().readUtf8()).getJSONObject("fileInfo").getString("fileName");
            return json("{\"code\":\"200\",\"data\":{\"path\":\"" + base() + "bkt/p8000/dev/" + name + "\"}}");
        }
        if (path.startsWith("/ft/file/create-file-meta-info")) {
            // Ids run f0, f1 and so on in meta-post order. The declared size is read from the size
            // field.
            String fileId = "f" + sizes.size();
            sizes.put(fileId, Long.parseLong(new org.json.JSONObject(request.getBody().clone().readUtf8()).getString("size")));
            return json("{\"code\":200,\"message\":\"ok\",\"data\":{\"fileId\":\"" + fileId + "\"}}");
        }
        if (path.startsWith("/ft/file/multipart-upload")) {
            String fileId = new org.json.JSONObject(request.getHeader("x-data")).getString("fileId");
            // For a 1_500_000-byte file sent in 1048576-byte parts, the first total stays below
            // the size and the second reaches it, so only the second reply carries path.
            long total = received.getOrDefault(fileId, 0L) + request.getBodySize();
            received.put(fileId, total);
            // The multipart body carries a little framing around the part, so a part ends the file
            // once the bytes received reach the declared size.
            boolean done = total >= sizes.getOrDefault(fileId, Long.MAX_VALUE);
            return json("{\"code\":200,\"data\":{\"partId\":1" + (done ? ",\"path\":\"" + base() + "ft/files/" + fileId + "\"" : "") + "}}");
        }
        // OSS object endpoint: /<bucket>/<key>
        String query = path.contains("?") ? path.substring(path.indexOf('?') + 1) : "";
        // The query after '?', empty when there is none, tells the OSS calls apart. POST ?uploads
        // starts a multipart upload and gets upload id u1.
        if ("POST".equals(request.getMethod()) && query.startsWith("uploads")) {
            return new MockResponse().setHeader("Content-Type", "application/xml").setBody(
                    "<InitiateMultipartUploadResult><Bucket>bkt</Bucket><Key>k</Key><UploadId>u1</UploadId></InitiateMultipartUploadResult>");
        }
        // POST ?uploadId=… completes the multipart upload.
        if ("POST".equals(request.getMethod()) && query.startsWith("uploadId")) {
            return new MockResponse().setHeader("Content-Type", "application/xml").setBody(
                    "<CompleteMultipartUploadResult><Location>l</Location><Bucket>bkt</Bucket><Key>k</Key><ETag>\"e\"</ETag></CompleteMultipartUploadResult>");
        }
        // Every other request, such as a single PUT or a part PUT, succeeds with an ETag.
        return new MockResponse().setHeader("ETag", "\"e\"");
    }
}
