/*
 * Runs as a periodic scheduler job that re-checks each DeviceLocation with auto-unlock enabled and
 * decides whether to start AutoUnlockForegroundService, register a geofence, or simply finish.
 * startAutoUnlock checks permission and settings, then after a 5 s main-thread delay
 * checkNearbyDevices looks for the lock's home Wi-Fi and then for the lock in a BLE scan. Unless a
 * stale state was already handled, requestLocation waits for a fix better than 40 m, and
 * evaluateLocation compares the distance to each lock against 100, 200 and 1400 m bands. The
 * flags, disposables and location client and callback are shared by these steps, and finishJob
 * tears them down before reporting to the scheduler.
 */
package com.bradalia.luna.system.autounlock;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import androidx.annotation.VisibleForTesting;

import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.ble2.AugustScanResult;
import com.bradalia.luna.Luna;
import com.bradalia.luna.analytics.LunaEvent;
import com.bradalia.luna.database.DeviceLocation;
import com.bradalia.luna.database.DeviceNetwork;
import com.bradalia.luna.database.LocationSettings;
import com.bradalia.luna.database.UserLocation;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.LocationUtils;
import com.bradalia.luna.utils.RxWifiManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * At some regular interval, this Job Service will try to acquire the device
 * location and evaluate if AutoUnlock can/should be activated.
 */
public class AutoUnlockJobService extends JobService {

    public static final Logger logger = LoggerFactory.getLogger(AutoUnlockJobService.class);
    /**
     * Pending 5 s check posted by startAutoUnlock; it is disposed in onStopJob and finishJob so
     * checkNearbyDevices cannot start after the job has ended.
     */
    public Disposable delayedCheckDisposable;
    /**
     * Two-minute location timer from requestLocation; it is disposed when an accurate fix arrives,
     * when retries run out, when location becomes unavailable, and in finishJob.
     */
    public Disposable timeoutDisposable;

    /**
     * Cleared by onStartJob and set by onStopJob; the asynchronous steps test it to bail out, and
     * finishJob ORs it into the reschedule flag.
     */
    public boolean stopped;
    /**
     * Set when this run saw the lock through a known Wi-Fi network or a BLE scan; evaluateLocation
     * uses it to decide on an exit geofence and on the NO_LOCK_OP flag after leaving.
     */
    public boolean deviceFound;
    /**
     * Counts non-null location results, accurate or not; the callback gives up once it passes 25.
     */
    public int locationRetries;
    /**
     * Kept as fields so the timeout handler and finishJob can remove the same callback that was
     * registered.
     */
    public LocationCallback locationCallback;
    public FusedLocationProviderClient locationClient;
    public SharedPreferences preferences;
    /**
     * Written by isOnKnownNetwork as a side effect when the current network matches, then saved by
     * evaluateLocation.
     */
    public String currentSsid;

    /**
     * Used for interfacing with the OS Job Scheduler.
     */
    public static final int AUTO_UNLOCK_JOB_ID = 9791;
    /**
     * One-shot value read from preferences in startAutoUnlock; when true, a stale wake-up starts
     * the foreground service with a null flag instead of SUSPENDABLE.
     */
    public boolean launcherOverride;

