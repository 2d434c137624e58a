/*
 * Sends playback commands to a music playback service and passes its play-state broadcasts on to
 * one listener. Each command method builds an intent for the service action, limited to the music
 * package, with one "command" extra, and starts the service through the stored context.
 * registMusicInfo stores the listener and registers a receiver for the play-state action. The
 * receiver reads the track, artist, image URL, playing, play item and favor extras and forwards
 * them. release unregisters that receiver, so it should follow every registMusicInfo call.
 */
package com.landario.music.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

public class MusicInfoManager {
    /**
     * Values for the CMDNAME extra that the command methods send to the service.
     */
    public static final String CMD_FAVOR = "favor_song";
    public static final String CMDNAME = "command";
    public static final String CMDNEXT = "next";
    public static final String CMDPAUSE = "pause";
    public static final String CMDPLAY = "play";
    public static final String CMDPREVIOUS = "previous";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    public static final String CMD_PLAY_FAVOR = "favor";
    public static final String CMD_PLAY_LOCAL = "local";
    public static final String CMD_PLAY_RANDOM = "random";
    public static final String FAVOR_ID = "favor_id";
    private static final String LOGTAG = "MusicWidget";
    /**
     * The play-state broadcast action that the receiver filters on.
     */
    private static final String MUSIC_ACTION = "com.landario.music.playstatechanged";
    public static final String MUSIC_NEXT_ACTION = "com.landario.music.musicservicecommand.next";
    private static final String MUSIC_PACKAGE = "com.landario.music";
    public static final String MUSIC_PREVIOUS_ACTION = "com.landario.music.musicservicecommand.previous";
    private static final String MUSIC_SERVICE_ACTION = "com.landario.music.MediaPlaybackService";
    public static final String MUSIC_TOGGLEPAUSE_ACTION = "com.landario.music.musicservicecommand.togglepause";
    /**
     * Codes the listener can compare against playItem. A broadcast without a "play_item" extra
     * yields 0, which matches none of them, including PLAY_ITEM_NONE (-1).
     */
    public static final int PLAY_ITEM_BLUETOOTH = 100;
    public static final int PLAY_ITEM_CACHE = 103;
    public static final int PLAY_ITEM_FAVOR = 106;
    public static final int PLAY_ITEM_HOT = 104;
    public static final int PLAY_ITEM_NONE = -1;
    public static final int PLAY_ITEM_RANDOM = 102;
    public static final int PLAY_ITEM_SDCARD = 101;
    public static final int PLAY_ITEM_UNKNOWN = 105;
    /**
     * Used for startService, registerReceiver and unregisterReceiver. Registration and release
     * skip a null context, but the command methods call it without a check.
     */
    private Context mContext;
    /**
     * Created on the first registration and kept afterwards, so later registrations reuse the same
     * object.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Replaced on each registMusicInfo call. While it is null, broadcasts are only logged.
     */
    private OnMusicInfoChangedListener onMusicInfoChangedListener;

    /**
     * Called from onReceive. For a receiver registered without a handler, that runs on the main
     * thread.
     */
    public interface OnMusicInfoChangedListener {
        void onChangedState(String track, String artist, String imageUrl, boolean playing, int playItem, boolean favor);
    }

    public MusicInfoManager(Context context) {
        this.mContext = context;
    }

    public void playpauseMusic() {
        // Setting the package makes the intent explicit, so only the music package's service can
        // take the command.
        Intent intent = new Intent(MUSIC_SERVICE_ACTION);
        intent.putExtra(CMDNAME, CMDTOGGLEPAUSE);
        intent.setPackage(MUSIC_PACKAGE);
        // Fire-and-forget: nothing reports whether the service ran the command.
        this.mContext.startService(intent);
    }

    public void playMusic() {
        Intent intent = new Intent(MUSIC_SERVICE_ACTION);
        intent.putExtra(CMDNAME, CMDPLAY);
        intent.setPackage(MUSIC_PACKAGE);
        this.mContext.startService(intent);
    }

    public void pauseMusic() {
        Intent intent = new Intent(MUSIC_SERVICE_ACTION);
        intent.putExtra(CMDNAME, CMDPAUSE);
        intent.setPackage(MUSIC_PACKAGE);
        this.mContext.startService(intent);
    }

