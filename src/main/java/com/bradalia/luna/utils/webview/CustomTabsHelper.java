package com.bradalia.luna.utils.webview;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsClient;

/**
 * Finds the browser that opens Custom Tabs.
 */
public class CustomTabsHelper {

    /** The package of the default (or else any) browser supporting Custom Tabs, or null if none. */
    @Nullable
    public static String getPackageNameToUse(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
