/*
 * Drives two client libraries under Robolectric. MusicInfoManager turns each call into a
 * started-service intent, and runStartedCommands replays these on fresh MediaPlaybackService
 * instances. It then idles the main looper so the now-playing updates reach the registered
 * listener in order. VoiceSearchUtils is exercised first with nothing bound, then with a
 * MusicVoiceService binder registered for its bind intent, and its callbacks are collected in
 * Codes.
 */
package com.landario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.landario.music.api.MusicInfoManager;
import com.landario.music.manager.ResultCode;
import com.landario.music.manager.VoiceSearchUtils;
import com.landario.music.service.MediaPlaybackService;
import com.landario.music.service.MusicVoiceService;
import com.selvanix.sdk.entities.OnlineAlbum;
import com.selvanix.sdk.entities.OnlineSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * MusicInfoManager against the music app's playback service stand-in, VoiceSearchUtils over
 * IMusicVoiceService against its voice service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicLibrariesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Collects result codes and search lists in order. */
    static class Codes implements VoiceSearchUtils.onGetResultCallback, VoiceSearchUtils.OnGetSearchCallback {
        /**
         * Both callback interfaces feed this one list, so the relative order of init results and
         * search results can be checked.
         */
        final List<Integer> codes = new ArrayList<>();
        Object songs;

        @Override
        public void onGetInitResult(int status) {
            codes.add(status);
        }

        @Override
        public void onGetMusicList(Object experResult) {
            songs = experResult;
        }

        @Override
        public void onSearchCallBackResult(int status) {
            codes.add(status);
        }
    }

    private void runStartedCommands() {
        Intent intent;
        // The loop drains the queue until it is empty, running each command on a new service
        // instance, so a batch of commands runs in the order it was sent.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals("com.landario.music.MediaPlaybackService", intent.getAction());
            assertEquals("com.landario.music", intent.getPackage());
            Robolectric.buildService(MediaPlaybackService.class, intent).create().startCommand(0, 1);
        }
        // Idling runs whatever the services posted to the main looper, so the listener updates
        // caused by the commands land before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commandsDriveTheMusicAppAndNowPlayingComesBack() {
        MusicInfoManager manager = new MusicInfoManager(app);
        final List<String> states = new ArrayList<>();
        manager.registMusicInfo(new MusicInfoManager.OnMusicInfoChangedListener() {
            @Override
            public void onChangedState(String track, String artist, String imageUrl, boolean playing, int playItem, boolean favor) {
                // Each update is flattened to track/artist/playing/playItem/favor, so every state
                // change becomes one comparable string.
                states.add(track + "/" + artist + "/" + playing + "/" + playItem + "/" + favor);
            }
        });
        manager.playLocalMusic();
        manager.next();
        manager.favorMusic();
        manager.pauseMusic();
        // Four commands give four updates: play the local list, skip to the next track, mark it
        // favourite, then pause, all with playItem 101.
        runStartedCommands();
        assertEquals("后来/刘若英/true/101/false", states.get(0));
        assertEquals("平凡之路/朴树/true/101/false", states.get(1));
        assertEquals("平凡之路/朴树/true/101/true", states.get(2));
        assertEquals("平凡之路/朴树/false/101/true", states.get(3));

        manager.playFavorMusic();
        runStartedCommands();
        // Playing favourites switches playItem from 101 to 106 and keeps the current track.
        assertEquals("平凡之路/朴树/true/106/true", states.get(4));
        app.sendBroadcast(new Intent("com.landario.music.playstatechanged"));
        shadowOf(Looper.getMainLooper()).idle();
        // A playstatechanged broadcast with no extras is reported as nulls, false and zeros.
        assertEquals("null/null/false/0/false", states.get(5));
        manager.release();
        manager.playpauseMusic();
        runStartedCommands();
        // After release the listener gets no further update, even once any queued commands have
        // run.
        assertEquals(6, states.size());
    }

    /**
     * A request made before the voice service is bound is parked and replayed on connection; a
     * bind that yields no service answers 3001, to a callback if one was given; bad arguments are refused here, the rest answered by
     * the service.
     */
    @Test
    public void voiceRequestsParkUntilBoundAndReturnResultCodes() {
        VoiceSearchUtils voice = VoiceSearchUtils.getInstance();
        Codes unbound = new Codes();
        voice.init(app);
        voice.playRandomMusic(unbound);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResultCode.SERVICE_INIT_ERROR, (int) unbound.codes.get(0));
        voice.playRandomMusic(null); // parked without a callback, replayed without one
        shadowOf(Looper.getMainLooper()).idle();

        ComponentName name = new ComponentName("com.landario.music", MusicVoiceService.class.getName());
        Intent bind = new Intent("com.landario.music.MusicVoiceService").setPackage("com.landario.music");
        MusicVoiceService service = Robolectric.buildService(MusicVoiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
        Codes search = new Codes();
        voice.init(app);
        voice.SearchMusic("周杰伦", search);
        // The search is held until the new bind connects, which Robolectric delivers on the next
        // looper idle, so nothing has been answered yet.
        assertTrue(search.codes.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResultCode.SUCCESS, (int) search.codes.get(0));
        assertEquals("[晴天, 七里香, 夜曲]", search.songs.toString());

        Codes codes = new Codes();
        voice.SearchMusic(null, codes);
        voice.playMusic(null, codes);
        voice.playMusic("not an entity", codes);
        voice.playMusic(new OnlineSong(5, "夜曲", "周杰伦"), codes);
        voice.playMusic(new OnlineAlbum(11, "叶惠美"), codes);
        voice.playListMisuc(new ArrayList<OnlineSong>(), codes);
        voice.playBluetoothSongs(null, codes);
        voice.setPlayMode(VoiceSearchUtils.MODE_SHUFFLE_NORMAL, codes);
        voice.playRankMusic(codes);
        // There is one code per call above, in order: null keyword 1003, null entity 2006, a
        // non-entity object 2001, a song 2005, an album 1000, an empty song list 2006, null
        // Bluetooth songs 2003. The play mode and the ranking call each return 1000. All of these
        // arrive without idling.
        assertEquals("[1003, 2006, 2001, 2005, 1000, 2006, 2003, 1000, 1000]", codes.codes.toString());
        voice.destroy();
    }
}
