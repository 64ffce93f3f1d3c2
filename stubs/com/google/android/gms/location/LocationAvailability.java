// Stand-in of Play services location (the registry serves it, but it works only through the Google Play services app, which Robolectric has not): whether fixes can be had at the moment.
package com.google.android.gms.location;

public class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
