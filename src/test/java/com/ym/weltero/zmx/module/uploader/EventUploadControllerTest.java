/*
 * Drives EventUploadController through a ControllerManager with device broadcasts and checks the
 * uploads and platform posts that reach the UploadHosts server. Each broadcast is an Intent that
 * carries its extras in a Bundle. Setup starts the hosts, creates the controller, waits for its
 * stored key_oss_data and moves the main looper clock past the ACC-off window. Tests then step
 * that clock with idle to cross the controller's time windows. They read back both the recorded
 * HTTP requests and the intents the controller forwarded to the recorder.
 */
package com.ym.weltero.zmx.module.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.http.ApiHost;
import com.ym.weltero.zmx.framework.ControllerJoin;
import com.ym.weltero.zmx.framework.ControllerManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Event uploads through EventUploadController as the service hands it the device broadcasts. The
 * controller runs on the device clock (Robolectric's), which the tests move forward.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ym.weltero.zmx.module.uploader.EventUploadController",
        "com.ym.weltero.zmx.module.location.LocationManager"})
public class EventUploadControllerTest {

    // Session id shared by the broadcasts. As milliseconds it is 1700000000000, and the pushed
    // actionTime is expected as the same instant in seconds, 1700000000.
    private static final String SID = "1700000000000";
    private UploadHosts hosts;
    private ControllerManager manager;
    // Stands in for the other controllers and keeps what is sent to it under action_gather_sensor,
    // which forwarded() reads.
    private final ControllerJoin.Recorder others = new ControllerJoin.Recorder("action_gather_sensor");

    @Before
    public void setUp() throws Exception {
        hosts = new UploadHosts().start();
        manager = ApiHost.join(new EventUploadController(), others);
        manager.performOnCreate();
        // Blocks, while idling the main looper, until startup has written key_oss_data, so each
        // test begins after the startup requests.
        UploadHosts.await(() -> !TextUtils.isEmpty(SharePreferenceUtil.getInstance().getString("key_oss_data")));
        // Past the 3 minutes after the last ACC off, which the controller counts from 0.
        idle(Duration.ofMinutes(4));
    }

    @After
    public void tearDown() throws Exception {
        hosts.stop();
    }

    @Test
    public void drivingCollisionUploadsPhotoAndVideoThenPushesTheGroup() throws Exception {
        File photo = UploadHosts.file("p.jpg", 3000);
        // 1_200_000 bytes in parts of 512 KiB (524288) gives 524288 + 524288 + 151424, the three
        // parts asserted below. The 3000-byte photo goes up in a single PUT.
        File video = UploadHosts.file("v.mp4", 1_200_000);
        manager.performIntent(intent("com.ime.service.action.ACTION_NOTIFY_COLLISION_PICTURE_PATH", b -> {
            b.putString("sid", SID);
            b.putStringArray("path", new String[]{photo.getPath()});
            b.putInt("level", 2);
        }));
        manager.performIntent(intent("com.ime.service.action.ACTION_NOTIFY_COLLISION_FILE_PATH", b -> {
            b.putString("sid", SID);
            b.putString("path", video.getPath());
            b.putInt("level", 2);
        }));
        // Done once one group push has reached the app route and two pushes have reached the ops
        // route.
        UploadHosts.await(() -> hosts.count("/zmx/app/push") == 1 && hosts.count("/zmx/ops/push") == 2);

        // Photo: one PUT of the whole file; video: initiate, 3 parts of 512 KiB, complete.
        List<RecordedRequest> put = hosts.to("/bkt/p8000/dev/s1-p.jpg");
        // Object keys follow the STS reply of UploadHosts: bucket bkt, directory p8000/dev/, and
        // salt s1 joined to the file name with a dash.
        assertEquals(1, put.size());
        assertEquals(3000, put.get(0).getBodySize());
        List<RecordedRequest> multipart = hosts.to("/bkt/p8000/dev/s1-v.mp4");
        // Five requests: the ?uploads initiate, three parts and the complete.
        assertEquals(5, multipart.size());
        assertTrue(multipart.get(0).getPath().endsWith("?uploads"));
        assertEquals(3, multipart.stream().filter(r -> r.getPath().contains("partNumber=")).count());
        // One file-info record for each uploaded file.
        assertEquals(2, hosts.count("/sts/record-fileinfo"));
        JSONObject app = new JSONObject(UploadHosts.parameters(hosts.to("/zmx/app/push").get(0)));
        assertEquals("1", app.getString("actionType"));
        assertEquals("1700000000", app.getString("actionTime"));
        // The URLs come from the record-fileinfo reply, which is base() plus bucket, directory and
        // salted name.
        assertEquals(hosts.base() + "bkt/p8000/dev/s1-p.jpg", app.getString("hdUrl"));
        assertEquals(hosts.base() + "bkt/p8000/dev/s1-v.mp4", app.getString("videoUrl"));
        // The picture also starts the G-sensor gathering (status 4).
        assertEquals(4, forwarded().get(0).getIntExtra("sensor_status", 0));
    }

