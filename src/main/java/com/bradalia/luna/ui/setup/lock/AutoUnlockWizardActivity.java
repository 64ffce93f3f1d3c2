/*
 * Runs a multi-screen setup that turns on automatic unlocking for one lock, chosen by the lock ID
 * in the launching intent. advanceStep picks the next screen from the shared step field: 0 checks
 * prerequisites and location settings, 1 picks Wi-Fi, 2 connects to the lock and reads the
 * location, 3 places a map pin and 4 finishes. Each screen rebinds the bottom button so it leads
 * to the next screen, and failures go to showError, which wires retry and quit buttons. A
 * DeviceLocation record for the lock is loaded or created in onCreate and saved at several
 * screens. A DeviceNetwork record is saved once the Wi-Fi network is confirmed.
 */
package com.bradalia.luna.ui.setup.lock;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;
import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.luna.R;
import com.bradalia.luna.analytics.LunaEvent;
import com.bradalia.luna.database.DeviceLocation;
import com.bradalia.luna.database.DeviceLocation_Table;
import com.bradalia.luna.database.DeviceNetwork;
import com.bradalia.luna.database.UserLocation;
import com.bradalia.luna.framework.BaseActivity;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.system.autounlock.AuAux;
import com.bradalia.luna.system.autounlock.AutoUnlockJobService;
import com.bradalia.luna.ui.adapters.StringListAdapter;
import com.bradalia.luna.ui.widgets.ProgressBubbleView;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.RxLocationManager;
import com.bradalia.luna.utils.RxWifiManager;
import com.bradalia.luna.utils.rx.Rx;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also receives the map callback: showMapStep registers this activity with getMapAsync, and
 * onMapReady builds the pin-placing screen.
 */
public class AutoUnlockWizardActivity extends BaseActivity implements OnMapReadyCallback {

    public static final Logger log = LoggerFactory.getLogger(AutoUnlockWizardActivity.class);

    @BindView(R.id.mapView)
    public MapView mapView;
    @BindView(R.id.mapLayout)
    public FrameLayout mapLayout;

    @BindView(R.id.unlock_wizard_hero_image)
    public ImageView heroImage;
    @BindView(R.id.unlock_wizard_title)
    public TextView titleText;
    @BindView(R.id.unlock_wizard_text)
    public TextView mainText;
    @BindView(R.id.unlock_wizard_picker_container)
    public RelativeLayout picker;
    @BindView(R.id.unlock_wizard_picker_text)
    public TextView pickerText;
    @BindView(R.id.unlock_wizard_bottom_button)
    public Button bigButton;
    @BindView(R.id.unlock_wizard_negative_button)
    public Button negativeButton;

    /**
     * Row of progress bubbles. Each screen adds one: two for the away and home screens, then one
     * each for Wi-Fi (only when connected), location access, map and finish, so a full run ends at
     * six.
     */
    @BindView(R.id.unlock_wizard_progress_bubbles)
    public ProgressBubbleView progressBubbles;

    /**
     * Error codes passed to showError, either directly or carried by a SetupException thrown from
     * a step and caught in advanceStep.
     */
    public static final int UNKNOWN_ERROR = 0;
    public static final int LOCATION_READING_FAILED = 1;
    public static final int CONNECTION_FAILED = 2;
    public static final int WIFI_DISABLED = 3;

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult to route system
     * results back into the wizard.
     */
    private static final int REQUEST_RESOLVABLE_LOCATION_SETTINGS_CODE = 101;
    private static final int REQUEST_LOCATION_PERMISSION_CODE = 102;

    /**
     * Which screen advanceStep shows next. The step code sets it just before calling advanceStep:
     * 1 after location settings pass, 2 after Wi-Fi is confirmed, 3 after the location is read and
     * 4 after the map pin is confirmed. It also guards onDestroy, where 4 means setup reached the
     * finish screen.
     */
    public int step = 0;
    public Lock lock;
    public DeviceLocation deviceLocation;
    public DeviceNetwork deviceNetwork;
    public GoogleMap googleMap;

    /**
     * Checked-style failure raised by a step method, such as showWifiStep. It carries one of the
     * error-code constants so advanceStep can show the matching error screen.
     */
    public class SetupException extends Throwable{

        public int errorCode;

