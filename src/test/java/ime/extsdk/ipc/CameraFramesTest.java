/*
 * Runs one long camera-preview scenario on real threads against a camera daemon reached through
 * the loopback local-socket shadows. It prepares the environment, sets camera id and preview size,
 * registers a data callback, and starts the preview. It then checks frame size and content, the
 * daemon's streaming flag for camera 1, and the process-priority broadcast. Finally it checks that
 * stopping halts delivery, that a restart delivers again, and that a slow callback's buffer is
 * left alone while it runs. Latches with 10-second timeouts wait for callbacks arriving on
 * background threads.
 */
package ime.extsdk.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ime.extsdk.ImePreviewDataManager;

/**
 * ImePreviewDataManager (as the live video capture uses it) -> CameraProxy -> DataTransferClient
 * reading the camera daemon stand-in, which serves through CameraDataService -> DataTransferServer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {LoopbackLocalSockets.ServerShadow.class, LoopbackLocalSockets.SocketShadow.class})
public class CameraFramesTest {

    @Test
    public void previewDeliversWholeFramesOfThePreviewSizeUntilStoppedAndAgainOnRestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraDaemon daemon = new CameraDaemon(1280, 720, 640, 480, 20);
        daemon.start();
        ImePreviewDataManager manager = ImePreviewDataManager.getInstance(app);
        // The callback runs on another thread, so the result goes into an array and the latch
        // releases the test once it is set.
        final boolean[] prepared = new boolean[1];
        final CountDownLatch ready = new CountDownLatch(1);
        manager.prepareLiveEnvironment(new ImePreviewDataManager.PrepareLiveEnvironmentCallBack() {
            @Override
            public void callBack(boolean isSuccess) {
                prepared[0] = isSuccess;
                ready.countDown();
            }
        }, 60);
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        assertTrue(prepared[0]);

        manager.initCamId(1);
        manager.setPreviewSize(new ImePreviewDataManager.PreviewSize(640, 480));
        final List<byte[]> frames = new ArrayList<>();
        // count caps collection at the first three frames even though delivery continues. copyOf
        // keeps only the first sz bytes, so a stored frame does not change if the buffer is
        // reused.
        final AtomicInteger count = new AtomicInteger();
        final CountDownLatch threeFrames = new CountDownLatch(3);
        manager.setPreviewDataCallback(new CameraProxy.CameraDataCallBack() {
            @Override
            public void onDataBack(byte[] buf, long sz) {
                if (count.incrementAndGet() <= 3) {
                    frames.add(Arrays.copyOf(buf, (int) sz));
                    threeFrames.countDown();
                }
            }
        });
        manager.startPreview();
        assertTrue(threeFrames.await(10, TimeUnit.SECONDS));
        for (byte[] frame : frames) {
            // a whole frame: one luma value throughout Y, chroma 128 up to the last byte
            assertEquals(640 * 480 * 3 / 2, frame.length);
            // frame[307199] is the last luma byte, and it must equal the first.
            assertEquals(frame[0], frame[640 * 480 - 1]);
            assertEquals(128, frame[frame.length - 1] & 0xff);
        }
        // Camera 1 streams because initCamId(1) selected it.
        assertTrue(daemon.isStreaming(1));
        Intent priority = null;
        // If several priority broadcasts were sent, the loop keeps the last one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("ime.service.intent.action.ACTION_PROCESS_PRIORITY".equals(intent.getAction())) {
                priority = intent;
            }
        }
        int[] param = priority.getIntArrayExtra("param");
        // Only indices 0, 2 and 3 of param are compared; index 1 is not checked.
        assertArrayEquals(new int[]{0, 1, 1}, new int[]{param[0], param[2], param[3]});

        manager.stopPreview();
        // Polls up to 50 times at 20 ms, about one second, for the daemon to stop streaming.
        for (int i = 0; i < 50 && daemon.isStreaming(1); i++) {
            Thread.sleep(20);
        }
        assertFalse(daemon.isStreaming(1));
        int delivered = count.get();
        // No callback may run in the 300 ms after the stop, so the count stays where it was.
        Thread.sleep(300);
        assertEquals(delivered, count.get());

        // A second start after the stop gets frames again.
        final CountDownLatch again = new CountDownLatch(1);
        manager.setPreviewDataCallback(new CameraProxy.CameraDataCallBack() {
            @Override
            public void onDataBack(byte[] buf, long sz) {
                again.countDown();
            }
        });
        // The restart runs on its own thread, and the latch waits for its first frame.
        new Thread(manager::startPreview).start();
        assertTrue(again.await(10, TimeUnit.SECONDS));

        // A callback slower than the frame rate keeps its frame while the next ones arrive.
        final CountDownLatch slow = new CountDownLatch(1);
        final boolean[] kept = new boolean[1];
        // This callback is set directly on the CameraProxy instance rather than through the
        // manager.
        CameraProxy.getCameraProxyInstance(app).setCameraDataCallBack(new CameraProxy.CameraDataCallBack() {
            @Override
            public void onDataBack(byte[] buf, long sz) {
                if (slow.getCount() > 0) {
                    // The first byte is recorded, the callback sleeps 200 ms, and the byte is
                    // compared again. An equal value means the buffer was not overwritten while
                    // this callback held it.
                    byte luma = buf[0];
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // On interrupt the latch is not counted down, so the await below fails
                        // after its timeout.
                        return;
                    }
                    kept[0] = buf[0] == luma;
                    slow.countDown();
                }
            }
        });
        assertTrue(slow.await(10, TimeUnit.SECONDS));
        assertTrue(kept[0]);
        daemon.stop();
    }
}
