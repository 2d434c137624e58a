/*
 * Tests the extension SDK's activity, its TTS broadcast, and its settings manager under
 * Robolectric. setUp registers the settings provider so that DbUtils records and the manager use
 * the same store. The tests write through DbUtils or Settings.Global, read through the manager,
 * and check setter validation, the edog change callback, and the broadcasts that system actions
 * send.
 */
package ime.extsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.ime.system.setttings.util.SystemSettingsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ime.extsdk.utils.DbUtils;

/**
 * MainActivity; ImeTTS and ImeSettingsManager over the device settings provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImeExtSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SystemSettingsProvider.class, SystemSettingsProvider.AUTHORITY);
    }

    @Test
    public void mainActivityShowsItsLayout() {
        // setup() drives the activity through create, start and resume, so its layout is inflated
        // before the lookup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.ime_extsdk_title);
        assertEquals("ime extsdk", title.getText().toString());
    }

    @Test
    public void ttsBroadcastsTheTextAfterTheMenuTag() {
        ImeTTS.speakerText(app, "前方测速");
        // The TTS call is the first broadcast in this test, so it sits at index 0.
        Intent intent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("ime.service.intent.action.TTS_SPEACK", intent.getAction());
        // The param array holds the tag "menu" first and the spoken text second.
        assertArrayEquals(new String[]{"menu", "前方测速"}, intent.getStringArrayExtra("param"));
    }

    @Test
    public void settingsLiveInTheProviderAndEdogChangesAreReported() {
        // Values written through DbUtils are read back by the manager. "edog" is never written
        // here, so it reads as 0.
        DbUtils.updateRecord(app, "guard", 1);
        DbUtils.updateRecord(app, "wifiappassword", "abcdefgh9");
        // Roaming state comes from Settings.Global rather than from the provider.
        Settings.Global.putInt(app.getContentResolver(), "data_roaming", 1);
        ImeSettingsManager manager = ImeSettingsManager.getImeSettingsManager(app);
        assertEquals(1, manager.getGuardState());
        assertEquals(0, manager.getEdogState());
        assertEquals("abcdefgh9", manager.getWifiApPwd());
        assertEquals(1, manager.getRoamState());

        // A one-element array lets the anonymous callback record a value; -1 means the callback
        // has not run.
        final int[] edog = {-1};
        manager.registerSettingsChangeCallBack(new ImeSettingsManager.SettingsChangeCallBack() {
            @Override
            public void notifyEdogStateChange(int enable) {
                edog[0] = enable;
            }
        });
        // The assertion right after shows the callback already ran during the update, without
        // idling the looper.
        DbUtils.updateRecord(app, "edog", 1);
        assertEquals(1, edog[0]);

        // 15 is accepted and 21 is rejected. The 7-character password is rejected too, so the
        // stored password stays "abcdefgh9".
        manager.setSensorLevel(15);
        try {
            manager.setSensorLevel(21);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            manager.setWifiApPwd("1234567");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        manager.setGuardState(0);
        ImeSettingsManager reread = ImeSettingsManager.getImeSettingsManager(app);
        assertEquals(15, reread.getSensorLevel());
        assertEquals(0, reread.getGuardState());
        assertEquals(1, reread.getEdogState());
        assertEquals("abcdefgh9", reread.getWifiApPwd());
        // Exactly one observer is registered on DbUtils.CONTENT_URI after the callback
        // registration.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(DbUtils.CONTENT_URI).size());
    }

    @Test
    public void systemActionsGoOutAsBroadcastsInOrder() {
        ImeSettingsManager manager = ImeSettingsManager.getImeSettingsManager(app);
        manager.formatSdcard("/storage/sdcard1");
        manager.setApn("cmnet", "cmnet", "00", "460", "user", "pwd");
        manager.setRoamState(1);
        manager.setMtklogState(1);
        manager.setMtklogState(0);
        manager.factoryReset();
        manager.rebootDevice();
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Labels each intent from the first extra it has, checked in the order path, apn,
            // state, cmd_name. The apn label is apn/mcc+mnc, e.g. "cmnet/" + "460" + "00" gives
            // "cmnet/46000".
            String extra = intent.hasExtra("path") ? intent.getStringExtra("path")
                    : intent.hasExtra("apn") ? intent.getStringExtra("apn") + "/" + intent.getStringExtra("mcc") + intent.getStringExtra("mnc")
                    : intent.hasExtra("state") ? String.valueOf(intent.getIntExtra("state", -1))
                    : intent.hasExtra("cmd_name") ? intent.getStringExtra("cmd_name") + "@" + intent.getIntExtra("cmd_target", 0) : "";
            // Only the part of the action after its last dot is kept, followed by the label.
            sent.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1) + " " + extra);
        }
        // The expected order shows setMtklogState(1) sending two ADB_CMD broadcasts
        // (set_auto_start_1, then start) and setMtklogState(0) sending set_auto_start_0, then
        // stop. The last three have no extra, so their labels end in a space.
        assertEquals("[ACTION_FORMAT_SDCARD_EX /storage/sdcard1, ACTION_IME_SET_APN cmnet/46000, ACTION_SET_DATA_ROAMING 1,"
                + " ADB_CMD set_auto_start_1@1, ADB_CMD start@1, ADB_CMD set_auto_start_0@1, ADB_CMD stop@1,"
                + " ACTION_FORCE_RESTORE_FACTORY , ACTION_REBOOT_SYSTEM , ACTION_REBOOT_IMMEDIATELY ]", sent.toString());
        // The mtklog state reflects the last call, 0, and roaming keeps the 1 set earlier.
        assertEquals(0, manager.getMtklogState());
        assertEquals(1, manager.getRoamState());
    }
}
