// Stand-in for the music app's voice service (action com.landario.music.MusicVoiceService), which
// is not available here: IMusicVoiceService over the MusicPlayer stand-in's catalogue, answering
// with com.landario.music.manager.ResultCode values.
package com.landario.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.landario.music.aidl.IMusicVoiceService;
import com.landario.music.aidl.resultCallback;
import com.landario.music.manager.ResultCode;
import com.selvanix.sdk.entities.OnlineAlbum;
import com.selvanix.sdk.entities.OnlineArtist;
import com.selvanix.sdk.entities.OnlineCollect;
import com.selvanix.sdk.entities.OnlineSong;

import java.util.ArrayList;
import java.util.List;

public class MusicVoiceService extends Service {

    private static final String TAG = "MusicAppStandIn";

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private MusicPlayer player() {
        return MusicPlayer.get(this);
    }

    private static void result(resultCallback callback, String request, int code) throws RemoteException {
        Log.i(TAG, request + " -> " + code);
        if (callback != null) {
            callback.callBackResult(code);
        }
    }

    private final IMusicVoiceService.Stub mBinder = new IMusicVoiceService.Stub() {
        @Override
        public void playRandomMusic(resultCallback callback) throws RemoteException {
            result(callback, "playRandomMusic", player().playRandom());
        }

        @Override
        public void getsearchMusic(String key, resultCallback callback) throws RemoteException {
            if (key == null || key.trim().isEmpty()) {
                result(callback, "getsearchMusic", ResultCode.SEARCH_NO_KEYWORD);
                return;
            }
            List<OnlineSong> found = new ArrayList<>();
            for (Object[] row : MusicPlayer.SONGS) {
                if (((String) row[1]).contains(key) || ((String) row[2]).contains(key)) {
                    found.add(MusicPlayer.song(row));
                }
            }
            if (found.isEmpty()) {
                result(callback, "getsearchMusic " + key, ResultCode.SEARCH_NO_RESULT);
                return;
            }
            callback.searchMusicList(ResultCode.SUCCESS, found);
            result(callback, "getsearchMusic " + key + " " + found, ResultCode.SUCCESS);
        }

        @Override
        public void playListSongs(List<OnlineSong> songs) {
            Log.i(TAG, "playListSongs -> " + player().play(songs, MusicPlayer.PLAY_ITEM_UNKNOWN));
        }

        @Override
        public void playBluetoothSongs(List songs, resultCallback callback) throws RemoteException {
            // No phone is paired with this stand-in.
            result(callback, "playBluetoothSongs", ResultCode.PLAY_BLUETOOEH_DISCONNECTED);
        }

        @Override
        public void playRankingMusic(resultCallback callback) throws RemoteException {
            result(callback, "playRankingMusic", player().play(MusicPlayer.songsOf(MusicPlayer.RANKING), MusicPlayer.PLAY_ITEM_HOT));
        }

        @Override
        public void setPlayMode(int mode, resultCallback callback) throws RemoteException {
            if (mode < 0 || mode > 2) {
                result(callback, "setPlayMode " + mode, ResultCode.PLAY_MODE_CHANGE_NOT_ALLOWD);
                return;
            }
            player().mMode = mode;
            result(callback, "setPlayMode " + mode, ResultCode.SUCCESS);
        }

        @Override
        public void playLocalMusic(resultCallback callback) throws RemoteException {
            result(callback, "playLocalMusic", player().play(MusicPlayer.songsOf(MusicPlayer.LOCAL), MusicPlayer.PLAY_ITEM_SDCARD));
        }

        @Override
        public void playOnlineAlbumMusic(List<OnlineAlbum> albums, resultCallback callback) throws RemoteException {
            result(callback, "playOnlineAlbumMusic", player().play(MusicPlayer.songsWhere(3, albums.get(0).getId()), MusicPlayer.PLAY_ITEM_UNKNOWN));
        }

        @Override
        public void playOnlineSongMusic(List<OnlineSong> songs, resultCallback callback) throws RemoteException {
            result(callback, "playOnlineSongMusic", player().play(MusicPlayer.songsWhere(0, songs.get(0).getId()), MusicPlayer.PLAY_ITEM_UNKNOWN));
        }

        @Override
        public void playOnlineArtistgMusic(List<OnlineArtist> artists, resultCallback callback) throws RemoteException {
            result(callback, "playOnlineArtistgMusic", player().play(MusicPlayer.songsWhere(5, artists.get(0).getId()), MusicPlayer.PLAY_ITEM_UNKNOWN));
        }

        @Override
        public void playOnlineCollectMusic(List<OnlineCollect> collects, resultCallback callback) throws RemoteException {
            result(callback, "playOnlineCollectMusic", player().play(MusicPlayer.songsWhere(6, collects.get(0).getId()), MusicPlayer.PLAY_ITEM_UNKNOWN));
        }
    };
}
