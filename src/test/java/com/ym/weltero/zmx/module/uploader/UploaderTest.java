/*
 * Robolectric tests that drive the Uploader singleton against scripted hosts (UploadHosts) and
 * then count the requests each path received. setUp starts fresh hosts and tearDown stops them, so
 * the queued replies and the counts belong to one test. A test queues replies per path, adds an
 * UploadRequestTask, and polls until an expected count is reached. idle() then runs the main
 * looper for a while, so that the next assertions can show no further request followed.
 */
package com.ym.weltero.zmx.module.uploader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.http.request.AuthRequest;
import com.ym.weltero.zmx.module.uploader.data.model.AccData;
import com.ym.weltero.zmx.module.uploader.oss.UploadRequestTask;
import com.ym.weltero.zmx.module.uploader.oss.Uploader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;


/**
 * The Uploader's rules: retry limits of the OSS upload and of the record call (auth and the STS
 * credentials' expiry: AuthStsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ym.weltero.zmx.module.uploader.EventUploadController",
        "com.ym.weltero.zmx.module.location.LocationManager"})
public class UploaderTest {

    // Scripted HTTP hosts for this test: replies are queued per path and every request is counted
    // per path.
    private UploadHosts hosts;

    @Before
    public void setUp() throws Exception {
        hosts = new UploadHosts().start();
    }

    @After
    public void tearDown() throws Exception {
        hosts.stop();
    }

    @Test
    public void failedUploadIsTriedTwiceThenDropped() throws Exception {
        authorize();
        // Two denials are queued, one for each upload attempt the test expects.
        hosts.queue("/bkt/", UploadHosts.ossDenied());
        hosts.queue("/bkt/", UploadHosts.ossDenied());
        Uploader.get().addTask(new UploadRequestTask(photo(3, "f.jpg")));
        // The first failure refreshes the credentials, then the file is tried again.
        UploadHosts.await(() -> hosts.count("/bkt/p8000/dev/s1-f.jpg") == 2);
        idle();
        // Still two after idle(), so there is no third try; the record call is never reached
        // because no upload succeeded.
        assertEquals(2, hosts.count("/bkt/p8000/dev/s1-f.jpg"));
        assertEquals(0, hosts.count("/sts/record-fileinfo"));

        // At its limit the file leaves the queue when the next one comes.
        Uploader.get().addTask(new UploadRequestTask(photo(3, "g.jpg")));
        // The test ends only when the second task's work has produced one request to this path.
        UploadHosts.await(() -> hosts.count("/zmx/app/push") == 1);
    }

    @Test
    public void recordIsSentAtMostThreeTimesWhenTheAuthCodeIsRefused() throws Exception {
        authorize();
        for (int i = 0; i < 3; i++) {
            // One refusal with code 25001 is queued for each of the three record attempts the test
            // allows.
            hosts.queue("/sts/record-fileinfo", UploadHosts.json("{\"code\":\"25001\",\"data\":null}"));
        }
        Uploader.get().addTask(new UploadRequestTask(photo(3, "r.jpg")));
        UploadHosts.await(() -> hosts.count("/sts/record-fileinfo") == 3);
        idle();
        assertEquals(3, hosts.count("/sts/record-fileinfo"));
        // After the refused records, no request goes to this path.
        assertEquals(0, hosts.count("/zmx/ops/push"));
    }

    @Test
    public void taskWaitsForTheStorageCredentialsBeforeItIsRecorded() throws Exception {
        // Signed in, but the STS credentials have not been fetched yet.
        AuthRequest.get().getTokenSync();
        // The task is added while the credentials are still missing, yet both the upload and the
        // record follow.
        Uploader.get().addTask(new UploadRequestTask(photo(3, "a.jpg")));
        UploadHosts.await(() -> hosts.count("/sts/record-fileinfo") == 1);
        assertEquals(1, hosts.count("/bkt/p8000/dev/s1-a.jpg"));
        // The body of the first record request is JSON, and its fileInfo.fileName equals the last
        // segment of the uploaded object path.
        assertEquals("s1-a.jpg", new JSONObject(hosts.to("/sts/record-fileinfo").get(0).getBody().readUtf8())
                .getJSONObject("fileInfo").getString("fileName"));
    }

    private void authorize() throws InterruptedException {
        AuthRequest.get().getTokenSync();
        UploadHosts.await(() -> !TextUtils.isEmpty(SharePreferenceUtil.getInstance().getString("key_oss_data")));
        // OssRequest asks again only 500 ms after its last request.
        Thread.sleep(600);
    }

    // Builds the task data for a 2048-byte temp file. The int plus char sum makes files with
    // different first letters get different times: for 'f' (102) the action time is 1_700_000_102,
    // and the sid becomes the string "1700000102000".
    private static AccData photo(int event, String name) throws Exception {
        File f = UploadHosts.file(name, 2048);
        AccData d = new AccData();
        d.setEventId(event);
        d.setFileType(1);
        d.setSequence(1);
        d.setFilePath(f.getPath());
        d.setActionTime(1_700_000_000 + name.charAt(0));
        d.setSid(d.getActionTime() * 1000L + "");
        return d;
    }

    /** Lets late replies arrive before asserting that nothing more happened. */
    private static void idle() throws InterruptedException {
        // 25 rounds of 20 ms looper time plus 20 ms of real sleep, so about half a second of each.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
