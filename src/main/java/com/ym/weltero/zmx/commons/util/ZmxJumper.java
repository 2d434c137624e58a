package com.ym.weltero.zmx.commons.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ym.weltero.common.log.manager.LogHelper;

/**
 * Opens in-app and other custom-scheme links (anything that is not http or https) with an
 * ACTION_VIEW intent; web links go to WebActivity instead.
 */
public class ZmxJumper {
    private static final ZmxJumper INSTANCE = new ZmxJumper();

    public static ZmxJumper getInstance() {
        return INSTANCE;
    }

    public boolean isCustomUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return !TextUtils.isEmpty(scheme) && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    public void start(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.getInstance().w("ZmxJumper", "no app for " + url + ": " + e);
        }
    }
}
