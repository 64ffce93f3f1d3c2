/*
 * Lazily builds and holds two dependency graphs as static singletons: a background graph bound to
 * the application object, and a foreground graph built on top of it. Callers reach them through
 * get() and getBackground(), which build a graph on first use and return the stored one
 * afterwards. The foreground graph also receives a URL creator built from the API root, the build
 * flavor and a locale. The background graph must exist first; initForeground ensures this by
 * reading it through getBackground().
 */
package com.bradalia.luna;

import com.bradalia.luna.dagger.BackgroundComponent;
import com.bradalia.luna.dagger.BrandedUrlCreator;
import com.bradalia.luna.dagger.DaggerBackgroundComponent;
import com.bradalia.luna.dagger.DaggerForegroundComponent;
import com.bradalia.luna.dagger.ForegroundComponent;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.utils.LocaleUtils;

public class Injector {

    /**
     * Stays null until first requested. Once set, it is reused for the life of the process.
     */
    public static BackgroundComponent backgroundComponent;
    public static ForegroundComponent foregroundComponent;

    public static BackgroundComponent getBackground() {
        if (backgroundComponent == null) {
            initBackground();
        }
        return backgroundComponent;
    }

    /**
     * Entry point for the foreground graph. The first call triggers the full build chain,
     * background graph included.
     */
    public static ForegroundComponent get() {
        if (foregroundComponent == null) {
            initForeground();
        }
        return foregroundComponent;
    }

    /**
     * The null check makes this idempotent, so a second call returns the existing graph instead of
     * rebuilding it.
     */
    public static BackgroundComponent initBackground() {
        if (backgroundComponent == null) {
            backgroundComponent = DaggerBackgroundComponent.builder()
                    .application(Luna.getApp())
                    .build();
        }
        return backgroundComponent;
    }

    /**
     * Reads the background graph through getBackground(), so it is built first if it does not
     * exist yet.
     */
    public static ForegroundComponent initForeground() {
        // The locale is taken from the current user when one exists. Otherwise it falls back to
        // the device's current locale.
        if (foregroundComponent == null) {
            foregroundComponent = DaggerForegroundComponent.builder()
                    .background(getBackground())
                    .brandedUrl(new BrandedUrlCreator(AugustAPIRestAdapter.getApiRoot(), BuildConfig.FLAVOR, User.currentUser() != null ? User.currentUser().getAugLocale() :
                            new LocaleUtils.AugLocale(LocaleUtils.currentLocale())))
                    .build();
        }
        return foregroundComponent;
    }
}
