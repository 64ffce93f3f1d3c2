/*
 * Reads the user and device ids and one boolean flag for the alarm code screen from its navigation
 * bundle; fromBundle throws unless both ids are present and keeps a private copy for the getters.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/**
 * The arguments of ManageUserAlarmCodeFragment. The only action to it sends its loading flag
 * under "showPositiveBanner", which isLoading reads.
 */
public class ManageUserAlarmCodeFragmentArgs implements NavArgs {
    private final Bundle arguments;

    private ManageUserAlarmCodeFragmentArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public static ManageUserAlarmCodeFragmentArgs fromBundle(@NonNull Bundle bundle) {
        // The class loader is set before any lookup, so the bundle's parcelled contents are read
        // with this app's classes.
        bundle.setClassLoader(ManageUserAlarmCodeFragmentArgs.class.getClassLoader());
        if (!bundle.containsKey("userId") || !bundle.containsKey("deviceId")) {
            throw new IllegalArgumentException("Required arguments \"userId\" and \"deviceId\" are missing.");
        }
        return new ManageUserAlarmCodeFragmentArgs(new Bundle(bundle));
    }

    @NonNull
    public String getUserId() {
        return arguments.getString("userId");
    }

    @NonNull
    public String getDeviceId() {
        return arguments.getString("deviceId");
    }

    /**
     * getBoolean returns false for an absent key, so an action that sends no flag reads as not
     * loading.
     */
    public boolean isLoading() {
        return arguments.getBoolean("showPositiveBanner");
    }
}
