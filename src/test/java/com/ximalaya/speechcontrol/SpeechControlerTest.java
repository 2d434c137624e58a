/*
 * Tests SpeechControler and TingControler against an installed car player package whose binder
 * comes from a Robolectric-built XmPlayerService. startCarApp installs the package with a chosen
 * version code, registers the shared-data provider and maps binds to PLAYER onto that binder.
 * Controlers created afterwards connect to it, and their answers arrive only when idle advances
 * the main looper. Result records a request's answer. tearDown destroys the controler obtained
 * from getInstance, so each test starts again from init.
 */
package com.ximalaya.speechcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.landario.ting.TingControler;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.util.TingSharedDataContentProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * SpeechControler and TingControler against the Ximalaya car app's player service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechControlerTest {

    private static final ComponentName PLAYER = new ComponentName("com.ximalaya.ting.android.car",
            "com.ximalaya.ting.android.opensdk.player.service.XmPlayerService");

    private final Application app = RuntimeEnvironment.getApplication();

    /** Records the one answer of a request; "!" marks an error. */
    static class Result<T> implements IMainDataCallback<T> {
        T value;
        String error;
        /**
         * calls counts both success and error, so a request answered twice shows up as 2.
         */
        int calls;

        @Override
        public void successCallBack(T t) {
            value = t;
            calls++;
        }

        @Override
        public void errCallBack(String content) {
            error = content;
            calls++;
        }
    }

    private void startCarApp(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = PLAYER.getPackageName();
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PLAYER.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(TingSharedDataContentProvider.class, TingSharedDataContentProvider.AUTHORITY);
        XmPlayerService service = Robolectric.buildService(XmPlayerService.class).create().get();
        Intent bind = new Intent().setComponent(PLAYER);
        // Any bindService with the PLAYER component is answered with this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, PLAYER, service.onBind(bind));
    }

    private SpeechControler initControler(int carAppVersion) {
        startCarApp(carAppVersion);
        SpeechControler controler = SpeechControler.getInstance(app);
        controler.init("secret", "key", app.getPackageName());
        idle();
        return controler;
    }

    private static void idle() {
        // Advancing 5 ms of fake time runs posted and briefly delayed callbacks without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    }

    @After
    public void tearDown() {
        SpeechControler.getInstance(app).destroy();
    }

    @Test
    public void tingControlerPlaysTopicRetriesUnknownAndStops() {
        startCarApp(5);
        TingControler ting = TingControler.getInstance(app);
        idle();
        Intent local = shadowOf(app).getAllStartedServices().get(1); // after the player bind
        assertEquals("com.ximalaya.ting.android.car.service.LocalMediaServiceByd", local.getAction());
        assertTrue(local.getBooleanExtra("startLocalService", false));

        Result<String> played = new Result<>();
        // A known topic plays its first item: the callback gets the programme name, and the
        // current track becomes episode 1.
        ting.setPlayModel("新闻", 0, played);
        idle();
        assertEquals("中国之声", played.value);
        assertEquals("中国之声 第1集", SpeechControler.getInstance(app).getCurrentTrack().getTrackTitle());

        Result<String> unknown = new Result<>();
        ting.setPlayModel("笑话", 0, unknown);
        idle();
        // An unknown topic is answered through errCallBack with a message naming it.
        assertEquals("no content for 笑话", unknown.error);

        ting.stop();
        // stop clears the current track at once, without idling.
        assertNull(SpeechControler.getInstance(app).getCurrentTrack());
    }

    @Test
    public void browsesSearchesPlaysAndKeepsHistoryAndFavourites() {
        SpeechControler controler = initControler(5);

        Result<CommonTrackList<Track>> page = new Result<>();
        // The page of album 101 holds at least two tracks. Index 1 is episode 2, and the play call
        // below reuses it.
        controler.browseAlbums(101, 1, 2, page);
        idle();
        assertEquals("中国之声 第2集", page.value.getTracks().get(1).getTrackTitle());

        Result<Object> search = new Result<>();
        controler.getSourseLists("三体", 0, 1, 10, 1, search);
        idle();
        // The search answer is typed Object and here is a SearchAlbumList. Its first album, 401,
        // is the id collected below.
        assertEquals(401, ((SearchAlbumList) search.value).getAlbums().get(0).getId());

        Result<String> played = new Result<>();
        controler.setPlayByAlbumTracks(page.value, 1, played);
        idle();
        assertEquals("中国之声 第2集", played.value);
        // Playing from a track list also sends a PLAYANDADDPLAYLIST broadcast, the first broadcast
        // of this test.
        assertEquals("com.ximalaya.ali.PLAYANDADDPLAYLIST", shadowOf(app).getBroadcastIntents().get(0).getAction());

        Result<List<HistoryModel>> history = new Result<>();
        // History is answered synchronously, before any idle, and already holds track 1012.
        controler.getHisListTracks(history);
        assertEquals(1012, history.value.get(0).getTrack().getDataId());

        final boolean[] collected = new boolean[2];
        controler.collectAlbum(401, new ICollectCallback() {
            @Override
            public void success() {
                collected[0] = true;
            }

            @Override
            public void defail() {
            }
        });
        idle();
        assertTrue(collected[0]);
        // Collect and uncollect confirm only after idling. isCollectedAlbum then reads the new
        // state with no further idle.
        assertTrue(controler.isCollectedAlbum(401));
        controler.unCollectAlbum(401, new ICollectCallback() {
            @Override
            public void success() {
                collected[1] = true;
            }

            @Override
            public void defail() {
            }
        });
        idle();
        assertTrue(collected[1]);
        assertFalse(controler.isCollectedAlbum(401));

        controler.openAppAndContinuePlay(app);
        // Continuing playback opens the car app by starting an activity with a tingcar URI rather
        // than by a broadcast.
        assertEquals("tingcar://open?msg_type=continue_play", shadowOf(app).getNextStartedActivity().getDataString());
        controler.stopAndExitApp();
        assertEquals("com.ting.car.byd.exitApp", shadowOf(app).getBroadcastIntents().get(1).getAction());
        assertNull(controler.getCurrentTrack());
    }

    /**
     * Car app version 4 or older answers without keys: the reply goes by its type code, and one
     * for a type nobody registered (a request without callback) is dropped. Its error fails every
     * pending request once, on the main thread, also two registered in the same millisecond.
     */
    @Test
    public void oldCarAppRepliesByTypeCodeAndItsErrorFailsEveryPendingRequest() {
        SpeechControler controler = initControler(4);
        // This request is registered before the categories request of the same type, yet the five
        // categories still reach the second request.
        controler.getCategoryList(null);
        Result<List<CategoryModel>> categories = new Result<>();
        controler.getCategoryList(categories);
        idle();
        assertEquals(5, categories.value.size());

        Result<String> pending = new Result<>();
        // Registers pending under type 0 as an outstanding request, so the coming error has two
        // requests to fail.
        controler.getCallBackMap(pending, 0);
        Result<String> unknown = new Result<>();
        controler.setPlayModel("笑话", 0, unknown);
        // The error is delivered on the main thread, so nothing has failed before idling.
        assertNull(pending.error);
        idle();
        assertEquals("no content for 笑话", unknown.error);
        assertEquals("no content for 笑话", pending.error);
        controler.setPlayModel("笑话", 0, null);
        idle();
        // A second failing request without a callback leaves both counts at 1, so each request is
        // failed only once.
        assertEquals(1, pending.calls);
        assertEquals(1, unknown.calls);
    }
}
