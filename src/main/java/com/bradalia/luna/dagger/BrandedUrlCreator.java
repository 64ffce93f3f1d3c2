/*
 * Builds web addresses for brand- and locale-specific pages. The constructor fixes a base path
 * once, and each lookup appends one key taken from a Urls value.
 */
package com.bradalia.luna.dagger;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bradalia.luna.constants.Urls;
import com.bradalia.luna.utils.LocaleUtils;

import java.util.Locale;

import javax.inject.Singleton;

@Singleton
public class BrandedUrlCreator {

    public final Uri baseUri;

    public BrandedUrlCreator(@NonNull String urlBase, @NonNull String brand, @NonNull LocaleUtils.AugLocale locale) {
        Locale localAuLocale = locale.toLocale();
        // For brand "b" and a locale whose country is "US" and language "en", the base ends with
        // the path segments brands/urls/b/US/en.
        baseUri = Uri.parse(urlBase).buildUpon()
                    .appendPath("brands")
                    .appendPath("urls")
                    .appendPath(brand)
                    .appendPath(localAuLocale.getCountry())
                    .appendPath(localAuLocale.getLanguage())
                    .build();
    }

    public Intent getBrandedIntent(Urls urls) {
        return new Intent(Intent.ACTION_VIEW, getBrandedUri(urls));
    }

    public Uri getBrandedUri(Urls urls) {
        // buildUpon works on a copy, so baseUri is never changed and each call adds exactly one
        // segment after the locale segments.
        return baseUri.buildUpon().appendPath(urls.getKey()).build();
    }
}
