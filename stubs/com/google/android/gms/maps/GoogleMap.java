// Stand-in of Play services maps (the registry serves it, but the map itself comes from the Google Play services app, which Robolectric has not): the map a MapView shows: its camera (what is in the middle), its markers and controls;
// the my-location button brings the camera to the phone's last known position.
package com.google.android.gms.maps;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings;
    private final View myLocationButton;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    public final List<Marker> markers = new ArrayList<>();

    GoogleMap(View myLocationButton) {
        this.myLocationButton = myLocationButton;
        uiSettings = new UiSettings(myLocationButton);
        myLocationButton.setOnClickListener(v -> {
            Location last = v.getContext().getSystemService(LocationManager.class)
                    .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (last != null) {
                moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(last.getLatitude(), last.getLongitude()), cameraPosition.zoom));
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }
}
