package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

/** The navigation actions leaving KeyFobDetailsFragment; they carry no arguments (the key fob screens share the activity's view models). */
public class KeyFobDetailsFragmentDirections {
    @NonNull
    public static NavDirections actionKeyFobDetailsFragmentToSecurityAreaAccessManagement() {
        return new ActionOnlyNavDirections(R.id.action_keyFobDetailsFragment_to_securityAreaAccessManagement);
    }

    @NonNull
    public static NavDirections actionKeyFobDetailsFragmentToUnRegisterKeyFobFragment() {
        return new ActionOnlyNavDirections(R.id.action_keyFobDetailsFragment_to_unRegisterKeyFobFragment);
    }
}
