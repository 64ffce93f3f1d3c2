package com.bradalia.luna.ui.settings.accessManagement.alarmAccessManagement;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

/** The navigation actions leaving RegisterKeyFobFragment; they carry no arguments (the key fob screens share the activity's view models). */
public class RegisterKeyFobFragmentDirections {
    @NonNull
    public static NavDirections actionRegisterKeyFobFragmentToKeyFobDetailsFragment() {
        return new ActionOnlyNavDirections(R.id.action_registerKeyFobFragment_to_keyFobDetailsFragment);
    }
}
