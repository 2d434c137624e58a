// Stand-in for the music app (com.landario.music), which is not available here: its song
// catalogue and player, shared by the MusicVoiceService and MediaPlaybackService stand-ins. Every
// change of the playing song or state is broadcast as com.landario.music.playstatechanged.
package com.landario.music.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landario.music.manager.ResultCode;
import com.selvanix.sdk.entities.OnlineSong;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class MusicPlayer {

    private static final String TAG = "MusicAppStandIn";
    public static final int PLAY_ITEM_SDCARD = 101;
    public static final int PLAY_ITEM_RANDOM = 102;
    public static final int PLAY_ITEM_HOT = 104;
    public static final int PLAY_ITEM_UNKNOWN = 105;
    public static final int PLAY_ITEM_FAVOR = 106;

    /** Online catalogue: id, name, artist, album id, album, artist id, collect (playlist) id. */
    static final Object[][] SONGS = {
            {1L, "晴天", "周杰伦", 11L, "叶惠美", 21L, 31L},
            {2L, "七里香", "周杰伦", 12L, "七里香", 21L, 31L},
            {3L, "后来", "刘若英", 13L, "我等你", 22L, 32L},
            {4L, "平凡之路", "朴树", 14L, "猎户星座", 23L, 32L},
            {5L, "夜曲", "周杰伦", 15L, "十一月的萧邦", 21L, 0L},
    };
    /** Songs without copyright: found by search, refused by play. */
    static final Set<Long> NO_COPYRIGHT = new HashSet<>(Arrays.asList(5L));
    /** Songs on the sd card, and the ranking (most played first). */
    static final long[] LOCAL = {3L, 4L};
    static final long[] RANKING = {4L, 1L, 3L};

    private static MusicPlayer sInstance;

    private final Context mContext;
    private final List<OnlineSong> mQueue = new ArrayList<>();
    private final Set<Long> mFavor = new HashSet<>();
    private final Random mRandom = new Random();
    private int mIndex;
    private int mPlayItem = -1;
    private boolean mPlaying;
    int mMode;

    private MusicPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized MusicPlayer get(Context context) {
        if (sInstance == null) {
            sInstance = new MusicPlayer(context);
        }
        return sInstance;
    }

    static OnlineSong song(Object[] row) {
        return new OnlineSong((Long) row[0], (String) row[1], (String) row[2]);
    }

    static List<OnlineSong> songsWhere(int column, Object value) {
        List<OnlineSong> songs = new ArrayList<>();
        for (Object[] row : SONGS) {
            if (row[column].equals(value)) {
                songs.add(song(row));
            }
        }
        return songs;
    }

    static List<OnlineSong> songsOf(long[] ids) {
        List<OnlineSong> songs = new ArrayList<>();
        for (long id : ids) {
            songs.addAll(songsWhere(0, id));
        }
        return songs;
    }

    /** Plays the list from its first song: 1000, or 2006 when empty, 2005 without copyright. */
    synchronized int play(List<OnlineSong> songs, int playItem) {
        if (songs == null || songs.isEmpty()) {
            return ResultCode.PLAY_NO_MUSIC_OBJECT;
        }
        if (NO_COPYRIGHT.contains(songs.get(0).getId())) {
            return ResultCode.PLAY_NO_COPYRIGHT;
        }
        mQueue.clear();
        mQueue.addAll(songs);
        mIndex = 0;
        mPlayItem = playItem;
        mPlaying = true;
        notifyState();
        return ResultCode.SUCCESS;
    }

    synchronized int playRandom() {
        List<OnlineSong> all = new ArrayList<>();
        for (Object[] row : SONGS) {
            if (!NO_COPYRIGHT.contains(row[0])) {
                all.add(song(row));
            }
        }
        if (all.isEmpty()) {
            return ResultCode.PLAY_RANDOM_NO_MUSIC;
        }
        return play(Arrays.asList(all.get(mRandom.nextInt(all.size()))), PLAY_ITEM_RANDOM);
    }

    synchronized void command(String command) {
        if ("togglepause".equals(command)) {
            mPlaying = !mPlaying && !mQueue.isEmpty();
        } else if ("play".equals(command)) {
            mPlaying = !mQueue.isEmpty();
        } else if ("pause".equals(command)) {
            mPlaying = false;
        } else if ("next".equals(command) || "previous".equals(command)) {
            if (!mQueue.isEmpty()) {
                mIndex = (mIndex + ("next".equals(command) ? 1 : mQueue.size() - 1)) % mQueue.size();
            }
        } else if ("local".equals(command)) {
            play(songsOf(LOCAL), PLAY_ITEM_SDCARD);
            return;
        } else if ("random".equals(command)) {
            playRandom();
            return;
        } else if ("favor".equals(command)) {
            long[] ids = new long[mFavor.size()];
            int i = 0;
            for (Long id : mFavor) {
                ids[i++] = id;
            }
            play(songsOf(ids), PLAY_ITEM_FAVOR);
            return;
        } else if ("favor_song".equals(command)) {
            if (!mQueue.isEmpty() && !mFavor.remove(mQueue.get(mIndex).getId())) {
                mFavor.add(mQueue.get(mIndex).getId());
            }
        } else {
            Log.i(TAG, "unknown command " + command);
            return;
        }
        notifyState();
    }

    private void notifyState() {
        Intent intent = new Intent("com.landario.music.playstatechanged");
        if (!mQueue.isEmpty()) {
            OnlineSong song = mQueue.get(mIndex);
            intent.putExtra("track", song.toString());
            intent.putExtra("artist", song.getArtist());
            intent.putExtra("imageurl", "http://www.music.example/album/" + song.getId() + ".jpg");
            intent.putExtra("id", song.getId());
            intent.putExtra("favor", mFavor.contains(song.getId()));
        }
        intent.putExtra("playing", mPlaying);
        intent.putExtra("play_item", mPlayItem);
        Log.i(TAG, "state: " + intent.getExtras());
        mContext.sendBroadcast(intent);
    }
}
