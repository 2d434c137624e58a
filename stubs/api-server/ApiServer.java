/*
 * Stand-in for the HTTP servers the app talks to, which can't be had here. One process on
 * 127.0.0.1 answers:
 *  - the platform API (form POSTs "parameters" + "v" of ApiMain, ApiMsgCenter and ApiPush) in the
 *    envelope YmApiConverterFactory reads: {"code":200,"message":"ok","data":<payload>};
 *    /zmx/clientConfig hands out the URLs of the stand-ins below;
 *  - the auth host (authUrl): auth/cipher/consult, auth/cipher/encipher,
 *    auth/authentication/authenticate;
 *  - the STS host (ossTokenUrl, stsRecordUrl): sts/get-security-token (endpoint = this server),
 *    sts/record-fileinfo;
 *  - the Aliyun OSS object endpoint: put object, multipart initiate / upload part / complete /
 *    abort; path style /<bucket>/<key> or host style /<key>;
 *  - the file-transfer server (uploadUrl): ft/file/create-file-meta-info, ft/file/multipart-upload;
 *  - static files (message icons, images, animations) from static/ beside the data file.
 * It keeps what it is sent (pushes, settings, read marks, device reports, uploaded files) and
 * answers from that state and from the data file given on the command line (user info, messages,
 * POIs, greeting, settings). Every request and reply is logged to stdout.
 * GET /_state dumps the state; POST /_admin/config merges JSON into the client config;
 * POST /_admin/revoke-tokens makes every issued token invalid.
 *
 * Run: java -cp <gson.jar> stubs/api-server/ApiServer.java <port> [data.json] [storeDir]
 * The app reaches it with the system properties printed at start: zmx.api.url (RestApi) and
 * zmx.config.<key> (TestEnvConfigLoader's defaults, before the first /zmx/clientConfig reply).
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final AtomicLong REQUEST_SEQ = new AtomicLong();
    static final int LOG_BODY_MAX = 2000;

    final int port;
    final String base;
    final File storeDir;
    final JsonObject data;
    final File staticDir;

    // ---- state (guarded by "this") ----
    final JsonObject clientConfig = new JsonObject();
    final Map<String, String> consultKeys = new HashMap<>();          // cid -> consult key
    final Map<String, Token> tokens = new HashMap<>();                // token -> owner
    final Map<String, Sts> stsCredentials = new HashMap<>();          // accessKeyId -> credentials
    final List<JsonObject> fileRecords = new ArrayList<>();           // sts/record-fileinfo
    final Map<String, StoredObject> objects = new TreeMap<>();        // OSS key -> object
    final Map<String, Multipart> multiparts = new HashMap<>();        // uploadId -> upload
    final Map<String, TransferFile> transferFiles = new LinkedHashMap<>(); // fileId -> file
    final Map<String, JsonObject> vibration = new HashMap<>();        // imei -> settings
    final Map<String, JsonObject> deviceReports = new HashMap<>();    // imei -> last report
    final Map<String, List<String>> readMarks = new HashMap<>();      // imei -> read configIds
    final Map<String, List<String>> disabled = new HashMap<>();       // imei -> disabled configIds
    final List<JsonObject> appPushes = new ArrayList<>();
    final List<JsonObject> opsPushes = new ArrayList<>();
    final List<JsonObject> requests = new ArrayList<>();              // short request log

    static final class Token {
        String cid;
        long expires;
    }

    static final class Sts {
        String accessKeyId, accessKeySecret, securityToken, bucket, fileDir, account;
        long expires;
    }

    static final class StoredObject {
        String key, etag, accessKeyId;
        long size, crc64, time;
        File file;
    }

    static final class Multipart {
        String uploadId, bucket, key;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();
    }

    static final class TransferFile {
        String fileId, fileName, hash, origin, senderId, token;
        long size, created;
        JsonObject meta;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();
        String path;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: ApiServer <port> [data.json] [storeDir]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        JsonObject data = args.length > 1
                ? JsonParser.parseString(new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        File store = new File(args.length > 2 ? args[2] : "target/api-server-store");
        File staticDir = new File(args.length > 1 ? new File(args[1]).getAbsoluteFile().getParentFile() : new File("."), "static");
        new ApiServer(port, data, store, staticDir).start();
    }

    ApiServer(int port, JsonObject data, File storeDir, File staticDir) {
        this.port = port;
        this.base = "http://127.0.0.1:" + port + "/";
        // "{base}" in the data file stands for this server's URL (e.g. icon URLs of messages).
        this.data = JsonParser.parseString(GSON.toJson(data).replace("{base}", base)).getAsJsonObject();
        this.staticDir = staticDir;
        this.storeDir = storeDir;
        clientConfig.addProperty("authUrl", base + "auth/");
        clientConfig.addProperty("uploadUrl", base + "ft/");
        clientConfig.addProperty("ossTokenUrl", base + "sts/get-security-token");
        clientConfig.addProperty("stsRecordUrl", base + "sts/record-fileinfo");
        clientConfig.addProperty("logFlag", "0");
        JsonObject cfg = obj(data, "config");
        if (cfg != null) {
            for (Map.Entry<String, JsonElement> e : cfg.entrySet()) {
                clientConfig.add(e.getKey(), e.getValue());
            }
        }
    }

    void start() throws IOException {
        storeDir.mkdirs();
        ServerSocket server = new ServerSocket(port, 64, InetAddress.getLoopbackAddress());
        ExecutorService pool = Executors.newCachedThreadPool();
        log("api-server listening on " + base + " (data keys " + data.keySet() + ", store " + storeDir.getAbsolutePath() + ")");
        StringBuilder flags = new StringBuilder("app settings: -Dzmx.api.url=" + base);
        for (String key : new String[]{"authUrl", "uploadUrl", "ossTokenUrl", "stsRecordUrl", "singnlingServer"}) {
            if (clientConfig.has(key)) {
                flags.append(" -Dzmx.config.").append(key).append('=').append(clientConfig.get(key).getAsString());
            }
        }
        log(flags.toString());
        while (true) {
            Socket socket = server.accept();
            pool.execute(() -> serve(socket));
        }
    }

    // ------------------------------------------------------------------ dispatch

    static final class Req {
        long id;
        String method, path, query;
        Map<String, String> queryParams;
        Headers headers;
        byte[] body;
        Map<String, String> form;

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v;
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    static final class Reply {
        int status = 200;
        String contentType = "application/json;charset=UTF-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(JsonElement json) {
            Reply r = new Reply();
            r.body = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply xml(int status, String xml) {
            Reply r = new Reply();
            r.status = status;
            r.contentType = "application/xml";
            r.body = xml.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    /**
     * One HTTP/1.1 connection (keep-alive). A plain socket server rather than com.sun.net.httpserver,
     * because the OSS SDK looks response headers up by their exact or lower-case names (ETag,
     * Content-Type, x-oss-hash-crc64ecma), which that server would rewrite.
     */
    void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String requestLine;
            while ((requestLine = readLine(in)) != null) {
                if (requestLine.isEmpty()) {
                    continue;
                }
                String[] parts = requestLine.split(" ");
                Req req = new Req();
                req.id = REQUEST_SEQ.incrementAndGet();
                req.method = parts[0];
                String target = parts.length > 1 ? parts[1] : "/";
                int q = target.indexOf('?');
                req.path = q < 0 ? target : target.substring(0, q);
                req.query = q < 0 ? null : target.substring(q + 1);
                req.queryParams = parseQuery(req.query);
                req.headers = new Headers();
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        req.headers.add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
                if ("100-continue".equalsIgnoreCase(req.header("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                req.body = readBody(in, req);
                if (req.header("Content-Type").startsWith("application/x-www-form-urlencoded")) {
                    req.form = parseQuery(req.bodyText());
                }
                logRequest(req);
                Reply reply;
                try {
                    reply = route(req);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    reply = envelope(500, "server error: " + e, null);
                    reply.status = 500;
                }
                logReply(req, reply);
                boolean noBody = reply.status == 204 || reply.status == 304 || "HEAD".equals(req.method);
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
                head.append("Content-Type: ").append(reply.contentType).append("\r\n");
                head.append("Content-Length: ").append(noBody && !"HEAD".equals(req.method) ? 0 : reply.body.length).append("\r\n");
                head.append("x-oss-request-id: req-").append(req.id).append("\r\n");
                for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                    head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                }
                boolean close = "close".equalsIgnoreCase(req.header("Connection"));
                head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                if (!noBody) {
                    out.write(reply.body);
                }
                out.flush();
                if (close) {
                    return;
                }
            }
        } catch (IOException e) {
            // connection closed by the client
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    static byte[] readBody(InputStream in, Req req) throws IOException {
        if ("chunked".equalsIgnoreCase(req.header("Transfer-Encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    String trailer;
                    while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                        // trailers are ignored
                    }
                    return body.toByteArray();
                }
                body.write(in.readNBytes(n));
                readLine(in);
            }
        }
        String length = req.header("Content-Length");
        return length.isEmpty() ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
    }

    static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return status >= 500 ? "Server Error" : "Status";
        }
    }

    Reply route(Req req) throws Exception {
        String p = req.path;
        switch (p) {
            case "/zmx/clientConfig": return clientConfig(req);
            case "/zmx/userinfo/get": return userInfo(req);
            case "/zmx/vibration/status": return vibrationStatus(req);
            case "/zmx/set/drivingcollision": return setVibration(req, "drivingCollision", "drivingCollisionStwitch");
            case "/zmx/set/parkingvibration": return setVibration(req, "parkingVibrationStatus", "parkingVibrationSwitch");
            case "/zmx/device/config": return deviceConfig(req);
            case "/zmx/msg/list":
            case "/zmx/msg/center": return messages(req);
            case "/zmx/msg/readStatus": return readStatus(req);
            case "/zmx/msg/disable": return disable(req);
            case "/zmx/msg/voice": return greeting(req);
            case "/zmx/msg/poi": return pois(req);
            case "/zmx/app/push": return push(req, appPushes);
            case "/zmx/ops/push": return push(req, opsPushes);
            case "/auth/cipher/consult": return consult(req);
            case "/auth/cipher/encipher": return encipher(req);
            case "/auth/authentication/authenticate": return authenticate(req);
            case "/sts/get-security-token": return securityToken(req);
            case "/sts/record-fileinfo": return recordFileInfo(req);
            case "/ft/file/create-file-meta-info": return createFileMeta(req);
            case "/ft/file/multipart-upload": return multipartUpload(req);
            case "/_state": return Reply.json(state());
            case "/_admin/config": return adminConfig(req);
            case "/_admin/revoke-tokens": return revokeTokens();
            default:
                break;
        }
        if (p.startsWith("/static/") && "GET".equals(req.method)) {
            return staticFile(p.substring("/static/".length()));
        }
        if (p.startsWith("/ft/files/")) {
            return transferDownload(p.substring("/ft/files/".length()));
        }
        if (!p.startsWith("/zmx/") && !p.startsWith("/auth/") && !p.startsWith("/sts/") && !p.startsWith("/ft/") && !p.startsWith("/_") && !p.startsWith("/static/")) {
            return oss(req);
        }
        Reply r = envelope(404, "no route " + p, null);
        r.status = 404;
        return r;
    }

    // ------------------------------------------------------------------ platform API

    static Reply envelope(int code, String message, JsonElement payload) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        json.add("data", payload == null ? JsonNull.INSTANCE : payload);
        return Reply.json(json);
    }

    static Reply ok(JsonElement payload) {
        return envelope(200, "ok", payload);
    }

    /** The "parameters" form field: the JSON HttpRequestParameters.toString() writes. */
    JsonObject params(Req req) {
        String raw = req.form == null ? null : req.form.get("parameters");
        if (raw == null || raw.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(raw);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    String imeiOf(Req req) {
        String imei = str(params(req), "imei");
        if (imei.isEmpty()) {
            imei = req.header("deviceId");
        }
        return imei;
    }

    synchronized Reply clientConfig(Req req) {
        return ok(clientConfig.deepCopy());
    }

    synchronized Reply userInfo(Req req) {
        JsonObject users = obj(data, "userinfo");
        String imei = imeiOf(req);
        JsonObject user = users == null ? null : obj(users, imei);
        if (user == null && users != null) {
            user = obj(users, "default");
        }
        if (user == null) {
            return envelope(404, "no user info for " + imei, null);
        }
        return ok(user.deepCopy());
    }

    JsonObject vibrationOf(String imei) {
        JsonObject v = vibration.get(imei);
        if (v == null) {
            JsonObject defaults = obj(data, "vibration");
            v = defaults == null ? new JsonObject() : defaults.deepCopy();
            for (String k : new String[]{"parkingVibrationStatus", "drivingCollision", "drivingCollisionStwitch", "parkingVibrationSwitch"}) {
                if (!v.has(k)) {
                    v.addProperty(k, 0);
                }
            }
            vibration.put(imei, v);
        }
        return v;
    }

    synchronized Reply vibrationStatus(Req req) {
        return ok(vibrationOf(imeiOf(req)).deepCopy());
    }

    synchronized Reply setVibration(Req req, String statusKey, String switchKey) {
        JsonObject p = params(req);
        if (!p.has("status") || !p.has("switch")) {
            return envelope(400, "status and switch required", null);
        }
        JsonObject v = vibrationOf(imeiOf(req));
        v.addProperty(statusKey, intOf(p.get("status")));
        v.addProperty(switchKey, intOf(p.get("switch")));
        return ok(v.deepCopy());
    }

    synchronized Reply deviceConfig(Req req) {
        JsonObject p = params(req);
        p.addProperty("_receivedAt", System.currentTimeMillis());
        deviceReports.put(imeiOf(req), p);
        return ok(new JsonObject());
    }

    /** Messages of the data file whose eventCode is among eventTypes, minus disabled ones, with read marks. */
    synchronized Reply messages(Req req) {
        JsonObject p = params(req);
        String imei = imeiOf(req);
        List<String> types = splitList(str(p, "eventTypes"));
        List<String> read = readMarks.getOrDefault(imei, new ArrayList<>());
        List<String> off = disabled.getOrDefault(imei, new ArrayList<>());
        JsonArray all = arr(data, "messages");
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        if (all != null) {
            for (JsonElement e : all) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                String configId = str(m, "configId");
                String eventType = String.format(Locale.ROOT, "%03d", m.has("eventCode") ? intOf(m.get("eventCode")) : 0);
                if (!types.isEmpty() && !types.contains(eventType)) {
                    continue;
                }
                if (off.contains(configId)) {
                    continue;
                }
                if (!m.has("startTime")) {
                    m.addProperty("startTime", now - 86400);
                }
                if (!m.has("endTime")) {
                    m.addProperty("endTime", now + 30 * 86400);
                }
                m.addProperty("read", read.contains(configId) ? 1 : 0);
                if (!m.has("terminalId")) {
                    m.addProperty("terminalId", imei);
                }
                out.add(m);
            }
        }
        return ok(out);
    }

    synchronized Reply readStatus(Req req) {
        JsonObject p = params(req);
        List<String> ids = splitList(str(p, "configIds"));
        List<String> read = readMarks.computeIfAbsent(imeiOf(req), k -> new ArrayList<>());
        for (String id : ids) {
            if (!read.contains(id)) {
                read.add(id);
            }
        }
        return ok(new JsonObject());
    }

    synchronized Reply disable(Req req) {
        String configId = str(params(req), "configId");
        if (configId.isEmpty()) {
            return envelope(400, "configId required", null);
        }
        List<String> off = disabled.computeIfAbsent(imeiOf(req), k -> new ArrayList<>());
        if (!off.contains(configId)) {
            off.add(configId);
        }
        return ok(new JsonObject());
    }

    synchronized Reply greeting(Req req) {
        String text = str(data, "greeting");
        if (text.isEmpty()) {
            return envelope(404, "no greeting", null);
        }
        return ok(new JsonPrimitive(text));
    }

    /** POIs of the data file within poiScope km of (lat,lng) whose name or category matches poi, nearest first. */
    synchronized Reply pois(Req req) {
        JsonObject p = params(req);
        String keyword = str(p, "poi");
        double scopeKm = parseDouble(str(p, "poiScope"), 0);
        double lat = parseDouble(str(p, "lat"), Double.NaN);
        double lng = parseDouble(str(p, "lng"), Double.NaN);
        List<JsonObject> hits = new ArrayList<>();
        JsonArray all = arr(data, "pois");
        if (all != null) {
            for (JsonElement e : all) {
                JsonObject poi = e.getAsJsonObject().deepCopy();
                String name = str(poi, "name");
                String category = str(poi, "category");
                if (!keyword.isEmpty() && !name.contains(keyword) && !category.contains(keyword) && !keyword.contains(category)) {
                    continue;
                }
                double d = Double.isNaN(lat) || Double.isNaN(lng) ? 0
                        : distanceKm(lat, lng, poi.get("lat").getAsDouble(), poi.get("lng").getAsDouble());
                if (scopeKm > 0 && d > scopeKm) {
                    continue;
                }
                poi.addProperty("distance", Math.round(d * 1000) / 1000.0);
                hits.add(poi);
            }
        }
        hits.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        JsonArray list = new JsonArray();
        hits.forEach(list::add);
        JsonObject inner = new JsonObject();
        inner.add("list", list);
        inner.addProperty("total", list.size());
        JsonObject payload = new JsonObject();
        payload.add("data", inner);
        return ok(payload);
    }

    synchronized Reply push(Req req, List<JsonObject> into) {
        JsonObject p = params(req);
        if (p.size() == 0) {
            return envelope(400, "parameters required", null);
        }
        p.addProperty("_receivedAt", System.currentTimeMillis());
        into.add(p);
        JsonObject payload = new JsonObject();
        payload.addProperty("count", into.size());
        return ok(payload);
    }

    // ------------------------------------------------------------------ auth host

    synchronized Reply consult(Req req) {
        String cid = form(req, "cid");
        if (cid.isEmpty()) {
            return envelope(400, "cid required", null);
        }
        String key = randomHex(16);
        consultKeys.put(cid, key);
        JsonObject payload = new JsonObject();
        payload.addProperty("codes", form(req, "codes"));
        payload.addProperty("algorithm", "HmacSHA256");
        return ok(payload);
    }

    /** Seals data with the key agreed in consult: base64(data) + "." + base64(hmac(key, data)). */
    synchronized Reply encipher(Req req) throws Exception {
        String cid = form(req, "cid");
        String key = consultKeys.get(cid);
        if (key == null) {
            return envelope(401, "consult first", null);
        }
        String plain = form(req, "data");
        if (!plain.startsWith(cid + ":")) {
            return envelope(400, "data must start with cid", null);
        }
        String sealed = b64(plain.getBytes(StandardCharsets.UTF_8)) + "." + b64(hmac(key, plain));
        return ok(new JsonPrimitive(sealed));
    }

    synchronized Reply authenticate(Req req) throws Exception {
        String cid = form(req, "cid");
        String key = consultKeys.get(cid);
        String sealed = form(req, "data");
        int dot = sealed.indexOf('.');
        if (key == null || dot < 0) {
            return envelope(25001, "authenticate failed", null);
        }
        String plain = new String(Base64.getDecoder().decode(sealed.substring(0, dot)), StandardCharsets.UTF_8);
        if (!b64(hmac(key, plain)).equals(sealed.substring(dot + 1)) || !plain.startsWith(cid + ":")) {
            return envelope(25001, "authenticate failed", null);
        }
        Token t = new Token();
        t.cid = cid;
        t.expires = System.currentTimeMillis() + longOf(data, "tokenTtlSeconds", 7200) * 1000;
        String token = randomHex(20);
        tokens.put(token, t);
        return ok(new JsonPrimitive(token));
    }

    boolean checkTokens() {
        return !data.has("checkTokens") || data.get("checkTokens").getAsBoolean();
    }

    boolean tokenValid(String token) {
        Token t = token == null ? null : tokens.get(token);
        return t != null && t.expires > System.currentTimeMillis();
    }

    /** null when the token is accepted, else the code to answer: 25001 none/unknown, 25002 expired. */
    Integer tokenError(String token) {
        if (!checkTokens() || tokenValid(token)) {
            return null;
        }
        return token != null && tokens.containsKey(token) ? 25002 : 25001;
    }

    // ------------------------------------------------------------------ STS host

    synchronized Reply securityToken(Req req) {
        Integer err = tokenError(req.header("AuthCode"));
        if (err != null) {
            return envelope(err, "auth code rejected", null);
        }
        String account = req.header("AuthAccount");
        Sts s = new Sts();
        s.accessKeyId = "STS." + randomHex(8);
        s.accessKeySecret = randomHex(16);
        s.securityToken = randomHex(32);
        s.bucket = str(data, "bucket").isEmpty() ? "zmx-bucket" : str(data, "bucket");
        s.fileDir = (req.queryParams.getOrDefault("bizType", "P8000") + "/" + (account.isEmpty() ? "unknown" : account) + "/").toLowerCase(Locale.ROOT);
        s.expires = System.currentTimeMillis() + longOf(data, "stsTtlSeconds", 3600) * 1000;
        s.account = account;
        stsCredentials.put(s.accessKeyId, s);
        JsonObject payload = new JsonObject();
        payload.addProperty("securityToken", s.securityToken);
        payload.addProperty("accessKeyId", s.accessKeyId);
        payload.addProperty("accessKeySecret", s.accessKeySecret);
        payload.addProperty("bucketName", s.bucket);
        payload.addProperty("fileDir", s.fileDir);
        payload.addProperty("fileNameSalt", randomHex(4));
        payload.addProperty("expiresTime", s.expires);
        payload.addProperty("endpoint", "http://127.0.0.1:" + port);
        return ok(payload);
    }

    synchronized Reply recordFileInfo(Req req) {
        Integer err = tokenError(req.header("AuthCode"));
        if (err != null) {
            return envelope(err, "auth code rejected", null);
        }
        JsonObject body = JsonParser.parseString(req.bodyText()).getAsJsonObject();
        JsonObject info = obj(body, "fileInfo");
        if (info == null || str(info, "fileName").isEmpty()) {
            return envelope(400, "fileInfo.fileName required", null);
        }
        String key = str(info, "fileDir") + str(info, "fileName");
        StoredObject o = objects.get(key);
        body.addProperty("_objectStored", o != null);
        body.addProperty("_account", req.header("AuthAccount"));
        body.addProperty("_receivedAt", System.currentTimeMillis());
        fileRecords.add(body);
        JsonObject payload = new JsonObject();
        payload.addProperty("path", base + str(info, "bucketName") + "/" + key);
        payload.addProperty("size", o == null ? 0 : o.size);
        return ok(payload);
    }

    // ------------------------------------------------------------------ OSS object endpoint

    static Reply ossError(int status, String code, String message, Req req) {
        return Reply.xml(status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>req-" + req.id + "</RequestId><HostId>127.0.0.1</HostId></Error>");
    }

    synchronized Reply oss(Req req) throws IOException {
        String path = URLDecoder.decode(req.path.substring(1), StandardCharsets.UTF_8);
        String bucket = "";
        String key = path;
        // Path style /<bucket>/<key> when the endpoint is an IP address; host style /<key> otherwise.
        int slash = path.indexOf('/');
        // The Host header is never consulted here: a first path segment that equals a known bucket
        // name is taken as the bucket, and any other path is read whole as the key. OSS takes the
        // bucket from the Host name in host style, and answers NoSuchBucket for a bucket that does
        // not exist.
        if (slash > 0 && isBucket(path.substring(0, slash))) {
            bucket = path.substring(0, slash);
            key = path.substring(slash + 1);
        }
        if (key.isEmpty()) {
            return ossError(400, "InvalidObjectName", "object key is empty", req);
        }
        String accessKeyId = ossAccessKeyId(req);
        Map<String, String> q = req.queryParams;
        switch (req.method) {
            case "PUT":
                if (!accessKeyKnown(accessKeyId)) {
                    return ossError(403, "InvalidAccessKeyId", "unknown or expired access key", req);
                }
                if (q.containsKey("partNumber") && q.containsKey("uploadId")) {
                    Multipart m = multiparts.get(q.get("uploadId"));
                    if (m == null) {
                        return ossError(404, "NoSuchUpload", "no such upload", req);
                    }
                    // Part numbers are not range-checked here, and a repeated number silently
                    // replaces the earlier part. OSS accepts part numbers from 1 to 10000 only.
                    m.parts.put(Integer.parseInt(q.get("partNumber")), req.body);
                    Reply r = new Reply();
                    r.headers.put("ETag", "\"" + md5Hex(req.body) + "\"");
                    r.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(0, req.body)));
                    return r;
                }
                // A Content-MD5 request header is ignored here. OSS checks the body against that
                // header and rejects a mismatch with BadDigest.
                return storeObject(key, req.body, accessKeyId);
            case "POST":
                if (q.containsKey("uploads")) {
                    if (!accessKeyKnown(accessKeyId)) {
                        return ossError(403, "InvalidAccessKeyId", "unknown or expired access key", req);
                    }
                    Multipart m = new Multipart();
                    m.uploadId = randomHex(16);
                    m.bucket = bucket;
                    m.key = key;
                    multiparts.put(m.uploadId, m);
                    return Reply.xml(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<InitiateMultipartUploadResult><Bucket>" + bucket
                            + "</Bucket><Key>" + key + "</Key><UploadId>" + m.uploadId + "</UploadId></InitiateMultipartUploadResult>");
                }
                if (q.containsKey("uploadId")) {
                    Multipart m = multiparts.get(q.get("uploadId"));
                    if (m == null) {
                        return ossError(404, "NoSuchUpload", "no such upload", req);
                    }
                    List<Integer> numbers = new ArrayList<>();
                    Matcher pm = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(req.bodyText());
                    while (pm.find()) {
                        numbers.add(Integer.parseInt(pm.group(1)));
                    }
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    // The ETag given for each part in the completion list is never compared here,
                    // and part sizes are not checked. OSS rejects a part whose ETag does not match
                    // with InvalidPart, and rejects non-final parts below its minimum size with
                    // EntityTooSmall. When the list holds no PartNumber at all, this stub joins
                    // every uploaded part in ascending number order.
                    for (int n : numbers.isEmpty() ? new ArrayList<>(m.parts.keySet()) : numbers) {
                        byte[] part = m.parts.get(n);
                        if (part == null) {
                            return ossError(400, "InvalidPart", "part " + n + " was not uploaded", req);
                        }
                        all.write(part);
                    }
                    multiparts.remove(m.uploadId);
                    // The completed object gets the MD5 of its whole content as its ETag here,
                    // through storeObject. OSS gives objects built by multipart upload an ETag
                    // that is not the MD5 of their content.
                    Reply stored = storeObject(key, all.toByteArray(), accessKeyId);
                    Reply r = Reply.xml(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CompleteMultipartUploadResult><Location>" + base + bucket + "/" + key
                            + "</Location><Bucket>" + bucket + "</Bucket><Key>" + key + "</Key><ETag>" + stored.headers.get("ETag").replace("\"", "&quot;")
                            + "</ETag></CompleteMultipartUploadResult>");
                    r.headers.putAll(stored.headers);
                    return r;
                }
                // POST forms other than initiate and complete fail here with 400. OSS also
                // accepts, on this kind of path, appends to an object (AppendObject) and browser
                // form uploads (PostObject).
                return ossError(400, "InvalidArgument", "unsupported POST", req);
            case "DELETE":
                // A DELETE without uploadId is rejected here with 400, and stored objects are
                // never removed. OSS treats such a request as DeleteObject and deletes the object.
                if (!q.containsKey("uploadId")) {
                    return ossError(400, "InvalidArgument", "unsupported DELETE", req);
                }
                // An uploadId that is not known still gets 204 here. OSS answers NoSuchUpload
                // (404) when asked to abort an upload it does not have.
                multiparts.remove(q.get("uploadId"));
                Reply r = new Reply();
                r.status = 204;
                return r;
            default:
                // GET and HEAD of an object fall through to 405 here, so uploaded objects can't be
                // read back through this path. OSS serves GetObject and HeadObject on the same
                // object URL.
                return ossError(405, "MethodNotAllowed", req.method, req);
        }
    }

    boolean isBucket(String name) {
        for (Sts s : stsCredentials.values()) {
            if (s.bucket.equals(name)) {
                return true;
            }
        }
        return name.equals(str(data, "bucket").isEmpty() ? "zmx-bucket" : str(data, "bucket"));
    }

    /** Authorization: "OSS <accessKeyId>:<signature>" (signatures are not checked here). */
    static String ossAccessKeyId(Req req) {
        String auth = req.header("Authorization");
        if (auth.startsWith("OSS ") && auth.indexOf(':') > 4) {
            return auth.substring(4, auth.indexOf(':'));
        }
        return "";
    }

    boolean accessKeyKnown(String accessKeyId) {
        if (!checkTokens()) {
            return true;
        }
        Sts s = stsCredentials.get(accessKeyId);
        return s != null && s.expires > System.currentTimeMillis();
    }

    Reply storeObject(String key, byte[] bytes, String accessKeyId) throws IOException {
        File f = new File(new File(storeDir, "oss"), key);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        StoredObject o = new StoredObject();
        o.key = key;
        o.size = bytes.length;
        o.etag = "\"" + md5Hex(bytes).toUpperCase(Locale.ROOT) + "\"";
        o.crc64 = crc64(0, bytes);
        o.file = f;
        o.time = System.currentTimeMillis();
        o.accessKeyId = accessKeyId;
        objects.put(key, o);
        Reply r = new Reply();
        r.headers.put("ETag", o.etag);
        r.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(o.crc64));
        return r;
    }

    // ------------------------------------------------------------------ file-transfer host

    static Reply transfer(int code, String message, JsonObject payload) {
        return envelope(code, message, payload == null ? new JsonObject() : payload);
    }

    synchronized Reply createFileMeta(Req req) {
        String token = req.header("Authorization").replaceFirst("^ZMX ", "");
        Integer err = tokenError(token);
        if (err != null) {
            return transfer(err, "token rejected", null);
        }
        JsonObject meta = JsonParser.parseString(req.bodyText()).getAsJsonObject();
        TransferFile f = new TransferFile();
        f.fileName = str(meta, "fileName");
        f.size = (long) parseDouble(str(meta, "size"), -1);
        if (f.fileName.isEmpty() || f.size < 0) {
            return transfer(501, "fileName and size required", null);
        }
        f.fileId = randomHex(12);
        f.hash = str(meta, "hash");
        f.origin = req.header("x-origin");
        f.senderId = str(meta, "senderId");
        f.token = token;
        f.created = System.currentTimeMillis();
        f.meta = meta;
        transferFiles.put(f.fileId, f);
        JsonObject payload = new JsonObject();
        payload.addProperty("fileId", f.fileId);
        return transfer(200, "ok", payload);
    }

    synchronized Reply multipartUpload(Req req) throws Exception {
        Integer err = tokenError(req.header("Authorization").replaceFirst("^ZMX ", ""));
        if (err != null) {
            return transfer(err, "token rejected", null);
        }
        JsonObject xData;
        try {
            xData = JsonParser.parseString(req.header("x-data")).getAsJsonObject();
        } catch (Exception e) {
            return transfer(501, "x-data header required", null);
        }
        TransferFile f = transferFiles.get(str(xData, "fileId"));
        if (f == null) {
            return transfer(501, "unknown fileId", null);
        }
        if (System.currentTimeMillis() - f.created > longOf(data, "transferTtlSeconds", 86400) * 1000) {
            return transfer(503, "file expired", null);
        }
        int partId = xData.has("partId") ? intOf(xData.get("partId")) : 0;
        byte[] bytes = multipartFile(req);
        if (partId < 1 || bytes == null) {
            return transfer(501, "partId and a file part required", null);
        }
        if (f.parts.containsKey(partId)) {
            return transfer(413, "part exists", null);
        }
        String partHash = str(xData, "hash");
        if (checkHashes() && !partHash.isEmpty() && !partHash.equals(qetag(bytes))) {
            return transfer(411, "part hash mismatch", null);
        }
        f.parts.put(partId, bytes);
        long received = 0;
        for (byte[] p : f.parts.values()) {
            received += p.length;
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("fileId", f.fileId);
        payload.addProperty("partId", partId);
        payload.addProperty("received", received);
        if (received >= f.size) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] p : f.parts.values()) {
                all.write(p);
            }
            byte[] whole = all.toByteArray();
            if (checkHashes() && !f.hash.isEmpty() && !f.hash.equals(qetag(whole))) {
                f.parts.clear();
                return transfer(412, "file hash mismatch", null);
            }
            File out = new File(new File(storeDir, "transfer"), f.fileId + "_" + f.fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), whole);
            f.path = base + "ft/files/" + f.fileId;
            payload.addProperty("path", f.path);
        }
        return transfer(200, "ok", payload);
    }

    synchronized Reply transferDownload(String fileId) throws IOException {
        TransferFile f = transferFiles.get(fileId);
        if (f == null || f.path == null) {
            Reply r = envelope(404, "no such file", null);
            r.status = 404;
            return r;
        }
        Reply r = new Reply();
        r.contentType = "application/octet-stream";
        r.body = Files.readAllBytes(new File(new File(storeDir, "transfer"), f.fileId + "_" + f.fileName.replaceAll("[^A-Za-z0-9._-]", "_")).toPath());
        return r;
    }

    boolean checkHashes() {
        return !data.has("checkHashes") || data.get("checkHashes").getAsBoolean();
    }

    /** Bytes of the part named "file" of a multipart body (mixed or form-data), or the first part. */
    static byte[] multipartFile(Req req) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(req.header("Content-Type"));
        if (!bm.find()) {
            return null;
        }
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.body;
        byte[] first = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headerStart = pos + delimiter.length;
            if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break; // closing delimiter
            }
            headerStart += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(body, ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
            if (next < 0) {
                break;
            }
            String partHeaders = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
            if (partHeaders.matches("(?is).*name=\"file\".*")) {
                return content;
            }
            if (first == null) {
                first = content;
            }
            pos = next + 2;
        }
        return first;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Files beside the data file, in static/ (icons, images, animations the messages name). */
    Reply staticFile(String name) throws IOException {
        File f = new File(staticDir, URLDecoder.decode(name, StandardCharsets.UTF_8));
        if (name.contains("..") || !f.isFile()) {
            Reply r = envelope(404, "no such file", null);
            r.status = 404;
            return r;
        }
        Reply r = new Reply();
        String n = f.getName().toLowerCase(Locale.ROOT);
        r.contentType = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".json") ? "application/json" : n.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
        r.body = Files.readAllBytes(f.toPath());
        return r;
    }

    // ------------------------------------------------------------------ admin

    synchronized Reply adminConfig(Req req) {
        if ("POST".equals(req.method)) {
            JsonObject patch = JsonParser.parseString(req.bodyText()).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
                clientConfig.add(e.getKey(), e.getValue());
            }
        }
        return ok(clientConfig.deepCopy());
    }

    synchronized Reply revokeTokens() {
        int n = tokens.size();
        tokens.clear();
        stsCredentials.clear();
        JsonObject payload = new JsonObject();
        payload.addProperty("revoked", n);
        return ok(payload);
    }

    synchronized JsonObject state() {
        JsonObject s = new JsonObject();
        s.add("clientConfig", clientConfig.deepCopy());
        s.addProperty("tokens", tokens.size());
        s.addProperty("stsCredentials", stsCredentials.size());
        JsonArray objs = new JsonArray();
        for (StoredObject o : objects.values()) {
            JsonObject j = new JsonObject();
            j.addProperty("key", o.key);
            j.addProperty("size", o.size);
            j.addProperty("etag", o.etag);
            j.addProperty("file", o.file.getAbsolutePath());
            objs.add(j);
        }
        s.add("ossObjects", objs);
        s.addProperty("pendingMultipartUploads", multiparts.size());
        s.add("fileRecords", GSON.toJsonTree(fileRecords));
        JsonArray files = new JsonArray();
        for (TransferFile f : transferFiles.values()) {
            JsonObject j = new JsonObject();
            j.addProperty("fileId", f.fileId);
            j.addProperty("fileName", f.fileName);
            j.addProperty("size", f.size);
            j.addProperty("origin", f.origin);
            j.addProperty("partsReceived", f.parts.size());
            j.addProperty("path", f.path);
            j.add("meta", f.meta);
            files.add(j);
        }
        s.add("transferFiles", files);
        s.add("vibration", GSON.toJsonTree(vibration));
        s.add("deviceReports", GSON.toJsonTree(deviceReports));
        s.add("readMarks", GSON.toJsonTree(readMarks));
        s.add("disabled", GSON.toJsonTree(disabled));
        s.add("appPushes", GSON.toJsonTree(appPushes));
        s.add("opsPushes", GSON.toJsonTree(opsPushes));
        return s;
    }

    // ------------------------------------------------------------------ logging

    static String now() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT).format(new Date());
    }

    static void log(String line) {
        synchronized (System.out) {
            System.out.println(now() + " " + line);
            System.out.flush();
        }
    }

    static String preview(byte[] body, String contentType) {
        if (body.length == 0) {
            return "";
        }
        boolean text = contentType.contains("json") || contentType.contains("xml") || contentType.contains("form-urlencoded") || contentType.startsWith("text");
        if (!text) {
            return "<" + body.length + " bytes " + (contentType.isEmpty() ? "" : contentType) + ">";
        }
        String s = new String(body, StandardCharsets.UTF_8);
        if (contentType.contains("form-urlencoded")) {
            s = URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
        return s.length() > LOG_BODY_MAX ? s.substring(0, LOG_BODY_MAX) + "...(" + body.length + " bytes)" : s;
    }

    void logRequest(Req req) {
        StringBuilder h = new StringBuilder();
        for (String name : new String[]{"Authorization", "AuthCode", "AuthAccount", "deviceId", "x-origin", "x-data", "User-Agent"}) {
            String v = req.headers.getFirst(name);
            if (v != null) {
                h.append(' ').append(name).append('=').append(v);
            }
        }
        log("#" + req.id + " -> " + req.method + " " + req.path + (req.query == null ? "" : "?" + req.query) + h
                + (req.body.length == 0 ? "" : " body: " + preview(req.body, req.header("Content-Type"))));
    }

    void logReply(Req req, Reply reply) {
        log("#" + req.id + " <- " + reply.status + " " + preview(reply.body, reply.contentType));
    }

    // ------------------------------------------------------------------ helpers

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.put(k, v);
        }
        return map;
    }

    static String form(Req req, String name) {
        String v = req.form == null ? null : req.form.get(name);
        return v == null ? "" : v;
    }

    static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : null;
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int intOf(JsonElement e) {
        try {
            return (int) Double.parseDouble(e.getAsString().trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    static long longOf(JsonObject o, String key, long def) {
        return o.has(key) ? o.get(key).getAsLong() : def;
    }

    static double parseDouble(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Comma-separated list; blanks dropped, so "000,100," and "000,100" read the same. */
    static List<String> splitList(String s) {
        List<String> list = new ArrayList<>();
        for (String part : s.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0088;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    static byte[] hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu-style etag: 4 MiB blocks; one block 0x16 + SHA-1, else 0x96 + SHA-1 of the block SHA-1s; URL-safe Base64. */
    static String qetag(byte[] b) throws Exception {
        int block = 4 * 1024 * 1024;
        byte[] out;
        if (b.length <= block) {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(b);
            out = new byte[21];
            out[0] = 0x16;
            System.arraycopy(sha, 0, out, 1, 20);
        } else {
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int off = 0; off < b.length; off += block) {
                MessageDigest one = MessageDigest.getInstance("SHA-1");
                one.update(b, off, Math.min(block, b.length - off));
                all.update(one.digest());
            }
            out = new byte[21];
            out[0] = (byte) 0x96;
            System.arraycopy(all.digest(), 0, out, 1, 20);
        }
        return Base64.getUrlEncoder().encodeToString(out);
    }

    /** CRC-64/XZ (ECMA-182 polynomial, reflected), the checksum OSS reports in x-oss-hash-crc64ecma. */
    static final long[] CRC_TABLE = new long[256];

    static {
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xC96C5795D7870F42L : c >>> 1;
            }
            CRC_TABLE[n] = c;
        }
    }

    static long crc64(long crc, byte[] b) {
        crc = ~crc;
        for (byte x : b) {
            crc = CRC_TABLE[(int) ((crc ^ x) & 0xff)] ^ (crc >>> 8);
        }
        return ~crc;
    }
}
