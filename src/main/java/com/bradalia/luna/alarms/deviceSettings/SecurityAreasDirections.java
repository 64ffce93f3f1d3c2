/*
 * Builds the NavDirections for the global action to a hub's security areas, with the hub id under
 * the argument key "alarmId".
 */
package com.bradalia.luna.alarms.deviceSettings;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

/** The global action to a hub's security areas. */
public class SecurityAreasDirections {
    /**
     * Private, because the class is used only through its static factory.
     */
    private SecurityAreasDirections() {
    }

    @NonNull
    public static NavDirections actionGlobalNavSecurityAreas(@NonNull String alarmId) {
        // The bundle is built once and returned by every getArguments call.
        Bundle arguments = new Bundle();
        arguments.putString("alarmId", alarmId);
        return new NavDirections() {
            @Override
            public int getActionId() {
                return R.id.action_global_nav_security_areas;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                return arguments;
            }
        };
    }
}
