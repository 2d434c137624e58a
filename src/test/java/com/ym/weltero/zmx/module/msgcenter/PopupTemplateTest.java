/*
 * Shows each of the three popup data types (viewType 1 banner, 2 big image, 3 float tip) through
 * MessageHandler.showMessage under Robolectric, against a MsgCenterHost that serves files and
 * records windows, spoken text, settings and API calls. Each test fills a data object, shows it,
 * then checks the window's views and the read or disable calls. Closing is checked by advancing
 * the main looper's fake clock with idleFor. setUp initialises FloatingBoxManager and
 * MessageHandler on this test's app, and tearDown closes the host. The last two tests cover a
 * window manager that rejects addView and the one-popup-at-a-time slot.
 */
package com.ym.weltero.zmx.module.msgcenter;

import static com.ym.weltero.zmx.commons.http.ApiHost.await;
import static com.ym.weltero.zmx.module.msgcenter.MsgCenterHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.WebActivity;
import com.ym.weltero.zmx.module.db.DbContentResolverHelper;
import com.ym.weltero.zmx.module.msgcenter.data.AbstractModuleData;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleOneData;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleThreeData;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleTwoData;
import com.ym.weltero.zmx.module.msgcenter.view.AbstractPopupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * The three popup templates as MessageHandler shows them, with icons and images from the
 * loopback host.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupTemplateTest {

    /**
     * A fresh host per test; its windows(), calls() and spoken() lists are what the assertions
     * read.
     */
    private MsgCenterHost host;

    @Before
    public void setUp() throws Exception {
        host = new MsgCenterHost();
        // The Lottie JSON asset is served as /icon.json so the banner's LottieAnimationView loads
        // a real composition, which the banner test waits for.
        try (InputStream lottie = host.app.getAssets().open("actionbar_youmen.json")) {
            host.files.put("/icon.json", lottie.readAllBytes());
        }
        // Both singletons are re-initialised in every test so they hold this test's app; the
        // refused-window test later re-inits FloatingBoxManager with a wrapping context.
        FloatingBoxManager.getInstance().init(host.app);
        MessageHandler.getInstance().init(host.app);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Advances the main looper's clock by whole seconds and runs every task that falls due, so
     * close timers and countdowns are checked in fake time.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Looks up the view by id under the popup's root and reads its text; the id must name a
     * TextView.
     */
    private static String text(AbstractPopupView popup, int id) {
        return ((TextView) popup.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void bannerShowsItsIconSpeaksReportsReadAndClosesAfterItsDuration() throws Exception {
        ModuleOneData data = new ModuleOneData();
        data.viewType = 1;
        data.configId = "b1";
        data.iconName = "前方加油站";
        data.iconUrl = host.url("icon.json");
        data.audible = 1;
        data.voiceWords = "前方有加油站";
        data.duration = 3;

        // Taken before showMessage so the measured span covers the whole show; with duration 3 the
        // close must land in [3000, 3100) ms after this.
        long shownAt = SystemClock.uptimeMillis();
        AbstractPopupView popup = MessageHandler.getInstance().showMessage(data);
        // A one-element array lets the dismiss lambda record the close time.
        long[] closedAt = {0};
        popup.setOnDismissListener(menu -> closedAt[0] = SystemClock.uptimeMillis());

        assertTrue(host.windows().contains(popup.getView()));
        assertEquals("前方加油站", text(popup, R.id.tvStoreRemindName));
        assertEquals("前方有加油站", host.spoken().get(0));
        LottieAnimationView icon = popup.getView().findViewById(R.id.ivStoreRemindIcon);
        // The icon composition and the read report both arrive later than showMessage returns, so
        // each is polled for rather than asserted at once.
        await(() -> icon.getComposition() != null);
        await(() -> !host.calls("/zmx/msg/readStatus").isEmpty());
        // The data leaves read unset, so its configId is reported as configIds.
        assertEquals("b1", host.calls("/zmx/msg/readStatus").get(0).getString("configIds"));

        // The looping icon runs the clock frame by frame, so the close is timed by the clock.
        idleFor(4);
        // Four seconds is past the 3 s duration, so the window is gone and closedAt holds the
        // close time, e.g. shownAt + 3000.
        assertFalse(host.windows().contains(popup.getView()));
        long shownFor = closedAt[0] - shownAt;
        // The 100 ms ceiling catches a close that waited for a further tick.
        assertTrue("closed after 3 s, not " + shownFor, shownFor >= 3000 && shownFor < 3100);
    }

    @Test
    public void bigImageShowsOnceLoadedCountsDownAndOpensItsLink() throws Exception {
        ModuleTwoData data = new ModuleTwoData();
        data.viewType = 2;
        data.configId = "i1";
        // read = 1 marks the message as already read, so no readStatus call is expected.
        data.read = 1;
        data.imgUrl = host.url("icon.png");
        data.duration = 3;
        // Set to 1 so the link click can be seen to write it back to 0.
        host.setting("stream_media_state", 1);

        AbstractPopupView popup = MessageHandler.getInstance().showMessage(data);
        // The popup stays INVISIBLE until its image from the host has loaded.
        assertEquals(View.INVISIBLE, popup.getView().getVisibility());
        await(() -> popup.getView().getVisibility() == View.VISIBLE);
        // The countdown shows the remaining seconds plus "S": 3S at the start, 2S one second
        // later.
        assertEquals("3S", text(popup, R.id.tvCountDown));
        idleFor(1);
        assertEquals("2S", text(popup, R.id.tvCountDown));
        idleFor(1);
        // Two seconds in, the window is still there; two more (four in all) and it is gone, which
        // places the close at 3 s.
        assertTrue(host.windows().contains(popup.getView()));
        idleFor(2);
        assertFalse("closed after 3 s", host.windows().contains(popup.getView()));
        assertTrue("read messages are not reported", host.calls("/zmx/msg/readStatus").isEmpty());

        // The same data object with a link added; clicking the image must start WebActivity with
        // the link as key_web_url and close the popup.
        data.link = "http://127.0.0.1/offer";
        AbstractPopupView linked = MessageHandler.getInstance().showMessage(data);
        await(() -> linked.getView().getVisibility() == View.VISIBLE);
        linked.getView().findViewById(R.id.ivBigPicture).performClick();
        Intent web = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/offer", web.getStringExtra("key_web_url"));
        // Read with a default of -1, so 0 shows the value was written rather than missing.
        assertEquals("leaves stream media", 0, DbContentResolverHelper.getInstance().getDbValue(host.app, "stream_media_state", -1));
        assertFalse(host.windows().contains(linked.getView()));
    }

    @Test
    public void floatTipSlidesOutOnCloseDisablesViolationsAndClosesItself() throws Exception {
        ModuleThreeData data = new ModuleThreeData();
        data.viewType = 3;
        data.configId = "t1";
        // With eventCode 500, closing reports a disable call for the configId; the later eventCode
        // 100 shows must not add one.
        data.eventCode = 500;
        data.title = "违章提醒";
        data.desc = "您有一条新违章";
        data.iconUrl = host.url("icon.png");

        AbstractPopupView popup = MessageHandler.getInstance().showMessage(data);
        assertEquals("违章提醒", text(popup, R.id.tvTitle));
        assertEquals("您有一条新违章", text(popup, R.id.tvContent));
        popup.getView().findViewById(R.id.ivRightClose).performClick();
        await(() -> !host.calls("/zmx/msg/disable").isEmpty());
        assertEquals("t1", host.calls("/zmx/msg/disable").get(0).getString("configId"));
        // One second lets the slide-out run before the window is removed.
        idleFor(1);
        assertFalse(host.windows().contains(popup.getView()));

        // With eventCode 100 and a custom-scheme link, clicking the container starts an activity
        // whose data is the link, and the tip then closes.
        data.eventCode = 100;
        data.link = "zmx://open/service";
        AbstractPopupView linked = MessageHandler.getInstance().showMessage(data);
        linked.getView().findViewById(R.id.llContainer).performClick();
        assertEquals("zmx://open/service", shadowOf(host.app).getNextStartedActivity().getDataString());
        idleFor(1);
        assertFalse(host.windows().contains(linked.getView()));

        // Closing this eventCode 100 tip must leave the disable count at one; settle lets any late
        // work run before the count.
        AbstractPopupView closed = MessageHandler.getInstance().showMessage(data);
        closed.getView().findViewById(R.id.ivRightClose).performClick();
        idleFor(1);
        settle();
        assertEquals("only violation and inspection messages are disabled", 1, host.calls("/zmx/msg/disable").size());
        // No duration is set, so the tip is still there after 7 s and gone by 9 s, which fits an 8
        // s default.
        AbstractPopupView idle = MessageHandler.getInstance().showMessage(data);
        assertTrue(host.windows().contains(idle.getView()));
        idleFor(7);
        assertTrue(host.windows().contains(idle.getView()));
        idleFor(2);
        assertFalse("closed after the default 8 s", host.windows().contains(idle.getView()));
    }

    @Test
    public void everyTemplateTakesTouches() throws Exception {
        ModuleOneData banner = new ModuleOneData();
        banner.viewType = 1;
        ModuleTwoData image = new ModuleTwoData();
        image.viewType = 2;
        image.imgUrl = host.url("icon.png");
        ModuleThreeData tip = new ModuleThreeData();
        tip.viewType = 3;
        // Each popup is dismissed before the next one is shown, so the single slot is free for
        // every template.
        for (AbstractModuleData data : new AbstractModuleData[]{banner, image, tip}) {
            AbstractPopupView popup = MessageHandler.getInstance().showMessage(data);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getView().getLayoutParams();
            // The platform makes system overlay windows untouchable, so close and links never fire.
            assertTrue("template " + data.viewType, params.type != WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY
                    && (params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
            FloatingBoxManager.getInstance().dismissCurrentPopupView();
        }
    }

    @Test
    public void aRefusedWindowLeavesTheSlotFree() throws Exception {
        WindowManager real = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        // The proxy throws BadTokenException on addView and forwards every other WindowManager
        // call to the real one, like a denied overlay permission.
        WindowManager refusing = (WindowManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("permission denied for window type");
                    }
                    return method.invoke(real, args);
                });
        // Only FloatingBoxManager gets the wrapped context; MessageHandler keeps host.app.
        FloatingBoxManager.getInstance().init(new ContextWrapper(host.app) {
            @Override
            public Object getSystemService(String name) {
                return Context.WINDOW_SERVICE.equals(name) ? refusing : super.getSystemService(name);
            }
        });
        ModuleOneData data = new ModuleOneData();
        data.viewType = 1;
        AbstractPopupView refused = MessageHandler.getInstance().showMessage(data);
        // The rejected popup must not appear among the host's windows, and it must not keep the
        // slot taken.
        assertFalse(host.windows().contains(refused.getView()));

        // Re-init with the real app restores the working window manager, so the next show must
        // succeed.
        FloatingBoxManager.getInstance().init(host.app);
        AbstractPopupView next = MessageHandler.getInstance().showMessage(data);
        assertTrue("the next popup shows", host.windows().contains(next.getView()));
    }

    @Test
    public void dismissingARefusedPopupLeavesTheShownOneAlone() throws Exception {
        ModuleOneData banner = new ModuleOneData();
        banner.viewType = 1;
        AbstractPopupView shown = MessageHandler.getInstance().showMessage(banner);
        // A second show while one popup is on screen is refused, because only one popup is shown
        // at a time.
        AbstractPopupView refused = MessageHandler.getInstance().showMessage(banner);
        // As the message list closes the popups it showed (refused ones too) before the next.
        refused.dismiss();
        // Dismissing the refused popup must not remove the one on screen.
        assertTrue(host.windows().contains(shown.getView()));
        AbstractPopupView third = MessageHandler.getInstance().showMessage(banner);
        // The slot still belongs to the shown popup, so a third show is refused too.
        assertFalse("still one popup at a time", host.windows().contains(third.getView()));
    }
}
