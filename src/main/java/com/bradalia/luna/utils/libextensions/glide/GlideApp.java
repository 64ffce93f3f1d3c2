/*
 * Static pass-throughs to Glide.with, giving a RequestManager for a context or a fragment.
 */
package com.bradalia.luna.utils.libextensions.glide;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry to Glide.
 */
public final class GlideApp {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    /**
     * Requests from this one follow the fragment's lifecycle.
     */
    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }
}
