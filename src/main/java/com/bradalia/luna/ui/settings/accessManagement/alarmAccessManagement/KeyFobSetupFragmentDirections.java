package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

/** The navigation actions leaving KeyFobSetupFragment; they carry no arguments (the key fob screens share the activity's view models). */
public class KeyFobSetupFragmentDirections {
    @NonNull
    public static NavDirections actionKeyFobSetupFragmentToDeviceSetupInitFragment() {
        return new ActionOnlyNavDirections(R.id.action_keyFobSetupFragment_to_deviceSetupInitFragment);
    }
}
