/*
 * Shows a lock's auto-unlock mode, away ("wentOut") or home, over a map of the lock, and lets the
 * user switch it. onCreate loads the Lock named by the intent extra, binds the views and registers
 * on the shared LunaBus. onStart then loads the lock's DeviceLocation, paints the mode views and
 * asks for the map, and onMapReady frames the lock and, in away mode, the phone. Every one of
 * these reads the deviceLocation field, so it must be loaded first. Tapping the mode views flips
 * and saves it, records a UserLocation and calls AutoUnlockForegroundService.init, while the other
 * rows open further settings screens.
 */
package com.bradalia.luna.ui.settings.lock.autounlock;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradalia.luna.R;
import com.bradalia.luna.analytics.LunaEvent;
import com.bradalia.luna.database.DeviceLocation;
import com.bradalia.luna.database.UserLocation;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.system.autounlock.AutoUnlockForegroundService;
import com.bradalia.luna.utils.RxLocationManager;
import com.bradalia.luna.utils.busEvents.AutoUnlockEvent;
import com.bradalia.luna.utils.libextensions.LunaBus;
import com.bradalia.luna.utils.rx.Rx;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts the advanced settings used for controlling the auto unlock behavior for a lock.
 */
public class AUAdvancedSettingsActivity extends BaseActivity implements OnMapReadyCallback {

   public static final Logger logger = LoggerFactory.getLogger(AUAdvancedSettingsActivity.class);

   @BindView(R.id.mapView) public MapView mapView;
   @BindView(R.id.toolbar) public Toolbar toolbar;
   @BindView(R.id.modeHouse) public ImageView modeHouse;
   @BindView(R.id.modeTitle) public TextView modeTitle;
   @BindView(R.id.modeExplained) public TextView modeExplained;

   public Lock lock;
   public DeviceLocation deviceLocation;

