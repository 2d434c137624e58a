/*
 * Checks that turnToUrl starts WebActivity with a URL that the activity's web view then loads,
 * with JavaScript on, mixed content blocked and the app's user-agent tag, and that an empty URL
 * starts nothing while an activity started without a URL finishes at once.
 */
package com.ym.weltero.zmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WebActivity opened by turnToUrl shows the page in the X5 WebView (the system WebView when
 * no X5 core is installed).
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Robolectric's application: its shadow records every startActivity call, and
     * getNextStartedActivity hands each one back once.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheUrlItIsOpenedWithAndClosesWithoutOne() {
        WebActivity.turnToUrl(app, "http://127.0.0.1:8080/offer.html");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The flag is required because an Application context, not an activity, starts the
        // activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // setup() drives create, start and resume, so the URL is loaded before the view is read.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web);
        assertEquals("http://127.0.0.1:8080/offer.html", web.getUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // A secure page loads no http:// subresources.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertTrue(web.getSettings().getUserAgentString().contains("WappBrowser/1.2.7 com.ym.weltero.zmx/"));

        // The first intent was already taken from the shadow, so null here shows this call started
        // nothing.
        WebActivity.turnToUrl(app, "");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // This intent carries no URL, and the activity must close itself.
        assertTrue(Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)).setup().get().isFinishing());
    }
}
