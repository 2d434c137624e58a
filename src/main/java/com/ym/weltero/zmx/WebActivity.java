/*
 * Shows a single web page in an X5 web view inside its own activity. turnToUrl puts the URL in an
 * intent extra and starts the activity. onCreate configures the view, then loads that URL, or
 * finishes when none was given. Pages get JavaScript, DOM and database storage, geolocation, no
 * caching and a user agent extended with app details, and an SSL certificate error cancels the
 * load.
 */
package com.ym.weltero.zmx;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;

public class WebActivity extends AppCompatActivity {
    private final static String KEY_WEB_URL = "key_web_url";
    private WebView mWebView;

    /**
     * Does nothing for a null context or an empty URL. FLAG_ACTIVITY_NEW_TASK lets callers start
     * it from a non-activity context such as the application.
     */
    public static void turnToUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(KEY_WEB_URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mWebView = findViewById(R.id.web);
        // Settings and clients are applied before loadUrl so they take effect for the first page.
        initSetting();
        Intent intent = getIntent();
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(KEY_WEB_URL))) {
            mWebView.loadUrl(intent.getStringExtra(KEY_WEB_URL));
        } else {
            // A missing or empty URL closes the activity at once.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    private void initSetting() {
        mWebView.setWebChromeClient(new BrowserChromeClient());
        mWebView.setWebViewClient(new BrowserWebClient());
        WebSettings webSettings = mWebView.getSettings();
        // 开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        // A private app directory named "database", reused below as the geolocation database path.
        String cacheDirPath = getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);//启用地理定位
        //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(cacheDirPath);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存

        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小

        // Mixed-content control exists only from API 21; on older versions the web view's default
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 1: 不允许混合内容 (secure pages load no http:// subresources)
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 设置字体默认缩放大小(改成适合当前的大小)
        webSettings.setTextZoom(100);
        //设置UserAgent
        String ua = webSettings.getUserAgentString() + " "  //保留原有UA
                + "WappBrowser/" + BuildConfig.VERSION_NAME + " "
                + getPackageName()
                + "/" + DeviceInfoUtils.getVersionCode(this) + " "
                + "ChannelId/11" + " "
                + "PlatformId/1";
        // Example result: "<original UA> WappBrowser/1.2.7 com.ym.weltero.zmx/<versionCode>
        // ChannelId/11 PlatformId/1".
        webSettings.setUserAgentString(ua);

        // Lets media start without a user tap; the setter is only called on API 17 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * Adds no overrides, so the default chrome behaviour applies.
     */
    private class BrowserChromeClient extends WebChromeClient {

    }

    private class BrowserWebClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书错误时不继续加载
            sslErrorHandler.cancel();
        }
    }
}
