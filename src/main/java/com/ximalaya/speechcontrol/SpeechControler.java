/*
 * Bridges a speech or voice front end to a remote player service: most request methods register
 * the caller's IMainDataCallback under a generated key, pass that key and a reply type code to the
 * inherited mPlayer, and get the answer back asynchronously. Replies arrive on one of two binder
 * stubs, picked once at construction from the installed car app's version code. loadSuccessBack
 * and loadErrBack then find the callback by key, parse the JSON by type code in getSuccessInfo,
 * post delivery to mUiHandler and drop the entry. The mcallback map is the shared state and is
 * locked on itself. init must run before the collect methods, since it creates
 * mScContentProviderUtil.
 */
package com.ximalaya.speechcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.speechcontrol.mediacontrol.MediaControler;
import com.ximalaya.speechcontrol.util.ScContentProviderUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryModel;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.track.LastPlayTrackList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackHotList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.service.IXmCustomDataCallBack;
import com.ximalaya.ting.android.opensdk.player.service.IXmMainDataSupportDataCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * mPlayer, mUiHandler, mContext, mResolver and SHARE_DATA_CONTENT_URI are not declared here, so
 * they come from MediaControler or IControler. The same goes for checkConnectionStatus, playTrack
 * and the other play helpers.
 */
public class SpeechControler extends MediaControler implements IControler {

    private static final String TAG = "SpeechControler";

    /**
     * Holds pending requests, keyed by the value the remote side echoes back. Each entry is
     * removed once its reply or error has been delivered. Every access to this map and to
     * callBackType is guarded by synchronizing on this map.
     */
    private Map<Long, IMainDataCallback<?>> mcallback = new HashMap<Long, IMainDataCallback<?>>();
    /**
     * The single shared instance. destroy sets it back to null, so the next getInstance builds a
     * new one and checks the SDK version again.
     */
    private static SpeechControler mInstance;
    /**
     * Computed once in the constructor. It decides which of the two stubs the getters below
     * return, so exactly one of them is non-null.
     */
    private boolean isOldSDK = false;

    /**
     * Maps each reply type code to the key most recently registered with it. Only the old-SDK stub
     * reads it, because that protocol does not echo keys.
     */
    private Map<Integer, Long> callBackType = new HashMap<>();
    private ScContentProviderUtil mScContentProviderUtil;
    /**
     * An optional observer that gets the raw JSON string or error message before the typed
     * callback does. Setting it to null turns it off.
     */
    private IMainDataCallback<String> mDubugCallBack;
    private boolean isConnected = false;
    /**
     * Stored by registerServiceBindSuccessCallBack and handed to the supertype through
     * getServiceBindSuccessCallBack.
     */
    private IServiceBindSuccessCallBack serviceBindSuccessCallBack;


    /**
     * Returns the keyed stub only for a new SDK. getCustomDataCallBack is its mirror, so the
     * supertype gets exactly one non-null stub.
     */
    @Override
    protected IXmMainDataSupportDataCallback.Stub getMainDataCallBack() {
        if (isOldSDK) {
            return null;
        } else {
            return mMainDataCallBack;
        }
    }

    @Override
    protected IXmCustomDataCallBack.Stub getCustomDataCallBack() {
        if (isOldSDK) {
            return mCustomCallBack;
        } else {
            return null;
        }

    }

    /**
     * 新版本的SDK
     */
    private IXmMainDataSupportDataCallback.Stub mMainDataCallBack = new IXmMainDataSupportDataCallback.Stub() {

        // Called from the remote side with the key that was sent with the request, so the reply
        // matches its own request exactly.
        @Override
        public void onSuccess(final String content, final int type, final long key) throws RemoteException {
            loadSuccessBack(content, type, key);
        }

        @Override
        public void onError(final String errorMessage, final long randomkey) throws RemoteException {
            Log.e("getHotContent", "getHotContent_onError_mMainDataCallBack");
            // The echoed key goes through unchanged. Only the old stub's -100 value reaches the
            // fail-everything path in loadErrBack.
            loadErrBack(errorMessage, randomkey);
        }

    };

