/*
 * Runs as a single JUnit test that turns stdin into a command loop. A daemon thread queues input
 * lines, and the loop polls that queue every 20 ms. Each pass calls tick, which advances the main
 * looper by the real time that has passed and prints whatever the app has sent, started, bound,
 * finished or toasted since the last pass. handle dispatches each command. Activity, service and
 * printing state lives in the fields, so tick, open, close and deliver must all keep the stack and
 * the pending starts consistent. The device's other services are hosted before any command is
 * read, so prefs, settings and props can be seeded before "start" creates the engine service.
 */
package com.ym.weltero.zmx.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.APSService;
import com.ime.system.setttings.util.SystemSettingsProvider;
import com.landario.music.service.MusicVoiceService;
import com.landario.ting.TingControler;
import com.ximalaya.speechcontrol.SpeechControler;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.util.TingSharedDataContentProvider;
import com.yunos.weatherservice.WeatherVoiceService;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.YaMeiEngineService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import ime.extsdk.ipc.CameraDaemon;
import ime.extsdk.ipc.LoopbackLocalSockets;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app under Robolectric the way the device runs it, and plays the device's part
 * from commands on standard input (one a line; see README). Robolectric creates the manifest's
 * GlobalApplication (not the tests' one); on "start" YaMeiEngineService is created and every intent
 * the app starts it with reaches onStartCommand. The main looper and the clock follow real time
 * until "stop" or the end of input. The app's log, broadcasts it sends, activities it starts (each
 * opened on top) and finishes, services it binds and toasts it shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GlobalApplication.class,
        shadows = {LoopbackLocalSockets.ServerShadow.class, LoopbackLocalSockets.SocketShadow.class})
public class AppRunner {
    // The shared-preferences file written by the pref commands.
    private static final String PREFS = "zmx_config_sp";

    private Application mApp;
    private ShadowApplication mShadowApp;
    private ServiceController<YaMeiEngineService> mService;
    // YaMeiEngineService intents that arrive before "start". They are replayed in arrival order
    // once the service is created.
    private final List<Intent> mPendingStarts = new ArrayList<>();
    /** The activities open, the top one last. */
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    // Incremented before each delivery, so the first onStartCommand receives start id 1.
    private int mStartId;
    // Indexes into the shadow's recorded lists, so each tick prints only the entries added since
    // the previous one.
    private int mBroadcastsSeen;
    private int mBindsSeen;
    private int mToastsSeen;
    // Time in nanoseconds of the last tick; tick advances the looper by the difference from this
    // value.
    private long mLastTick;
    private final CameraDaemon mCamera = new CameraDaemon(640, 480, 640, 480, 15);

