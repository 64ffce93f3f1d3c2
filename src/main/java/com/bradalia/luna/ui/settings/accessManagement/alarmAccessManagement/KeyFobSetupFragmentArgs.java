/*
 * Wraps a navigation bundle so the key fob setup screen reads its three string arguments through
 * typed getters. fromBundle throws when any of the three keys is absent and keeps its own copy of
 * the bundle, so later changes to the caller's bundle do not reach the getters.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/** The arguments of KeyFobSetupFragment: the user's credentials, the hub and the areas the user arms and disarms. */
public class KeyFobSetupFragmentArgs implements NavArgs {
    private final Bundle arguments;

    private KeyFobSetupFragmentArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public static KeyFobSetupFragmentArgs fromBundle(@NonNull Bundle bundle) {
        // Only the presence of each key is checked here; the values are read later, when a getter
        // is called.
        if (!bundle.containsKey("credentialsId") || !bundle.containsKey("alarmId") || !bundle.containsKey("userSecurityAreas")) {
            throw new IllegalArgumentException("Required arguments \"credentialsId\", \"alarmId\" and \"userSecurityAreas\" are missing.");
        }
        return new KeyFobSetupFragmentArgs(new Bundle(bundle));
    }

    @NonNull
    public String getCredentialsId() {
        return arguments.getString("credentialsId");
    }

    @NonNull
    public String getAlarmId() {
        return arguments.getString("alarmId");
    }

    @NonNull
    public String[] getUserSecurityAreas() {
        return arguments.getStringArray("userSecurityAreas");
    }
}
