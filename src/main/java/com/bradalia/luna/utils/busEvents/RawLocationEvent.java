/*
 * Carries the same location, geofence id and transition as LocationEvent, which has a constructor
 * that converts from this type.
 */
package com.bradalia.luna.utils.busEvents;

import android.location.Location;

public class RawLocationEvent {

    public Location location;
    public String geofenceID;
    public LocationEvent.Transition transition;

    public RawLocationEvent(Location location, LocationEvent.Transition transition, String geofenceID) {
        this.location = location;
        this.geofenceID = geofenceID;
        this.transition = transition;
    }
}