    /**
     * Schedule the job to run every 3600000 ms (1 hr)
     */
    public static void schedule(Context context) {
        // No job is scheduled while AuAux reports auto-unlock as already active.
        if (AuAux.isAutoUnlockActive()) return;
        ComponentName serviceComponentName = new ComponentName(context, AutoUnlockJobService.class);
        // Reusing AUTO_UNLOCK_JOB_ID means that scheduling again replaces the existing job instead
        // of adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(AUTO_UNLOCK_JOB_ID, serviceComponentName)
                .setPeriodic(3600000L).setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler != null) {
            scheduler.schedule(builder.build());
        }
    }

    @VisibleForTesting
    public SharedPreferences getAuPreferences() {
        return preferences;
    }

    @VisibleForTesting
    public void setAuPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @VisibleForTesting
    public void invokeEnableBLE() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Enables Bluetooth only when an adapter exists and is currently off.
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        stopped = false;
        startAutoUnlock(params);
        // Returning true tells the system that the work continues asynchronously, so the job stays
        // open until finishJob calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Set first so that pending callbacks see the stop; finishJob then asks for a reschedule
        // because stopped is true.
        stopped = true;
        AugustUtils.safeUnsubscribe(timeoutDisposable, delayedCheckDisposable);
        new LunaEvent("Auto-Unlock").putCustomAttribute("Scheduled Job", "Abrupt stop").logThis();
        finishJob(params, true);
        return true;
    }

    /**
     * Ensure WiFi is turned on.
     * <p>
     * Initialize autounlock if there are devices enrolled.
     * Bails if there aren't any.
     */
    public final void startAutoUnlock(JobParameters params) {
        Luna.getApp().initToLevel(1);
        List<DeviceLocation> enabledLocations = DeviceLocation.getAllAutoUnlockEnabled();

        deviceFound = false;
        // The permission, location-service and whitelist checks run only when something is
        // enrolled; the first failing check disables auto-unlock on every enabled location with
        // that reason and ends the job.
        if (!enabledLocations.isEmpty()) {
            if (!LocationUtils.isLocationPermissionGranted(AutoUnlockJobService.this)) {
                disableAutoUnlock("LOCATION_PERMISSION_REVOKED", enabledLocations, params);
                return;
            } else if (LocationUtils.isLocationDisabled(AutoUnlockJobService.this)) {
                disableAutoUnlock("LOCATION_SERVICES_DISABLED", enabledLocations, params);
                return;
            } else if (AuAux.mustBeWhitelisted(AutoUnlockJobService.this)) {
                disableAutoUnlock("WHITELIST_REQUIRED", enabledLocations, params);
                return;
            }
        }
        // With nothing enrolled, a stop already received, or auto-unlock already active, the job
        // ends without asking for a reschedule.
        if (stopped || enabledLocations.isEmpty() ||
                AuAux.isAutoUnlockActive() ||
                !LocationUtils.isLocationPermissionGranted(this)) {
            finishJob(params, false);
            return;
        }

        ensureWifiEnabled();
        // Mode 0 opens a private preferences file, and it must be loaded before the
        // LAUNCHER_OVERRIDE read below.
        preferences = getSharedPreferences("com.bradalia.luna.autounlock.SHARED_PREFERENCES", 0);
        AuAux.setupAutoUnlock(this);
        launcherOverride = preferences.getBoolean("LAUNCHER_OVERRIDE", false);
        // The flag is cleared right after it is read, so it affects only this one run.
        if (launcherOverride) preferences.edit().putBoolean("LAUNCHER_OVERRIDE", false).apply();

        // Any earlier pending check is cancelled, so at most one delayed checkNearbyDevices is
        // queued.
        AugustUtils.safeUnsubscribe(delayedCheckDisposable);
        delayedCheckDisposable = AndroidSchedulers.mainThread().scheduleDirect(() -> {
            checkNearbyDevices(enabledLocations, params);
        }, 5, TimeUnit.SECONDS);
    }

    public final void checkNearbyDevices(List<DeviceLocation> locations, JobParameters params) {
        // After onStopJob, finishJob has already run, so this returns without finishing again.
        if (stopped) return;

        boolean connectedOnWifi = false;
        for (final DeviceLocation location : locations) {
            try {
                // Because the OR short-circuits, a Wi-Fi scan is done only when the current
                // connection does not match.
                connectedOnWifi = isOnKnownNetwork(location).blockingGet()
                        || scanKnownNetworks(location).blockingGet();
            } catch (Exception e) {
                // Any failure, including the 5 s scan timeout, counts as not being on a known
                // network.
                connectedOnWifi = false;
                new LunaEvent("Auto-Unlock").putCustomAttribute("Error", "WiFi Scan Failed - job").logThis();
            }
            if (connectedOnWifi) {
                deviceFound = true;
                // A detection that matches the recorded cameHome state needs no action, so the
                // loop stops and the BLE and location checks still run.
                if (location.getPreviousAction().equals("cameHome")) {
                    AuAux.showDebugNotification(getApplicationContext(), "Job: WiFi Detected", ++AuAux.debugNotifId);
                    break;
                } else {
                    // Seen on home Wi-Fi while the recorded state is not cameHome: the service
                    // starts with NO_LOCK_OP for that device and the job ends without a
                    // reschedule.
                    new LunaEvent("Auto-Unlock").putCustomAttribute("Scheduled Job", "Stale Arrival - Network").logThis();
                    AuAux.showDebugNotification(getApplicationContext(), "Job: WiFi - Stale Arrival", ++AuAux.debugNotifId);
                    AutoUnlockForegroundService.init(getApplicationContext(), "com.bradalia.luna.au.service.NO_LOCK_OP", location.getDeviceID());

                    finishJob(params, false);
                    return;
                }
            }
        }

        final List<DeviceLocation> locationsRef = locations;
        final JobParameters paramsRef = params;
        // Without a Bluetooth manager the BLE step is skipped and the job goes straight to the
        // location check.
        if (AugustBluetoothManager.getInstance() == null) {
            new LunaEvent("Auto-Unlock").putCustomAttribute("Error", "BLE Manager not initialized - job").logThis();
            requestLocation(locations, params);
        } else {
            AugustBluetoothManager.getInstance().scanForDevices(new AugustBluetoothManager.ScanOptions.AllLocks(res -> {
                // A null result list skips matching and falls through to requestLocation.
                if (res != null) {
                    for (DeviceLocation location : locationsRef) {
                        for (AugustScanResult result : res) {
                            // Results with no lock id are ignored; the match is by equality with
                            // the DeviceLocation's device id.
                            if (result.getLockId() != null && result.getLockId().equals(location.getDeviceID())) {
                                deviceFound = true;
                                if (location.getPreviousAction().equals("cameHome")) {
                                    AuAux.showDebugNotification(getApplicationContext(), "Job: BLE Detected", ++AuAux.debugNotifId);
                                    // This break leaves only the inner result loop, so the
                                    // remaining locations are still compared.
                                    break;
                                } else {
                                    new LunaEvent("Auto-Unlock").putCustomAttribute("Scheduled Job", "Stale Arrival - BLE").logThis();
                                    AuAux.showDebugNotification(getApplicationContext(), "Job: BLE - Stale Arrival", ++AuAux.debugNotifId);
                                    AutoUnlockForegroundService.init(getApplicationContext(), "com.bradalia.luna.au.service.NO_LOCK_OP", location.getDeviceID());
                                    finishJob(paramsRef, false);
                                    return;
                                }
                            }
                        }
                    }
                }
                // Reached unless a stale arrival returned, so after a BLE scan the location check
                // follows.
                requestLocation(locationsRef, paramsRef);
            }));
        }
    }

    /**
     * Emits true if a scan result matches any stored DeviceNetwork for the lock; the scan is cut
     * off after 5 s.
     */
    public final Single<Boolean> scanKnownNetworks(DeviceLocation location) {
        return RxWifiManager.scanNetworks(this)
                .timeout(5, TimeUnit.SECONDS)
                .map(scanResults -> {
                    for (DeviceNetwork deviceNetwork : DeviceNetwork.getNetworks(location.getDeviceID())) {
                        for (ScanResult result : scanResults) {
                            // A result matches when its SSID, with PATTERN_QUOTE matches removed,
                            // equals the stored SSID, or when it is xfinitywifi or TWCWiFi and its
                            // BSSID equals the stored MAC. For example, a stored SSID of HomeNet
                            // matches a scanned HomeNet with any BSSID.
                            if (!((result.SSID.equals("xfinitywifi") || result.SSID.equals("TWCWiFi")) &&
                                    deviceNetwork.getMac().equals(result.BSSID)) &&
                                    !(AugustUtils.PATTERN_QUOTE.matcher(result.SSID).replaceAll("").equals(deviceNetwork.getSSID()))) {
                                continue;
                            }
                            return true;
                        }
                    }
                    return false;
                });
    }

    public final void requestLocation(final List<DeviceLocation> locations, final JobParameters params) {
        // Does nothing after a stop, because onStopJob has already finished the job.
        if (stopped) return;

        LocationRequest locationRequest = new LocationRequest();
        // High accuracy with a 5 s interval and a 1 s fastest interval; the callback below accepts
        // a fix only under 40 m.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest).setAlwaysShow(true).setNeedBle(true);
        LocationSettingsRequest settings = builder.build();

        LocationServices.getSettingsClient(getApplicationContext()).checkLocationSettings(settings);

        // The counter is reset for every request, so retries do not carry over between runs.
        locationRetries = 0;
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                synchronized (this) {
                    // Only non-null results count as retries; the first fix under 40 m cancels the
                    // timeout, is evaluated, and stops further updates.
                    if (!stopped && locationResult.getLastLocation() != null) {
                        locationRetries++;
                        if (locationResult.getLastLocation().getAccuracy() < 40) {
                            AugustUtils.safeUnsubscribe(timeoutDisposable);
                            evaluateLocation(locationResult.getLastLocation(), locations, params);
                            locationClient.removeLocationUpdates(locationCallback);
                        } else {
                            AuAux.showDebugNotification(getApplicationContext(), "Job Inaccurate Location", ++AuAux.debugNotifId);
                        }
                    }
                    // After 26 counted results without an accurate fix, updates stop and the job
                    // asks for a reschedule.
                    if (locationRetries > 25) {
                        new LunaEvent("Auto-Unlock").putCustomAttribute("Scheduled Job", "Max Location Retries").logThis();
                        AuAux.showDebugNotification(getApplicationContext(), "Job Max Location Retries", ++AuAux.debugNotifId);
                        AugustUtils.safeUnsubscribe(timeoutDisposable);
                        locationClient.removeLocationUpdates(locationCallback);
                        finishJob(params, true);
                    }
                }
            }
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                // Only a report of lost availability ends the job; an available report is ignored.
                if (locationAvailability != null && locationAvailability.isLocationAvailable()) {
                    return;
                }
                AugustUtils.safeUnsubscribe(timeoutDisposable);
                locationClient.removeLocationUpdates(locationCallback);
                new LunaEvent("Auto-Unlock").putCustomAttribute("Scheduled Job", "No Location Available").logThis();
                AuAux.showDebugNotification(getApplicationContext(), "Job No Location Available", ++AuAux.debugNotifId);
                finishJob(params, true);
            }
        };

        try {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            // Any earlier timer is cancelled first, so only one timeout can fire for this request.
            AugustUtils.safeUnsubscribe(timeoutDisposable);
            // The timer runs on the main thread scheduler, so the timeout handler runs on the
            // main thread.
            timeoutDisposable = Completable.timer(2, TimeUnit.MINUTES, AndroidSchedulers.mainThread())
                    .subscribe(() -> handleLocationTimeout(params));
        } catch (SecurityException e) {
            new LunaEvent("Auto-Unlock").putCustomAttribute("Error", "Location Exception - job").logThis();
            finishJob(params, false);
        }
    }

    /**
     * Fires after two minutes without an accurate fix; updates are removed and the job asks for a
     * reschedule.
     */
    public final void handleLocationTimeout(JobParameters params) {
        AuAux.showDebugNotification(getApplicationContext(), "Job Location Timeout", ++AuAux.debugNotifId);
        new LunaEvent("Auto-Unlock").putCustomAttribute("Scheduled Job", "Location Timeout").logThis();
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        finishJob(params, true);
    }

    public final Single<Boolean> isOnKnownNetwork(DeviceLocation location) {
        return RxWifiManager.getCurrentNetwork(getApplicationContext()).map(wifiInfo -> {
            // A network id of -1 or a supplicant state other than COMPLETED means not associated,
            // so the result is false without reading stored networks.
            if (wifiInfo.getNetworkId() != -1 && wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                // The current network is merged into the stored list before that list is read, so
                // the network just merged can match in the loop below.
                AuAux.mergeSingleDeviceNetwork(location, wifiInfo);
                for (DeviceNetwork deviceNetwork : DeviceNetwork.getNetworks(location.getDeviceID())) {
                    // Because && binds tighter than ||, this is the same rule as in
                    // scanKnownNetworks: a stripped SSID equal to the stored one, or a BSSID equal
                    // to the stored MAC on the two named SSIDs.
                    if ((wifiInfo.getSSID().equals("xfinitywifi") || wifiInfo.getSSID().equals("TWCWiFi")) &&
                            deviceNetwork.getMac().equals(wifiInfo.getBSSID()) ||
                            AugustUtils.PATTERN_QUOTE.matcher(wifiInfo.getSSID()).replaceAll("").equals(deviceNetwork.getSSID())) {
                        currentSsid = AugustUtils.PATTERN_QUOTE.matcher(wifiInfo.getSSID()).replaceAll("");
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * Decides each lock's case from the distance and the previously recorded action; the first
     * stale case found starts the service and returns, otherwise the job finishes without a
     * reschedule.
     */
    public final void evaluateLocation(Location location, List<DeviceLocation> locations, JobParameters params) {

        // Location-based Wake Up and Arrival handling.
        float[] intermediate = new float[3];
        for (DeviceLocation deviceLocation : locations) {
            // distanceBetween writes the distance in metres to index 0; the array is sized 3
            // because the method can also write bearings after it.
            Location.distanceBetween(deviceLocation.getLatitude(), deviceLocation.getLongitude(), location.getLatitude(), location.getLongitude(), intermediate);
            float resultDistance = intermediate[0];

            if (stopped) break;
            // After wentOut: a distance between 200 and 1400 m, for example 800 m, is a stale
            // wake-up; over 1400 m adds a wake-up geofence; 100 m or less is a stale arrival; 100
            // to 200 m does nothing.
            if (deviceLocation.getPreviousAction().equals("wentOut")) {
                if (resultDistance <= 1400.0F && resultDistance > 200.0F) {
                    new LunaEvent("Auto-Unlock").putCustomAttribute("Scheduled Job", "Stale Wake Up - Location").logThis();
                    AuAux.showDebugNotification(getApplicationContext(), "Job: Location - Stale Wake Up", ++AuAux.debugNotifId);
                    String flag = launcherOverride ? null : "com.bradalia.luna.au.service.SUSPENDABLE";
                    AutoUnlockForegroundService.init(getApplicationContext(), flag, deviceLocation.getDeviceID());
                    finishJob(params, false);
                    return;
                }
                if (resultDistance > 1400.0F) addWakeUpGeofence(deviceLocation);
                else if (resultDistance <= 100.0F) {
                    new LunaEvent("Auto-Unlock").putCustomAttribute("Scheduled Job", "Stale Arrival - Location").logThis();
                    AuAux.showDebugNotification(getApplicationContext(), "Job: Location - Stale Arrival", ++AuAux.debugNotifId);
                    AutoUnlockForegroundService.init(getApplicationContext(), "com.bradalia.luna.au.service.NO_LOCK_OP", deviceLocation.getDeviceID());
                    finishJob(params, false);
                    return;
                }
            } else if (deviceLocation.getPreviousAction().equals("cameHome")) {
                // After cameHome: within 100 m the state holds, and an exit geofence is added only
                // if the lock was detected this run; between 100 and 200 m nothing happens; beyond
                // 200 m, for example 300 m, is a stale leave.
                if (resultDistance <= 100.0F) {
                    if (deviceFound) addExitGeofence(deviceLocation);
                    try {
                        // Being on a known network here also sets currentSsid, which is then saved
                        // with the waiting-for-disconnect flag.
                        if (isOnKnownNetwork(deviceLocation).blockingGet()) {
                            LocationSettings settings = LocationSettings.getSettings();
                            settings.setCurrentSSID(currentSsid);
                            settings.setWaitingForWiFiDisconnect(true);
                            settings.save();
                        }
                    } catch (Exception e) {
                        logger.error("Failed to check WiFi");
                    }
                } else if (resultDistance > 200.0F) {
                    new LunaEvent("Auto-Unlock").putCustomAttribute("Scheduled Job", "Stale Left - Location").logThis();
                    AuAux.showDebugNotification(getApplicationContext(), "Job: Location - Stale Left", ++AuAux.debugNotifId);
                    // The service gets NO_LOCK_OP only if the lock was detected this run;
                    // otherwise its flag is null.
                    String shouldCome = deviceFound ? "com.bradalia.luna.au.service.NO_LOCK_OP" : null;
                    AutoUnlockForegroundService.init(getApplicationContext(), shouldCome, deviceLocation.getDeviceID());
                    finishJob(params, false);
                    return;
                }
            }
        }
        finishJob(params, false);
    }

    /**
     * Registers a 1400 m enter geofence around the lock; the device id in the request id keeps one
     * geofence per lock, and INITIAL_TRIGGER_EXIT sets which transition can fire when it is added.
     */
    public final void addWakeUpGeofence(DeviceLocation deviceLocation) {
        Geofence geofence = new Geofence.Builder()
                .setRequestId("com.bradalia.luna.AutoUnlock.Geofence.Enter.WakeUp_device_" + deviceLocation.getDeviceID())
                .setCircularRegion(deviceLocation.getLatitude(), deviceLocation.getLongitude(), 1400.0F)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        GeofencingRequest.Builder geofencingRequestbuilder = new GeofencingRequest.Builder();
        geofencingRequestbuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT);
        GeofencingRequest geofencingRequest = geofencingRequestbuilder.addGeofence(geofence).build();
        // The two geofence methods use different request codes, so each keeps its own
        // PendingIntent for the same receiver.
        PendingIntent geofencePI = PendingIntent.getBroadcast(this, 22673, new Intent(this, GeofenceBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        try {
            LocationServices.getGeofencingClient(getApplicationContext())
                    .addGeofences(geofencingRequest, geofencePI)
                    .addOnCompleteListener(task -> AuAux.showDebugNotification(getApplicationContext(), "Job: Added WakeUp Geofence", ++AuAux.debugNotifId));
        } catch (SecurityException e) {
            new LunaEvent("Auto-Unlock").putCustomAttribute("Error", "Failed setting wakeUp Geo - job").logThis();
            logger.error("Location Permission not granted", e);
        }
    }

    /**
     * Initiate a request to enable wifi on the device if it is not already enabled.
     */
    public final void ensureWifiEnabled() {
        // Wi-Fi counts as disabled when the manager is missing; the enable call is made only when
        // a manager exists.
        boolean isWifiEnabled;
        WifiManager wifiManager = getApplicationContext().getSystemService(WifiManager.class);
        isWifiEnabled = wifiManager != null && wifiManager.isWifiEnabled();
        if (!isWifiEnabled) {
            new LunaEvent("Auto-Unlock").putCustomAttribute("Error", "WiFi Disabled - job").logThis();
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    /**
     * Registers a 200 m exit geofence around the lock, the same radius as the stale-leave
     * threshold in evaluateLocation, with one geofence per device id.
     */
    public final void addExitGeofence(DeviceLocation deviceLocation) {
        Geofence geofence = new Geofence.Builder()
                .setRequestId("com.bradalia.luna.AutoUnlock.Geofence.Exit_device_" + deviceLocation.getDeviceID())
                .setCircularRegion(deviceLocation.getLatitude(), deviceLocation.getLongitude(), 200.0F)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();
        GeofencingRequest.Builder geofencingRequestbuilder = new GeofencingRequest.Builder();
        geofencingRequestbuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        GeofencingRequest geofencingRequest = geofencingRequestbuilder.addGeofence(geofence).build();
        PendingIntent geofencePI = PendingIntent.getBroadcast(this, 11679, new Intent(this, GeofenceBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        try {
            LocationServices.getGeofencingClient(getApplicationContext())
                    .addGeofences(geofencingRequest, geofencePI)
                    .addOnCompleteListener(task -> AuAux.showDebugNotification(getApplicationContext(), "Job: Added Exit Geofence", ++AuAux.debugNotifId));
        } catch (SecurityException e) {
            new LunaEvent("Auto-Unlock").putCustomAttribute("Error", "Failed setting Exit Geo - job").logThis();
            logger.error("Location Permission not granted", e);
        }
    }

    /**
     * Turns auto-unlock off and saves each given location, records an AUTO_DISABLED event for it,
     * stores the reason through AuAux, then ends the job without a reschedule.
     */
    public final void disableAutoUnlock(@AuAux.AutoDisabledReason String autoDisabledReason, List<DeviceLocation> locations, JobParameters params) {
        new LunaEvent("Auto-Unlock").putCustomAttribute("Error", autoDisabledReason + " - job").logThis();
        for (DeviceLocation deviceLocation : locations) {
            deviceLocation.enableAutoUnlock(false);
            deviceLocation.save();
            UserLocation.EventString action = new UserLocation.EventString(UserLocation.EventString.Action.AUTO_DISABLED);
            recordUserLocationEvent(action, deviceLocation.getDeviceID());
        }
        AuAux.setAutoDisabledFlag(this, autoDisabledReason);
        finishJob(params, false);
    }

    public final void recordUserLocationEvent(UserLocation.EventString actionTaken, String deviceId) {
        UserLocation location = new UserLocation(null);
        location.actionTaken = actionTaken;
        location.deviceID = deviceId;
        location.save();
    }

    /**
     * Safe to call more than once, because the disposables are disposed and updates are removed
     * only when the client and callback exist.
     */
    public final void finishJob(JobParameters params, boolean needsReschedule) {
        AugustUtils.safeUnsubscribe(timeoutDisposable, delayedCheckDisposable);
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        // A stop forces a reschedule even when the caller passed false, for example a finish that
        // runs after onStopJob.
        jobFinished(params, stopped || needsReschedule);
    }
}
