/*
 * Drives the message list screen and the POI screen against MsgCenterHost, which serves canned
 * JSON by path on loopback and records every request, while ShadowPoiSearch stands in for the AMap
 * search cloud. Each test starts from a fresh host. FloatingBoxManager and MessageHandler are
 * initialised on it, and a stored location and city code are put in place for the nearby-store
 * search to read. A test waits with await for the asynchronous HTTP and search results, then taps
 * rows and buttons. It checks the requests' parameters, the activities started, the broadcasts and
 * the overlay windows. tearDown closes the host, which also dismisses any popup left on screen.
 */
package com.ym.weltero.zmx.module.msgcenter;

import static com.ym.weltero.zmx.commons.http.ApiHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleOneData;
import com.ym.weltero.zmx.module.uploader.TestCollisionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The message list and POI screens with data from the message API on loopback; the AMap
 * POI search cloud is replaced in-process by ShadowPoiSearch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MsgCenterScreensTest.ShadowPoiSearch.class, instrumentedPackages = "com.amap.api.services.poisearch")
public class MsgCenterScreensTest {

    /** The AMap search cloud: answers every keyword search around a point with the same POIs. */
    @Implements(PoiSearch.class)
    public static class ShadowPoiSearch {
        /**
         * Static, so it outlives each shadow instance and each test; setUp clears and refills it,
         * so every search answers with exactly the one recommended POI.
         */
        static final ArrayList<PoiItem> POIS = new ArrayList<>();
        /**
         * lastQuery and lastBound keep the most recent search for assertions; they are not reset
         * between tests, so read them only after awaiting a search in the same test.
         */
        static PoiSearch.Query lastQuery;
        static PoiSearch.SearchBound lastBound;
        /**
         * Per-instance state filled by the constructor and setters and consumed by searchPOIAsyn;
         * the listener must be set before a search, or the posted callback throws.
         */
        private PoiSearch.Query query;
        private PoiSearch.SearchBound bound;
        private PoiSearch.OnPoiSearchListener listener;

        /**
         * Replaces the real constructor entirely: only the query is kept and the context is
         * ignored.
         */
        @Implementation
        protected void __constructor__(Context context, PoiSearch.Query query) {
            this.query = query;
        }

        @Implementation
        protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void setBound(PoiSearch.SearchBound bound) {
            this.bound = bound;
        }

        /**
         * Records the query and bound, then posts the callback to the main looper, so results
         * arrive only when that looper runs, as with a real asynchronous search; the POI list is
         * copied first, so later edits to POIS do not change a delivered result.
         */
        @Implementation
        protected void searchPOIAsyn() {
            lastQuery = query;
            lastBound = bound;
            new Handler(Looper.getMainLooper()).post(() -> listener.onPoiSearched(
                    PoiResult.createPagedResult(query, bound, null, null, 10, 1, new ArrayList<>(POIS)), 1000));
        }
    }

    private MsgCenterHost host;
    /**
     * In seconds, the unit of the messages' startTime and endTime, so every message built here is
     * valid from 60 s before to 60 s after the test starts.
     */
    private final long now = System.currentTimeMillis() / 1000;

