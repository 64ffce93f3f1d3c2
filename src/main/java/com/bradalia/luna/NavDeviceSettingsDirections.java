/*
 * Supplies the direction for the global action that opens device location editing; the static
 * factory returns a direction with that action's id and no arguments.
 */
package com.bradalia.luna;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

/** Global actions of the device settings graphs. */
public class NavDeviceSettingsDirections {
    private NavDeviceSettingsDirections() {
    }

    @NonNull
    public static ActionGlobalDeviceSettingsEditDeviceLocation actionGlobalDeviceSettingsEditDeviceLocation() {
        return new ActionGlobalDeviceSettingsEditDeviceLocation();
    }

    public static class ActionGlobalDeviceSettingsEditDeviceLocation implements NavDirections {
        @Override
        public int getActionId() {
            return R.id.action_global_device_settings_edit_device_location;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            // A new empty Bundle on each call, since this action passes no arguments.
            return new Bundle();
        }
    }
}
