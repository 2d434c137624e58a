/*
 * Connects to the car app's player service and drives it over the IXmPlayer binder. init stores
 * the keys and binds. Once connected, the player receives init with those keys and one reply
 * callback, and the bind-success callback is told. Every player action first calls
 * checkConnectionStatus, which rebinds when needed and drops the action while the binder is
 * missing or dead. Play results are posted to the main thread, and destory clears the callbacks
 * and unbinds.
 */
package com.ximalaya.speechcontrol.mediacontrol;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.ximalaya.speechcontrol.IMainDataCallback;
import com.ximalaya.speechcontrol.IServiceBindSuccessCallBack;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmCustomDataCallBack;
import com.ximalaya.ting.android.opensdk.player.service.IXmMainDataSupportDataCallback;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayer;

/**
 * Binds the car app's player service (getPageName()/getPlayServiceName()), hands it the app keys
 * and the one reply callback the subclass offers, and plays tracks through it. Results reach the
 * callbacks on the main thread.
 */
public abstract class MediaControler {

    private static final String TAG = "MediaControler";

    /**
     * The car app's shared data; its row holds the play history under history_radio_track_data.
     */
    public static final Uri SHARE_DATA_CONTENT_URI = Uri.parse("content://com.ximalaya.ting.android.util.TingSharedDataContentProvider/sharedpreferences");

    /**
     * Set by the subclass; it must be non-null before init.
     */
    protected Context mContext;
    /**
     * Non-null once init has run, which checkConnectionStatus uses to decide whether it may
     * rebind.
     */
    protected ContentResolver mResolver;
    protected IXmPlayer mPlayer;
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());

    private String mAppSecret;
    private String mAppKey;
    private String mPackId;
    /**
     * Holds bindService's result. It guards unbindService and stops checkConnectionStatus from
     * binding twice.
     */
    private boolean mBound = false;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlayer = IXmPlayer.Stub.asInterface(service);
            if (mPlayer == null) {
                return;
            }
            try {
                // The player takes the key before the secret, the reverse of this class's init
                // parameters.
                mPlayer.init(mAppKey, mAppSecret, mPackId);
                // The main-data callback wins; the custom one is registered only when
                // getMainDataCallBack returns null. getMainDataCallBack is called twice here, so
                // the subclass should return the same instance each time.
                if (getMainDataCallBack() != null) {
                    mPlayer.registeMainDataSupportCallBack(getMainDataCallBack());
                } else {
                    mPlayer.registeCustomDataCallBack(getCustomDataCallBack());
                }
            } catch (RemoteException e) {
                // A failed remote init is only logged; the bind-success callback below still runs.
                e.printStackTrace();
            }
            Log.i(TAG, "player service bound: " + name);
            IServiceBindSuccessCallBack callBack = getServiceBindSuccessCallBack();
            if (callBack != null) {
                callBack.onBindSuccess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mBound stays true, so checkConnectionStatus will not rebind. With BIND_AUTO_CREATE,
            // Android calls onServiceConnected again when the service restarts.
            mPlayer = null;
            Log.i(TAG, "player service disconnected");
        }
    };

    protected abstract IXmMainDataSupportDataCallback.Stub getMainDataCallBack();

    protected abstract IXmCustomDataCallBack.Stub getCustomDataCallBack();

    protected abstract String getPlayServiceName();

    protected abstract String getPageName();

    protected abstract IServiceBindSuccessCallBack getServiceBindSuccessCallBack();

    public void init(String appsecret, String appkey, String packid) {
        mAppSecret = appsecret;
        mAppKey = appkey;
        mPackId = packid;
        // Throws NullPointerException if the subclass has not set mContext yet.
        mResolver = mContext.getContentResolver();
        bindPlayService();
    }

    private void bindPlayService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPageName(), getPlayServiceName()));
        // False when the service cannot be found; later checks then try binding again.
        mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "bind player service: " + mBound);
    }

    public void destory() {
        if (mPlayer != null) {
            try {
                // Both callbacks are cleared because either one may have been registered.
                mPlayer.registeMainDataSupportCallBack(null);
                mPlayer.registeCustomDataCallBack(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (mBound) {
            mContext.unbindService(mConnection);
            // mResolver stays set, so a later player call through checkConnectionStatus binds
            // again.
            mBound = false;
        }
        mPlayer = null;
    }

    /**
     * True while the player service is bound and alive; otherwise binds it again (when init has
     * run) and returns false, so the caller's request is dropped.
     */
    public boolean checkConnectionStatus() {
        // isBinderAlive catches a proxy left over after the car app's process has died.
        if (mPlayer != null && mPlayer.asBinder().isBinderAlive()) {
            return true;
        }
        if (mResolver != null && !mBound) {
            bindPlayService();
        }
        return false;
    }

    public void pause() {
        if (!checkConnectionStatus()) {
            return;
        }
        try {
            mPlayer.pausePlay();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The track the car app is playing, or null when nothing plays or the service is not bound.
     */
    public Track getCurrentTrack() {
        if (!checkConnectionStatus()) {
            return null;
        }
        try {
            String json = mPlayer.getCurrentTrack();
            // The service answers with JSON; null means nothing is playing.
            return json == null ? null : new Gson().fromJson(json, Track.class);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void playTrack(Track track, IMainDataCallback<String> callback) {
        if (!checkConnectionStatus()) {
            // The request is dropped without telling the callback.
            return;
        }
        try {
            postPlayResult(mPlayer.playTrack(new Gson().toJson(track)), callback);
        } catch (RemoteException e) {
            // A remote failure is reported to the callback as a failed play.
            postPlayResult(null, callback);
        }
    }

    public void playCommontTrackList(CommonTrackList<Track> trackList, int position, IMainDataCallback<String> callback) {
        playCommontTrackListLoop(trackList, position, callback, false);
    }

    public void playCommontTrackListLoop(CommonTrackList<Track> trackList, int position, IMainDataCallback<String> callback, boolean isPlayLoop) {
        if (!checkConnectionStatus()) {
            return;
        }
        try {
            postPlayResult(mPlayer.playTrackList(new Gson().toJson(trackList), position, isPlayLoop), callback);
        } catch (RemoteException e) {
            postPlayResult(null, callback);
        }
    }

    /**
     * title is the player's reply, and null means failure. Nothing is posted when callback is
     * null.
     */
    private void postPlayResult(final String title, final IMainDataCallback<String> callback) {
        if (callback == null) {
            return;
        }
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (title != null) {
                    callback.successCallBack(title);
                } else {
                    callback.errCallBack("play failed");
                }
            }
        });
    }
}
