package com.bradalia.luna.utils;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * The phone's locale and the app's own locale value.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The locale the phone is set to now.
     */
    @NonNull
    public static Locale currentLocale() {
        return Locale.getDefault();
    }

    /**
     * A language and country pair, as a user account carries it.
     */
    public static class AugLocale {

        @NonNull
        private final Locale locale;

        public AugLocale(@NonNull Locale locale) {
            this.locale = locale;
        }

        @NonNull
        public Locale toLocale() {
            return locale;
        }
    }
}
