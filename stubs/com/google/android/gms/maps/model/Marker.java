// Stand-in of Play services maps (the registry serves it, but the map itself comes from the Google Play services app, which Robolectric has not): a marker on the map.
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }
}
