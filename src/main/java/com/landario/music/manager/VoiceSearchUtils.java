/*
 * Sends voice-driven music requests to IMusicVoiceService through a bound Android service and
 * turns its replies into calls on two small listener interfaces. Each public request method does
 * one of two things: it calls the bound interface at once, wrapping the caller's listener in a
 * resultCallback.Stub, or it stores its arguments, sets pendingRequest and starts a bind, after
 * which onServiceConnected reads those same fields to make the call. init must run first, because
 * binding needs its Context, and destroy unbinds only once a connection has been seen. The shared
 * play helper sends a single online album, song, artist or collect item to the matching service
 * call.
 */
package com.landario.music.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.selvanix.sdk.entities.OnlineAlbum;
import com.selvanix.sdk.entities.OnlineArtist;
import com.selvanix.sdk.entities.OnlineCollect;
import com.selvanix.sdk.entities.OnlineSong;
import com.landario.music.aidl.IMusicVoiceService;
import com.landario.music.aidl.resultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton front end for the remote IMusicVoiceService. When the service is bound, each request
 * goes straight to it. Otherwise the request's arguments and callback are parked in fields,
 * pendingRequest records which request it was, and onServiceConnected replays it once binding
 * completes. Only one request can be parked: a second request before connection overwrites
 * pendingRequest and the shared fields.
 */
public class VoiceSearchUtils {
    /**
     * Values meant for the mode argument of setPlayMode. That method forwards any int without a
     * range check, and the field mode starts at 0, which equals MODE_REPEAT_CURRENT.
     */
    public static final int MODE_REPEAT_CURRENT = 0; // Repeat Song
    public static final int MODE_REPEAT_ALL = 1; // Repeat All
    public static final int MODE_SHUFFLE_NORMAL = 2;// Random List
    /**
     * pendingRequest values naming the parked request. The value -1 means no request, and then
     * onServiceConnected replays nothing.
     */
    private static final int PLAYRANDOM = 1;
    private static final int SEARCHMUSIC = 2;
    private static final int PLAYMUSIC = 3;
    private static final int PLAYLISTMUSIC = 4;
    private static final int PLAYBLOOTH = 5;
    private static final int PLAYRANKMUSIC = 6;
    private static final int SETPLAYMODE = 7;
    private static final int PLAYLOCALMUSIC = 8;

    /**
     * Bound interface. It is null before the first connection and again after
     * onServiceDisconnected, and every public request method chooses its branch by testing it.
     */
    private IMusicVoiceService mservice;
    /**
     * Search text parked by SearchMusic so that the SEARCHMUSIC case can send it on replay.
     */
    private String serchKey;
    /**
     * Item parked by playMusic; the PLAYMUSIC replay hands it to play.
     */
    private Object playObject;
    private Object bloothObject;
    /**
     * Holds the list from the latest playListMisuc call. It is assigned even when the call goes
     * straight to the service, and the PLAYLISTMUSIC replay sends this list.
     */
    private List<OnlineSong> mListSongs;
    /**
     * Scratch lists that play rebuilds on every call, so an item from an earlier call never
     * carries over into the next service call.
     */
    private List<OnlineAlbum> mAlbumList;
    private List<OnlineSong> mOnlineSong;
    private List<OnlineArtist> mArtistList;
    private List<OnlineCollect> mCollectList;
    /**
     * Result of the most recent bindService call; it is only written to the log.
     */
    private boolean bundReturn;
    private Context context;
    /**
     * Parked listeners, one for each request kind. Each is overwritten by the next unbound call of
     * its method, and onServiceConnected reads only the one that matches pendingRequest.
     */
    private OnGetSearchCallback onSearcMusicResult;
    private onGetResultCallback onGetRandumMusicResult;
    private onGetResultCallback onPlayMusicResult;
    private onGetResultCallback onPlayListSongResult;
    private onGetResultCallback onPlayBloothSongResult;
    private onGetResultCallback onPlayRankMusicResult;
    private onGetResultCallback onSetPlayModeResult;
    private onGetResultCallback onPlayLocalMusicResult;

