/*
 * Tests MsgController by calling handlerIntent directly, with the controller joined the way
 * ControllerManager attaches it. The settings provider, the sticky ACC broadcast and the message
 * API on loopback supply everything else. Each test serves a message list, triggers ACC on, and
 * waits until a new list request has arrived and been handled. It then feeds speed intents,
 * settings changes and connectivity changes. Afterwards it checks which popup is on the overlay
 * window, the broadcasts, the spoken text and the API calls made.
 */
package com.ym.weltero.zmx.module.msgcenter;

import static com.ym.weltero.zmx.commons.http.ApiHost.await;
import static com.ym.weltero.zmx.module.msgcenter.MsgCenterHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.http.ApiHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * MsgController attached to a service the way ControllerManager joins it, fed by the
 * device's intents, the settings provider and the message API on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgControllerTest {

    private MsgCenterHost host;
    private MsgController controller;
    private final long now = System.currentTimeMillis() / 1000;

    /**
     * The host is built before the controller so the settings provider and server exist when
     * onCreate runs. The sticky ACC-on broadcast is sent last, giving later speed and media checks
     * an ACC state of on.
     */
    @Before
    public void setUp() throws Exception {
        host = new MsgCenterHost();
        controller = new MsgController();
        ApiHost.join(controller);
        controller.onCreate();
        host.acc(true);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** A float-tip message: title = its configId. */
    private JSONObject message(String configId, int showMoment) throws Exception {
        return new JSONObject().put("viewType", 3).put("configId", configId).put("showMoment", showMoment)
                .put("startTime", now - 3600).put("endTime", now + 3600).put("content", "content " + configId)
                .put("read", 0).put("frequency", 0)
                .put("detail", new JSONObject().put("title", configId).put("content", "desc")
                        .put("iconUrl", host.url("icon.png")).put("duration", 30));
    }

    /**
     * Replaces the list payload; only the next accOn fetches it, and no arguments serve an empty
     * array.
     */
    private void serveList(JSONObject... messages) {
        host.payloads.put("/zmx/msg/list", new JSONArray(Arrays.asList(messages)).toString());
    }

    /** ACC on, then waits until the list has been fetched and handled. */
    private void accOn(boolean isboot) {
        int before = host.calls("/zmx/msg/list").size();
        Bundle extras = new Bundle();
        extras.putBoolean("isboot", isboot);
        controller.handlerIntent(ApiHost.deviceIntent("com.intent.action.ACTION_IME_ACC_STATE", extras));
        await(() -> host.calls("/zmx/msg/list").size() > before);
        settle();
    }

    /**
     * Raw metres per second in a float extra, the same action and extra name as the speed intents
     * LocationController sends.
     */
    private void speed(float speed) {
        controller.handlerIntent(new Intent("action_speed_change").putExtra("speed", speed));
    }

    /** configId (title) of the popup on screen, "" when none. */
    private String shown() {
        if (host.windows().isEmpty()) {
            return "";
        }
        return ((TextView) host.windows().get(0).findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Clears the popup so the next shown() reflects only a newly triggered one.
     */
    private void dismiss() {
        FloatingBoxManager.getInstance().dismissCurrentPopupView();
    }

    /**
     * Event types here are expected as "000,400" with no trailing comma. a1 is shown and marked
     * read; a2 stays unread, giving the red count of 1; a3 is already read. Clearing the sticky
     * state to off and sending the ACC intent removes the popup.
     */
    @Test
    public void accOnShowsTheAccOnMessageAndBroadcastsTheOtherUnread() throws Exception {
        host.setting("ym_set_ns", 1);
        serveList(message("a1", MsgController.MOMENT_ACC_ON), message("a2", MsgController.MOMENT_ACC_ON),
                message("a3", MsgController.MOMENT_ACC_ON).put("read", 1));

        accOn(false);

        assertEquals("a1", shown());
        assertEquals("000,400", host.calls("/zmx/msg/list").get(0).getString("eventTypes"));
        Intent unread = host.broadcasts("com.ym.weltero.zmx.ACTION_READ_STATUS").get(0);
        assertEquals(1, unread.getIntExtra("show_red_count", -1));
        await(() -> !host.calls("/zmx/msg/readStatus").isEmpty());
        assertEquals("a1", host.calls("/zmx/msg/readStatus").get(0).getString("configIds"));

        host.acc(false);
        controller.handlerIntent(new Intent("com.intent.action.ACTION_IME_ACC_STATE").putExtra("bundle_extras", new Bundle()));
        assertEquals("ACC off dismisses", "", shown());
    }

    /**
     * A start needs a step from below 2 m/s to at least 2 m/s: 1.5 does nothing, 2.5 shows s1, and
     * 3 while already moving does not. A stop fires on the first 0 after ACC on but not on a
     * repeated 0. With ACC off no speed triggers anything.
     */
    @Test
    public void speedStartsAtTwoMetresPerSecondAndStopsAtZero() throws Exception {
        serveList(message("s1", MsgController.MOMENT_ACC_ON_SPEED_ON));
        accOn(false);
        assertEquals("", shown());

        speed(1.5f);
        assertEquals("below 2 m/s is no start", "", shown());
        speed(2.5f);
        assertEquals("s1", shown());
        dismiss();
        speed(3f);
        assertEquals("moving on is no start", "", shown());

        serveList(message("s5", MsgController.MOMENT_ACC_ON_SPEED_OFF));
        accOn(false);
        speed(0f);
        assertEquals("s5", shown());
        dismiss();
        speed(0f);
        assertEquals("standing still is no stop", "", shown());

        host.acc(false);
        speed(2.5f);
        assertEquals("ACC off ignores speed", "", shown());
    }

    /**
     * A media-on message shows once stream_media_state turns 1, and also on ACC on while it is
     * still 1. The speed-and-media moment needs both, so a start after media is set back to 0
     * shows nothing.
     */
    @Test
    public void mediaOnMomentsNeedTheStreamMediaState() throws Exception {
        serveList(message("m4", MsgController.MOMENT_ACC_ON_MEDIA_ON));
        accOn(false);
        assertEquals("", shown());

        host.setting("stream_media_state", 1);
        await(() -> "m4".equals(shown()));
        dismiss();
        accOn(false);
        assertEquals("ACC on while media is on", "m4", shown());
        dismiss();

        serveList(message("m2", MsgController.MOMENT_ACC_ON_SPEED_ON_MEDIA_ON));
        accOn(false);
        speed(3f);
        assertEquals("m2", shown());
        dismiss();
        speed(0f);
        host.setting("stream_media_state", 0);
        settle();
        speed(3f);
        assertEquals("start without media", "", shown());
    }

    /**
     * Messages outside their start and end times never show. frequency 2 limits one to a single
     * showing per stored day. Writing n % 28 + 1 gives a value always different from a
     * non-negative n, for example 28 becomes 1, so the next ACC on counts as a new day.
     */
    @Test
    public void onlyMessagesInTheirWindowShowAndDailyOnesOncePerDay() throws Exception {
        serveList(message("old", MsgController.MOMENT_ACC_ON).put("endTime", now - 60));
        accOn(false);
        assertEquals("", shown());
        serveList(message("new", MsgController.MOMENT_ACC_ON).put("startTime", now + 600));
        accOn(false);
        assertEquals("", shown());

        serveList(message("daily", MsgController.MOMENT_ACC_ON).put("frequency", 2));
        accOn(false);
        assertEquals("daily", shown());
        dismiss();
        accOn(false);
        assertEquals("shown today already", "", shown());

        int today = SharePreferenceUtil.getInstance().getInt("key_last_message_show_day");
        SharePreferenceUtil.getInstance().putInt("key_last_message_show_day", today % 28 + 1);
        accOn(false);
        assertEquals("a new day", "daily", shown());
    }

    /**
     * The greeting is fetched from the voice endpoint and spoken on ACC on. After a boot with no
     * active network it is not fetched, even on a connectivity change. It is fetched once the
     * network returns, and a further change does not repeat it. The second request is expected to
     * carry an imei parameter.
     */
    @Test
    public void greetingIsSpokenAndWaitsForTheNetworkAfterBoot() throws Exception {
        serveList();
        host.setting("ym_welcome_voice", 1);
        host.payloads.put("/zmx/msg/voice", "\"早上好\"");

        accOn(false);
        await(() -> host.spoken().contains("早上好"));
        assertEquals(1, host.calls("/zmx/msg/voice").size());

        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        accOn(true);
        controller.handlerIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        settle();
        assertEquals(1, host.calls("/zmx/msg/voice").size());

        shadowOf(cm).setActiveNetworkInfo(network);
        controller.handlerIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        await(() -> host.spoken().size() == 2);
        controller.handlerIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        settle();
        assertEquals(Collections.nCopies(2, "早上好"), host.spoken());
        assertTrue(host.calls("/zmx/msg/voice").get(1).has("imei"));
    }
}
