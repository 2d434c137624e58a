/*
 * Sends AccData through MediaUpLoadManager to the file-transfer routes of UploadHosts and checks
 * the requests and the callback's result. The flow is a meta post that yields a fileId, then
 * multipart posts whose x-data header names the part. Setup stores a current token, so the
 * requests carry it. Failure replies are queued per route ahead of the defaults to test retries
 * and the give-up path.
 */
package com.ym.weltero.zmx.module.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.module.uploader.data.model.AccData;
import com.ym.weltero.zmx.module.uploader.request.MediaUpLoadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Media upload through the file-transfer server: file meta, then parts with their x-data (the
 * log upload: ConfigControllerTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ym.weltero.zmx.module.uploader.EventUploadController",
        "com.ym.weltero.zmx.module.location.LocationManager"})
public class FileTransferTest {

    private UploadHosts hosts;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        hosts = new UploadHosts().start();
        // tok1 matches UploadHosts.token. With last_login_time set to now, the token counts as
        // current.
        SharePreferenceUtil.getInstance().putString("request_token", "tok1");
        SharePreferenceUtil.getInstance().putLong("last_login_time", System.currentTimeMillis());
    }

    @After
    public void tearDown() throws Exception {
        hosts.stop();
    }

    @Test
    public void mediaFileIsSentInPartsOfOneMibThenDeleted() throws Exception {
        // 1_500_000 bytes in parts of 1 MiB (1048576) gives 1048576 + 451424, hence part ids 1 and
        // 2.
        File video = UploadHosts.file("m.mp4", 1_500_000);
        AccData data = new AccData();
        data.setEventId(1);
        data.setFileType(2);
        data.setFilePath(video.getPath());
        data.setUid("u-media");
        data.setActionTime(1_700_000_000);
        List<Boolean> result = new ArrayList<>();
        new MediaUpLoadManager().start(context, data, (ok, d) -> result.add(ok));
        UploadHosts.await(() -> !result.isEmpty());

        assertTrue(result.get(0));
        // A successful upload deletes the source file.
        assertFalse(video.exists());
        RecordedRequest meta = hosts.to("/ft/file/create-file-meta-info").get(0);
        // The stored token is sent as ZMX tok1, together with x-origin 5.
        assertEquals("ZMX tok1", meta.getHeader("Authorization"));
        assertEquals("5", meta.getHeader("x-origin"));
        JSONObject json = new JSONObject(meta.getBody().readUtf8());
        assertEquals("m.mp4", json.getString("fileName"));
        assertEquals("1500000", json.getString("size"));
        // One block: 0x16 + SHA-1 of "m.mp4" and 1499995 zero bytes, URL-safe Base64.
        assertEquals("FmV7R4yZcM1lAy-Yj1ow4sAYL-SE", json.getString("hash"));
        assertEquals(2, json.getInt("fileType"));
        assertEquals("[1, 2]", partIds().toString());
    }

    @Test
    public void mediaUploadGivesUpAfterTwoFailedFileRequests() throws Exception {
        // Two queued 500s take both meta attempts, so the manager reports failure without sending
        // any part.
        hosts.queue("/ft/file/create-file-meta-info", new MockResponse().setResponseCode(500));
        hosts.queue("/ft/file/create-file-meta-info", new MockResponse().setResponseCode(500));
        AccData data = new AccData();
        data.setFileType(1);
        data.setFilePath(UploadHosts.file("n.jpg", 1000).getPath());
        data.setUid("u-fail");
        List<Boolean> result = new ArrayList<>();
        new MediaUpLoadManager().start(context, data, (ok, d) -> result.add(ok));
        UploadHosts.await(() -> !result.isEmpty());
        assertFalse(result.get(0));
        assertEquals(2, hosts.count("/ft/file/create-file-meta-info"));
        assertEquals(0, hosts.count("/ft/file/multipart-upload"));
    }

    @Test
    public void refusedRequestsLeaveTheirConnectionToTheRetry() throws Exception {
        // An error page longer than the 64 KiB the token check peeks at.
        String page = "x".repeat(100_000);
        // Each route refuses once with the long page. The retry on each route then gets the
        // default reply, so the upload succeeds.
        hosts.queue("/ft/file/create-file-meta-info", new MockResponse().setResponseCode(500).setBody(page));
        hosts.queue("/ft/file/multipart-upload", new MockResponse().setResponseCode(500).setBody(page));
        List<Boolean> result = new ArrayList<>();
        new MediaUpLoadManager().start(context, photo("c.jpg", "u-conn"), (ok, d) -> result.add(ok));
        UploadHosts.await(() -> !result.isEmpty());
        assertTrue(result.get(0));
        List<RecordedRequest> sent = hosts.to("/ft/file/");
        // Four requests: meta refused, meta, part refused, part. The 1000-byte photo fits in one
        // part.
        assertEquals(4, sent.size());
        // Each retry goes out on the connection the refusal came back on.
        assertEquals(sent.get(0).getSequenceNumber() + 1, sent.get(1).getSequenceNumber());
        assertEquals(sent.get(2).getSequenceNumber() + 1, sent.get(3).getSequenceNumber());
    }

    @Test
    public void startWhileUploadingLeavesTheRunningUploadAlone() throws Exception {
        AccData first = photo("d.jpg", "u-first");
        AccData second = photo("e.jpg", "u-second");
        List<AccData> firstDone = new ArrayList<>();
        List<AccData> secondDone = new ArrayList<>();
        MediaUpLoadManager manager = new MediaUpLoadManager();
        // The second start arrives while the first upload is still running. Only the first
        // callback is expected, and the await ends on it.
        manager.start(context, first, (ok, d) -> firstDone.add(ok ? d : null));
        manager.start(context, second, (ok, d) -> secondDone.add(ok ? d : null));
        UploadHosts.await(() -> !firstDone.isEmpty() || !secondDone.isEmpty());
        assertEquals(first, firstDone.get(0));
        assertTrue(secondDone.isEmpty());
        assertEquals("d.jpg", new JSONObject(hosts.to("/ft/file/create-file-meta-info").get(0).getBody().readUtf8())
                .getString("fileName"));
    }

    // A 1000-byte photo with fileType 1 for the given uid.
    private static AccData photo(String name, String uid) throws Exception {
        AccData data = new AccData();
        data.setFileType(1);
        data.setFilePath(UploadHosts.file(name, 1000).getPath());
        data.setUid(uid);
        return data;
    }

    // Part ids in arrival order, read from the JSON in the x-data header of each multipart post.
    private List<Integer> partIds() throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (RecordedRequest r : hosts.to("/ft/file/multipart-upload")) {
            ids.add(new JSONObject(r.getHeader("x-data")).getInt("partId"));
        }
        return ids;
    }
}