        public SetupException(String s, int i) {
            super(s);
            this.errorCode = i;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autounlock_wizard);
        ButterKnife.bind(this);
        ((TextView)findViewById(R.id.header_action_bar_title)).setText(getString(R.string.au_title));

        // The lock ID comes only from this intent extra. A missing extra or an ID with no stored
        // lock closes the wizard before any record is touched.
        if(getIntent().hasExtra("com.bradalia.lock_extras_key")){
            lock = Lock.getFromDB(getIntent().getStringExtra("com.bradalia.lock_extras_key"));
            if (lock == null) {
                log.debug("Could not find lock {}", getIntent().getStringExtra("com.bradalia.lock_extras_key"));
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        // Reuses the lock's existing location record if there is one, so a second run updates it
        // instead of adding another.
        deviceLocation = DeviceLocation.ofDevice(lock.getID());
        if (deviceLocation == null) {
            deviceLocation = new DeviceLocation(lock);
        }
        // Status notifications stay off while the wizard runs and are turned back on in
        // finishSetup, or in onDestroy if setup did not finish. The record is saved now so it
        // exists even if setup is cancelled.
        deviceLocation.setStatusNotificationsEnabled(false);
        deviceLocation.save();

        // Starts empty. It is filled by setNetwork when the current network is read or a scanned
        // network is picked in showWifiStep, and saved only when the user confirms that screen.
        deviceNetwork = new DeviceNetwork();

        // Looks for any other lock in the same house that already has auto-unlock enabled. If one
        // exists, a dialog that cannot be dismissed offers only a button that cancels setup, so
        // this wizard cannot go on past it.
        if (!DeviceLocation.getAllAutoUnlockEnabled(
                DeviceLocation_Table.deviceID.notEq(lock.getID()),
                DeviceLocation_Table.houseID.eq(lock.getHouseID())
        ).isEmpty()){
            new MaterialDialog.Builder(this)
                    .content(R.string.au_wizard_only_one_lock_per_house)
                    .title(R.string.au_wizard_unable_to_setup)
                    .positiveText(R.string.Got_It)
                    .cancelable(false)
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        cancelSetup();
                    })
                    .show();
            new LunaEvent("Auto-Unlock").putCustomAttribute("Setup", "Multiple Home Locks Attempt").logThis();
        }

        // Initialize Google Maps
        try {
            // Map setup failure is only logged. The wizard still runs, and the map step depends on
            // getMapAsync later.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            log.error(e.toString());
        }
        // No saved map state is restored here, even when the activity itself is recreated with a
        // bundle.
        mapView.onCreate(null);