    public void next() {
        Intent intent = new Intent(MUSIC_SERVICE_ACTION);
        intent.putExtra(CMDNAME, CMDNEXT);
        intent.setPackage(MUSIC_PACKAGE);
        this.mContext.startService(intent);
    }

    public void prev() {
        Intent intent = new Intent(MUSIC_SERVICE_ACTION);
        intent.putExtra(CMDNAME, CMDPREVIOUS);
        intent.setPackage(MUSIC_PACKAGE);
        this.mContext.startService(intent);
    }

    /**
     * Same pattern as the methods above. The order of setPackage and putExtra has no effect on the
     * intent.
     */
    public void playLocalMusic() {
        Intent intent = new Intent(MUSIC_SERVICE_ACTION);
        intent.setPackage(MUSIC_PACKAGE);
        intent.putExtra(CMDNAME, CMD_PLAY_LOCAL);
        this.mContext.startService(intent);
    }

    public void playRandomMusic() {
        Intent intent = new Intent(MUSIC_SERVICE_ACTION);
        intent.setPackage(MUSIC_PACKAGE);
        intent.putExtra(CMDNAME, CMD_PLAY_RANDOM);
        this.mContext.startService(intent);
    }

    public void playFavorMusic() {
        Intent intent = new Intent(MUSIC_SERVICE_ACTION);
        intent.setPackage(MUSIC_PACKAGE);
        intent.putExtra(CMDNAME, CMD_PLAY_FAVOR);
        this.mContext.startService(intent);
    }

    public void favorMusic() {
        Intent intent = new Intent(MUSIC_SERVICE_ACTION);
        intent.setPackage(MUSIC_PACKAGE);
        intent.putExtra(CMDNAME, CMD_FAVOR);
        this.mContext.startService(intent);
    }

    /**
     * The listener is set before registering, so the first broadcast after registration already
     * reaches it.
     */
    public void registMusicInfo(OnMusicInfoChangedListener onMusicInfoChangedListener) {
        this.onMusicInfoChangedListener = onMusicInfoChangedListener;
        registMusicReceiver();
    }

    public void release() {
        // Nothing is unregistered when registMusicInfo was never called, because mReceiver is
        // still null then. mReceiver is not cleared, so a later registMusicInfo reuses it.
        if (this.mContext != null && this.mReceiver != null) {
            this.mContext.unregisterReceiver(this.mReceiver);
        }
    }

    private void registMusicReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MUSIC_ACTION);
        if (this.mReceiver == null) {
            this.mReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    // A broadcast with no extras still reaches the listener, with all values at
                    // their defaults.
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    // Missing extras, or none at all, fall back to Bundle defaults: null strings, 0
                    // for id and play_item, false for playing and favor.
                    String trackname = bundle.getString("track");
                    String artistname = bundle.getString("artist");
                    String imageurl = bundle.getString("imageurl");
                    // The id is only logged and is not passed to the listener.
                    long id = bundle.getLong("id");
                    boolean playing = bundle.getBoolean("playing");
                    int playItem = bundle.getInt("play_item");
                    boolean favor = bundle.getBoolean("favor");
                    Log.d(MusicInfoManager.LOGTAG, "trackname:" + trackname);
                    Log.d(MusicInfoManager.LOGTAG, "artistname:" + artistname);
                    Log.d(MusicInfoManager.LOGTAG, "id:" + id);
                    Log.d(MusicInfoManager.LOGTAG, "playing:" + playing);
                    Log.d(MusicInfoManager.LOGTAG, "imageurl:" + imageurl);
                    Log.d(MusicInfoManager.LOGTAG, "play_item:" + playItem);
                    Log.d(MusicInfoManager.LOGTAG, "favored:" + favor);
                    // Broadcasts received before a listener is set, or after it is set to null,
                    // are dropped.
                    if (MusicInfoManager.this.onMusicInfoChangedListener != null) {
                        MusicInfoManager.this.onMusicInfoChangedListener.onChangedState(trackname, artistname, imageurl, playing, playItem, favor);
                    }
                }
            };
        }
        // When the context is null, the receiver is built but never registered.
        if (this.mContext != null) {
            this.mContext.registerReceiver(this.mReceiver, intentFilter);
        }
    }
}
