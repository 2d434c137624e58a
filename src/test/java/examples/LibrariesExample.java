/*
 * Calls several libraries' public APIs inside one Robolectric test and prints the results instead
 * of asserting them. Each section sets up whatever the library talks to: content providers,
 * services bound through the shadow application, a camera daemon reached over shadowed local
 * sockets, or a local HTTP server. It then calls the API and idles the main looper so callbacks
 * arrive. All sections share one application, so broadcasts and started-service intents accumulate
 * across them. The test only fails if something throws.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.aliyun.service.RemoteInfo;
import com.ime.system.setttings.util.SystemSettingsProvider;
import com.landario.music.api.MusicInfoManager;
import com.landario.music.manager.VoiceSearchUtils;
import com.landario.music.service.MediaPlaybackService;
import com.landario.music.service.MusicVoiceService;
import com.landario.ting.TingControler;
import com.selvanix.apiserver.MusicApiServer;
import com.selvanix.core.url.UrlUtils;
import com.selvanix.music.api.MusicApiClient;
import com.ximalaya.speechcontrol.IMainDataCallback;
import com.ximalaya.speechcontrol.SpeechControler;
import com.ximalaya.ting.android.opensdk.model.category.CategoryModel;
import com.ximalaya.ting.android.opensdk.model.track.HistoryModel;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.util.TingSharedDataContentProvider;
import com.yunos.weather.WeatherVoiceApi;
import com.yunos.weather.aidl.WeatherVoiceMap;
import com.yunos.weatherservice.WeatherVoiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ime.extsdk.ImePreviewDataManager;
import ime.extsdk.ImeSettingsManager;
import ime.extsdk.ImeTTS;
import ime.extsdk.MainActivity;
import ime.extsdk.R;
import ime.extsdk.ipc.CameraDaemon;
import ime.extsdk.ipc.CameraProxy;
import ime.extsdk.ipc.LoopbackLocalSockets;

/**
 * Calls each library's public API against the stand-ins of the apps it talks to and prints what
 * comes back. Run: mvn -o -q test -Dtest=LibrariesExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {LoopbackLocalSockets.ServerShadow.class, LoopbackLocalSockets.SocketShadow.class})
public class LibrariesExample {

    private final Application app = RuntimeEnvironment.getApplication();

    // idleFor moves the main looper's clock forward 5 ms and runs everything due by then, which
    // delivers posted service connections and callbacks.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    }

    // Makes bindService resolve to the binder of a freshly created service. Without a component
    // name, the intent is scoped to pkg and the name is built from pkg and cls. With a component
    // name, the intent is explicit and action may be null, as for the player service below.
    private void serve(String action, String pkg, Class<? extends Service> cls, ComponentName name) {
        Intent bind = new Intent(action);
        if (name == null) {
            bind.setPackage(pkg);
            name = new ComponentName(pkg, cls.getName());
        } else {
            bind.setComponent(name);
        }
        Service service = Robolectric.buildService(cls).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
    }

    // Callback that only prints the labelled success value or error text; it is used where a
    // result is shown but not inspected.
    private static <T> IMainDataCallback<T> print(final String what) {
        return new IMainDataCallback<T>() {
            @Override
            public void successCallBack(T t) {
                System.out.println(what + " -> " + t);
            }

            @Override
            public void errCallBack(String content) {
                System.out.println(what + " -> error: " + content);
            }
        };
    }

    @Test
    public void run() throws Exception {
        // ime.extsdk screen, TTS and settings (device settings provider stand-in)
        TextView title = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ime_extsdk_title);
        System.out.println("MainActivity shows: " + title.getText());
        ImeTTS.speakerText(app, "你好");
        // get(0) is the first broadcast sent in this test, so the TTS call must come before any
        // other broadcast.
        Intent tts = shadowOf(app).getBroadcastIntents().get(0);
        System.out.println("TTS broadcast " + tts.getAction() + " " + String.join(",", tts.getStringArrayExtra("param")));
        // The provider is registered before the settings manager is obtained, so the manager's
        // reads and writes have somewhere to go.
        Robolectric.setupContentProvider(SystemSettingsProvider.class, SystemSettingsProvider.AUTHORITY);
        ImeSettingsManager settings = ImeSettingsManager.getImeSettingsManager(app);
        settings.setSensorLevel(12);
        settings.setEdogState(1);
        // A second lookup reads the values back after the setters ran.
        ImeSettingsManager reread = ImeSettingsManager.getImeSettingsManager(app);
        System.out.println("settings: sensor level " + reread.getSensorLevel() + ", edog " + reread.getEdogState() + ", AP password " + reread.getWifiApPwd());

        // Camera frames from the camera daemon stand-in through ImePreviewDataManager
        CameraDaemon daemon = new CameraDaemon(640, 480, 640, 480, 15);
        daemon.start();
        ImePreviewDataManager preview = ImePreviewDataManager.getInstance(app);
        // The callback prints and counts down only while the latch is above zero, so only the
        // first three frames print.
        final CountDownLatch frames = new CountDownLatch(3);
        // Camera id, size, data callback and start all run inside the prepare callback, in that
        // order, once preparation reports back.
        preview.prepareLiveEnvironment(new ImePreviewDataManager.PrepareLiveEnvironmentCallBack() {
            @Override
            public void callBack(boolean isSuccess) {
                System.out.println("prepareLiveEnvironment -> " + isSuccess);
                preview.initCamId(0);
                preview.setPreviewSize(new ImePreviewDataManager.PreviewSize(640, 480));
                preview.setPreviewDataCallback(new CameraProxy.CameraDataCallBack() {
                    @Override
                    public void onDataBack(byte[] buf, long sz) {
                        if (frames.getCount() > 0) {
                            // buf[0] is the first luma byte and buf[sz - 1] the last chroma byte,
                            // both printed as unsigned 0 to 255 through & 0xff.
                            System.out.println("frame of " + sz + " bytes, luma " + (buf[0] & 0xff) + ", chroma " + (buf[(int) sz - 1] & 0xff));
                            frames.countDown();
                        }
                    }
                });
                preview.startPreview();
            }
        }, 60);
        // await returns false if three frames have not arrived within 10 s; the result is printed,
        // not asserted.
        System.out.println("three frames: " + frames.await(10, TimeUnit.SECONDS));
        preview.stopPreview();
        // The sleep gives the streaming side time to react to the stop before the daemon's state
        // is read.
        Thread.sleep(200);
        System.out.println("after stopPreview the daemon streams: " + daemon.isStreaming(0));
        daemon.stop();

        // Music app commands, now playing, voice service
        MusicInfoManager music = new MusicInfoManager(app);
        music.registMusicInfo(new MusicInfoManager.OnMusicInfoChangedListener() {
            @Override
            public void onChangedState(String track, String artist, String imageUrl, boolean playing, int playItem, boolean favor) {
                System.out.println("now playing: " + track + " - " + artist + " playing=" + playing + " item=" + playItem + " favor=" + favor);
            }
        });
        music.playRandomMusic();
        music.favorMusic();
        Intent command;
        // Each start request the music manager queued (random play, favourite) is drained and
        // delivered to a new playback service with start id 1.
        while ((command = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(MediaPlaybackService.class, command).create().startCommand(0, 1);
        }
        idle();
        serve("com.landario.music.MusicVoiceService", "com.landario.music", MusicVoiceService.class, null);
        VoiceSearchUtils voice = VoiceSearchUtils.getInstance();
        voice.init(app);
        // The search callback prints either the returned list or a status code, whichever the
        // library calls.
        voice.SearchMusic("周杰伦", new VoiceSearchUtils.OnGetSearchCallback() {
            @Override
            public void onGetMusicList(Object experResult) {
                System.out.println("search 周杰伦: " + experResult);
            }

            @Override
            public void onSearchCallBackResult(int status) {
                System.out.println("search result code " + status);
            }
        });
        idle();
        voice.playLocalMusic(new VoiceSearchUtils.onGetResultCallback() {
            @Override
            public void onGetInitResult(int status) {
                System.out.println("playLocalMusic result code " + status);
            }
        });
        idle();

        // Music HTTP API stand-in
        MusicApiServer api = MusicApiServer.start(0);
        UrlUtils.API_HOST = api.getHost();
        MusicApiClient client = new MusicApiClient(app);
        Map<String, Object> params = new HashMap<>();
        params.put("key", "周杰伦");
        System.out.println("search.songs -> " + client.queryMusicJsonString("search.songs", params));
        // song(3) builds a song URL, and testSong parses the id back out of it; both are printed
        // side by side.
        System.out.println("song url " + UrlUtils.song(3) + " -> id " + UrlUtils.testSong(UrlUtils.song(3)));
        api.stop();

        // Weather service stand-in
        serve("android.intent.action.WeatherVoiceService", "com.yunos.weatherservice", WeatherVoiceService.class, null);
        WeatherVoiceApi weather = WeatherVoiceApi.getInstance();
        weather.init(app);
        WeatherVoiceMap query = new WeatherVoiceMap();
        query.put("city", "深圳");
        query.put("date", "2");
        weather.getWeatherResult(query, new WeatherVoiceApi.OnGetWeatherCallback() {
            @Override
            public void onGetWeatherResult(String result) {
                System.out.println("weather 深圳 date 2 -> " + result);
            }
        });
        idle();

        // Ximalaya car app stand-in (version 5: keyed replies)
        PackageInfo car = new PackageInfo();
        // installPackage makes this package visible to PackageManager lookups with versionCode 5
        // and an applicationInfo under the same package name.
        car.packageName = "com.ximalaya.ting.android.car";
        car.versionCode = 5;
        car.applicationInfo = new ApplicationInfo();
        car.applicationInfo.packageName = car.packageName;
        shadowOf(app.getPackageManager()).installPackage(car);
        Robolectric.setupContentProvider(TingSharedDataContentProvider.class, TingSharedDataContentProvider.AUTHORITY);
        // The player service is bound by an explicit component under the car package, so no action
        // or package scope is needed.
        serve(null, null, XmPlayerService.class, new ComponentName(car.packageName, XmPlayerService.class.getName()));
        TingControler ting = TingControler.getInstance(app);
        // Idling after getInstance lets the player-service connection arrive before the speech
        // calls below.
        idle();
        SpeechControler speech = SpeechControler.getInstance(app);
        speech.getCategoryList(new IMainDataCallback<List<CategoryModel>>() {
            @Override
            public void successCallBack(List<CategoryModel> categories) {
                StringBuilder names = new StringBuilder();
                for (CategoryModel category : categories) {
                    names.append(category.getId()).append('=').append(category.getCategoryName()).append(' ');
                }
                System.out.println("categories: " + names);
            }

            @Override
            public void errCallBack(String content) {
                System.out.println("categories error: " + content);
            }
        });
        idle();
        // Each setPlayModel call is idled so that its reply prints before the next call is made.
        ting.setPlayModel("相声", 0, print("setPlayModel(相声)"));
        idle();
        ting.setPlayModel("笑话", 0, print("setPlayModel(笑话)"));
        idle();
        // Prints the first history entry's track title; an error reply prints nothing.
        speech.getHisListTracks(new IMainDataCallback<List<HistoryModel>>() {
            @Override
            public void successCallBack(List<HistoryModel> history) {
                System.out.println("history: " + history.get(0).getTrack().getTrackTitle());
            }

            @Override
            public void errCallBack(String content) {
            }
        });
        ting.stop();
        // The current track is read after stop() to show what stop left behind.
        System.out.println("after stop, current track: " + speech.getCurrentTrack());
        speech.destroy();

        // RemoteInfo through a Parcel
        RemoteInfo info = new RemoteInfo(true, 320, 180, 10, 20, RemoteInfo.STATUS_RECORDING, 1, 0);
        // The Parcel is written, rewound to position 0 so reading starts at the beginning, read
        // back through CREATOR, then recycled.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        System.out.println("RemoteInfo after a Parcel:" + RemoteInfo.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

}
