// Stand-in of Play services maps (the registry serves it, but the map itself comes from the Google Play services app, which Robolectric has not): a point in degrees.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
