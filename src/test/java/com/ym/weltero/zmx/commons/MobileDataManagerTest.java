/*
 * Checks that enableMobileData broadcasts one policy request for each of four packages, stores the
 * switched-on state, and then matches the replies. Replies are broadcast back as
 * "action_change_net_policy_result" with a sid and an errcode, where 0 is success. A package that
 * fails is asked again, a package that succeeded or is unknown is not, and a package that keeps
 * failing gets three resends. policyRequests returns only the requests broadcast since its
 * previous call, so each assertion sees just what the steps before it caused.
 */
package com.ym.weltero.zmx.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The mobile data switch asks the net-policy service per app and resends each failed request, up to three times. */
@RunWith(RobolectricTestRunner.class)
public class MobileDataManagerTest {
    /**
     * Action of the outgoing requests; the replies and any other broadcasts in the shadow's list
     * are skipped.
     */
    private static final String POLICY = "com.sys.ime.action.ACTION_CHANGE_NET_POLICY";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * How far the shadow's broadcast list has been read; policyRequests advances it, so the call
     * order in the test matters.
     */
    private int seen;

    @Test
    public void requestsEveryAppAndResendsFailuresUntilEachSucceeds() {
        MobileDataManager manager = MobileDataManager.getInstance();
        manager.enableMobileData();

        List<Intent> requests = policyRequests();
        assertEquals(Arrays.asList("com.landario.music", "com.ximalaya.ting.android.car",
                "com.autonavi.amapautolite", "com.yunos.weatherservice"), packages(requests));
        for (Intent request : requests) {
            assertTrue(request.getBooleanExtra("enable", false));
            assertEquals("action_change_net_policy_result", request.getStringExtra("action"));
        }
        assertTrue(manager.isMobileDataEnable());
        // The stored flag is 1 after enabling; the default -1 would show that nothing was written.
        assertEquals(1, app.getSharedPreferences("zmx_config_sp", Context.MODE_PRIVATE)
                .getInt("key_current_mobile_data_enable", -1));

        reply("com.landario.music", 0);
        reply("com.ximalaya.ting.android.car", 0);
        reply("com.autonavi.amapautolite", 0);
        // A non-zero errcode is a failure; of the four, only this package should be asked again.
        reply("com.yunos.weatherservice", 5);
        // A failure for a package that was never asked causes no request.
        reply("com.unknown.app", 5);
        assertEquals(Arrays.asList("com.yunos.weatherservice"), packages(policyRequests()));

        reply("com.yunos.weatherservice", 0);
        // This package already succeeded, so a late failure for it is not resent.
        reply("com.landario.music", 5);
        assertTrue(policyRequests().isEmpty());

        // An app that keeps failing is asked three times more, then given up.
        manager.disableMobileData();
        // Disabling asks the same four packages again.
        assertEquals(4, policyRequests().size());
        for (int i = 0; i < 5; i++) {
            reply("com.yunos.weatherservice", 5);
        }
        // Five failures of one package give three resends: replies one to three each cause one,
        // and replies four and five cause none.
        assertEquals(3, policyRequests().size());
    }

    private void reply(String sid, int errcode) {
        app.sendBroadcast(new Intent("action_change_net_policy_result").putExtra("sid", sid).putExtra("errcode", errcode));
        // Receivers run on the main looper; idling it delivers the reply and broadcasts any resend
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> policyRequests() {
        // The shadow keeps every broadcast the application sent, in order, replies included.
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        List<Intent> requests = new ArrayList<>();
        for (; seen < all.size(); seen++) {
            if (POLICY.equals(all.get(seen).getAction())) {
                requests.add(all.get(seen));
            }
        }
        return requests;
    }

    private static List<String> packages(List<Intent> requests) {
        List<String> names = new ArrayList<>();
        for (Intent request : requests) {
            names.add(request.getStringExtra("packageName"));
        }
        return names;
    }
}
