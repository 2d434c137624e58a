/*
 * Runs HelperController against ApiHost, which serves the user settings at /zmx/userinfo/get, and
 * checks its effects through Robolectric shadows. These effects are navigation broadcasts, started
 * activities, media-button broadcasts and the topics passed to a proxied car player. setUp
 * installs and binds the player before rebuilding the speech controllers, then creates the
 * controller. Each test sets the settings reply, drives ACC through performIntent or a sticky
 * broadcast, and waits on background work with await. tearDown destroys the controller and the
 * speech singleton so the next test binds afresh.
 */
package com.ym.weltero.zmx.module.helper;

import static com.ym.weltero.zmx.commons.http.ApiHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.landario.ting.TingControler;
import com.ximalaya.speechcontrol.SpeechControler;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayer;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.util.TingSharedDataContentProvider;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.http.ApiHost;
import com.ym.weltero.zmx.framework.ControllerManager;
import com.ym.weltero.zmx.module.location.LocationConversion;

import cn.weltero.framework.components.gis.bean.Coordinate;
import cn.weltero.framework.components.gis.bean.CoordinateType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * On ACC on HelperController reads the user's settings (/zmx/userinfo/get) and navigates
 * between home and office (AMap broadcast) and starts music (Kuwo) or FM (the Ximalaya car app);
 * on ACC off it pauses, stops and leaves navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperControllerTest {

    private static final String ACC = "com.intent.action.ACTION_IME_ACC_STATE";
    private static final String NAVI = "AUTONAVI_STANDARD_BROADCAST_RECV";
    /**
     * The topics a random FM choice can come from; the test only requires every requested topic to
     * be in this list.
     */
    private static final List<String> TOPICS = Arrays.asList("中国之声", "音乐", "逻辑思维", "体育", "交通", "汽车", "新闻", "相声", "笑话", "小说", "财经");

    private ApiHost host;
    private final Application app = RuntimeEnvironment.getApplication();
    private ControllerManager manager;
    /** Topics the car app was asked to play. */
    private final List<String> played = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new ApiHost().start();
        startCarApp();
        // GlobalApplication.initSpeech bound before the car app was there: bind again, as a start with it does.
        SpeechControler.getInstance(app).destroy();
        TingControler.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        manager = ApiHost.join(new HelperController());
        manager.performOnCreate();
    }

    @After
    public void tearDown() throws Exception {
        manager.performOnDestroy();
        SpeechControler.getInstance(app).destroy();
        host.close();
    }

    /** The Ximalaya car app's player stand-in, bound through a binder that notes each topic asked. */
    private void startCarApp() {
        ComponentName player = new ComponentName("com.ximalaya.ting.android.car",
                "com.ximalaya.ting.android.opensdk.player.service.XmPlayerService");
        PackageInfo info = new PackageInfo();
        info.packageName = player.getPackageName();
        info.versionCode = 5;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = player.getPackageName();
        // Installs the player's package so the package manager reports it as present.
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(TingSharedDataContentProvider.class, TingSharedDataContentProvider.AUTHORITY);
        Intent bind = new Intent().setComponent(player);
        // A real XmPlayerService built by Robolectric supplies the behaviour; the proxy forwards
        // every call to it.
        IXmPlayer real = IXmPlayer.Stub.asInterface(Robolectric.buildService(XmPlayerService.class).create().get().onBind(bind));
        // A one-element array lets the proxy's handler return a binder that is only created after
        // the proxy itself.
        IBinder[] binder = new IBinder[1];
        // Returns the custom binder for asBinder. It records the first argument of setPlayModel as
        // the requested topic, and forwards every call to the real player.
        IXmPlayer noting = (IXmPlayer) Proxy.newProxyInstance(IXmPlayer.class.getClassLoader(), new Class<?>[]{IXmPlayer.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return binder[0];
                    }
                    if (method.getName().equals("setPlayModel")) {
                        played.add((String) args[0]);
                    }
                    return method.invoke(real, args);
                });
        // Because queryLocalInterface returns the proxy, IXmPlayer.Stub.asInterface on this binder
        // hands the client the proxy itself.
        binder[0] = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return noting;
            }
        };
        // Any bindService call with this intent connects to this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, player, binder[0]);
    }

    /** Settings with home at the current position and the office ~20 km away (BD09). */
    private void serveUserInfo(int load, int music, int workingFlag) throws Exception {
        // The home entry below is this stored position converted to BD09, so home is where the car
        // is and the office is the other destination.
        SharePreferenceUtil.getInstance().putString("latitude", "39.908692");
        SharePreferenceUtil.getInstance().putString("longitude", "116.397477");
        Coordinate here = LocationConversion.getConversionLocation(CoordinateType.BD09);
        // load, music and workingFlag set broadcastload, broadcastmusic and workingFlag. The list
        // holds home as locationType 1 and the office as locationType 2.
        host.payloads.put("/zmx/userinfo/get", new JSONObject().put("broadcastload", load).put("broadcastmusic", music)
                .put("workingFlag", workingFlag).put("homeFlag", 0)
                .put("list", new JSONArray()
                        .put(new JSONObject().put("lat", "" + here.getLat()).put("lng", "" + here.getLng()).put("address", "Home").put("locationType", 1))
                        .put(new JSONObject().put("lat", "40.05").put("lng", "116.55").put("address", "Office").put("locationType", 2)))
                .toString());
    }

    private void acc(boolean on) {
        Bundle extras = new Bundle();
        extras.putBoolean("state", on);
        manager.performIntent(ApiHost.deviceIntent(ACC, extras));
    }

    private List<Intent> broadcasts(String action) {
        // Every broadcast sent so far with the given action, in send order, so index 0 is the
        // earliest.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    private String nowPlaying() {
        // Null when no track is current.
        return SpeechControler.getInstance(app).getCurrentTrack() == null ? null : SpeechControler.getInstance(app).getCurrentTrack().getTrackTitle();
    }

    @Test
    public void accOnNavigatesToTheOfficeAndPlaysFmAccOffStopsBoth() throws Exception {
        serveUserInfo(1, 2, 1);
        // The start-up fetch (3 s after onCreate) is ignored while ACC is off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> host.to("/zmx/userinfo/get").size() == 1);
        // The pause gives the reply time to be handled; no navigation follows because ACC is still
        // off.
        Thread.sleep(300);
        assertTrue(broadcasts(NAVI).isEmpty());

        acc(true);
        await(() -> !broadcasts(NAVI).isEmpty() && !played.isEmpty());
        Intent navi = broadcasts(NAVI).get(0);
        // KEY_TYPE 10038 carries the destination name and coordinates. The 0.02 tolerance allows
        // the sent coordinates to differ slightly from the BD09 values served.
        assertEquals(10038, navi.getIntExtra("KEY_TYPE", 0));
        assertEquals("Office", navi.getStringExtra("POINAME"));
        assertEquals(40.05, navi.getDoubleExtra("LAT", 0), 0.02);
        assertEquals(116.55, navi.getDoubleExtra("LON", 0), 0.02);
        // A random topic; one the car app lacks is replaced by another, at most 3 times.
        await(() -> nowPlaying() != null || played.size() == 4);
        assertTrue(TOPICS.containsAll(played));

        acc(false);
        shadowOf(Looper.getMainLooper()).idle();
        // ACC off sends a second navigation broadcast with KEY_TYPE 10010. The music package gets
        // a media-button pause, and FM playback ends.
        assertEquals(10010, broadcasts(NAVI).get(1).getIntExtra("KEY_TYPE", 0));
        Intent pause = broadcasts("android.intent.action.MEDIA_BUTTON").get(0);
        assertEquals("cn.kuwo.kwmusiccar", pause.getPackage());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, ((KeyEvent) pause.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        assertNull(nowPlaying());
    }

    @Test
    public void startUpSettingsApplyWhenAccIsAlreadyOn() throws Exception {
        serveUserInfo(1, 1, 1);
        // An ACC broadcast without extras says nothing and changes nothing.
        manager.performIntent(new Intent(ACC));
        // Destroys the first controller so that only the one created below reacts.
        manager.performOnDestroy();

        // Started with ACC already on: the start-up fetch applies without an ACC broadcast.
        Bundle on = new Bundle();
        on.putBoolean("state", true);
        // Sticky, so the new controller sees ACC on as soon as it registers.
        app.sendStickyBroadcast(new Intent(ACC).putExtras(on));
        // Replaces the manager field, so tearDown destroys this second controller.
        manager = ApiHost.join(new HelperController());
        manager.performOnCreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> !broadcasts(NAVI).isEmpty());
        assertEquals("Office", broadcasts(NAVI).get(0).getStringExtra("POINAME"));
    }

    @Test
    public void musicSettingStartsKuwoWithoutNavigation() throws Exception {
        serveUserInfo(0, 1, 1);
        acc(true);
        // Settings with load 0 and music 1 start the music app's activity with auto_play and send
        // no navigation.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent kuwo = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.kuwo.kwmusicauto.action.STARTAPP", kuwo.getAction());
        assertTrue(kuwo.getBooleanExtra("auto_play", false));
        assertTrue(broadcasts(NAVI).isEmpty());
        assertTrue(played.isEmpty());
        // ACC off after a navigation this class did not start sends no exit.
        acc(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcasts(NAVI).isEmpty());
        // Even without navigation, ACC off sends exactly one media-button broadcast.
        assertEquals(1, broadcasts("android.intent.action.MEDIA_BUTTON").size());
    }
}
