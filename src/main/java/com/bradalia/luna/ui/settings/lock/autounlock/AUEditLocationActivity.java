/*
 * Lets the user move a lock's stored auto-unlock position on a map. onCreate loads the lock's
 * DeviceLocation, closes if there is none, and centres the map on it once the map is ready. The
 * lifecycle methods pass each activity event on to the MapView, which needs them to draw and to
 * release its resources. onSaveLocation writes the map's centre back into the same record.
 */
package com.bradalia.luna.ui.settings.lock.autounlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.bradalia.luna.R;
import com.bradalia.luna.database.DeviceLocation;
import com.bradalia.luna.framework.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

/**
 * Moves a lock's auto-unlock home position: the map opens on the stored position, and saving keeps
 * the point in the middle of the map.
 */
public class AUEditLocationActivity extends BaseActivity {
   public MapView mapView;
   public Toolbar toolbar;
   public GoogleMap googleMap;
   public DeviceLocation deviceLocation;

   public static Intent createIntent(Context context, String lockId) {
      return new Intent(context, AUEditLocationActivity.class).putExtra("com.bradalia.lock_extras_key", lockId);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_au_edit_location);
      ButterKnife.bind(this);
      deviceLocation = DeviceLocation.ofDevice(getIntent().getStringExtra("com.bradalia.lock_extras_key"));
      if (deviceLocation == null) {
         finish();
         return;
      }
      setSupportActionBar(toolbar);
      mapView.onCreate(null);
      mapView.getMapAsync(map -> {
         // googleMap is set only here, so until the map is ready onSaveLocation has nothing to
         // read.
         googleMap = map;
         map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude()), 17));
      });
   }

   @Override
   public void onStart() {
      super.onStart();
      mapView.onStart();
   }

   @Override
   public void onResume() {
      super.onResume();
      mapView.onResume();
   }

   @Override
   public void onPause() {
      mapView.onPause();
      super.onPause();
   }

   @Override
   public void onStop() {
      mapView.onStop();
      super.onStop();
   }

   @Override
   public void onDestroy() {
      mapView.onDestroy();
      super.onDestroy();
   }

   public void onSaveLocation() {
      // If the map never became ready, the stored position stays as it was, but the screen still
      // closes. The camera target is the point under the centre of the map, so the user picks the
      // spot by moving the map, not a marker.
      if (googleMap != null) {
         LatLng target = googleMap.getCameraPosition().target;
         deviceLocation.setLocation(target.latitude, target.longitude);
         deviceLocation.save();
      }
      finish();
   }
}
