/*
 * Runs WebServiceController as an HTTP server on a loopback port and checks its answers with
 * OkHttp, and with a raw socket for paths that must not be normalized. setUp picks one free port
 * for the whole class, sets the zmx.web host and port properties, creates and joins the
 * controller, then reports hotspot state 13; state 11 is expected to stop the server. Test files
 * are written under /storage with chosen sizes and modification times, and each file and folder
 * made is deleted in reverse order in tearDown. JSON endpoints wrap their result in an envelope
 * whose data field holds JSON text.
 */
package com.ym.weltero.zmx.module.webService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.http.ApiHost;
import com.ym.weltero.zmx.module.vehicle.util.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * WebServiceController switched by the hotspot broadcast, serving the device's folders over
 * loopback (-Dzmx.web.host=127.0.0.1). Files go in the device paths under /storage the handlers
 * scan; the test removes what it made.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceControllerTest {

    /** One port for the whole class: the handlers' BASE_URL reads zmx.web.host/port once. */
    private static int port;
    private final Application app = RuntimeEnvironment.getApplication();
    private final OkHttpClient client = new OkHttpClient();
    private final Deque<File> made = new ArrayDeque<>();
    private WebServiceController controller;
    private String server;

    @Before
    public void setUp() throws IOException {
        // ServerSocket(0) gets a free port from the OS; it is released at once and then reused by
        // every test in the class.
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        System.setProperty("zmx.web.host", "127.0.0.1");
        System.setProperty("zmx.web.port", String.valueOf(port));
        server = "http://127.0.0.1:" + port;
        // The order here is properties, controller, join, onCreate, and then the hotspot-on intent
        // the tests count on to start the server.
        controller = new WebServiceController();
        ApiHost.join(controller);
        controller.onCreate();
        hotspot(13);
    }

    @After
    public void tearDown() {
        // made is a stack, so each file is deleted before the folder that held it, which lets the
        // folder delete succeed once it is empty.
        controller.onDestroy();
        while (!made.isEmpty()) {
            made.pop().delete();
        }
        System.clearProperty("zmx.web.host");
        System.clearProperty("zmx.web.port");
    }

    private void hotspot(int state) {
        Bundle extras = new Bundle();
        extras.putInt("wifi_state", state);
        controller.handlerIntent(ApiHost.deviceIntent("android.net.wifi.WIFI_AP_STATE_CHANGED", extras));
    }

    /** Creates path (and its missing folders, removed afterwards) with size bytes 0, 1, 2, ... */
    private File file(String path, int size, long lastModified) throws IOException {
        File file = new File(path);
        Deque<File> dirs = new ArrayDeque<>();
        // Walks up until a folder exists, pushing each missing one, so the outermost comes out
        // first and mkdir creates them top-down.
        for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
            dirs.push(dir);
        }
        for (File dir : dirs) {
            assertTrue("cannot create " + dir, dir.mkdir());
            made.push(dir);
        }
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Byte i holds i cut to 8 bits, so in files under 256 bytes a range's first byte
            // equals its offset.
            bytes[i] = (byte) i;
        }
        Files.write(file.toPath(), bytes);
        made.push(file);
        // Set after writing, because the write itself changes the time; the expected ETags are
        // computed from this value.
        file.setLastModified(lastModified);
        return file;
    }

    private Response get(String path, String... headers) throws IOException {
        Request.Builder request = new Request.Builder().url(server + path);
        // Headers come as name and value pairs.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return client.newCall(request.build()).execute();
    }

    /** Status line for a path sent as it is (HTTP clients resolve "..") */
    private String rawStatusLine(String path) throws IOException {
        // A raw socket keeps ".." segments that OkHttp would resolve, so the server gets the path
        // exactly as written.
        try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(System.getProperty("zmx.web.port")))) {
            socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: device\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
        }
    }

    /** The envelope's data, which is JSON text inside a string. */
    private String data(String path) throws Exception {
        try (Response response = get(path)) {
            assertEquals(200, response.code());
            JSONObject envelope = new JSONObject(response.body().string());
            // "100000" is the code the test treats as success.
            assertEquals("100000", envelope.getString("code"));
            return envelope.getString("data");
        }
    }

    @Test
    public void deviceInfoAndUnknownPaths() throws Exception {
        SharePreferenceUtil.getInstance().putString("esn", "ESN0001");
        SharePreferenceUtil.getInstance().putString("firmware_version_no", "V2.1");

        JSONObject info = new JSONObject(data("/deviceInfo"));
        assertEquals(DeviceInfoUtils.getIMEI(app), info.getString("imei"));
        assertEquals("ESN0001", info.getString("obdEsn"));
        assertEquals("V2.1", info.getString("obdVersion"));
        assertEquals("1.2.7", info.getString("apkVersion"));

        try (Response response = get("/nothing/here")) {
            // A path that no handler claims gets 404.
            assertEquals(404, response.code());
        }
    }

    @Test
    public void storageFilesServeRangesAndEtags() throws Exception {
        File clip = file("/storage/zmx-web-test/clip.mp4", 100, 1_700_000_000_000L);
        String path = clip.getAbsolutePath();

        String etag;
        try (Response whole = get(path)) {
            assertEquals(200, whole.code());
            assertEquals("video/mp4", whole.header("Content-Type"));
            assertEquals(100, whole.body().bytes().length);
            etag = whole.header("ETag");
            // The ETag is the MD5 of the absolute path followed by lastModified in milliseconds,
            // here /storage/zmx-web-test/clip.mp4 then 1700000000000.
            assertEquals(MD5Util.Md5(path + clip.lastModified()), etag);
        }
        try (Response part = get(path, "Range", "bytes=10-19")) {
            assertEquals(206, part.code());
            // The range end is inclusive: 10-19 is 10 bytes, and file byte 10 holds 10.
            assertEquals("bytes 10-19/100", part.header("Content-Range"));
            byte[] body = part.body().bytes();
            assertEquals(10, body.length);
            assertEquals(10, body[0]);
        }
        try (Response tail = get(path, "Range", "bytes=-5")) {
            // A suffix range: the last 5 of 100 bytes are 95 to 99.
            assertEquals("bytes 95-99/100", tail.header("Content-Range"));
            assertEquals(5, tail.body().bytes().length);
        }
        try (Response longerTail = get(path, "Range", "bytes=-200")) {
            assertEquals(206, longerTail.code());
            // A suffix longer than the file is cut to the whole file and is still answered 206.
            assertEquals("bytes 0-99/100", longerTail.header("Content-Range"));
            assertEquals(100, longerTail.body().bytes().length);
        }
        try (Response beyond = get(path, "Range", "bytes=200-")) {
            // A start past the end cannot be served, so the answer is 416.
            assertEquals(416, beyond.code());
        }
        try (Response cached = get(path, "If-None-Match", etag)) {
            // A matching If-None-Match gets 304 with no body, while a different tag gets the full
            // 200.
            assertEquals(304, cached.code());
        }
        try (Response stale = get(path, "If-None-Match", "0123")) {
            assertEquals(200, stale.code());
        }
        assertEquals(404, get("/storage/zmx-web-test/none.mp4").code());
        // The ".." path leads back to the same file, yet the server must answer 404.
        assertTrue(rawStatusLine("/storage/zmx-web-test/../zmx-web-test/clip.mp4").startsWith("HTTP/1.1 404 "));
    }

    @Test
    public void videosAreListedNewestFirstAndCheckedWithThumbnails() throws Exception {
        String dir = "/storage/sdcard1/ImeSmart/ImeSmartVideoMain/";
        // Modification times of 3, 2, 1 and 4 million ms: the txt is newest but not a video, and
        // the newest MOV is treated as still recording.
        file(dir + "MOV_M_0003.mp4", 10, 3_000_000L);
        file(dir + "SOS_0002.mp4", 10, 2_000_000L);
        File clip = file(dir + "MOV_S_0001.mp4", 10, 1_000_000L);
        file(dir + "notes.txt", 10, 4_000_000L);

        JSONArray all = new JSONArray(data("/videoList"));
        assertEquals("the newest MOV (still recording) is left out", 2, all.length());
        assertEquals("SOS_0002.mp4", all.getJSONObject(0).getString("name"));
        // The list gives type 6 for the SOS file and 2 for the MOV_S file.
        assertEquals(6, all.getJSONObject(0).getInt("type"));
        assertEquals("MOV_S_0001.mp4", all.getJSONObject(1).getString("name"));
        assertEquals(2, all.getJSONObject(1).getInt("type"));
        assertEquals(server + clip.getAbsolutePath(), all.getJSONObject(1).getString("url"));
        // requestType=2 narrows the list to the SOS file.
        JSONArray locked = new JSONArray(data("/videoList?requestType=2"));
        assertEquals(1, locked.length());
        assertEquals("SOS_0002.mp4", locked.getJSONObject(0).getString("name"));

        String path = clip.getAbsolutePath();
        // The shadow returns this duration for the path without reading the file.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // videoUrl may be a full server URL, encoded here, or a bare path as in the checks below.
        JSONObject exists = new JSONObject(data("/videoExistCheck?videoUrl=" + URLEncoder.encode(server + path, "UTF-8")));
        assertEquals(1, exists.getInt("isExist"));
        assertEquals(5000, exists.getLong("duration"));
        assertEquals(server + "/thumbnail" + path, exists.getString("thumbnailUrl"));
        // A missing file in the video folder still gets a 200 envelope, with isExist 0.
        assertEquals(0, new JSONObject(data("/videoExistCheck?videoUrl=" + dir + "gone.mp4")).getInt("isExist"));
        File elsewhere = File.createTempFile("MOV_M_", ".mp4");
        made.push(elsewhere);
        // A real MOV file outside the media folders is refused with 404 instead of being checked.
        assertEquals("only the media folders", 404, get("/videoExistCheck?videoUrl=" + elsewhere.getAbsolutePath()).code());

        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        // Registers a 64×48 bitmap at 2 500 000 µs, 2.5 s, so the shadow can return a frame for
        // the thumbnail.
        ShadowMediaMetadataRetriever.addFrame(path, 2_500_000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        String etag = MD5Util.Md5(path + clip.lastModified());
        try (Response thumbnail = get("/thumbnail" + path)) {
            assertEquals(200, thumbnail.code());
            assertEquals("image/jpeg", thumbnail.header("Content-Type"));
            // The thumbnail carries the same ETag as the video: path plus lastModified.
            assertEquals(etag, thumbnail.header("ETag"));
        }
        assertEquals(304, get("/thumbnail" + path, "If-None-Match", etag).code());
        assertEquals(404, get("/thumbnail" + dir + "gone.mp4").code());
    }

    @Test
    public void imagesAreListedAndDeleted() throws Exception {
        File older = file("/storage/sdcard0/Pictures/zmx_test_1.jpg", 20, 1_000_000L);
        // Two images in two picture folders and a third outside them, with times of 1, 2 and 3
        // million ms.
        File newer = file("/storage/sdcard0/ImeSmart/Picture/zmx_test_2.png", 30, 2_000_000L);
        File other = file("/storage/zmx-web-test/zmx_test_3.jpg", 10, 3_000_000L);

        JSONArray images = new JSONArray(data("/imageList"));
        // Newest first: the png leads with its 30-byte length, and the newer jpg outside the
        // picture folders is not listed.
        assertEquals(server + newer.getAbsolutePath(), images.getJSONObject(0).getString("url"));
        assertEquals(30, images.getJSONObject(0).getLong("length"));
        assertEquals("zmx_test_1.jpg", images.getJSONObject(1).getString("name"));

        // deleteImg takes the full URL from the list, encoded here, or a bare path as in the next
        // call.
        data("/deleteImg?imgUrl=" + URLEncoder.encode(images.getJSONObject(0).getString("url"), "UTF-8"));
        assertFalse(newer.exists());
        data("/deleteImg?imgUrl=" + older.getAbsolutePath());
        assertFalse(older.exists());
        assertEquals(0, new JSONArray(data("/imageList")).length());
        // An image that was never listed is not deleted: the answer is 404 and the file stays.
        assertEquals("only listed images", 404, get("/deleteImg?imgUrl=" + other.getAbsolutePath()).code());
        assertTrue(other.exists());
    }

    @Test
    public void hotspotOffStopsTheServerAndOnStartsIt() throws Exception {
        // State 11 stops the server, so the connection must be refused.
        hotspot(11);
        try {
            get("/deviceInfo").close();
            fail("still serving");
        } catch (ConnectException expected) {
            // stopped
        }
        // State 13 starts it again on the same port.
        hotspot(13);
        assertEquals(200, get("/deviceInfo").code());
    }
}
