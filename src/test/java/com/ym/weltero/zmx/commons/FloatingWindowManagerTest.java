/*
 * Checks that abnormalDriving adds an overlay view through the window manager, with the given
 * Lottie asset loaded into its icon, and removes it no sooner than about 2 s later, once for each
 * of three assets in turn. The wrapping context routes each window-manager call through a proxy
 * that stamps addView and removeView with the uptime clock. For each alert the test waits until
 * both its calls are recorded, then reads the times back out of the strings.
 */
package com.ym.weltero.zmx.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.commons.http.ApiHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The abnormal-driving overlay shows each alert's Lottie asset until its animation ends, and
 * every later alert again.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowManagerTest {

    /** "addView@time" / "removeView@time" of the overlay window, and the views added. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * One view per addView, so added.get(i) is the view of the i-th alert.
     */
    private final List<View> added = new CopyOnWriteArrayList<>();

    /** The app, with its window manager recording what the overlay does. */
    private final Context device = new ContextWrapper(RuntimeEnvironment.getApplication()) {
        // Only the window service is wrapped; every other service is returned unchanged.
        @Override
        public Object getSystemService(String name) {
            Object service = super.getSystemService(name);
            if (!Context.WINDOW_SERVICE.equals(name)) {
                return service;
            }
            // The proxy records first and then forwards each call to the real window manager, so
            // the overlay is really added and removed.
            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("addView") || method.getName().equals("removeView")) {
                    events.add(method.getName() + "@" + SystemClock.uptimeMillis());
                    if (method.getName().equals("addView")) {
                        added.add((View) args[0]);
                    }
                }
                return method.invoke(service, args);
            });
        }
    };

    @Test
    public void eachAlertShowsItsAnimationUntilItEnds() {
        String[] assets = {"actionbar_jishache.json", "actionbar_jizhuanwan.json", "actionbar_youmen.json"};
        for (int i = 0; i < assets.length; i++) {
            int alert = i;
            FloatingWindowManager.getInstance().abnormalDriving(device, assets[i]);
            // After alert i the list holds the add and remove of every alert so far: 2i+2 entries,
            // e.g. 4 after the second. await idles the main looper between 20 ms sleeps and fails
            // after 10 s.
            ApiHost.await(() -> events.size() == 2 * alert + 2);
            LottieAnimationView icon = added.get(i).findViewById(R.id.lavViewAbnormalIcon);
            assertTrue(assets[i] + " loaded", icon.getComposition() != null);
            // Entries are "name@time"; the even entry of a pair is the add, the odd one the
            // remove.
            long shownAt = Long.parseLong(events.get(2 * i).split("@")[1]);
            long removedAt = Long.parseLong(events.get(2 * i + 1).split("@")[1]);
            assertEquals("addView", events.get(2 * i).split("@")[0]);
            assertEquals("removeView", events.get(2 * i + 1).split("@")[0]);
            // 1900 ms leaves 100 ms of slack below the 2 s animation.
            assertTrue(assets[i] + " shown for its 2 s animation, not " + (removedAt - shownAt), removedAt - shownAt >= 1900);
        }
    }
}
