// The music app's voice service (com.landario.music.MusicVoiceService). Method order is this
// project's own, so it does not match the real app's transaction codes.
package com.landario.music.aidl;

import com.landario.music.aidl.resultCallback;
import com.selvanix.sdk.entities.OnlineSong;
import com.selvanix.sdk.entities.OnlineAlbum;
import com.selvanix.sdk.entities.OnlineArtist;
import com.selvanix.sdk.entities.OnlineCollect;

interface IMusicVoiceService {
    void playRandomMusic(resultCallback callback);
    void getsearchMusic(String key, resultCallback callback);
    void playListSongs(in List<OnlineSong> songs);
    void playBluetoothSongs(in List songs, resultCallback callback);
    void playRankingMusic(resultCallback callback);
    void setPlayMode(int mode, resultCallback callback);
    void playLocalMusic(resultCallback callback);
    void playOnlineAlbumMusic(in List<OnlineAlbum> albums, resultCallback callback);
    void playOnlineSongMusic(in List<OnlineSong> songs, resultCallback callback);
    void playOnlineArtistgMusic(in List<OnlineArtist> artists, resultCallback callback);
    void playOnlineCollectMusic(in List<OnlineCollect> collects, resultCallback callback);
}
