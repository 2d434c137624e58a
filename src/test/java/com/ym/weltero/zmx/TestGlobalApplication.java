package com.ym.weltero.zmx;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app's GlobalApplication for tests (robolectric.properties). Robolectric creates the
 * application again for every test in one JVM, while Picasso's process-wide singleton refuses a
 * second setSingletonInstance: it is cleared first, then the app's own onCreate runs.
 */
public class TestGlobalApplication extends GlobalApplication {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
