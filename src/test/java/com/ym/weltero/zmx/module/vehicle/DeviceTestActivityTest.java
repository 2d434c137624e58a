/*
 * A Robolectric test that seeds the shared preferences with a device identity and toggles the
 * stored serial-connect flag. It then builds DeviceTestActivity once with the link up and once
 * with it down. For each, it waits for the verdict text, clicks the matching button and reads the
 * result back through ShadowActivity. Last, it builds DebugActivity and searches its window for
 * the title string.
 */
package com.ym.weltero.zmx.module.vehicle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;
import com.ym.weltero.zmx.module.vehicle.test.DebugActivity;
import com.ym.weltero.zmx.module.vehicle.test.DeviceTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

/** The factory OBD test screen reports the link after 5 s and returns its verdict; the debug screen shows its title. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTestActivityTest {

    @Test
    public void reportsLinkAndReturnsResult() throws Exception {
        SharePreferenceUtil.getInstance().putString("esn", "860000000000001");
        SharePreferenceUtil.getInstance().putString("device_version_no", "3");
        SharePreferenceUtil.getInstance().putString("firmware_version_no", "V1.0.8");
        DeviceDataManager.putBoolean("is_serial_connect", true);

        // setup() runs the activity through create, start and resume; the verdict shows later,
        // which is why awaitText is needed.
        DeviceTestActivity ok = Robolectric.buildActivity(DeviceTestActivity.class).setup().get();
        TextView msg = ok.findViewById(R.id.testMsg);
        awaitText(msg, "测试成功");
        ok.findViewById(R.id.onOk).performClick();
        ShadowActivity shadow = shadowOf(ok);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        // A result of 1 means success, and the intent carries the esn, device_version_no and
        // firmware_version_no values stored above.
        assertEquals(1, data.getIntExtra("result", -1));
        assertEquals("860000000000001", data.getStringExtra("esn"));
        assertEquals("3", data.getStringExtra("versionNo"));
        assertEquals("V1.0.8", data.getStringExtra("firmwareNo"));

        DeviceDataManager.putBoolean("is_serial_connect", false);
        DeviceTestActivity fail = Robolectric.buildActivity(DeviceTestActivity.class).setup().get();
        awaitText(fail.findViewById(R.id.testMsg), "测试失败，没有连接obd");
        fail.findViewById(R.id.onFail).performClick();
        // The fail button returns result 0; only the extra is checked here, not the result code.
        assertEquals(0, shadowOf(fail).getResultIntent().getIntExtra("result", -1));

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        ArrayList<View> title = new ArrayList<>();
        // The search matches the resource text across the whole decor view, and exactly one view
        // must carry it.
        debug.getWindow().getDecorView().findViewsWithText(title, debug.getString(R.string.serial_debug_title), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
    }

    private static void awaitText(TextView view, String text) throws InterruptedException {
        // At most 250 rounds, each 20 ms of real sleep plus 100 ms of looper time (about 5 s real,
        // 25 s virtual). The loop stops early once the text matches, and the assertion below
        // reports any mismatch.
        for (int i = 0; i < 250 && !text.contentEquals(view.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(text, view.getText().toString());
    }
}