    /**
     * Must run before any request method, because they all bind with this stored context; a null
     * context fails inside bindToService. Binding starts at once with pendingRequest still -1, so
     * this first connection replays nothing.
     */
    public void init(Context context) {
        this.context = context;
        bindToService(context);
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the parked state in this one object.
     */
    private static final VoiceSearchUtils voiceSearchUtils = new VoiceSearchUtils();

    public static VoiceSearchUtils getInstance() {

        return voiceSearchUtils;
    }

    /**
     * Set at the end of each onServiceConnected and never cleared. destroy checks it so that
     * unbindService runs only after a connection has happened.
     */
    private boolean wasConnected = false;

    private String TAG = "MusicVoiceService";

    /**
     * Kind of request waiting for the connection, or -1 for none. Only the last unbound request
     * before the connection is recorded here.
     */
    private int pendingRequest = -1;

    /**
     * bindService returns without waiting for the connection, so this is true only while
     * bindToService itself runs. The parked request survives through pendingRequest, not through
     * this.
     */
    boolean isBusy = false;

    /**
     * One object is used by every bindToService call and by destroy, because unbindService must
     * receive the same ServiceConnection that was bound.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference sends later requests back down the park-and-bind path instead
            // of to a dead interface.
            mservice = null;
            Log.i(TAG, "service onServiceDisconnected mservice is null ");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface yields null for a null binder, and that is the case the else branches
            // below report as SERVICE_INIT_ERROR.
            mservice = IMusicVoiceService.Stub.asInterface(service);
            Log.i(TAG, "service init sucess FLAG" + pendingRequest);
            // Each case resets pendingRequest to -1 after replaying. A later reconnect of the same
            // binding calls this method again, and must not replay the same request.
            switch (pendingRequest) {
                // Makes the same call as the bound path of playRandomMusic, but this stub reads
                // the field onGetRandumMusicResult only when the reply arrives. So if
                // playRandomMusic is called again, unbound, before the reply, that call's listener
                // hears it instead.
                case PLAYRANDOM:
                    if (mservice != null) {
                        try {
                            mservice.playRandomMusic(new resultCallback.Stub() {

                                @Override
                                public void searchMusicList(int playResult, List experResult) throws RemoteException {
                                }

                                @Override
                                public void callBackResult(int result) throws RemoteException {
                                    if (onGetRandumMusicResult != null)
                                        onGetRandumMusicResult.onGetInitResult(result);
                                }
                            });
                        } catch (RemoteException e) {
                            // If the remote call throws, the parked listener hears nothing, and
                            // pendingRequest is still cleared below, so the request is dropped.
                            e.printStackTrace();
                        }
                    } else {
                        if (onGetRandumMusicResult != null)
                            onGetRandumMusicResult.onGetInitResult(ResultCode.SERVICE_INIT_ERROR);
                    }
                    pendingRequest = -1;
                    break;
                case SEARCHMUSIC:
                    if (mservice != null) {
                        try {
                            // SearchMusic rejects a null key before parking it, so this replay
                            // never sends a null key.
                            mservice.getsearchMusic(serchKey, new resultCallback.Stub() {
                                @Override
                                public void searchMusicList(int playResult, List experResult) throws RemoteException {
                                    // The results reach the listener as a raw List. An exception
                                    // thrown by the listener is logged here instead of escaping
                                    // this method.
                                    try {
                                        if (onSearcMusicResult != null)
                                            onSearcMusicResult.onGetMusicList(experResult);
                                    } catch (Exception e) {
                                        Log.i(TAG, "searchMusicList Exception");
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void callBackResult(int result) throws RemoteException {
                                    if (onSearcMusicResult != null)
                                        onSearcMusicResult.onSearchCallBackResult(result);
                                }
                            });
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (onSearcMusicResult != null)
                            onSearcMusicResult.onSearchCallBackResult(ResultCode.SERVICE_INIT_ERROR);
                    }
                    pendingRequest = -1;
                    break;
                // play dereferences mservice without checking it, so it is called only when the
                // connection produced an interface.
                case PLAYMUSIC:
                    if (mservice != null) {
                        play(playObject, onPlayMusicResult);
                    } else {
                        if (onPlayMusicResult != null)
                            onPlayMusicResult.onGetInitResult(ResultCode.SERVICE_INIT_ERROR);
                    }
                    pendingRequest = -1;
                    break;
                // playListSongs takes no listener, so in this case onPlayListSongResult is used
                // only to report SERVICE_INIT_ERROR.
                case PLAYLISTMUSIC:

                    if (mservice != null) {
                        try {
                            mservice.playListSongs(mListSongs);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (onPlayListSongResult != null)
                            onPlayListSongResult.onGetInitResult(ResultCode.SERVICE_INIT_ERROR);
                    }
                    pendingRequest = -1;
                    break;
                // Passes null as the song argument, just as the bound path of playBluetoothSongs
                // does.
                case PLAYBLOOTH:
                    if (mservice != null) {
                        try {
                            mservice.playBluetoothSongs(null, new resultCallback.Stub() {

                                @Override
                                public void searchMusicList(int playResult, List experResult) throws RemoteException {
                                }

                                @Override
                                public void callBackResult(int result) throws RemoteException {
                                    Log.i(TAG, "status 0  no play ,1 play " + result);

                                    if (onPlayBloothSongResult != null)
                                        onPlayBloothSongResult.onGetInitResult(result);
                                }
                            });
                        } catch (RemoteException e) {
                            Log.i(TAG, "RemoteException");
                            e.printStackTrace();
                        }
                    } else {
                        if (onPlayBloothSongResult != null)
                            onPlayBloothSongResult.onGetInitResult(ResultCode.SERVICE_INIT_ERROR);
                    }
                    pendingRequest = -1;
                    break;
                case PLAYRANKMUSIC:
                    if (mservice != null) {
                        try {
                            mservice.playRankingMusic(new resultCallback.Stub() {

                                @Override
                                public void searchMusicList(int playResult, List experResult) throws RemoteException {
                                }

                                @Override
                                public void callBackResult(int result) throws RemoteException {
                                    if (onPlayRankMusicResult != null)
                                        onPlayRankMusicResult.onGetInitResult(result);
                                }
                            });
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (onPlayRankMusicResult != null)
                            onPlayRankMusicResult.onGetInitResult(ResultCode.SERVICE_INIT_ERROR);
                    }
                    pendingRequest = -1;
                    break;
                case SETPLAYMODE:
                    if (mservice != null) {
                        try {
                            // Uses the field mode, which setPlayMode writes before checking the
                            // connection. If setPlayMode is called again before the connection
                            // arrives, the newer mode is the one replayed.
                            mservice.setPlayMode(mode,
                                    new resultCallback.Stub() {
                                        public void searchMusicList(int playResult,
                                                                    List experResult) throws RemoteException {
                                        }

                                        @Override
                                        public void callBackResult(int status)
                                                throws RemoteException {
                                            Log.i(TAG, "status 0  no play ,1 play " + status);
                                            if (onSetPlayModeResult != null)
                                                onSetPlayModeResult.onGetInitResult(status);

                                        }
                                    });
                        } catch (RemoteException e) {
                            Log.i(TAG, "RemoteException");
                            e.printStackTrace();
                        }
                    } else {
                        if (onSetPlayModeResult != null)
                            onSetPlayModeResult.onGetInitResult(ResultCode.SERVICE_INIT_ERROR);
                    }
                    pendingRequest = -1;
                    break;
                case PLAYLOCALMUSIC:
                    if (mservice != null) {
                        try {
                            mservice.playLocalMusic(
                                    new resultCallback.Stub() {
                                        public void searchMusicList(int playResult,
                                                List experResult) throws RemoteException {
                                        }

                                        @Override
                                        public void callBackResult(int status)
                                                throws RemoteException {
                                            Log.i(TAG, "status 0  no play ,1 play "
                                                    + status);
                                            if (onPlayLocalMusicResult != null)
                                                onPlayLocalMusicResult
                                                        .onGetInitResult(status);

                                        }
                                    });
                        } catch (RemoteException e) {
                            Log.i(TAG, "RemoteException");
                            e.printStackTrace();
                        }
                    } else {
                        if (onPlayLocalMusicResult != null)
                            onPlayLocalMusicResult
                                    .onGetInitResult(ResultCode.SERVICE_INIT_ERROR);
                    }
                    pendingRequest = -1;
                    break;

                default:
                    break;
            }
            // Set after the switch, so destroy can unbind even when no request was pending, as
            // after a bare init.
            wasConnected = true;
        }
    };
    /**
     * Last value passed to setPlayMode, kept here for the SETPLAYMODE replay. It starts at 0.
     */
    int mode = 0;

    /**
     * 随机播放歌曲
     */
    public void playRandomMusic(final onGetResultCallback callback) {
        // Pattern shared by the public request methods: call the service directly when bound, else
        // park the callback, set pendingRequest and bind. The callback is stored before the isBusy
        // check, so even on a 3002 reply it replaces the parked callback.
        if (mservice != null) {
            try {
                mservice.playRandomMusic(new resultCallback.Stub() {

                    @Override
                    public void searchMusicList(int playResult, List experResult) throws RemoteException {
                    }

                    @Override
                    public void callBackResult(int result) throws RemoteException {
                        if(callback != null)
                            callback.onGetInitResult(result);
                    }
                });
            } catch (RemoteException e) {
                // A failed remote call is only printed, and the callback receives no status.
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "playRandomMusic mservice is null");
            onGetRandumMusicResult = callback;
            if (isBusy) {
                if(callback != null)
                    callback.onGetInitResult(ResultCode.SERVICE_BUSY_ERROR);
                return;
            }

            // Example: with no binding, a first call leaves pendingRequest at 1 (PLAYRANDOM) and
            // isBusy false again once bindService returns. The remote call itself happens later,
            // in onServiceConnected.
            pendingRequest = PLAYRANDOM;
            isBusy = true;
            bindToService(context);
            isBusy = false;
        }
    }

    /**
     * 搜索音乐
     */
    public void SearchMusic(String serchKey, final OnGetSearchCallback callback) {
        // Only null is rejected, with SEARCH_NO_KEYWORD; an empty string is passed on to the
        // service.
        if(serchKey == null){
            if(callback != null)
                callback.onSearchCallBackResult(ResultCode.SEARCH_NO_KEYWORD);
            return;
        }
        if (mservice != null) {
            try {
                mservice.getsearchMusic(serchKey, new resultCallback.Stub() {
                    @Override
                    public void searchMusicList(int playResult, List experResult) throws RemoteException {
                        try {
                            if(callback != null)
                                callback.onGetMusicList(experResult);
                        } catch (Exception e) {
                            Log.i(TAG, "searchMusicList Exception");
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void callBackResult(int result) throws RemoteException {
                        // The status arrives here and the results arrive through searchMusicList,
                        // so the listener gets two separate calls, one on each of its methods.
                        Log.i(TAG, "status------" + result);
                        if(callback != null)
                            callback.onSearchCallBackResult(result);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, " SearchMusic mservice is null");
            // Stored before the busy check, so even a call answered with SERVICE_BUSY_ERROR
            // replaces the key that a replay would send.
            this.serchKey = serchKey;
            onSearcMusicResult = callback;
            if (isBusy) {
                if(callback != null)
                    callback.onSearchCallBackResult(ResultCode.SERVICE_BUSY_ERROR);
                return;
            }

            pendingRequest = SEARCHMUSIC;
            isBusy = true;
            bindToService(context);
            isBusy = false;
        }
    }

    /**
     * 播放单支音频
     */
    public void playMusic(Object music, final onGetResultCallback callback) {
        // A null item is rejected here. An item of an unsupported type is caught only later, in
        // play, which reports PLAY_EXCEPTION.
        if (music == null) {
            if(callback != null)
                callback.onGetInitResult(ResultCode.PLAY_NO_MUSIC_OBJECT);
            return;
        }
        if (mservice != null) {
            play(music, callback);
        } else {
            Log.i(TAG, "playMusic mservice is null");
            // The item itself is parked; play picks the service call from its type once the
            // connection comes.
            playObject = music;
            onPlayMusicResult = callback;
            if (isBusy) {
                if(callback != null)
                    callback.onGetInitResult(ResultCode.SERVICE_BUSY_ERROR);
                return;
            }
            pendingRequest = PLAYMUSIC;
            isBusy = true;
            bindToService(context);
            isBusy = false;
        }
    }

    /**
     * 播放音频列表
     */

    public void playListMisuc(Object songs, final onGetResultCallback callback) {
        // Unchecked cast, so a non-null argument that is not a List throws ClassCastException
        // here. The list is stored before validation, so an empty list, rejected below with
        // PLAY_NO_MUSIC_OBJECT, still replaces the previous mListSongs.
        mListSongs = (List<OnlineSong>) songs;
        if (mListSongs == null || mListSongs.size() == 0) {
            if(callback != null)
                callback.onGetInitResult(ResultCode.PLAY_NO_MUSIC_OBJECT);
            return;

        }
        if (mservice != null) {
            try {
                // No listener is passed to the service, so when this call succeeds the callback is
                // never invoked.
                mservice.playListSongs(mListSongs);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            onPlayListSongResult = callback;
            if (isBusy) {
                if(callback != null)
                    callback.onGetInitResult(ResultCode.SERVICE_BUSY_ERROR);
                return;
            }
            // The replay reads mListSongs, which any later playListMisuc call overwrites, even one
            // that goes straight to the service.
            pendingRequest =PLAYLISTMUSIC;
            isBusy = true;
            bindToService(context);
            isBusy = false;
        }
    }

    /**
     * 蓝牙音频播放
     *
     * @param bluetoothSongs
     */

    public void playBluetoothSongs(Object bluetoothSongs,
            final onGetResultCallback callback) {

        // A null argument is only logged, and the request goes ahead either way.
        if (bluetoothSongs == null) {
            Log.i(TAG, "BluetoothSongs play");
        }
        if (mservice != null) {
            try {

                mservice.playBluetoothSongs(null, new resultCallback.Stub() {

                    @Override
                    public void searchMusicList(int playResult, List experResult)
                            throws RemoteException {
                    }

                    @Override
                    public void callBackResult(int result)
                            throws RemoteException {

                        Log.i(TAG, "status 0 no play ,1 play " + result);
                        if(callback != null)
                            callback.onGetInitResult(result);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "mservice is null");
            bloothObject = bluetoothSongs;
            onPlayBloothSongResult = callback;
            if (isBusy) {
                if(callback != null)
                    callback.onGetInitResult(ResultCode.SERVICE_BUSY_ERROR);
                return;
            }
            pendingRequest = PLAYBLOOTH;
            isBusy = true;
            bindToService(context);
            isBusy = false;
        }
    }

    /**
     * 播放榜单
     *
     */
    public void playRankMusic(final onGetResultCallback callback) {
        // Takes only a listener, so onPlayRankMusicResult is the only state parked for this
        // request.
        if (mservice != null) {
            Log.i(TAG, "mservice is not null");
            try {
                mservice.playRankingMusic(new resultCallback.Stub() {

                    @Override
                    public void searchMusicList(int playResult, List experResult)
                            throws RemoteException {
                    }

                    @Override
                    public void callBackResult(int result) throws RemoteException {
                        if(callback != null)
                            callback.onGetInitResult(result);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "mservice is null");
            onPlayRankMusicResult = callback;
            if (isBusy) {
                if(callback != null)
                    callback.onGetInitResult(ResultCode.SERVICE_BUSY_ERROR);
                return;
            }

            pendingRequest = PLAYRANKMUSIC;
            isBusy = true;
            bindToService(context);
            isBusy = false;
        }
    }

    /**
     * 设置播放模式
     */
    public void setPlayMode(int mode, final onGetResultCallback callback) {
        // Written before the connection check so that the SETPLAYMODE replay has the value. There
        // is no range check, so any int reaches the service.
        this.mode = mode;
        if (mservice != null) {
            try {
                mservice.setPlayMode(mode, new resultCallback.Stub() {

                    @Override
                    public void searchMusicList(int playResult, List experResult)
                            throws RemoteException {
                    }

                    @Override
                    public void callBackResult(int result)
                            throws RemoteException {

                        Log.i(TAG, "status 0 no play ,1 play " + result);
                        if(callback != null)
                            callback.onGetInitResult(result);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "mservice is null");
            onSetPlayModeResult = callback;
            if (isBusy) {
                if(callback != null)
                    callback.onGetInitResult(ResultCode.SERVICE_BUSY_ERROR);
                return;
            }

            pendingRequest = SETPLAYMODE;
            isBusy = true;
            bindToService(context);
            isBusy = false;
        }
    }

    /**
     * 播放本地音乐
     */
    public void playLocalMusic(final onGetResultCallback callback) {
        // Same structure as playRankMusic: nothing to park except the listener
        // onPlayLocalMusicResult.
        if (mservice != null) {
            Log.i(TAG, "mservice is not null");
            try {
                mservice.playLocalMusic(new resultCallback.Stub() {

                    @Override
                    public void searchMusicList(int playResult, List experResult)
                            throws RemoteException {
                    }

                    @Override
                    public void callBackResult(int result)
                            throws RemoteException {
                        if(callback != null)
                            callback.onGetInitResult(result);
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "mservice is null");
            onPlayLocalMusicResult = callback;
            if (isBusy) {
                if(callback != null)
                    callback.onGetInitResult(ResultCode.SERVICE_BUSY_ERROR);
                return;
            }
            pendingRequest = PLAYLOCALMUSIC;
            isBusy = true;
            bindToService(context);
            isBusy = false;
        }
    }

    /**
     * 解绑Service
     */
    public void destroy() {
        // wasConnected is never reset and mservice is left as it is, so after destroy the requests
        // still go to the stored interface instead of binding again. If a bind was started but
        // never connected, no unbind happens.
        if (wasConnected) {
            Log.i(TAG, "destroy srvice -----" + bundReturn);
            context.unbindService(conn);
        }
    }


    /**
     * 绑定service
     */
    private void bindToService(Context context) {
        // setPackage limits the action intent to one package, which bindService requires for
        // service intents on current Android. BIND_AUTO_CREATE starts the service if it is not
        // already running.
        Intent intent = new Intent("com.landario.music.MusicVoiceService").setPackage("com.landario.music");
        // bindService only reports whether the bind was accepted; the interface arrives later
        // through conn.onServiceConnected. On a false result pendingRequest stays set and no
        // listener is told.
        bundReturn = context.bindService(intent, conn,
                Context.BIND_AUTO_CREATE);
        Log.i(TAG, "init srvice -----" + bundReturn);

    }

    /**
     * 播放单支音频 根据实体
     */
    private void play(Object music, final onGetResultCallback callback) {
        // Fresh lists on each call mean every service call gets exactly one item. For example, an
        // OnlineSong becomes a one-element list for playOnlineSongMusic. mservice must be
        // non-null, and both callers check it first.
        mAlbumList = new ArrayList<OnlineAlbum>();
        mOnlineSong = new ArrayList<OnlineSong>();
        mArtistList = new ArrayList<OnlineArtist>();
        mCollectList = new ArrayList<OnlineCollect>();

        // The instanceof chain picks the service call and the first match wins. An object of any
        // other type gets PLAY_EXCEPTION without the service being called.
        if (music instanceof OnlineAlbum) {
            mAlbumList.add((OnlineAlbum) music);
            try {

                mservice.playOnlineAlbumMusic(mAlbumList,
                        new resultCallback.Stub() {
                            public void searchMusicList(int playResult,
                                    List experResult) throws RemoteException {
                            }

                            @Override
                            public void callBackResult(int result)
                                    throws RemoteException {
                                if(callback != null)
                                    callback.onGetInitResult(result);
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (music instanceof OnlineSong) {
            mOnlineSong.add((OnlineSong) music);
            try {
                mservice.playOnlineSongMusic(mOnlineSong,
                        new resultCallback.Stub() {
                            public void searchMusicList(int playResult,
                                    List experResult) throws RemoteException {
                            }

                            @Override
                            public void callBackResult(int result)
                                    throws RemoteException {
                                if(callback != null)
                                    callback.onGetInitResult(result);
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (music instanceof OnlineArtist) {
            mArtistList.add((OnlineArtist) music);
            try {

                mservice.playOnlineArtistgMusic(mArtistList,
                        new resultCallback.Stub() {
                            public void searchMusicList(int playResult,
                                    List experResult) throws RemoteException {
                            }

                            @Override
                            public void callBackResult(int result)
                                    throws RemoteException {
                                if(callback != null)
                                    callback.onGetInitResult(result);
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (music instanceof OnlineCollect) {
            mCollectList.add((OnlineCollect) music);
            try {
                mservice.playOnlineCollectMusic(mCollectList,
                        new resultCallback.Stub() {
                            public void searchMusicList(int playResult,
                                    List experResult) throws RemoteException {
                            }

                            @Override
                            public void callBackResult(int result)
                                    throws RemoteException {
                                if(callback != null)
                                    callback.onGetInitResult(result);
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {

            if(callback != null)
                callback.onGetInitResult(ResultCode.PLAY_EXCEPTION);
        }
    }


    /**
     * Receives either the status from the service's callBackResult or a ResultCode value produced
     * locally, such as SERVICE_BUSY_ERROR, SERVICE_INIT_ERROR or PLAY_NO_MUSIC_OBJECT.
     */
    public interface onGetResultCallback {

        void onGetInitResult(int status);
    }

    /**
     * onGetMusicList gets the raw list from searchMusicList, and onSearchCallBackResult gets the
     * status codes, including SEARCH_NO_KEYWORD for a null key.
     */
    public interface OnGetSearchCallback {
        void onGetMusicList(Object experResult);

        void onSearchCallBackResult(int status);
    }


}