    /**
     * The host comes first because its constructor registers the settings provider and starts the
     * server that host.url points at; the prefs values are what the POI search reads, shown by its
     * asserted city "010" and centre latitude 39.9.
     */
    @Before
    public void setUp() throws Exception {
        host = new MsgCenterHost();
        FloatingBoxManager.getInstance().init(host.app);
        MessageHandler.getInstance().init(host.app);
        SharePreferenceUtil.getInstance().putString("latitude", "39.9");
        SharePreferenceUtil.getInstance().putString("longitude", "116.4");
        SharePreferenceUtil.getInstance().putString("key_city_code", "010");
        PoiItem recommended = new PoiItem("r1", new LatLonPoint(39.95, 116.45), "推荐站", "推荐路8号");
        recommended.setDistance(2500);
        ShadowPoiSearch.POIS.clear();
        ShadowPoiSearch.POIS.add(recommended);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Title equals configId, so shownTitle identifies which popup is up; iconUrl points at the
     * host's files map, so the image fetch gets the real PNG instead of an API payload.
     */
    private JSONObject message(String configId, int viewType, int read) throws Exception {
        return new JSONObject().put("viewType", viewType).put("configId", configId).put("read", read)
                .put("content", "内容 " + configId).put("startTime", now - 60).put("endTime", now + 60)
                .put("detail", new JSONObject().put("title", configId).put("iconUrl", host.url("icon.png")));
    }

    /**
     * row is the RecyclerView child index, that is a laid-out row, so await the child count before
     * reading.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Empty string when no overlay window exists, so a check for "no popup" compares with "".
     */
    private String shownTitle() {
        return host.windows().isEmpty() ? "" : ((TextView) host.windows().get(0).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void listShowsTheMessagesMarksThemReadAndOpensEach() throws Exception {
        // With this setting at 1, the list request is expected to carry event types "000,500," as
        // asserted below.
        host.setting("ym_set_wz", 1);
        JSONObject poi = message("c2", 1, 1);
        poi.getJSONObject("detail").put("poi", "加油站").put("poiScope", 3);
        // c1 and c3 are unread float tips and c2 is a read POI message; only the unread ones are
        // expected in the readStatus call, "c1,c3,", after which the red count broadcast reports
        // 0.
        host.payloads.put("/zmx/msg/center", new JSONArray(Arrays.asList(message("c1", 3, 0), poi, message("c3", 3, 0).put("eventCode", 500))).toString());

        MsgCenterListActivity activity = Robolectric.buildActivity(MsgCenterListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() == 3);
        assertEquals("内容 c1", rowText(list, 0, R.id.tvMsgContent));
        assertEquals("000,500,", host.calls("/zmx/msg/center").get(0).getString("eventTypes"));
        await(() -> !host.broadcasts("com.ym.weltero.zmx.ACTION_READ_STATUS").isEmpty());
        assertEquals("c1,c3,", host.calls("/zmx/msg/readStatus").get(0).getString("configIds"));
        assertEquals(0, host.broadcasts("com.ym.weltero.zmx.ACTION_READ_STATUS").get(0).getIntExtra("show_red_count", -1));

        // Tapping c3 while c1's tip is up replaces it, which is why exactly one overlay window
        // remains.
        list.getChildAt(0).performClick();
        assertEquals("c1", shownTitle());
        list.getChildAt(2).performClick();
        assertEquals("the next tap closes the tip it opened", "c3", shownTitle());
        assertEquals(1, host.windows().size());
        host.windows().get(0).findViewById(R.id.ivRightClose).performClick();
        await(() -> !host.calls("/zmx/msg/disable").isEmpty());
        assertEquals("c3", host.calls("/zmx/msg/disable").get(0).getString("configId"));

        // A POI message opened from the list carries close 0, against -1 when MessageHandler opens
        // it, and its detail as a serializable ModuleOneData.
        list.getChildAt(1).performClick();
        Intent poiScreen = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MsgCenterPoiListActivity.class.getName(), poiScreen.getComponent().getClassName());
        assertEquals(0, poiScreen.getIntExtra("close", -1));
        assertEquals("加油站", ((ModuleOneData) poiScreen.getSerializableExtra("msgInfoDetail")).poi);

        activity.findViewById(R.id.tvMsgListBtn).performClick();
        assertEquals(TestCollisionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The POI message as MessageHandler opens it. */
    private MsgCenterPoiListActivity openPoiScreen(String vipList) {
        host.payloads.put("/zmx/msg/poi", "{\"data\":{\"list\":" + vipList + "}}");
        ModuleOneData data = new ModuleOneData();
        data.viewType = 1;
        data.configId = "p1";
        data.eventCode = 400;
        data.poi = "加油站";
        data.poiScope = 3;
        data.iconName = "附近加油站";
        data.iconUrl = host.url("icon.png");
        data.audible = 1;
        data.voiceWords = "为您推荐附近加油站";
        data.duration = 20;
        assertEquals(null, MessageHandler.getInstance().showMessage(data));
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(-1, intent.getIntExtra("close", 0));
        return Robolectric.buildActivity(MsgCenterPoiListActivity.class, intent).setup().get();
    }

    /**
     * Pages are found by matching a fragment's toString against the tab title string; type 0 is
     * the VIP page and any other value the recommended page. It throws until the fragment has a
     * view.
     */
    private static RecyclerView page(MsgCenterPoiListActivity activity, int type) {
        String title = activity.getString(type == 0 ? R.string.poi_vip : R.string.poi_recommend);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (title.equals(fragment.toString()) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no page " + type);
    }

    /**
     * The VIP row shows index "1." and the served distance 1.5. poiScope goes out as the string
     * "3". The nearby search uses the POI keyword, the stored city and a 3000 m range for that
     * scope of 3. Tapping a recommended store broadcasts its latitude unchanged, 39.95. A VIP
     * store's latitude is moved off 39.91 by more than 1e-6 but less than 0.02, and its address is
     * sent as POINAME.
     */
    @Test
    public void poiScreenListsVipAndNearbyStoresAndNavigates() throws Exception {
        MsgCenterPoiListActivity activity = openPoiScreen(
                "[{\"name\":\"会员站\",\"address\":\"会员路1号\",\"lat\":39.91,\"lng\":116.41,\"distance\":1.5}]");
        assertEquals("附近加油站", ((TextView) activity.findViewById(R.id.tvStoreRemindName)).getText().toString());
        assertEquals("为您推荐附近加油站", host.spoken().get(0));
        ScrollViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(activity.getString(R.string.poi_vip), pager.getAdapter().getPageTitle(0));

        await(() -> page(activity, 0).getChildCount() == 1);
        RecyclerView vip = page(activity, 0);
        assertEquals("1.", rowText(vip, 0, R.id.tvStoreIndex));
        assertEquals("会员站", rowText(vip, 0, R.id.tvStoreName));
        assertEquals("会员路1号", rowText(vip, 0, R.id.tvStoreAddress));
        assertTrue(rowText(vip, 0, R.id.tvStoreDistance).startsWith("1.5"));
        JSONObject asked = host.calls("/zmx/msg/poi").get(0);
        assertEquals("加油站", asked.getString("poi"));
        assertEquals("3", asked.getString("poiScope"));

        await(() -> page(activity, 1).getChildCount() == 1);
        assertEquals("推荐站", rowText(page(activity, 1), 0, R.id.tvStoreName));
        assertEquals("加油站", ShadowPoiSearch.lastQuery.getQueryString());
        assertEquals("010", ShadowPoiSearch.lastQuery.getCity());
        assertEquals(3000, ShadowPoiSearch.lastBound.getRange());
        assertEquals(39.9, ShadowPoiSearch.lastBound.getCenter().getLatitude(), 1e-9);

        activity.findViewById(R.id.rbStoreRecommend).performClick();
        assertEquals(1, pager.getCurrentItem());
        page(activity, 1).getChildAt(0).performClick();
        // The broadcast list keeps every intent sent in the test, which is why the VIP navigation
        // from the second screen is read at index 1.
        Intent navi = host.broadcasts("AUTONAVI_STANDARD_BROADCAST_RECV").get(0);
        assertEquals(10038, navi.getIntExtra("KEY_TYPE", 0));
        assertEquals("recommended stores are GCJ02 already", 39.95, navi.getDoubleExtra("LAT", 0), 1e-9);
        assertTrue(activity.isFinishing());

        MsgCenterPoiListActivity again = openPoiScreen(
                "[{\"name\":\"会员站\",\"address\":\"会员路1号\",\"lat\":39.91,\"lng\":116.41,\"distance\":1.5}]");
        await(() -> page(again, 0).getChildCount() == 1);
        page(again, 0).getChildAt(0).performClick();
        Intent vipNavi = host.broadcasts("AUTONAVI_STANDARD_BROADCAST_RECV").get(1);
        assertEquals("会员路1号", vipNavi.getStringExtra("POINAME"));
        assertNotEquals("VIP stores are BD09, converted to GCJ02", 39.91, vipNavi.getDoubleExtra("LAT", 0), 1e-6);
        assertEquals(39.91, vipNavi.getDoubleExtra("LAT", 0), 0.02);
    }

    /**
     * The 20 s duration is counted from when the list arrives: after 19 s on the main looper the
     * screen is still open, and 2 s more closes it. An empty VIP list hides the VIP tab and leaves
     * the pager on page 1. The close button finishes the screen and disables p1.
     */
    @Test
    public void poiScreenClosesAfterItsDurationOrOnCloseAndHidesAnEmptyVipTab() throws Exception {
        MsgCenterPoiListActivity timed = openPoiScreen(
                "[{\"name\":\"会员站\",\"address\":\"会员路1号\",\"lat\":39.91,\"lng\":116.41,\"distance\":1.5}]");
        await(() -> page(timed, 0).getChildCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertFalse(timed.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("closed 20 s after the list came", timed.isFinishing());

        MsgCenterPoiListActivity empty = openPoiScreen("[]");
        await(() -> empty.findViewById(R.id.rbStoreVip).getVisibility() == View.GONE);
        assertEquals(1, ((ScrollViewPager) empty.findViewById(R.id.viewPager)).getCurrentItem());

        empty.findViewById(R.id.ibStoreClose).performClick();
        await(empty::isFinishing);
        assertEquals("p1", host.calls("/zmx/msg/disable").get(0).getString("configId"));
    }
}
