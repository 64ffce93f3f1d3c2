/*
 * Wraps the user and alarm hub ids in a Bundle for navigation. The Builder writes both keys,
 * fromBundle accepts a bundle only when both keys are present, and toBundle returns a copy for
 * fragment arguments.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/** The arguments of AlarmAccessLevelFragment: the user whose access is shown and the alarm hub. */
public class AlarmAccessLevelFragmentArgs implements NavArgs {
    private final Bundle arguments;

    private AlarmAccessLevelFragmentArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public static AlarmAccessLevelFragmentArgs fromBundle(@NonNull Bundle bundle) {
        // The class loader is set on the incoming bundle so its contents can be unparcelled with
        // this app's classes.
        bundle.setClassLoader(AlarmAccessLevelFragmentArgs.class.getClassLoader());
        // Only the presence of the keys is checked, not their values. A bundle lacking either key
        // throws, so read the arguments only where they are required.
        if (!bundle.containsKey("userId") || !bundle.containsKey("alarmHubId")) {
            throw new IllegalArgumentException("Required arguments \"userId\" and \"alarmHubId\" are missing.");
        }
        // A copy is kept, so later changes to the caller's bundle do not alter these arguments.
        return new AlarmAccessLevelFragmentArgs(new Bundle(bundle));
    }

    @NonNull
    public String getUserId() {
        return arguments.getString("userId");
    }

    @NonNull
    public String getAlarmHubId() {
        return arguments.getString("alarmHubId");
    }

    @NonNull
    public Bundle toBundle() {
        // A fresh copy is returned each time, so a fragment given this bundle cannot change the
        // stored arguments.
        return new Bundle(arguments);
    }

    public static class Builder {
        private final Bundle arguments = new Bundle();

        public Builder(@NonNull String userId, @NonNull String alarmHubId) {
            arguments.putString("userId", userId);
            arguments.putString("alarmHubId", alarmHubId);
        }

        @NonNull
        public AlarmAccessLevelFragmentArgs build() {
            return new AlarmAccessLevelFragmentArgs(arguments);
        }
    }
}