    // Runs this class through JUnitCore and exits with 0 on success or 1 on failure, so a calling
    // script can check the status.
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppRunner.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Retrofit hands enqueue() results to the main thread on Android, choosing its platform once
        // by java.vm.name ("Dalvik" there): chosen here, before the app builds RestApi.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Loading the class runs its static initialization while the property reads Dalvik;
            // the finally block restores the real name for everything after it.
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // Routes the app's Log output to stdout, interleaved with the "[start]" lines.
        ShadowLog.stream = System.out;
        mApp = RuntimeEnvironment.getApplication();
        mShadowApp = shadowOf(mApp);
        hostTheDevicesOtherApps();
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        // Queues each input line. At the end of input, or on a read error, it appends "stop", so
        // the loop always terminates.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) {
                    commands.add(line);
                }
            } catch (Exception ignored) {
            }
            commands.add("stop");
        }, "stdin");
        // As a daemon, a reader still blocked in readLine does not keep the JVM alive after the
        // loop ends.
        reader.setDaemon(true);
        reader.start();
        say("ready: GlobalApplication created; seed prefs/settings/props, then 'start'");
        // Set just before the loop, so the first tick advances only by the time since this point.
        mLastTick = System.nanoTime();
        while (true) {
            // The timeout makes tick run about every 20 ms even with no input; a null line from a
            // timeout is then skipped.
            String line = commands.poll(20, TimeUnit.MILLISECONDS);
            tick();
            if (line == null || line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            say("> " + line);
            try {
                // Tokens are split on whitespace, so no value can contain spaces. Exceptions such
                // as a missing argument or a bad number are printed, and the loop carries on.
                if (!handle(line.trim().split("\\s+"))) {
                    break;
                }
            } catch (Exception e) {
                say("command failed: " + e);
            }
            // A second tick right after the command prints the command's effects without waiting
            // for the next poll.
            tick();
        }
        // Shutdown runs in this order: pause and stop the top activity, which is the only one
        // resumed, then destroy all activities from the top down, then the service, then the
        // camera daemon.
        if (!mActivities.isEmpty()) {
            mActivities.get(mActivities.size() - 1).pause().stop();
        }
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            mActivities.get(i).destroy();
        }
        if (mService != null) {
            mService.destroy();
        }
        mCamera.stop();
        say("stopped");
    }

    /**
     * What the device has beside this app, as in-process stand-ins: the ROM's settings provider, an
     * accelerometer, AMap's location service, the camera daemon, the Ximalaya car app, the music and
     * weather apps' services, the net-policy service.
     */
    private void hostTheDevicesOtherApps() {
        // Registering under the provider's authority lets the "setting" command's updates reach
        // it.
        Robolectric.setupContentProvider(SystemSettingsProvider.class, SystemSettingsProvider.AUTHORITY);
        SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor, getDefaultSensor in sensor() would find no accelerometer.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        serve(new Intent(mApp, APSService.class), new ComponentName(mApp, APSService.class), APSService.class);
        mCamera.start();
        // Installing this package entry makes the package manager report the car app as present.
        PackageInfo car = new PackageInfo();
        car.packageName = "com.ximalaya.ting.android.car";
        car.versionCode = 5;
        car.applicationInfo = new ApplicationInfo();
        car.applicationInfo.packageName = car.packageName;
        shadowOf(mApp.getPackageManager()).installPackage(car);
        Robolectric.setupContentProvider(TingSharedDataContentProvider.class, TingSharedDataContentProvider.AUTHORITY);
        ComponentName player = new ComponentName(car.packageName, XmPlayerService.class.getName());
        serve(new Intent().setComponent(player), player, XmPlayerService.class);
        serve(new Intent("com.landario.music.MusicVoiceService").setPackage("com.landario.music"),
                new ComponentName("com.landario.music", MusicVoiceService.class.getName()), MusicVoiceService.class);
        serve(new Intent("android.intent.action.WeatherVoiceService").setPackage("com.yunos.weatherservice"),
                new ComponentName("com.yunos.weatherservice", WeatherVoiceService.class.getName()), WeatherVoiceService.class);
        // The system's net-policy service: applies each app's mobile-data policy and answers.
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                // Answers every request with the action named in the request's "action" extra,
                // echoing its "sid" and reporting errcode 0.
                context.sendBroadcast(new Intent(request.getStringExtra("action"))
                        .putExtra("sid", request.getStringExtra("sid")).putExtra("errcode", 0));
            }
        }, new IntentFilter("com.sys.ime.action.ACTION_CHANGE_NET_POLICY"));
        // GlobalApplication bound the car app before it was there: bind again, as a start with it does.
        SpeechControler.getInstance(mApp).destroy();
        TingControler.getInstance(mApp);
    }

    // Creates the service and takes the binder its onBind returns. It registers that binder for
    // both the bind intent and the component name, so bindService with either form connects to it.
    private void serve(Intent bind, ComponentName name, Class<? extends Service> cls) {
        IBinder binder = Robolectric.buildService(cls, bind).create().get().onBind(bind);
        mShadowApp.setComponentNameAndServiceForBindServiceForIntent(bind, name, binder);
        mShadowApp.setComponentNameAndServiceForBindService(name, binder);
    }

    private boolean handle(String[] c) throws Exception {
        // A pref command with no value stores an empty string. commit writes synchronously, so the
        // value is in place before the next command.
        SharedPreferences prefs = mApp.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        switch (c[0]) {
            case "pref":
                prefs.edit().putString(c[1], c.length > 2 ? c[2] : "").commit();
                break;
            case "pref-int":
                prefs.edit().putInt(c[1], Integer.parseInt(c[2])).commit();
                break;
            case "pref-long":
                prefs.edit().putLong(c[1], Long.parseLong(c[2])).commit();
                break;
            case "pref-bool":
                prefs.edit().putBoolean(c[1], Boolean.parseBoolean(c[2])).commit();
                break;
            case "prop":
                // Sets a JVM system property, or an empty string when no value is given.
                System.setProperty(c[1], c.length > 2 ? c[2] : "");
                break;
            case "setting": {
                // Updates the settings provider's system_settings_tab with one type/value pair;
                // both arguments are required.
                ContentValues values = new ContentValues();
                values.put("setting_type", c[1]);
                values.put("setting_value", c[2]);
                mApp.getContentResolver().update(Uri.parse("content://" + SystemSettingsProvider.AUTHORITY
                        + "/system_settings_tab"), values, null, null);
                break;
            }
            case "start":
                startService();
                break;
            case "broadcast":
                mApp.sendBroadcast(intent(c));
                break;
            case "sticky":
                mApp.sendStickyBroadcast(intent(c));
                break;
            case "service":
                // The intent goes straight to onStartCommand, or is queued if "start" has not run
                // yet.
                deliver(intent(c));
                break;
            case "location":
                location(c);
                break;
            case "sensor":
                sensor(c);
                break;
            case "activity":
                // intent(c) would treat c[1] as an action. Clearing it makes c[1] the activity
                // class inside this app, and the remaining tokens become extras.
                open(intent(c).setAction(null).setClassName(mApp, c[1]));
                break;
            case "click": {
                // The optional second argument picks the n-th match and defaults to the first.
                View view = findView(c[1], c.length > 2 ? Integer.parseInt(c[2]) : 1);
                // A touch goes to the nearest clickable view under it.
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                // Prints performClick's result, which is true when a click listener handled it.
                say(view == null ? "no view " + c[1] : "clicked " + c[1] + ": " + view.performClick());
                break;
            }
            case "views":
                for (View root : roots()) {
                    dump(root, 0);
                }
                break;
            case "png":
                png(c[1]);
                break;
            case "wait": {
                // Fractional seconds are allowed: "wait 1.5" spins for 1.5e9 ns and ticks every 20
                // ms, so timers and printing keep pace.
                long end = System.nanoTime() + (long) (Double.parseDouble(c[1]) * 1e9);
                while (System.nanoTime() < end) {
                    Thread.sleep(20);
                    tick();
                }
                break;
            }
            case "stop":
                return false;
            default:
                say("unknown command " + c[0]);
        }
        return true;
    }

    /** Advances the main looper and the clock by the real time gone, and hands on what the app sent. */
    private void tick() {
        long now = System.nanoTime();
        // Whole milliseconds since the last tick, at least 1, so a gap of 20.7 ms advances 20 ms
        // and back-to-back calls still move the clock.
        long elapsed = Math.max(1, (now - mLastTick) / 1_000_000);
        mLastTick = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
        Intent started;
        // Starts aimed at YaMeiEngineService are delivered, or queued before "start". Any other
        // started service is only printed.
        while ((started = mShadowApp.getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && YaMeiEngineService.class.getName().equals(started.getComponent().getClassName())) {
                if (mService == null) {
                    mPendingStarts.add(started);
                } else {
                    deliver(started);
                }
            } else {
                say("service started: " + started);
            }
        }
        List<Intent> broadcasts = mShadowApp.getBroadcastIntents();
        for (; mBroadcastsSeen < broadcasts.size(); mBroadcastsSeen++) {
            Intent b = broadcasts.get(mBroadcastsSeen);
            say("broadcast sent: " + b + " extras " + extras(b));
        }
        Intent activity;
        while ((activity = mShadowApp.getNextStartedActivity()) != null) {
            say("activity started: " + activity + " extras " + extras(activity));
            // Only activities of this app's own package are built and opened; others are printed
            // and left alone.
            if (activity.getComponent() != null && mApp.getPackageName().equals(activity.getComponent().getPackageName())) {
                open(activity);
            }
        }
        // Walking from the top down keeps the indexes not yet visited valid while close removes
        // entries.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity a = mActivities.get(i).get();
            if (a.isFinishing()) {
                say("finished " + a.getClass().getName() + " result=" + shadowOf(a).getResultCode()
                        + " " + extras(shadowOf(a).getResultIntent()));
                close(i);
            }
        }
        List<?> binds = mShadowApp.getBoundServiceConnections();
        for (; mBindsSeen < binds.size(); mBindsSeen++) {
            say("service bound: " + binds.get(mBindsSeen));
        }
        List<Toast> toasts = mShadowApp.getShownToasts();
        for (; mToastsSeen < toasts.size(); mToastsSeen++) {
            // The toast's text is read from its shadow's "text" field by reflection.
            say("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(mToastsSeen)), "text"));
        }
    }

    /** Opens an activity of the app as Android does: it becomes the top screen, the one below stops. */
    private void open(Intent intent) {
        try {
            // A class that cannot be found or is not an Activity throws here; the error is printed
            // and the stack is left unchanged.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!mActivities.isEmpty()) {
                // The current top is paused and stopped before setup creates, starts and resumes
                // the new one.
                mActivities.get(mActivities.size() - 1).pause().stop();
            }
            mActivities.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (Exception e) {
            say("activity failed: " + e);
        }
    }

    /** Destroys the i-th open activity; the one below the top comes back when the top goes. */
    private void close(int i) {
        ActivityController<? extends Activity> controller = mActivities.remove(i);
        // After removal, i equals the size only if the removed activity was the top. With three
        // open and index 2 finishing, it is stopped and index 1 is restarted and resumed. A lower
        // activity is already stopped, so it is only destroyed.
        if (i == mActivities.size()) {
            controller.pause().stop();
            if (i > 0) {
                mActivities.get(i - 1).restart().resume();
            }
        }
        controller.destroy();
    }

    private static Object extras(Intent intent) {
        // Prints "{}" for a null intent or an intent without extras.
        return intent == null || intent.getExtras() == null ? "{}" : intent.getExtras();
    }

    private void startService() {
        // A repeated "start" is ignored, so the service is created only once.
        if (mService != null) {
            return;
        }
        // Only create() is run; the queued intents then each go through deliver with a fresh start
        // id.
        mService = Robolectric.buildService(YaMeiEngineService.class).create();
        say("YaMeiEngineService created");
        for (Intent intent : mPendingStarts) {
            deliver(intent);
        }
        mPendingStarts.clear();
    }

    private void deliver(Intent intent) {
        if (mService == null) {
            mPendingStarts.add(intent);
            return;
        }
        // Each delivery uses flags 0 and the next start id.
        mService.get().onStartCommand(intent, 0, ++mStartId);
    }

    /** Builds an intent from "CMD ACTION key=value key:int=1 key:bool=true key:long=1 key:double=1.5 key:strs=a,b". */
    private Intent intent(String[] c) {
        // The first token after the command is the action, and there is no action when it is
        // absent. Each later token splits at its first '=', so "k:int=3" becomes int extra k=3 and
        // "a=b=c" becomes string a="b=c". A token with no '=' makes substring throw.
        Intent intent = new Intent(c.length > 1 ? c[1] : null);
        for (int i = 2; i < c.length; i++) {
            int eq = c[i].indexOf('=');
            String key = c[i].substring(0, eq);
            String value = c[i].substring(eq + 1);
            String type = "";
            if (key.contains(":")) {
                type = key.substring(key.indexOf(':') + 1);
                key = key.substring(0, key.indexOf(':'));
            }
            switch (type) {
                case "int":
                    intent.putExtra(key, Integer.parseInt(value));
                    break;
                case "bool":
                    intent.putExtra(key, Boolean.parseBoolean(value));
                    break;
                case "long":
                    intent.putExtra(key, Long.parseLong(value));
                    break;
                case "double":
                    intent.putExtra(key, Double.parseDouble(value));
                    break;
                case "strs":
                    // Splits on commas into a String[] extra.
                    intent.putExtra(key, value.split(","));
                    break;
                default:
                    // A key with no type, or an unrecognised type, becomes a plain string extra.
                    intent.putExtra(key, value);
            }
        }
        return intent;
    }

    /** "location LAT LNG [SPEED_M_S [BEARING [SATELLITES]]]": a GPS fix through the platform's location manager. */
    private void location(String[] c) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(c[1]));
        location.setLongitude(Double.parseDouble(c[2]));
        if (c.length > 3) {
            location.setSpeed(Float.parseFloat(c[3]));
        }
        if (c.length > 4) {
            location.setBearing(Float.parseFloat(c[4]));
        }
        // Each fix gets a fixed 5 m accuracy, the current wall time, and an elapsed-realtime stamp
        // from the ticked clock.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // The provider is re-enabled on every fix, so the simulated location is always delivered.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** "sensor X Y Z": one accelerometer sample to every registered listener. */
    private void sensor(String[] c) {
        SensorManager manager = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        // Exactly three numbers are read; fewer throw, and the error is printed by the command
        // loop.
        float[] values = {Float.parseFloat(c[1]), Float.parseFloat(c[2]), Float.parseFloat(c[3])};
        android.hardware.SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
        shadowOf(manager).sendSensorEventToListeners(event);
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        try {
            // Falls back to the top activity's decor view when the window list cannot be read.
            roots.addAll(WindowManagerGlobal.getInstance().getWindowViews());
        } catch (Throwable e) {
            if (!mActivities.isEmpty()) {
                roots.add(mActivities.get(mActivities.size() - 1).get().getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** The n-th view (from 1) with that id in the top window, in layout order. */
    private View findView(String idName, int n) {
        int id = mApp.getResources().getIdentifier(idName, "id", mApp.getPackageName());
        List<View> roots = roots();
        List<View> found = new ArrayList<>();
        if (!roots.isEmpty()) {
            // The last root is treated as the top window; views in lower windows are not searched.
            collect(roots.get(roots.size() - 1), id, found);
        }
        // Returns null when fewer than n views match.
        return found.size() < n ? null : found.get(n - 1);
    }

    // Depth-first, parent before children, which gives layout order.
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private void dump(View view, int depth) {
        String id = "";
        // Uses the id's resource entry name, or the raw number when it is not a resource id.
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = String.valueOf(view.getId());
            }
        }
        String visibility = view.getVisibility() == View.VISIBLE ? "visible"
                : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Indents two spaces per level and shows the id, the visibility and any TextView text.
        say("  ".repeat(depth) + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                + " " + visibility + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1);
            }
        }
    }

    private void png(String file) throws Exception {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            say("no window to save");
            return;
        }
        View root = roots.get(roots.size() - 1);
        // Each dimension is at least 1, because Bitmap.createBitmap rejects zero sizes for a
        // window that has not been laid out.
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("saved " + file + " (" + width + "x" + height + ")");
    }

    private static void say(String text) {
        // The prefix sets the runner's lines apart from the app's log lines.
        System.out.println("[start] " + text);
    }
}