    @Test
    public void parkingAlarmIsDroppedAfterAccOffAndNearTheLastAlarmVideo() throws Exception {
        File video = UploadHosts.file("a.mp4", 600_000);
        File photo = UploadHosts.file("a.jpg", 2000);
        manager.performIntent(alarm("takealarmvideo", video));
        idle(Duration.ofSeconds(30));
        // Within 2 minutes of the last alarm video: dropped.
        manager.performIntent(alarm("takealarmpic", photo));
        assertTrue(forwarded().isEmpty());
        // At 2:30 after the alarm video the window has passed, so this photo is taken and
        // forwarded with sensor_status 1.
        idle(Duration.ofMinutes(2));
        manager.performIntent(alarm("takealarmpic", photo));
        assertEquals(1, forwarded().size());
        assertEquals(1, forwarded().get(0).getIntExtra("sensor_status", 0));
        UploadHosts.await(() -> hosts.count("/zmx/app/push") == 1);
        JSONObject app = new JSONObject(UploadHosts.parameters(hosts.to("/zmx/app/push").get(0)));
        assertEquals("2", app.getString("actionType"));
        // The push pairs the photo with the earlier alarm video, so videoUrl names a.mp4.
        assertEquals(hosts.base() + "bkt/p8000/dev/s1-a.mp4", app.getString("videoUrl"));

        // Within 3 minutes after ACC off: dropped, after that taken again.
        manager.performIntent(acc(false, true));
        // Two minutes after ACC off is still inside the 3-minute window, so the forwarded count
        // stays at 1. At four minutes the window is past and the count reaches 2.
        idle(Duration.ofMinutes(2));
        manager.performIntent(alarm("takealarmpic", photo));
        assertEquals(1, forwarded().size());
        idle(Duration.ofMinutes(2));
        manager.performIntent(alarm("takealarmpic", photo));
        assertEquals(2, forwarded().size());
    }

    @Test
    public void accOffAsksTheCameraForAPictureAndUploadsIt() throws Exception {
        // ACC off with isboot false asks the camera for a picture by broadcast. The loop keeps the
        // last ACTION_TAKE_PICTURE intent that was sent.
        manager.performIntent(acc(false, false));
        Application app = RuntimeEnvironment.getApplication();
        Intent take = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("ime.service.intent.action.ACTION_TAKE_PICTURE".equals(i.getAction())) {
                take = i;
            }
        }
        // param holds the resolution and the target file path under Pictures. The action extra is
        // the action the controller wants the answer broadcast under.
        String[] param = take.getStringArrayExtra("param");
        assertEquals("720P", param[0]);
        assertTrue(param[1].endsWith(".jpg") && param[1].contains("/Pictures/"));
        assertEquals("com.intent.action.ACTION_GET_PICTURE_DATA", take.getStringExtra("action"));

        // The camera service writes the picture and answers with the action it was given.
        File picture = new File(param[1]);
        // Plays the camera's part by creating a 4000-byte file at the requested path.
        try (RandomAccessFile f = new RandomAccessFile(picture, "rw")) {
            f.setLength(4000);
        }
        manager.performIntent(intent(take.getStringExtra("action"), b -> {
            b.putStringArray("path", new String[]{picture.getPath()});
            b.putInt("errCode", 0);
        }));
        UploadHosts.await(() -> hosts.count("/zmx/app/push") == 1 && hosts.count("/zmx/ops/push") == 1);
        JSONObject push = new JSONObject(UploadHosts.parameters(hosts.to("/zmx/app/push").get(0)));
        // actionType 3 marks this ACC-off picture; the other tests expect 1 for the driving
        // collision and 2 for the parking alarm.
        assertEquals("3", push.getString("actionType"));
        assertEquals(hosts.base() + "bkt/p8000/dev/s1-" + picture.getName(), push.getString("thumbnailUrl"));
    }

    @Test
    public void accOnFetchesTheTokenAndTheCollisionSettingsAgain() throws Exception {
        manager.performIntent(acc(false, true));
        // A token older than 20 minutes is fetched again.
        SharePreferenceUtil.getInstance().putLong("last_login_time", System.currentTimeMillis() - 21 * 60_000L);
        // Real-time pause, so that work started by the ACC off is counted in the baseline rather
        // than after it.
        Thread.sleep(700);
        int auths = hosts.count("/auth/authentication/authenticate");
        int pulls = hosts.count("/zmx/vibration/status");
        // ACC on then authenticates again, because the stored login time is 21 minutes old, and
        // pulls the vibration status once more.
        manager.performIntent(acc(true, false));
        UploadHosts.await(() -> hosts.count("/auth/authentication/authenticate") == auths + 1
                && hosts.count("/zmx/vibration/status") == pulls + 1);
        // The same state twice changes nothing.
        manager.performIntent(acc(true, false));
        idle(Duration.ofSeconds(1));
        // A repeated ACC-on state leaves the pull count at one above the baseline.
        assertEquals(pulls + 1, hosts.count("/zmx/vibration/status"));
    }

    /** What the controller sent to the others (the G-sensor gathering). */
    private List<Intent> forwarded() {
        return others.of("action_gather_sensor");
    }

    // Moves the main looper clock forward by d and runs every task due on the way; the
    // controller's time windows are measured on this clock.
    private void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    // Wraps the extras in a Bundle under bundle_extras, the form in which performIntent hands
    // broadcasts to the controller.
    private static Intent intent(String action, Consumer<Bundle> extras) {
        Bundle b = new Bundle();
        extras.accept(b);
        return new Intent(action).putExtra("bundle_extras", b);
    }

    // Parking alarm broadcast for either the video or the picture action, with one path under the
    // shared sid.
    private static Intent alarm(String action, File file) {
        return intent(action, b -> {
            b.putString("sid", SID);
            b.putStringArray("path", new String[]{file.getPath()});
        });
    }

    // state carries the ACC state and isboot the boot flag; both go into the shared Bundle form.
    private static Intent acc(boolean on, boolean boot) {
        return intent("com.intent.action.ACTION_IME_ACC_STATE", b -> {
            b.putBoolean("state", on);
            b.putBoolean("isboot", boot);
        });
    }
}
