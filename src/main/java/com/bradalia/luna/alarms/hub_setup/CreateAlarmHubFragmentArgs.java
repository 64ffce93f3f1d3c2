/*
 * Reads the hub creation screen's navigation arguments, the house id and the house name, out of a
 * Bundle. It fails at once if either is missing, and then exposes them read-only.
 */
package com.bradalia.luna.alarms.hub_setup;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/** The arguments of CreateAlarmHubFragment: the house the hub is set up in. */
public class CreateAlarmHubFragmentArgs implements NavArgs {
    private final String houseId;
    private final String houseName;

    private CreateAlarmHubFragmentArgs(String houseId, String houseName) {
        this.houseId = houseId;
        this.houseName = houseName;
    }

    @NonNull
    public static CreateAlarmHubFragmentArgs fromBundle(@NonNull Bundle bundle) {
        // Sets the class loader before any lookup so the bundle's contents can be read back.
        bundle.setClassLoader(CreateAlarmHubFragmentArgs.class.getClassLoader());
        // Both keys are required. If either is missing, an IllegalArgumentException is thrown
        // instead of building arguments with a missing house.
        if (!bundle.containsKey("houseId") || !bundle.containsKey("houseName")) {
            throw new IllegalArgumentException("Required arguments \"houseId\" and \"houseName\" are missing.");
        }
        return new CreateAlarmHubFragmentArgs(bundle.getString("houseId"), bundle.getString("houseName"));
    }

    @NonNull
    public String getHouseId() {
        return houseId;
    }

    @NonNull
    public String getHouseName() {
        return houseName;
    }
}