   /**
    * One bus instance shared by every activity of this class; this activity registers in onCreate
    * and unregisters in onDestroy, so onAutoUnlockEvent is delivered only between the two.
    */
   public static final LunaBus lunaBus = LunaBus.getInstance();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_auto_unlock_advanced);
      ButterKnife.bind(this);

      // Google Maps init prior to creation
      try {
         // A failure to initialize Maps is only logged; the activity carries on and the map view
         // is still set up below.
         MapsInitializer.initialize(this);
      } catch (Exception e) {
         logger.error(e.toString());
      }

      // The lock ID comes from the intent extra. If no matching lock is stored, the screen closes
      // at once, and the return skips the toolbar, map and bus setup, all of which assume a lock.
      lock = Lock.getFromDB(this.getIntent().getStringExtra("com.bradalia.lock_extras_key"));
      if (lock == null) {
         finish();
         return;
      }

      setSupportActionBar(toolbar);

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
         actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
      }

      // The map view gets no saved bundle, so it always starts fresh and the state forwarded in
      // onSaveInstanceState is not read back here.
      mapView.onCreate(null);

      // Register to receive events
      lunaBus.register(this);
   }

   @Override
   public void onStart() {
      super.onStart();
      mapView.onStart();

      //to use .getLatitude() and getLongitude
      loadDeviceLocation();

      // Runs after loadDeviceLocation, so deviceLocation is not null here; onMapReady, requested
      // below, reads the same field.
      updateModeUi(deviceLocation);

      // Now, get the map configured and ready for the user
      mapView.getMapAsync(this);
   }

   @SuppressLint("CheckResult")
   @Override
   public void onMapReady(GoogleMap googleMap) {
      // Move our map view to focus on top of the lock
      LatLng deviceLatLng = new LatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude());
      // Centres on the lock's stored coordinates at zoom 17; the view then stays put, because all
      // gestures are turned off below.
      CameraUpdate update = CameraUpdateFactory.newLatLngZoom(deviceLatLng, 17);
      googleMap.moveCamera(update);
      googleMap.getUiSettings().setAllGesturesEnabled(false);
      googleMap.getUiSettings().setMapToolbarEnabled(false);
      googleMap.getUiSettings().setMyLocationButtonEnabled(false);
      // The phone's position is fetched and shown only in away mode; in home mode the map stays
      // centred on the lock alone.
      if (deviceLocation.getPreviousAction().equals("wentOut")) {
         googleMap.clear();//clear the map to make sure no previous drawings stay
         RxLocationManager.getInstance().getCurrentLocation()
             .as(Rx.autoDispose(this))
             .subscribe(location -> {
                LatLng phoneLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Mirrors the phone through the lock, so the lock is the midpoint of the phone and
                // this point, and bounds around both keep the lock centred. For a lock at latitude
                // 10.0 and a phone at 9.0, h is 2*10.0-9.0 = 11.0, and the bounds span 9.0 to 11.0
                // around 10.0.
                double h = (2 * deviceLatLng.latitude ) - phoneLatLng.latitude;
                double k = (2 * deviceLatLng.longitude) - phoneLatLng.longitude;
                LatLng dummy = new LatLng(h, k);
                // The bounds hold the phone and the mirrored point with 90 pixels of padding, so
                // the phone marker stays inside the visible edge.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(phoneLatLng).include(dummy).build(), 90));
                googleMap.addMarker(new MarkerOptions().position(phoneLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_person_pin)));
                // Returning true consumes marker taps, so a tap neither opens an info window nor
                // moves the camera.
                googleMap.setOnMarkerClickListener(marker -> true);
             }, e -> logger.error("Error determining the location of {}.", lock, e));
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      mapView.onResume();
   }

   @Override
   public void onPause() {
      // Here and in onStop and onDestroy, the map view is told before the super call, the reverse
      // of onStart and onResume, where super comes first.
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
      lunaBus.unregister(this);
      super.onDestroy();
   }

   @Override
   public void onLowMemory() {
      mapView.onLowMemory();
      super.onLowMemory();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      mapView.onSaveInstanceState(outState);
      super.onSaveInstanceState(outState);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         super.onBackPressed();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   public final void loadDeviceLocation() {
      // See if our model is up-to-date
      deviceLocation = DeviceLocation.ofDevice(lock.getID());

      // With nothing stored for this lock, a new entry is built from the lock; it is not saved
      // here, only later in changeDeviceState.
      if (deviceLocation == null) {
         deviceLocation = new DeviceLocation(lock);
      }
   }

   @Subscribe
   public void onAutoUnlockEvent(AutoUnlockEvent autoUnlockEvent) {
      // Re-reads the stored entry instead of using the event. If nothing is stored, the UI is left
      // as it is. Otherwise the deviceLocation field is replaced by the stored entry.
      DeviceLocation updatedEntry = DeviceLocation.ofDevice(lock.getID());
      if (updatedEntry != null) {
         deviceLocation = updatedEntry;
         updateModeUi(updatedEntry);
      }
   }

   /**
    * Any previous action other than "wentOut" counts as home mode, so an unexpected stored value
    * shows the home views.
    */
   public final void updateModeUi(DeviceLocation position) {
      if (position.getPreviousAction().equals("wentOut")) {
         modeHouse.setImageResource(R.drawable.ic_au_away_mode);
         modeTitle.setText(R.string.au_advanced_away_mode);
         modeExplained.setText(R.string.au_advanced_away_mode_explained);
      } else {
         modeHouse.setImageResource(R.drawable.ic_au_home_mode);
         modeTitle.setText(R.string.au_advanced_home_mode);
         modeExplained.setText(R.string.au_advanced_home_mode_explained);
      }
   }

   /**
    * The icon, title, explanation and arrow share this handler, and each tap flips the mode once.
    * The views are set directly here rather than through updateModeUi, and the map is not redrawn,
    * since only onStart requests it.
    */
   @OnClick({R.id.modeTitle, R.id.modeExplained, R.id.modeHouse, R.id.modeArrow})
   public void changeDeviceState() {
      if(deviceLocation.getPreviousAction().equals("wentOut")) {
         deviceLocation.setPreviousAction("cameHome");
         modeHouse.setImageResource(R.drawable.ic_au_home_mode);
         modeTitle.setText(R.string.au_advanced_home_mode);
         modeExplained.setText(R.string.au_advanced_home_mode_explained);
         // Entering home logs one analytics event, while leaving home logs an extra "Process"
         // event.
         new LunaEvent("Auto-Unlock").putCustomAttribute("Transition", "Entered - Manual").logThis();
         AUAdvancedSettingsActivity.this.saveUserLocation(new UserLocation.EventString(UserLocation.EventString.Action.MANUAL_HOME));
      } else {
         deviceLocation.setPreviousAction("wentOut");
         modeHouse.setImageResource(R.drawable.ic_au_away_mode);
         modeTitle.setText(R.string.au_advanced_away_mode);
         modeExplained.setText(R.string.au_advanced_away_mode_explained);
         new LunaEvent("Auto-Unlock").putCustomAttribute("Transition", "Exited - Manual").logThis();
         new LunaEvent("Auto-Unlock").putCustomAttribute("Process", "Left Home").logThis();
         AUAdvancedSettingsActivity.this.saveUserLocation(new UserLocation.EventString(UserLocation.EventString.Action.MANUAL_AWAY));
      }
      // Persists the flipped action, then calls AutoUnlockForegroundService.init for this lock's
      // device ID with null as the second argument.
      deviceLocation.save();
      AutoUnlockForegroundService.init(this, null, deviceLocation.getDeviceID());
   }

   @OnClick(R.id.changeLocationLayout)
   public void onChangeHomeLocation() {
      // Each settings row opens its own screen with this lock's ID.
      this.startActivity(AUEditLocationActivity.createIntent(this, lock.getID()));
   }

   @OnClick(R.id.wifi_container)
   public void wifiSettings() {
      this.startActivity(AUNetworksActivity.createIntent(this, lock.getID()));
   }

   @OnClick(R.id.historyContainter)
   public void historyContainer() {
      this.startActivity(AuLocationHistoryActivity.createIntent(this, lock.getID()));
   }
   /**
    * Records the lock's stored coordinates, not the phone's position, together with the manual
    * action; nothing is saved while deviceLocation or lock is null.
    */
   public final void saveUserLocation(UserLocation.EventString actionTaken) {
      if (deviceLocation != null && lock != null) {
         UserLocation userLocation = new UserLocation();
         userLocation.latitude = deviceLocation.getLatitude();
         userLocation.longitude = deviceLocation.getLongitude();
         userLocation.actionTaken = actionTaken;
         userLocation.deviceID = lock.getID();
         userLocation.save();
      }
   }
}
