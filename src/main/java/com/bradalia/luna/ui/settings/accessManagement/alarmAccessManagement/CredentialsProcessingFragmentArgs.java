/*
 * Wraps the alarm id, user id and route for navigation in a Bundle. The Builder writes all three
 * keys, fromBundle requires all three to be present, and toBundle hands out a copy.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/** The arguments of CredentialsProcessingFragment: the hub, the user and the route to take. */
public class CredentialsProcessingFragmentArgs implements NavArgs {
    private final Bundle arguments;

    private CredentialsProcessingFragmentArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public static CredentialsProcessingFragmentArgs fromBundle(@NonNull Bundle bundle) {
        bundle.setClassLoader(CredentialsProcessingFragmentArgs.class.getClassLoader());
        // Any one missing key rejects the whole bundle. Values are not checked, only that the keys
        // exist.
        if (!bundle.containsKey("alarmId") || !bundle.containsKey("userId") || !bundle.containsKey("route")) {
            throw new IllegalArgumentException("Required arguments \"alarmId\", \"userId\" and \"route\" are missing.");
        }
        // A copy is stored, so the caller's bundle can change afterwards without affecting these
        // arguments.
        return new CredentialsProcessingFragmentArgs(new Bundle(bundle));
    }

    @NonNull
    public String getAlarmId() {
        return arguments.getString("alarmId");
    }

    @NonNull
    public String getUserId() {
        return arguments.getString("userId");
    }

    @NonNull
    public String getRoute() {
        return arguments.getString("route");
    }

    @NonNull
    public Bundle toBundle() {
        // Each call returns a new copy, keeping the stored arguments unchanged by whoever receives
        // the bundle.
        return new Bundle(arguments);
    }

    public static final class Builder {
        private final Bundle arguments = new Bundle();

        public Builder(@NonNull String alarmId, @NonNull String userId, @NonNull String route) {
            arguments.putString("alarmId", alarmId);
            arguments.putString("userId", userId);
            arguments.putString("route", route);
        }

        @NonNull
        public CredentialsProcessingFragmentArgs build() {
            // The Builder's bundle is passed without copying; the Builder offers no setters, so it
            // cannot change after build.
            return new CredentialsProcessingFragmentArgs(arguments);
        }
    }
}