    /**
     * 老版本的SDK
     */
    @Deprecated
    private IXmCustomDataCallBack.Stub mCustomCallBack = new IXmCustomDataCallBack.Stub() {

        @Override
        public void onSuccess(final String content, final int type) throws RemoteException {
            if (callBackType != null) {
                // The old SDK reports only the type code, not the key. The reply goes to the most
                // recent request registered with this type, and any older pending request of the
                // same type is never matched. A type with no registered request drops the reply.
                Long key = callBackType.get(type);
                if (key != null) {
                    loadSuccessBack(content, type, key);
                }
            }
        }

        @Override
        public void onError(final String errorMessage) throws RemoteException {
            // The old protocol gives no key, so -100 is passed as a sentinel. loadErrBack reads it
            // as "fail every pending request".
            loadErrBack(errorMessage, -100);
        }

    };

    /**
     * 获取详情或其他，多专辑或声音返回
     *
     * @param ids
     * @param callback
     */
    public void getTracksByIds(List<String> ids, final IMainDataCallback callback) {
        try {
            // Type code 14 makes getSuccessInfo parse the reply as a BatchTrackList.
            mPlayer.getTracksByIds(ids, 14, putMapCallBack(callback, 14));
        } catch (RemoteException e) {
        }
    }

    /**
     * 根据id获取专辑
     *
     * @param id
     * @param callback
     */
    private void getAlbumById(long id, final IMainDataCallback callback) {
        try {
            // Type code 13 gives an Album. Only the collect and uncollect helpers below use this
            // method.
            mPlayer.getAlbumById(id, 13, putMapCallBack(callback, 13));
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the callback and parses the payload while holding the mcallback lock. A key with no
     * entry is ignored, whether it was already delivered or registered with a null callback.
     */
    private void loadSuccessBack(final String content, final int type, final long key) {
        synchronized (mcallback) {
            final IMainDataCallback callback = mcallback.get(key);
            if (callback != null) {
                try {
                    // This may be null for empty content or an unhandled type code, and the
                    // callback then receives null as its result.
                    final Object object = getSuccessInfo(type, content);
                    // Delivery is moved onto the UI handler, so callbacks never run on the binder
                    // thread that called in here.
                    mUiHandler.post(new Runnable() {
                        public void run() {

                            if (mDubugCallBack != null) {
                                mDubugCallBack.successCallBack(content);
                            }
                            callback.successCallBack(object);
                            // The lock is taken again because this runnable runs later, after the
                            // outer synchronized block has been released.
                            synchronized (mcallback) {
                                mcallback.remove(key);
                            }
                        }
                    });
                } catch (JSONException | JsonParseException e) {
                    // Unlike the success path, this error is delivered directly on the calling
                    // thread; the entry is removed.
                    mcallback.remove(key);
                    callback.errCallBack("Json格式出错");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A real key fails only that request, on the UI handler. The sentinel -100 fails every pending
     * request at once.
     */
    private void loadErrBack(final String errorMessage, final long randomkey) {
        synchronized (mcallback) {
            if (randomkey != -100) {
                final IMainDataCallback callback = mcallback.get(randomkey);
                if (callback != null) {
                    mUiHandler.post(new Runnable() {
                        public void run() {

                            if (mDubugCallBack != null) {
                                mDubugCallBack.errCallBack(errorMessage);
                            }
                            Log.e("getHotContent", "getHotContent_onError_errCallBack");
                            callback.errCallBack(errorMessage);
                            synchronized (mcallback) {
                                mcallback.remove(randomkey);
                            }
                        }
                    });
                }
            } else {
                // Sentinel path: every pending request fails on the UI handler, and its entry is
                // removed.
                final List<IMainDataCallback<?>> callbacks = new ArrayList<IMainDataCallback<?>>(mcallback.values());
                mcallback.clear();
                mUiHandler.post(new Runnable() {
                    public void run() {
                        for (IMainDataCallback<?> callback : callbacks) {
                            Log.e("getHotContent", "getHotContent_onError_loadErrBack");
                            callback.errCallBack(errorMessage);
                        }
                    }
                });
            }
        }
    }

    /**
     * Turns a reply into the object its callers expect, chosen by the type code stored at
     * registration. For example, getHotContent with isTrack false registers code 6, so its reply
     * becomes an AlbumList. Codes 6, 9 and 16 all give AlbumList, and code 0 returns the string
     * unchanged.
     */
    private Object getSuccessInfo(int type, String content) throws JSONException {
        // An empty or null payload returns null before any type check, so even a code 0 request
        // gets null rather than "".
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (type == 0) {
            return content;
        }

        if (type == 1) {
            return new GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(content, SearchAlbumList.class);
        }

        if (type == 2) {
            return new GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(content, SearchTrackList.class);
        }

        if (type == 3) {
            // The anonymous TypeToken subclass captures the generic type CommonTrackList<Track>,
            // which a class literal cannot express, so Gson builds Track elements.
            Type trackListType = new TypeToken<CommonTrackList<Track>>() {
            }.getType();
            return new GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(content, trackListType);
        }

        if (type == 4) {
            return new GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(content, new TypeToken<List<CategoryModel>>() {
            }.getType());

        }

        if (type == 5) {
            return new GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(content, TrackHotList.class);

        }
        if (type == 6) {
            return new GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(content, AlbumList.class);
        }
        if (type == 7) {
            return new GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(content, new TypeToken<List<Track>>() {
            }.getType());
        }

        if (type == 8) {
            return new GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(content, LastPlayTrackList.class);
        }
        if (type == 9) {
            return new GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(content, AlbumList.class);

        }
        if (type == 13) {
            return new GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(content, Album.class);

        }
        if (type == 14) {
            return new GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(content, BatchTrackList.class);

        }
        if (type == 15) {
            // Type code 15 comes from browseAlbumsByIdList and gives a list of TrackList objects.
            return new Gson().fromJson(content, new TypeToken<List<TrackList>>() {
            }.getType());
        }

        if (type == 16) {
            return new GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(content, AlbumList.class);

        }

        // Any code not handled above gives null, including code 12, which setCategoryId registers.
        // Those callbacks therefore succeed with a null result.
        return null;
    }


    /**
     * Registers the callback and returns the key the remote side echoes back. The key is the
     * current millisecond, moved on past any key still registered, so two calls in the same
     * millisecond get different keys. callBackType keeps only the newest key per type code. A null
     * callback still gets a key, but nothing is registered, so the reply is dropped.
     */
    public <T> long putMapCallBack(IMainDataCallback<T> callback, int type) {
        synchronized (mcallback) {
            long key = System.currentTimeMillis();
            // Example: if keys 1000 and 1001 are pending and the clock reads 1000, the loop
            // returns 1002.
            while (mcallback.containsKey(key)) {
                key++;
            }
            if (callback != null) {
                mcallback.put(key, callback);
                callBackType.put(type, key);
            }
            return key;

        }
    }

    /**
     * Keeps the application context, so the singleton does not hold on to an Activity. The context
     * passed in must not be null.
     */
    public static synchronized SpeechControler getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SpeechControler.class) {
                if (mInstance == null) {
                    mInstance = new SpeechControler(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }


    private SpeechControler(Context context) {
        this.mContext = context;
        // The version check runs only here. Installing or updating the car app later does not
        // change the stub in use until destroy and a new getInstance.
        isOldSDK = isOldSDK(mContext);
    }

    @Override
    public void init(String appsecret, String appkey, String packid) {
        super.init(appsecret, appkey, packid);
        Intent intenService = new Intent("com.ximalaya.ting.android.car.service.LocalMediaServiceByd");
        intenService.putExtra("startLocalService", true);
        intenService.setPackage("com.ximalaya.ting.android.car");
        mContext.startService(intenService);
        mScContentProviderUtil = ScContentProviderUtil.getInstance(mContext);
    }

    /**
     * Stops the service that init started and drops the singleton. Entries still in mcallback are
     * left as they are.
     */
    public void destroy() {
        super.destory();
        Intent intentService = new Intent("com.ximalaya.ting.android.car.service.LocalMediaServiceByd");
        intentService.setPackage("com.ximalaya.ting.android.car");
        mContext.stopService(intentService);
        mInstance = null;
    }

    /**
     * 设置播放模式
     *
     * @param modelName  播放模式
     * @param categoryId 分类id
     */
    @Override
    public void setPlayModel(String modelName, int categoryId, IMainDataCallback<String> callback) {
        // When the connection check fails, the method returns without calling the callback at all.
        // The other request methods that make this check behave the same way.
        if (!checkConnectionStatus()) {
            return;
        }
        try {
            // Type code 0 means the reply reaches the callback as its raw string.
            mPlayer.setPlayModel(modelName, categoryId, putMapCallBack(callback, 0));
        } catch (RemoteException e) {
            // A binder failure is reported at once on the caller's thread, not through the UI
            // handler.
            e.printStackTrace();
            if (callback != null) {
                callback.errCallBack(e.getMessage());
            }
        }
    }

    /**
     * * 获取搜索内容
     *
     * @param query      搜索内容
     * @param categoryId 搜索范围分类id
     * @param page       页码
     * @param count      每页个数
     * @param type       1 返回专辑列表，其他返回声音列表
     * @param callback   回调
     */
    @Override
    public void getSourseLists(String query, int categoryId, int page, int count, final int type, IMainDataCallback callback) {
        if (!checkConnectionStatus()) {
            return;
        }
        try {
            // The caller's type goes to the remote side unchanged, but only 1 maps to code 1
            // (SearchAlbumList). Any other value, such as 3, maps to code 2 (SearchTrackList).
            mPlayer.getSourseLists(query, categoryId, page, count, type, putMapCallBack(callback, type == 1 ? 1 : 2));
        } catch (RemoteException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.errCallBack(e.getMessage());
            }
        }
    }

    /**
     * 浏览专辑
     *
     * @param albumId  专辑ID
     * @param page     页码
     * @param pageSize 每页个数
     * @param callback 回调
     */
    @Override
    public void browseAlbums(long albumId, int page, int pageSize, IMainDataCallback<CommonTrackList<Track>> callback) {
        if (!checkConnectionStatus()) {
            return;
        }
        try {
            // Type code 3 gives a CommonTrackList<Track>.
            mPlayer.browseAlbums(albumId, page, pageSize, putMapCallBack(callback, 3));
        } catch (RemoteException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.errCallBack(e.getMessage());
            }
        }
    }

    @Override
    public void browseAlbumsByIdList(List<String> albumIds, int page, int count, IMainDataCallback<List<TrackList>> callback) {
        if (!checkConnectionStatus()) {
            return;
        }
        try {
            // Type code 15 gives a List<TrackList>.
            mPlayer.browseAlbumsByIdList(albumIds, page, count, putMapCallBack(callback, 15));
        } catch (RemoteException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.errCallBack(e.getMessage());
            }
        }
    }

    /**
     * 播放语音指定的Track
     *
     * @param track    声音实体
     * @param callback 回调
     */
    @Override
    public void setPlayByTrack(Track track, IMainDataCallback<String> callback) {
        // Passes straight to the supertype's playTrack.
        playTrack(track, callback);
    }

    /**
     * 播放声音列表中指定位置的Track
     *
     * @param tracksList 声音列表实体
     * @param position   从哪个位置开始播
     * @param isPlayLoop 是否循环播放
     */
    @Override
    public void setPlayByAlbumTracksLoop(CommonTrackList<Track> tracksList, int position, IMainDataCallback<String> callback, boolean isPlayLoop) {
        //仅第一次点击添加该专辑列表

        if (getCurrentTrack() == null) {
            // Runs only when nothing is playing yet, so the car app is asked to add the list just
            // once before playback starts.
            Intent intent = new Intent();
            intent.setAction("com.ximalaya.ali.PLAYANDADDPLAYLIST");
            mContext.sendBroadcast(intent);
        }

        // isPlayLoop is passed through to the supertype's looping play helper.
        playCommontTrackListLoop(tracksList, position, callback, isPlayLoop);
    }

    /**
     * 仅列表播放单个语音指定的Track,并添加到播放列表
     *
     * @param trackList 声音列表实体
     * @param position  开始播放的位置
     */
    @Override
    public void setPlayByAlbumTracks(CommonTrackList<Track> trackList, int position, IMainDataCallback<String> callback) {
        // Unlike the looping variant, this broadcast goes out on every call.
        Intent intent = new Intent();
        intent.setAction("com.ximalaya.ali.PLAYANDADDPLAYLIST");
        mContext.sendBroadcast(intent);
        playCommontTrackList(trackList, position, callback);
    }

    /**
     * 获取分类列表
     */
    @Override
    public void getCategoryList(IMainDataCallback<List<CategoryModel>> callback) {
        if (!checkConnectionStatus()) {
            return;
        }
        try {
            // Type code 4 gives a List<CategoryModel>.
            mPlayer.getCategoryModelList(putMapCallBack(callback, 4));
        } catch (RemoteException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.errCallBack(e.getMessage());
            }
        }
    }

    /**
     * 设置分类Id  切换分类
     */
    @Override
    public void setCategoryId(final int id, IMainDataCallback<String> callback) {
        if (!checkConnectionStatus()) {
            return;
        }
        try {
            // Type code 12 has no case in getSuccessInfo, so success delivers null.
            mPlayer.setCategoryId(id, putMapCallBack(callback, 12));
        } catch (RemoteException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.errCallBack(e.getMessage());
            }
        }
    }

    /**
     * 分类中热门列表
     *
     * @param isTrack * 类型 true 声音列表 false 专辑列表
     */
    @Override
    public void getHotContent(boolean isTrack, int page, int pageSize, IMainDataCallback callback) {
        Log.e("getHotContent", "getHotContent");
        if (!checkConnectionStatus()) {
            return;
        }
        try {
            // A track request uses code 5 (TrackHotList), and an album request uses code 6
            // (AlbumList).
            mPlayer.getHotContent(isTrack, page, pageSize, putMapCallBack(callback, isTrack ? 5 : 6));
            Log.e("getHotContent", "mSpeechControler_getHotContent");
        } catch (RemoteException e) {
            e.printStackTrace();
            if (callback != null) {
                Log.e("getHotContent", "getHotContent_RemoteException");
                callback.errCallBack(e.getMessage());
            }
        }
    }


    /**
     * 获取猜你喜欢列表
     *
     * @param count 个数
     */
    @Override
    public <T> void getGuessLikeAlbum(final int count, final IMainDataCallback<T> callback) {
        try {
            // Type code 16 gives an AlbumList. This method makes no connection check, and on a
            // binder failure the callback is not notified.
            mPlayer.getGuessLikeAlbum(count, putMapCallBack(callback, 16));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从数据库获取离线数据
     *
     * @param callback
     */
    @Override
    public void getHisListTracks(IMainDataCallback<List<HistoryModel>> callback) {
        // A synchronous provider read. Unlike the remote requests, the result is delivered on the
        // calling thread and does not go through mUiHandler.
        Cursor cursor = mResolver.query(SHARE_DATA_CONTENT_URI, null, null, null, null);
        List<HistoryModel> tracks = new ArrayList<HistoryModel>();
        try {
            // Only the first row is read. Its history column holds the whole history as one JSON
            // array.
            if (cursor != null && cursor.moveToFirst()) {
                String tracksStr = cursor.getString(cursor
                        .getColumnIndexOrThrow("history_radio_track_data"));
                Type historyListType = new TypeToken<List<HistoryModel>>() {
                }.getType();
                tracks = new Gson().fromJson(tracksStr, historyListType);

                if (mDubugCallBack != null) {
                    mDubugCallBack.successCallBack(tracksStr);
                }
            }
            // A null or empty cursor still reaches this line, so the callback gets an empty list.
            // A missing column or bad JSON goes to the catch block instead.
            callback.successCallBack(tracks);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.errCallBack(e.getMessage());
            }

            if (mDubugCallBack != null) {
                mDubugCallBack.errCallBack(e.getMessage());
            }
        } finally {
            // Runs on every path, so the cursor is closed even when parsing throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 打开应用并继续播放
     */
    public void openAppAndContinuePlay(Context context) {
        try {
            Intent intent = new Intent();
            // NEW_TASK is needed because the context passed in may not be an Activity. CLEAR_TOP
            // brings an existing instance of the target to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse("tingcar://open?msg_type=continue_play"));
            // Any failure here, such as no activity handling the URI, is caught and only printed.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据上次播放的音频Id获取专辑列表
     *
     * @param albumId   专辑id
     * @param trackId   音频id
     * @param pageCount
     * @param callback  回调
     */
    @Override
    public void getTrackListByLastTrackId(long albumId, long trackId, int pageCount, IMainDataCallback<LastPlayTrackList> callback) {
        if (!checkConnectionStatus()) {
            return;
        }
        try {
            // Type code 8 gives a LastPlayTrackList.
            mPlayer.getTrackListByLastTrack(albumId, trackId, pageCount, putMapCallBack(callback, 8));
        } catch (RemoteException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.errCallBack(e.getMessage());
            }
        }
    }

    /**
     * 根据分类Id获取专辑列表
     *
     * @param categoryid id
     * @param page       页码
     * @param pageSize   每页个数
     * @param callback   回调
     */
    @Override
    public void getAlbumByCategoryId(long categoryid, int page, int pageSize, IMainDataCallback<AlbumList> callback) {
        if (!checkConnectionStatus()) {
            return;
        }
        try {
            // Type code 9 gives an AlbumList.
            mPlayer.getAlbumByCategoryId(categoryid, page, pageSize, putMapCallBack(callback, 9));
        } catch (RemoteException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.errCallBack(e.getMessage());
            }
        }
    }


    @Override
    public void stopAndExitApp() {
        // Playback is paused first, then the car app is asked by broadcast to exit.
        pause();
        Intent intent = new Intent();
        intent.setAction("com.ting.car.byd.exitApp");
        mContext.sendBroadcast(intent);
    }

    /**
     * A version code above 4 counts as the new SDK. Anything else counts as old, including -1 when
     * the car app is not found. For example, 5 gives false and 3 gives true.
     */
    private boolean isOldSDK(Context ct) {

        int versionCode = getVersionCode(ct);
        if (versionCode > 4) {
            return false;
        }
        //没有安装喜马拉雅
        if (versionCode == -1) {
            Log.e(SpeechControler.TAG, "没有安装车载应用");
        }

        return true;
    }

    private int getVersionCode(Context ct) {
        // Goes through the installed packages, skips system apps, and returns the version code of
        // the first non-system package with the car app's name, or -1. A copy installed as a
        // system app therefore reads as not installed.
        List<PackageInfo> packages = ct.getPackageManager()
                .getInstalledPackages(
                        PackageManager.GET_SIGNATURES);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            } else {
                if ("com.ximalaya.ting.android.car".equals(packageInfo.packageName)) {
                    return packageInfo.versionCode;
                }
            }
        }
        return -1;
    }

    @Override
    protected String getPlayServiceName() {
        // The supertype uses these two names to find and bind the player service.
        return "com.ximalaya.ting.android.opensdk.player.service.XmPlayerService";
    }

    @Override
    protected String getPageName() {
        return "com.ximalaya.ting.android.car";
    }

    /**
     * 收藏专辑
     */
    public void collectAlbum(Album album) {
        // This fails if called before init, because mScContentProviderUtil is created there.
        mScContentProviderUtil.collectAlbum(album);
    }

    /**
     * Fetches the album remotely with type code 13, writes it through the content provider, then
     * reads the collected state back to choose success or defail. The ICollectCallback is called
     * on the UI handler, or not at all when the connection check or the binder call fails.
     */
    public void collectAlbum(final long id, final ICollectCallback collectCallback) {
        getAlbumById(id, new IMainDataCallback() {
            @Override
            public void successCallBack(Object result) {
                mScContentProviderUtil.collectAlbum((Album) result);
                if (isCollectedAlbum(id)) {
                    collectCallback.success();
                } else {
                    collectCallback.defail();
                }
            }

            @Override
            public void errCallBack(String content) {
                collectCallback.defail();
            }
        });

    }

    /**
     * 不收藏专辑
     */
    public void unCollectAlbum(Album album) {
        mScContentProviderUtil.unCollectAlbum(album);
    }

    /**
     * The mirror of collectAlbum(id): it succeeds only when the album no longer reads as collected
     * after removal.
     */
    public void unCollectAlbum(final long id, final ICollectCallback collectCallback) {
        getAlbumById(id, new IMainDataCallback() {
            @Override
            public void successCallBack(Object result) {
                mScContentProviderUtil.unCollectAlbum((Album) result);
                if (isCollectedAlbum(id)) {
                    collectCallback.defail();
                } else {
                    collectCallback.success();
                }
            }

            @Override
            public void errCallBack(String content) {
                collectCallback.defail();
            }
        });
    }

    /**
     * 是否收藏专辑
     */
    public boolean isCollectedAlbum(long albumId) {
        // Only the id is set, so the provider lookup can match on nothing else.
        Album album = new Album();
        album.setId(albumId);
        return mScContentProviderUtil.isCollectedAlbum(album);
    }

    public void setDebugBack(IMainDataCallback<String> callback) {
        mDubugCallBack = callback;
    }

    @Override
    public long getCallBackMap(IMainDataCallback<?> callback, int code) {
        return putMapCallBack(callback, code);
    }

    @Override
    protected IServiceBindSuccessCallBack getServiceBindSuccessCallBack() {
        return serviceBindSuccessCallBack;
    }

    @Override
    public void registerServiceBindSuccessCallBack(IServiceBindSuccessCallBack serviceBindSuccessCallBack) {
        this.serviceBindSuccessCallBack = serviceBindSuccessCallBack;
    }
}
