// Stand-in of Play services maps (the registry serves it, but the map itself comes from the Google Play services app, which Robolectric has not): the map's controls; the my-location button is the MapView's view with id 2.
package com.google.android.gms.maps;

import android.view.View;

public class UiSettings {
    private final View myLocationButton;

    UiSettings(View myLocationButton) {
        this.myLocationButton = myLocationButton;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton.setEnabled(enabled);
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
