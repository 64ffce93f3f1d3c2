/*
 * Gives the one navigation action that leaves the hub creation screen for the connection type
 * choice, as an action with no arguments. Only the static method is used, and the class is never
 * instantiated.
 */
package com.bradalia.luna.alarms.hub_setup;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradalia.luna.R;

/** Navigation out of the hub creation screen. */
public class CreateAlarmHubDirections {
    /**
     * Private so the class is used only through its static action.
     */
    private CreateAlarmHubDirections() {
    }

    @NonNull
    public static NavDirections actionCreateUserAlarmToSelectConnectionTyp() {
        return new ActionOnlyNavDirections(R.id.action_createUserAlarm_to_selectConnectionTyp);
    }
}