        // Enable bluetooth
        if (AugustBluetoothManager.getInstance().getState() == AugustBluetoothManager.State.BluetoothDisabled) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                //noinspection deprecation
                bluetoothAdapter.enable();
            }
        }

        // First button press shows a note that cannot be dismissed. Confirming clears this
        // listener before showAwayInstructions installs its own, so the note cannot be opened
        // twice, and quitting closes the wizard without the cancel confirmation.
        bigButton.setOnClickListener((view) -> new MaterialDialog.Builder(this)
                .title(R.string.au_wizard_note)
                .content(R.string.au_wizard_note_full)
                .positiveText(R.string.au_wizard_note_confirm)
                .negativeText(R.string.quit_setup)
                .cancelable(false)
                .onPositive(((dialog, which) -> {
                    bigButton.setOnClickListener(null);
                    showAwayInstructions();
                }))
                .onNegative((dialog, which) -> finish())
                .show());

    }

    /**
     * Shows the two instruction screens in turn by swapping the button listener. The first press
     * moves to the home screen and the second calls advanceStep with step still 0, which starts
     * checkPrerequisites. The progress is cleared first, so a repeat visit starts the bubble count
     * again at one.
     */
    public final void showAwayInstructions() {
        heroImage.setImageDrawable(getResources().getDrawable(R.drawable.autounlock_setup_2_away));
        progressBubbles.clearProgress();
        progressBubbles.incrementProgress();
        titleText.setText(R.string.au_wizard_2_title);
        mainText.setText(R.string.au_wizard_2);
        bigButton.setText(R.string.all_continue);
        bigButton.setOnClickListener((view) -> {
            heroImage.setImageDrawable(getResources().getDrawable(R.drawable.autounlock_setup_3_home));
            progressBubbles.incrementProgress();
            titleText.setText(R.string.au_wizard_3_title);
            mainText.setText(R.string.au_wizard_3);
            bigButton.setOnClickListener((unused) -> advanceStep());
        });
    }

    @Override
    public void onDestroy() {
        // Runs when the wizard closes without reaching the finish screen, by cancel, quit or the
        // system. It restores the status notifications turned off in onCreate, and finishSetup
        // already restored them when step is 4.
        if (deviceLocation != null && step != 4) {
            deviceLocation.setStatusNotificationsEnabled(true);
            deviceLocation.save();
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    @OnClick(R.id.exit_button)
    public void onExitClicked() {
        // The exit button goes through the same cancel confirmation as the system back button.
        onBackPressed();
    }

    @Override
    public void onLowMemory() {
        // MapView needs its host to forward lifecycle callbacks such as low memory, pause, resume,
        // save, start and stop, which the overrides below do.
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Without fine location permission the map is left as is and the button stays disabled
        // from showMapStep, so the user cannot go on from this screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.setBuildingsEnabled(true);
        // One-element array so the subscriber lambda can store the location it receives. The
        // camera is centred once, at zoom 17, on the current position, and a failed reading only
        // logs, leaving the camera where the map put it.
        final LatLng[] latLng = new LatLng[1];
        RxLocationManager.getInstance().getCurrentLocation()
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(location -> {
                    latLng[0] = new LatLng(location.getLatitude(), location.getLongitude());
                    this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng[0], 17));
                }, e -> log.error("Error showing map", e));
        View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // position on right bottom
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);

        // Enabled only now that the map is ready, since the pin step reads the camera position
        // from googleMap.
        bigButton.setEnabled(true);
        bigButton.setText(R.string.au_wizard_6_title);
        bigButton.setOnClickListener((btn) -> {
            // The saved position is the centre of the map view at the moment of the press, so the
            // user places the pin by panning the map under its centre, not by tapping.
            LatLng lastCamera = this.googleMap.getCameraPosition().target;
            deviceLocation.setLocation(lastCamera.latitude, lastCamera.longitude);
            deviceLocation.save();
            // After saving, the map is frozen (no location dot, gestures or location button) so
            // the shown pin matches the stored point while the confirmation text is shown.
            this.googleMap.setMyLocationEnabled(false);
            this.googleMap.getUiSettings().setAllGesturesEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            titleText.setText(R.string.au_wizard_6_done_title);
            mainText.setText(R.string.au_wizard_6_done);
            bigButton.setText(R.string.all_continue);
            // The second press hides the map and jumps to step 4, so advanceStep runs finishSetup.
            bigButton.setOnClickListener((button) -> {
                mapLayout.setVisibility(View.GONE);
                step = 4;
                advanceStep();
            });
        });
    }

    /**
     * Entered from advanceStep at step 3, after connectToLockAndLocate has saved a location. The
     * map loads asynchronously, so the button stays disabled until onMapReady enables it.
     */
    public final void showMapStep() {
        mapView.getMapAsync(this);
        heroImage.setVisibility(View.GONE);
        mapLayout.setVisibility(View.VISIBLE);
        bigButton.setEnabled(false);
        titleText.setText(R.string.au_wizard_6_title);
        mainText.setText(R.string.au_wizard_6);
        negativeButton.setVisibility(View.GONE);
        progressBubbles.incrementProgress();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    /**
     * Step 0 gate. When AuAux.mustBeWhitelisted reports true, every button of the dialog closes
     * the wizard after logging, so setup must be started again after the user changes battery
     * settings. Otherwise location permission is checked, and with it granted the flow continues
     * into requestLocationSettings.
     */
    public final void checkPrerequisites() {
        if (AuAux.mustBeWhitelisted(this)) {
            new LunaEvent("Auto-Unlock").putCustomAttribute("Setup", "Whitelisting Prompt").logThis();
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.au_custom_battery_optimization_title, Build.MANUFACTURER))
                    .content(getString(R.string.au_custom_battery_optimization_explained, Build.MANUFACTURER))
                    .positiveText(R.string.au_custom_battery_optimization_settings)
                    .neutralText(R.string.au_wizard_quit_setup)
                    .negativeText(R.string.au_custom_battery_optimization_instructions)
                    .stackingBehavior(StackingBehavior.ALWAYS)
                    .cancelable(false)
                    .onPositive((dialog, which) -> {
                        new LunaEvent("Auto-Unlock").putCustomAttribute("Setup", "Whitelisting - Settings").logThis();
                        // Opens the system list of battery optimization exceptions.
                        startActivity(new Intent()
                                .setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                        finish();
                    })
                    .onNeutral((dialog, which) -> {
                        new LunaEvent("Auto-Unlock").putCustomAttribute("Setup", "Whitelisting cancelled").logThis();
                        finish();
                    })
                    .onNegative((dialog, which) -> {
                        new LunaEvent("Auto-Unlock").putCustomAttribute("Setup", "Whitelisting - instructions").logThis();
                        // Opens a help web page in the browser.
                        startActivity(new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("https://support.example/auto-on-android-phones-terminate-background-tasks-H1JemOEaE")));
                        finish();
                    })
                    .show();
        } else {
            if (hasLocationPermission()) {
                requestLocationSettings();
            } else {
                // Without permission the screen asks for it. The request result comes back in
                // onRequestPermissionsResult, which calls advanceStep again at step 0, so this
                // method is re-run and now reaches requestLocationSettings.
                titleText.setText(R.string.au_wizard_5_permission_title);
                mainText.setText(R.string.au_wizard_5_permission);
                bigButton.setText(R.string.au_wizard_5_button_permission_ok);
                bigButton.setOnClickListener((view) ->
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_LOCATION_PERMISSION_CODE));
                negativeButton.setVisibility(View.VISIBLE);
                // The negative button goes through the cancel confirmation rather than closing at
                // once.
                negativeButton.setOnClickListener((view) -> onBackPressed());
            }
        }
    }

    @SuppressLint("CheckResult")
    public final void connectToLockAndLocate() {
        // Progress dialog that cannot be dismissed. Every success and error path below dismisses
        // it, and its text changes when the connection phase ends.
        MaterialDialog connectingDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.au_wizard_5_connecting_to_lock))
                .progress(true, 100)
                .cancelable(false).show();
        lock.getBluetoothConnectionOnce(null)
                .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(bluetoothConnection -> {
                    connectingDialog.setContent(getString(R.string.au_wizard_5_getting_location));
                    RxLocationManager.getInstance().getCurrentLocation(22, true)
                            .as(Rx.autoDispose(this, Lifecycle.Event.ON_DESTROY))
                            .subscribe((location) -> {
                        // The location is stored as the lock's position, with previous action set
                        // to "cameHome" and the lock's house ID, and saved before moving on, so
                        // the map step only refines an already saved point.
                        deviceLocation.setLocation(location.getLatitude(), location.getLongitude());
                        deviceLocation.setPreviousAction("cameHome");
                        deviceLocation.setHouseID(lock.getHouseID());
                        deviceLocation.save();
                        connectingDialog.dismiss();
                        step = 3;
                        // The subscriber may run off the main thread, so the screen change is
                        // posted to the UI thread.
                        runOnUiThread(this::advanceStep);
                    }, e -> {
                        connectingDialog.dismiss();
                        // Location failure leaves step at 2, so retrying from showError re-runs
                        // the location access screen.
                        runOnUiThread(() -> showError(LOCATION_READING_FAILED));
                    });
                }, error -> {
                    AugustUtils.runOnUiThread(AutoUnlockWizardActivity.this, connectingDialog::dismiss);
                    // A connection failure also leaves step at 2. The same retry brings back the
                    // location access screen, and its button starts a new connection.
                    runOnUiThread(() -> showError(CONNECTION_FAILED));
                });
    }

    /**
     * Single dispatcher for screens: callers set step first, then call this. A SetupException
     * shows its own error code and any other exception shows the generic error. A step value
     * outside 0 to 4 does nothing.
     */
    public final void advanceStep() {
        try {
            switch (step) {
                case 0:
                    checkPrerequisites();
                    break;
                case 1:
                    showWifiStep();
                    break;
                case 2:
                    showLocationAccessStep();
                    break;
                case 3:
                    showMapStep();
                    break;
                case 4:
                    finishSetup();
                    break;
            }
        } catch (SetupException e){
            showError(e.getErrorCode());
        } catch (Exception e) {
            showError(UNKNOWN_ERROR);
        }
    }

    /**
     * Shown for step 2 after Wi-Fi is confirmed, and again when retrying from a connection or
     * location error. The button starts the lock connection.
     */
    public final void showLocationAccessStep() {
        heroImage.setImageDrawable(getResources().getDrawable(R.drawable.autounlock_setup_5_location));
        picker.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        titleText.setText(R.string.au_wizard_5_location_access_title);
        mainText.setText(R.string.au_wizard_5_location_access);
        bigButton.setText(R.string.au_wizard_5_button_access_ok);
        progressBubbles.incrementProgress();
        bigButton.setOnClickListener((view) -> connectToLockAndLocate());
    }

    @SuppressLint("CheckResult")
    public final void showWifiStep() throws SetupException {
        titleText.setText(R.string.au_wizard_4_title);
        mainText.setText(R.string.au_wizard_4);
        heroImage.setImageDrawable(getResources().getDrawable(R.drawable.autounlock_setup_4_wifi));
        negativeButton.setVisibility(View.GONE);
        picker.setVisibility(View.VISIBLE);

        String ssid, bssid;
        try {

            // Blocks until the current connection info arrives. This method runs on the thread
            // that called advanceStep.
            WifiInfo wi = RxWifiManager.getCurrentNetwork(this).blockingGet();
            // A network ID of -1 or an unfinished supplicant handshake counts as not connected.
            // The same sentinel SSID and BSSID values are then tested at the branch below.
            if (wi.getNetworkId() == -1 || !wi.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                bssid = "02:00:00:00:00:00";
                ssid = "<unknown ssid>";
            } else {
                // Strips quote characters matched by AugustUtils.PATTERN_QUOTE from the SSID, so
                // it compares equal to the scan list entries and to the picker text later.
                ssid = AugustUtils.PATTERN_QUOTE.matcher(wi.getSSID()).replaceAll("");
                bssid = wi.getBSSID();
            }

        } catch (Exception e) {
            throw new SetupException(getString(R.string.au_wizard_4_title_wifi_disabled), WIFI_DISABLED);
        }

        // Tapping the picker scans for networks and lists each distinct non-empty SSID once. The
        // order comes from a HashSet and is not sorted.
        picker.setOnClickListener(v -> {
            MaterialDialog scanWifiDialog = new MaterialDialog.Builder(AutoUnlockWizardActivity.this)
                    .content(getString(R.string.au_wizard_4_scanning_wifi))
                    .progress(true, 100)
                    .cancelable(false)
                    .show();
            RxWifiManager.scanNetworks(this).subscribe(
                    scanResults -> {
                        scanWifiDialog.dismiss();
                        Set<String> items = new HashSet<>(scanResults.size());
                        // Groups scan results by cleaned SSID, because one network name can be
                        // broadcast by several access points.
                        HashMap<String, ArrayList<ScanResult>> resultMap = new HashMap<>();
                        for (ScanResult sr : scanResults) {
                            String ssid1 = AugustUtils.PATTERN_QUOTE.matcher(sr.SSID).replaceAll("");
                            if (!TextUtils.isEmpty(ssid1)) {
                                items.add(ssid1);
                                if (resultMap.containsKey(ssid1)) {
                                    resultMap.get(ssid1).add(sr);
                                } else {
                                    ArrayList<ScanResult> list = new ArrayList<>(3);
                                    list.add(sr);
                                    resultMap.put(ssid1, list);
                                }
                            }

                        }
                        ArrayList<String> itemsList = new ArrayList<>(items);
                        if (itemsList.size() > 0) {
                            new MaterialDialog.Builder(AutoUnlockWizardActivity.this)
                                    .title(R.string.au_wifi_select)
                                    .adapter(new StringListAdapter(itemsList, (dialog, view, itemNumber, text) -> {
                                        String ssidSelected = itemsList.get(itemNumber);
                                        pickerText.setText(ssidSelected);
                                        // Of all access points with the chosen name, the one with
                                        // the highest signal level is kept, so for levels -70 and
                                        // -50 the -50 one is used. Its BSSID is stored in
                                        // deviceNetwork, replacing the one read from the current
                                        // connection.
                                        ScanResult result = Collections.max(resultMap.get(ssidSelected), (scanResult, t1) -> Integer.compare(scanResult.level, t1.level));
                                        deviceNetwork.setNetwork(result.BSSID, result.SSID, lock.getID());
                                        dialog.dismiss();
                                    }), new LinearLayoutManager(AutoUnlockWizardActivity.this))
                                    .cancelable(true)
                                    .show();
                        } else {
                            new MaterialDialog.Builder(AutoUnlockWizardActivity.this)
                                    .title(R.string.au_wifi_error)
                                    .content(R.string.au_wifi_failed_scan_retry_prompt)
                                    .positiveText(R.string.au_wizard_try_again)
                                    .negativeText(R.string.all_dialog_quit)
                                    .onPositive((dialog, which) -> {
                                        dialog.dismiss();
                                        // Retry simulates another tap on the picker, so the whole
                                        // scan runs again.
                                        v.callOnClick();
                                    })
                                    .onNegative((dialog, which) -> {
                                        dialog.dismiss();
                                        onBackPressed();
                                    })
                                    .show();
                        }
                    },
                    error -> {
                        scanWifiDialog.dismiss();
                        new MaterialDialog.Builder(AutoUnlockWizardActivity.this)
                                .title(R.string.au_wifi_error)
                                .content(R.string.au_wifi_failed_scan_retry_prompt)
                                .positiveText(R.string.au_wizard_try_again)
                                .negativeText(R.string.all_dialog_quit)
                                .onPositive((dialog, which) -> {
                                    dialog.dismiss();
                                    v.callOnClick();
                                })
                                .onNegative((dialog, which) -> {
                                    dialog.dismiss();
                                    onBackPressed();
                                })
                                .show();
                    });
        });


        // Treats the phone as connected only when neither sentinel value from above is present and
        // a BSSID exists. Only then does the bubble count rise and the confirm button appear.
        if (!TextUtils.equals(ssid, "<unknown ssid>") && !TextUtils.equals(bssid, null) && !TextUtils.equals(bssid, "02:00:00:00:00:00")) {
            /* you are connected already */
            mainText.setText(R.string.au_wizard_4);
            pickerText.setText(ssid);
            bigButton.setText(R.string.au_wizard_4_button_confirm);
            deviceNetwork.setNetwork(bssid, ssid, lock.getID());
            progressBubbles.incrementProgress();
            bigButton.setOnClickListener((view) -> {
                // The user may have picked a different network from the scan list. Setup only goes
                // on while the picked name matches the network the phone is on, and otherwise
                // points to Wi-Fi settings.
                if (!TextUtils.equals(pickerText.getText(), ssid)) {
                    new MaterialDialog.Builder(this)
                            .title(getString(R.string.au_not_connected_to, pickerText.getText()))
                            .content(getString(R.string.au_please_connect_to, pickerText.getText()))
                            .positiveText(R.string.au_wizard_4_wifi_go_to_settings)
                            .negativeText(R.string.all_cancel)
                            .onPositive((dialog, which) -> {
                                dialog.dismiss();
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            })
                            .onNegative((dialog, which) -> dialog.dismiss())
                            .show();
                } else {
                    // Both records are saved only on confirmation. The network saved is whichever
                    // setNetwork call ran last, from the connection read or a picker choice.
                    deviceLocation.save();
                    deviceNetwork.save();
                    step = 2;
                    advanceStep();
                }
            });
        } else {
            // Not connected: the button only re-runs advanceStep at step 1, which reads the
            // connection again after the user returns from settings.
            pickerText.setText(getString(R.string.au_networks_select_network));
            new MaterialDialog.Builder(this)
                    .title(R.string.au_wizard_4_wifi_disconnected)
                    .content(R.string.au_wizard_4_wifi_please_connect)
                    .positiveText(R.string.au_wizard_4_wifi_go_to_settings)
                    .negativeText(R.string.all_cancel)
                    .onPositive((dialog, which) -> {
                        dialog.dismiss();
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    })
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .show();
            bigButton.setText(R.string.au_wizard_try_again);
            bigButton.setOnClickListener((view) -> advanceStep());
        }
    }

    /**
     * Returns whether fine location permission is held. When it is not held and Android says no
     * rationale should be shown, it also shows an explanation dialog, so a call here can open a
     * dialog as a side effect.
     */
    public final boolean hasLocationPermission() {
        final boolean hasLocationPermission;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = false;
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.au_wizard_5_permission_title))
                        .content(getString(R.string.au_location_permission_explanation))
                        .cancelable(false)
                        .positiveText(getString(R.string.all_ok))
                        .negativeText(getString(R.string.quit_setup))
                        .onPositive((dialog, which) -> dialog.dismiss())
                        .onNegative((dialog, which) -> onBackPressed())
                        .show();
            }
        } else {
            hasLocationPermission = true;
        }
        return hasLocationPermission;
    }

    public final void requestLocationSettings(){
        // High accuracy plus the BLE requirement in this request check that the device's location
        // settings are good enough for the later location reading and lock connection.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder locationSettingBuilder =
                new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest)
                        .setAlwaysShow(true)
                        .setNeedBle(true);

        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(this)
                        .checkLocationSettings(locationSettingBuilder.build());
        // On success it moves to step 1. When the settings can be fixed, it shows the system
        // dialog, whose answer arrives in onActivityResult under
        // REQUEST_RESOLVABLE_LOCATION_SETTINGS_CODE. Other status codes leave the screen
        // unchanged.
        task.addOnCompleteListener((completedTask) -> {
            try {
                completedTask.getResult(ApiException.class);
                // All location settings are satisfied.
                step = 1;
                advanceStep();
            } catch (ApiException exception) {
                switch (exception.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could
                        // be fixed by showing the user a dialog.
                        try {
                            ResolvableApiException resolvable =
                                    (ResolvableApiException) exception;
                            resolvable.startResolutionForResult(AutoUnlockWizardActivity.this,
                                    REQUEST_RESOLVABLE_LOCATION_SETTINGS_CODE);
                        } catch (IntentSender.SendIntentException | ClassCastException e) {
                            log.error("Exception on resolvable Location Permission", e);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Step 4: turns on auto-unlock and status notifications and records the lock's position as a
     * user location event. Because step is already 4, onDestroy leaves these values alone.
     */
    public final void finishSetup() {
        heroImage.setVisibility(View.VISIBLE);
        heroImage.setImageDrawable(getResources().getDrawable(R.drawable.autounlock_setup_6_wireless_on));
        deviceLocation.enableAutoUnlock(true);
        deviceLocation.setStatusNotificationsEnabled(true);
        deviceLocation.setPreviousAction("cameHome");
        deviceLocation.save();
        titleText.setText(R.string.au_wizard_7_title);
        mainText.setText(R.string.au_wizard_7);
        negativeButton.setVisibility(View.GONE);
        bigButton.setText(R.string.au_wizard_7_button);
        progressBubbles.incrementProgress();


        UserLocation userLocation = new UserLocation();
        userLocation.latitude = deviceLocation.getLatitude();
        userLocation.longitude = deviceLocation.getLongitude();
        userLocation.actionTaken = new UserLocation.EventString(UserLocation.EventString.Action.ENABLED_AUTOUNLOCK, lock.getName());
        userLocation.deviceID = lock.getID();
        userLocation.save();
        // Only accepting the disclaimer schedules the background job that performs auto-unlock and
        // closes the wizard, so the records can be saved as enabled before that job is scheduled.
        bigButton.setOnClickListener((button) -> new MaterialDialog.Builder(this)
                .title(R.string.au_disclaimer_title)
                .content(R.string.au_disclaimer)
                .positiveText(R.string.au_disclaimer_accept)
                .cancelable(false)
                .onPositive((dialog, which) -> {
                    AutoUnlockJobService.schedule(getApplicationContext());
                    finish();
                })
                .show());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the location settings resolution is handled: accepted moves on to Wi-Fi, declined
        // opens the cancel confirmation.
        switch (requestCode) {
            case REQUEST_RESOLVABLE_LOCATION_SETTINGS_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    step = 1;
                    advanceStep();
                } else {
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the system back action with a confirmation that cannot be dismissed. Only the
        // cancel choice actually leaves, through cancelSetup.
        new MaterialDialog.Builder(this)
                .title(getString(R.string.au_wizard_cancel_setup_prompt))
                .cancelable(false)
                .positiveText(getString(R.string.au_wizard_cancel_setup))
                .negativeText(getString(R.string.au_wizard_continue_setup))
                .stackingBehavior(StackingBehavior.ALWAYS)
                .onPositive((dialog, which) -> cancelSetup())
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Marks auto-unlock off and saves before leaving. It calls the parent back action directly to
     * skip the confirmation in onBackPressed, and onDestroy then restores status notifications.
     */
    public final void cancelSetup() {
        deviceLocation.enableAutoUnlock(false);
        deviceLocation.save();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION_CODE:
                // A denial or empty result does nothing, so the permission screen stays and its
                // button can ask again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    advanceStep();
                }
                break;
        }
    }

    /**
     * Replaces the current screen with an error message and two buttons. By default Retry removes
     * one progress bubble and re-runs advanceStep on the unchanged step, and the step's screen
     * adds that bubble back, so the count ends where it was.
     */
    public final void showError(int errorCode) {
        picker.setVisibility(View.GONE);
        View.OnClickListener bigButtonListener = (v) -> {
            progressBubbles.decrementProgress();
            advanceStep();
        };
        String bigButtonText = getString(R.string.au_wizard_try_again);
        View.OnClickListener negativeButtonListener = (v) -> this.onBackPressed();
        String negativeButtonText = getString(R.string.au_wizard_quit_setup);
        String errorMessage;
        switch (errorCode) {
            case UNKNOWN_ERROR:
                errorMessage = getString(R.string.au_error_setup_generic);
                // Unknown errors restart from step 0, and the bubbles are reset to two to match
                // the count after the away and home instruction screens.
                bigButtonListener = (v) -> {
                    step = 0;
                    progressBubbles.clearProgress();
                    progressBubbles.incrementProgress();
                    progressBubbles.incrementProgress();
                    advanceStep();
                };
                break;
            case LOCATION_READING_FAILED:
                // Removes a bubble now, so the retry re-runs the step without removing another.
                progressBubbles.decrementProgress();
                // The bubble was already removed above, so retry must not remove another.
                // Re-running step 2 adds it back.
                bigButtonListener = (v) -> advanceStep();
                errorMessage = getString(R.string.au_error_setup_location_failed);
                new LunaEvent("Auto-Unlock")
                        .putCustomAttribute("Setup", "Location Reading Failed")
                        .logThis();
                break;
            // Keeps the default retry listener: it removes a bubble, and the location access
            // screen adds it back.
            case CONNECTION_FAILED:
                titleText.setText(getString(R.string.au_wizard_5_title_ble_failed));
                errorMessage = getString(R.string.au_error_setup_ble_failed);
                new LunaEvent("Auto-Unlock")
                        .putCustomAttribute("Setup", "BLE Connection Failed")
                        .logThis();
                break;
            case WIFI_DISABLED:
                titleText.setText(R.string.au_wizard_4_title_wifi_disabled);
                errorMessage = getString(R.string.au_error_setup_wifi_disabled);
                bigButtonText = getString(R.string.au_wifi_enable);
                // Turns Wi-Fi on, waits 5000 ms on the main thread for it to connect, then re-runs
                // step 1 to read the connection again. There is no bubble change because the Wi-Fi
                // step adds one only when connected.
                bigButtonListener = (v) -> {
                    MaterialDialog waitDialog = new MaterialDialog.Builder(AutoUnlockWizardActivity.this)
                            .content(R.string.au_wifi_enabling)
                            .progress(true, 100)
                            .cancelable(false)
                            .show();
                    WifiManager wifiManager = getApplicationContext().getSystemService(WifiManager.class);
                    if (wifiManager != null) {
                        wifiManager.setWifiEnabled(true);
                    }
                    new Handler(getMainLooper()).postDelayed(() -> {
                        advanceStep();
                        waitDialog.dismiss();
                    }, 5000);
                };
                new LunaEvent("Auto-Unlock")
                        .putCustomAttribute("Setup", "WiFi Failed")
                        .logThis();
                break;
            default:
                // A code other than the four constants still gets a screen, with default retry and
                // quit buttons.
                errorMessage = "Unknown Error";
        }
        bigButton.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        bigButton.setText(bigButtonText);
        negativeButton.setText(negativeButtonText);
        mainText.setText(errorMessage);
        bigButton.setOnClickListener(bigButtonListener);
        negativeButton.setOnClickListener(negativeButtonListener);
    }
}
