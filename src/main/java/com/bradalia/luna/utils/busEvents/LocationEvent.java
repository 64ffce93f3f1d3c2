/*
 * Location bus event pairing a position, a geofence id and an enter, exit or dwell transition; it
 * is built either directly or field by field from a RawLocationEvent.
 */
package com.bradalia.luna.utils.busEvents;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;

public class LocationEvent {
    public enum Transition {
        ENTER,
        EXIT,
        DWELL;

        /**
         * Maps the Play Services geofence transition constants onto this enum; any other value
         * throws IllegalArgumentException rather than returning null.
         */
        public static Transition fromGeofenceTransition(int geofenceTransition) {
            switch (geofenceTransition) {
                case Geofence.GEOFENCE_TRANSITION_ENTER:
                    return ENTER;
                case Geofence.GEOFENCE_TRANSITION_DWELL:
                    return DWELL;
                case Geofence.GEOFENCE_TRANSITION_EXIT:
                    return EXIT;
                default:
                    throw new IllegalArgumentException("Unknown Geofence transition " + geofenceTransition);
            }
        }
    }

    public Location location;
    public String geofenceID;
    @NonNull
    public Transition transition;

    public LocationEvent(Location location, Transition transition, String geofenceID) {
        this.location = location;
        this.geofenceID = geofenceID;
        this.transition = transition;
    }

    /**
     * Assigns references, so this event and the raw event share the same Location object.
     */
    public LocationEvent(RawLocationEvent rawLocationEvent) {
        this.location = rawLocationEvent.location;
        this.geofenceID = rawLocationEvent.geofenceID;
        this.transition = rawLocationEvent.transition;
    }
}
