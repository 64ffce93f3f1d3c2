// Stand-in of Play services location (the registry serves it, but it works only through the Google Play services app, which Robolectric has not): receives the fixes of a location request.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
