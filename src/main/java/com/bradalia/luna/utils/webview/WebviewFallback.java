package com.bradalia.luna.utils.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the page in whatever app handles it when no browser supports Custom Tabs.
 */
public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {
    @Override
    public void openUri(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
