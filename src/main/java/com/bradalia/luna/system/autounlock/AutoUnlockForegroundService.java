/*
 * Runs a foreground service that follows the user's position near houses with Auto-Unlock enabled
 * and decides, for each location fix, whether to unlock on arrival, record a departure, hand off
 * to a geofence or stop. onStartCommand checks preconditions, then either reconciles a triggering
 * device's Wi-Fi state in resumeForDevice or goes straight to requestLocationUpdates. Each fix
 * accurate to 40 m or better reaches processLocation, which finds the nearest house and weighs its
 * saved previous action ("wentOut" or "cameHome") against the distance. Wi-Fi checks (connected
 * network first, then a scan) and BLE scans confirm presence before any state change, and
 * setExitGeofence and setEnterGeofence stop the service once their geofence is added. The static
 * running flag, the current notification and two broadcast receivers for the notification buttons
 * are shared by all of these paths.
 */
package com.bradalia.luna.system.autounlock;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.ble2.AugustScanResult;
import com.bradalia.luna.Luna;
import com.bradalia.luna.R;
import com.bradalia.luna.analytics.LunaEvent;
import com.bradalia.luna.database.DeviceLocation;
import com.bradalia.luna.database.DeviceNetwork;
import com.bradalia.luna.database.LocationSettings;
import com.bradalia.luna.database.UserLocation;
import com.bradalia.luna.database.UserLocation.EventString;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.scheduled.WorkRequestSubmitter;
import com.bradalia.luna.system.WiFiStateReceiver;
import com.bradalia.luna.system.notifications.ChannelManager;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.LocationUtils;
import com.bradalia.luna.utils.RxWifiManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.bradalia.luna.database.UserLocation.EventString.Action.ARRIVED;
import static com.bradalia.luna.database.UserLocation.EventString.Action.ARRIVED_HOME;
import static com.bradalia.luna.database.UserLocation.EventString.Action.IN_AREA;
import static com.bradalia.luna.database.UserLocation.EventString.Action.LEFT_AREA;
import static com.bradalia.luna.database.UserLocation.EventString.Action.LEFT_HOME;
import static com.bradalia.luna.database.UserLocation.EventString.Action.SUSPENDED;

/**
 * Foreground service that requests location updates while the user may be approaching or leaving an
 * Auto-Unlock house. Depending on the distance to the nearest house and its last known state, it operates
 * the lock on arrival, records departures, sets exit or wake-up geofences, or stops itself.
 * <p>
 * Location updates are requested every 5s within ~402m of the house and every 10s further away.
 * </p>
 */
public class AutoUnlockForegroundService extends Service {

    private static final Logger logger = LoggerFactory.getLogger(AutoUnlockForegroundService.class);

    /**
     * Service message value that makes an arrival record the state change and user location
     * without operating the lock; compared in processLocation.
     */
    public static final String AU_SERVICE_NO_LOCK_OP  = "com.bradalia.luna.au.service.NO_LOCK_OP";
    /**
     * Service message value that lets isRecentlySuspendedNearby end the service when the user
     * suspended it near the same spot recently; any other message makes that check return false.
     */
    public static final String AU_SERVICE_SUSPENDABLE = "com.bradalia.luna.au.service.SUSPENDABLE";

    /**
     * Static so init and isRunning can read it without an instance; set in onCreate and
     * onStartCommand and cleared only in onDestroy.
     */
    private static boolean running = false;

    /**
     * Interval for the next location request: 5000 ms within 402 m of the nearest house and 10000
     * ms beyond it. previousIntervalMs holds the value last compared, so updates are re-requested
     * only when the interval actually changes.
     */
    private   long                        locationIntervalMs  = 5000L;
    private   long                        previousIntervalMs  = 5000L;
    /**
     * Created lazily by acquireWakeLock and released in onDestroy; a single instance is reused
     * across start commands.
     */
    protected PowerManager.WakeLock       wakeLock;
    /**
     * Reloaded on every requestLocationUpdates call; read by processLocation on the location
     * thread and by checkStaleRemoteLocations on an io thread.
     */
    private   List<DeviceLocation>        autoUnlockDevices;
    /**
     * Last fix that passed the accuracy filter; stored with the SUSPENDED record when the user
     * stops the service, and used as the origin by isRecentlySuspendedNearby.
     */
    private   Location                    lastLocation;
    /**
     * Set by showNotification; once true, processLocation no longer re-shows the approaching
     * notification or writes further IN_AREA records.
     */
    private   boolean                     notificationActive  = false;
    private   LocationSettings            locationSettings;
    private   FusedLocationProviderClient locationClient      = null;
    private   LocationCallback            locationCallback    = null;
    /**
     * ID of the lock matched on the latest fix; used for the SUSPENDED record, for the
     * recent-suspension lookup and to skip the local house in the stale check.
     */
    private   String                      lockId;
    /**
     * SSID of the last connected network that matched a saved network, with quotes removed;
     * written by checkConnectedWifi and copied into location settings in processLocation.
     */
    private   String                      wifiSsid;
    /**
     * Set by registerReceivers and never cleared; it gates both later registration attempts and
     * unregisterReceivers, and showing a notification with buttons depends on it.
     */
    private   boolean                     receiversRegistered = false;
    /**
     * Taken from the start intent; compared with AU_SERVICE_NO_LOCK_OP and AU_SERVICE_SUSPENDABLE.
     */
    private   String                      serviceMessage;
    /**
     * Device that caused the start; it routes onStartCommand through resumeForDevice and is the
     * fallback when no nearest house or no lock can be found.
     */
    private   String                      triggerDeviceId;
    /**
     * Makes checkStaleRemoteLocations run at most once per service instance.
     */
    private   boolean                     staleCheckDone      = false;

    private WiFiStateReceiver wifiStateReceiver;
    /**
     * The foreground notification: built in onCreate with a single suspend action and replaced
     * each time showNotification runs, so every later startForeground call shows the latest one.
     */
    private Notification      notification;

    /**
     * Handles the stop broadcast sent by every suspend button. It logs the reason from the intent
     * (or "Default" when none is attached), stores a SUSPENDED user location at the last fix for
     * the current lock, drops location updates and stops; that SUSPENDED record is what
     * isRecentlySuspendedNearby reads on a later run.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String suspendReason = intent.getStringExtra("com.bradalia.luna.AutoUnlock.SUSPEND_REASON");
            if (suspendReason != null) {
                new LunaEvent("Auto-Unlock")
                        .putCustomAttribute(
                                "Service",
                                "User Stopped: " + suspendReason)
                        .logThis();
            } else {
                new LunaEvent("Auto-Unlock")
                        .putCustomAttribute(
                                "Service",
                                "User Stopped: Default")
                        .logThis();
            }
            saveUserLocation(
                    lastLocation,
                    new UserLocation.EventString(SUSPENDED),
                    lockId
            );
            removeLocationUpdates();
            stopSelf();
        }
    };

    /**
     * Handles the keep-alive broadcast from the stay-active buttons. A house name switches the
     * notification to mode 2 (extension text and buttons); the continue reason only feeds
     * analytics, so an intent without a house name changes nothing on screen.
     */
    private final BroadcastReceiver keepAliveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String houseName = intent.getStringExtra("com.bradalia.luna.AutoUnlock.HOUSE_NAME");
            String continueReason = intent.getStringExtra("com.bradalia.luna.AutoUnlock.CONTINUE_REASON");
            if (houseName != null) {
                // Closes system dialogs, such as the open notification shade, before the
                // notification is rebuilt.
                AutoUnlockForegroundService.this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                showNotification(houseName, 2);
            }
            if (continueReason != null) {
                new LunaEvent("Auto-Unlock")
                        .putCustomAttribute(
                                "Service",
                                "User Extended: " + continueReason)
                        .logThis();
            }
        }
    };

    //***********************************************************************************************
    // MANAGE SERVICE LIFECYCLE
    //***********************************************************************************************

    /**
     * The system calls this method when another component, such as an activity, requests
     * that the service be started, by calling startService()
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26+ a service launched with startForegroundService must call startForeground
        // promptly, so this happens before any early stopSelf below; it shows the placeholder
        // notification built in onCreate. The id 3881 is used at every call, so each one replaces
        // the same notification.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForeground(3881, notification);
        }

        // Without location services no fix can arrive, so the service stops right away.
        if (LocationUtils.isLocationDisabled(this)) {
            new LunaEvent("Auto-Unlock")
                    .putCustomAttribute(
                            "Error",
                            "Location Services OFF - service")
                    .logThis();
            stopSelf();
        } else if (!hasAutoUnlockDevices()) {
            // No house with Auto-Unlock enabled, or no current user, leaves nothing to watch.
            new LunaEvent("Auto-Unlock")
                    .putCustomAttribute(
                            "Error",
                            "AU undetected - service")
                    .logThis();
            stopSelf();
        } else {
            running = true;
            // Wi-Fi has to be on for the connected-network and scan checks used later; a leftover
            // BLE scan is cancelled so a new one can start cleanly.
            ensureWifiEnabled();
            cancelBluetoothScan();
            AuAux.onServiceStarted(this);
            // Settings are loaded before any fix arrives because processLocation writes the
            // connected SSID into this object.
            locationSettings = LocationSettings.getSettings();
            // Keeps the CPU running for up to one hour so location callbacks keep arriving with
            // the screen off.
            acquireWakeLock();

            // Extras are read only when present, so a later start command without them keeps the
            // values from the earlier start.
            if (intent != null) {
                if (intent.hasExtra("com.bradalia.luna.au.SERVICE_MESSAGE")) {
                    serviceMessage = intent.getStringExtra("com.bradalia.luna.au.SERVICE_MESSAGE");
                }
                if (intent.hasExtra("com.bradalia.luna.au.TRIGGER_DEVICE_ID")) {
                    triggerDeviceId = intent.getStringExtra("com.bradalia.luna.au.TRIGGER_DEVICE_ID");
                }
            }

            // resumeForDevice ends in requestLocationUpdates on every path, so both branches lead
            // to location updates.
            if (!TextUtils.isEmpty(triggerDeviceId)) {
                resumeForDevice(triggerDeviceId);
            } else {
                requestLocationUpdates();
            }
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service; a
        // new init call is needed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here as well so init sees the service as running between creation and the first
        // start command.
        running = true;

        //TODO: Revisit.  Why are we doing this?
        Luna.getApp().initToLevel(1);

        AuAux.onServiceCreated(this);

        // Placeholder notification showing pre-location text and one suspend action that
        // broadcasts the stop action to stopReceiver. It uses the same request code, 9422, as the
        // suspend buttons in showNotification; with FLAG_CANCEL_CURRENT, each new PendingIntent
        // cancels the previous one.
        notification = new NotificationCompat.Builder(this, ChannelManager.getChannelId(ChannelManager.ChannelType.AU_SERVICE))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .addAction(
                        R.drawable.close_copy_2,
                        getString(R.string.au_service_notification_action_suspend),
                        PendingIntent.getBroadcast(this,
                                9422,
                                new Intent("com.bradalia.luna.AutoUnlock.stop"),
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                )
                .setOngoing(true)
                .setStyle(
                        new NotificationCompat.BigTextStyle()
                                .bigText(getString(R.string.au_service_notification_pre_location))
                )
                .setContentTitle(getString(R.string.au_title))
                .setContentText(getString(R.string.au_service_notification_pre_location))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();

        // Receivers are registered here only on API 26+. Below that, processLocation or
        // handleWentOut register them later, and only when canShowNotifications allows it.
        wifiStateReceiver = new WiFiStateReceiver();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            registerReceivers();
        }

    }

    @Override
    public void onDestroy() {
        // Clears the flag first so init may start a new instance, then releases BLE, location, the
        // wake lock and receivers.
        running = false;
        cancelBluetoothScan();
        removeLocationUpdates();
        releaseWakeLock();
        unregisterReceivers();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Starts the service only when neither it nor LockOperationService is running, so no
     * Auto-Unlock run overlaps a lock operation. Each extra is added only when non-null. On API
     * 26+ startForegroundService is used, which obliges onStartCommand to call startForeground.
     */
    public static void init(Context context, String suspendableServiceMessage, String deviceId) {
        if (!running && !LockOperationService.isRunning()) {
            Intent auServiceIntent = new Intent(context, AutoUnlockForegroundService.class);
            if (suspendableServiceMessage != null) {
                auServiceIntent.putExtra("com.bradalia.luna.au.SERVICE_MESSAGE", suspendableServiceMessage);
            }
            if (deviceId != null) {
                auServiceIntent.putExtra("com.bradalia.luna.au.TRIGGER_DEVICE_ID", deviceId);
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(auServiceIntent);
            } else {
                context.startService(auServiceIntent);
            }
        }
    }

    public static boolean isRunning() {
        return running;
    }

    //***********************************************************************************************
    // UTILS
    //***********************************************************************************************

    private void registerReceivers() {
        // The flag is set before registering; unregisterReceivers then removes all three receivers
        // and catches IllegalArgumentException if any of them is not registered.
        receiversRegistered = true;
        registerReceiver(stopReceiver, new IntentFilter("com.bradalia.luna.AutoUnlock.stop"));
        registerReceiver(keepAliveReceiver, new IntentFilter("com.bradalia.luna.AutoUnlock.keepAlive"));
        registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    /**
     * Does not rely on the Wifi SSID or GPS Coords, relies only on BLE.
     * If the lock is found nearby, the exit geofence is set; otherwise location updates continue.
     */
    private void scanBluetoothForLock(DeviceLocation deviceLocation) {
        // Scans for all locks and compares each result's lock ID with this house's device ID; null
        // results, or no match, count as not found. Found means the user is still inside, so the
        // exit geofence is set and the service stops once it is added. Not found restarts location
        // updates, so the next fix passes through the cameHome checks in processLocation again.
        AugustBluetoothManager.getInstance().scanForDevices(
                new AugustBluetoothManager.ScanOptions.AllLocks(
                        scanResults -> {
                            boolean foundMatch = false;
                            if (scanResults != null) {
                                for (AugustScanResult scanResult : scanResults) {
                                    if (scanResult.getLockId() != null &&
                                            scanResult.getLockId().equals(deviceLocation.getDeviceID())) {
                                        //Device Found!
                                        foundMatch = true;
                                        break;
                                    }
                                }
                            }
                            if (foundMatch) {
                                //We are still inside the house
                                new LunaEvent("Auto-Unlock")
                                        .putCustomAttribute(
                                                "Bluetooth",
                                                "Confirmed Inside")
                                        .logThis();
                                setExitGeofence(deviceLocation);
                            } else {
                                //Did not find device: continue with location updates
                                requestLocationUpdates();
                            }
                        }
                ));
    }

    /**
     * We show a stop notification to allow the user to choose immediate suspension.
     * But if this occurred within the last 4 hours and we are within 100m of home again, the choice is already made.
     * Therefore, continuing service is just a waste of resources
     */
    private boolean isRecentlySuspendedNearby() {
        // Applies only to services started with the suspendable message; any other start never
        // stops here.
        if(!AU_SERVICE_SUSPENDABLE.equals(serviceMessage)){
            return false;
        }
        // Only the latest record for the current lock counts, and only when that record is a
        // suspension.
        UserLocation userLocation = UserLocation.latestForDevice(lockId);
        if (userLocation != null && userLocation.actionTaken.getAction() == EventString.Action.SUSPENDED) {
            // distanceBetween writes the distance in metres to results[0]. For example, a
            // suspension 3 hours ago 80 m away returns true, while one 5 hours ago, or one 150 m
            // away, returns false.
            float[] results = new float[3];
            Location.distanceBetween(
                    lastLocation.getLatitude(),
                    lastLocation.getLongitude(),
                    userLocation.latitude,
                    userLocation.longitude,
                    results
            );
            return results[0] <= 100.0F &&
                   System.currentTimeMillis() - userLocation.timestamp < DateUtils.HOUR_IN_MILLIS * 4;
        }
        return false;
    }

    private void releaseWakeLock() {
        // The lock is acquired with a one-hour timeout, so it may have lapsed by the time of
        // destroy; release is called only while it is still held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void requestLocationUpdates() {
        // Removes the current callback first so a re-request, for example after an interval
        // change, does not leave the old one delivering fixes alongside the new one.
        removeLocationUpdates();

        // Reloading here means each new request works with the current set of enabled houses.
        autoUnlockDevices = DeviceLocation.getAllAutoUnlockEnabled();
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Interval and fastest interval share one value, so fixes are neither throttled below nor
        // delivered faster than the chosen pace.
        locationRequest.setInterval(locationIntervalMs);
        locationRequest.setFastestInterval(locationIntervalMs);

        // Check whether location settings are satisfied
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // Marks the request as needing high-accuracy location and BLE, and asks for the settings
        // prompt to always be shown.
        builder.addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .setNeedBle(true);

        LocationSettingsRequest locationSettingsRequest = builder.build();

        // check to see if we have satisfied the preconditions
        LocationServices.getSettingsClient(this).checkLocationSettings(locationSettingsRequest);

        //noinspection MissingPermission
        try {
            // Client and callback are kept in fields so removeLocationUpdates can unregister
            // exactly this request.
            locationClient = LocationServices.getFusedLocationProviderClient(this);

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // Accuracy is a radius in metres: a 25 m fix is processed, while a 60 m fix is
                    // dropped.
                    if (locationResult.getLastLocation().getAccuracy() <= 40.0F) {
                        processLocation(locationResult.getLastLocation());
                    }
                    //Less accurate updates are ignored until a better one arrives
                }
            };

            // With a null looper, the fused provider delivers callbacks on the looper of the
            // thread that made the request.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        } catch (SecurityException e) {
            // Thrown when location permission is missing; it is logged and reported, and no stop
            // is issued here.
            new LunaEvent("Auto-Unlock")
                    .putCustomAttribute(
                            "Error",
                            "Location Permissions missing - service")
                    .logThis();

            logger.error("Location Permissions not granted", e);
        }
    }

    private void removeLocationUpdates() {
        // Does nothing before the first request, when both fields are still null.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    private void unregisterReceivers() {
        try {
            // Guarded by the flag, so on API levels below 26 nothing is unregistered if
            // registration never happened.
            if (receiversRegistered) {
                unregisterReceiver(stopReceiver);
                unregisterReceiver(keepAliveReceiver);
                unregisterReceiver(wifiStateReceiver);
            }
        } catch (IllegalArgumentException e) {
            logger.error("Unregister BroadcastReceiver", e);
        }
    }

    /**
     * Handles one accepted fix, with checks run in order and most branches ending the method:
     * arrival (wentOut within 100 m) unlocks and stops; leaving (cameHome beyond 200 m) without
     * Wi-Fi or an open BLE link hands off to a BLE confirmation; a one-time stale check of other
     * houses; wentOut beyond 1400 m sets the wake-up geofence; cameHome confirms presence and sets
     * the exit geofence; otherwise the user is in transit, which leads to the suspension check,
     * the notification and the interval update.
     */
    private void processLocation(Location location) {
        lastLocation = location;

        // Float.MAX_VALUE as the start value lets the first house win; with an empty device list,
        // no house is chosen and the minimum stays at MAX_VALUE.
        float distanceMin = Float.MAX_VALUE;
        float[] distanceResult = new float[3];

        DeviceLocation nearestDeviceLocation = null;
        for (DeviceLocation deviceLocation : autoUnlockDevices) {
            // The distance in metres lands in distanceResult[0]; the strict comparison keeps the
            // first of two equally near houses.
            Location.distanceBetween(
                    deviceLocation.getLatitude(),
                    deviceLocation.getLongitude(),
                    location.getLatitude(),
                    location.getLongitude(),
                    distanceResult
            );

            if (distanceResult[0] < distanceMin) {
                distanceMin = distanceResult[0];
                nearestDeviceLocation = deviceLocation;
            }
        }

        // Fallback when no house was chosen. distanceMin stays at Float.MAX_VALUE, so every
        // distance test below treats the house as very far away: for example, wentOut goes
        // straight to the wake-up geofence branch.
        if (nearestDeviceLocation == null && !TextUtils.isEmpty(triggerDeviceId)) {
            nearestDeviceLocation = DeviceLocation.ofDevice(triggerDeviceId);
        }

        Lock associatedLock = null;
        if (nearestDeviceLocation != null) {
            associatedLock = Lock.getFromDB(nearestDeviceLocation.getDeviceID());
        }
        // A second fallback, used when the nearest house has no lock record.
        if (associatedLock==null && !TextUtils.isEmpty(triggerDeviceId)) {
            associatedLock = Lock.getFromDB(triggerDeviceId);
        }

        if (nearestDeviceLocation != null && associatedLock != null) {
            // Remembered for the stop receiver, the suspension check and the stale check.
            lockId = associatedLock.getID();

            // Arrival: a saved wentOut at 85 m takes this branch, while 120 m falls through to the
            // later checks.
            if (nearestDeviceLocation.getPreviousAction().equals("wentOut")
                    && distanceMin < 100f) {

                // Unregister to avoid further calls
                removeLocationUpdates();

                // Updates are removed before anything else so no further fix re-enters this branch
                // while the lock is being operated.
                cancelBluetoothScan();

                // The state is saved as cameHome before the lock runs, so a later start sees the
                // house as already arrived and does not unlock twice.
                nearestDeviceLocation.setPreviousAction("cameHome");
                nearestDeviceLocation.save();

                new LunaEvent("Auto-Unlock")
                        .putCustomAttribute(
                                "Transition",
                                "Entered - Location")
                        .logThis();

                // A house named "Home", after trimming and ignoring case, records ARRIVED_HOME;
                // any other name records ARRIVED.
                if (associatedLock.getHouseName().trim().equalsIgnoreCase("Home")) {
                    saveUserLocation(
                            location,
                            new EventString(ARRIVED_HOME, associatedLock.getHouseName()),
                            associatedLock.getID()
                    );
                } else {
                    saveUserLocation(
                            location,
                            new EventString(ARRIVED, associatedLock.getHouseName()),
                            associatedLock.getID()
                    );
                }

                // if the request is from a NO_LOCK_OP then we don't want to try and operate the lock, so checking the message passed in here
                if (!AU_SERVICE_NO_LOCK_OP.equals(serviceMessage)) {
                    // Queues the unlock-attempt metric and then hands the lock to
                    // LockOperationService. A NO_LOCK_OP start skips both steps but keeps the
                    // state change and the arrival record.
                    WorkRequestSubmitter.submit(AutoUnlockMetrics.with("AutoUnlockInitiateUnlockAttempt")
                            .source("Location")
                            .build());
                    LockOperationService.operateLock(this, associatedLock);
                }
                // The service ends as soon as the operation has been handed off; init will not
                // restart it while LockOperationService is running.
                stopSelf();
                return;
            }

            // Leaving check: cameHome at 250 m enters here; between 100 m and 200 m neither this
            // nor the arrival branch applies.
            if (nearestDeviceLocation.getPreviousAction().equals("cameHome")
                    && distanceMin > 200) {
                // We're no longer that close to the house
                boolean canContinue = false;
                try {
                    // The || means the scan runs only when the current network did not match.
                    // blockingGet waits on the calling thread; the scan times out after 5 s, and
                    // any error lands in the catch with canContinue still false.
                    canContinue = checkConnectedWifi(nearestDeviceLocation).blockingGet()
                            || scanWifiForNetwork(nearestDeviceLocation).blockingGet();
                } catch (Exception e) {
                    new LunaEvent("Auto-Unlock")
                            .putCustomAttribute(
                                    "Error",
                                    "WiFi Scan Failed - service")
                            .logThis();
                }
                // Only with no open BLE link and no matching Wi-Fi do updates stop while a BLE
                // scan decides: found resumes updates, not found calls handleWentOut. When Wi-Fi
                // or BLE confirms presence, control falls through to the cameHome branch below,
                // which sets the exit geofence.
                if (!associatedLock.hasOpenBLConnection() && !canContinue) {
                    removeLocationUpdates();
                    cancelBluetoothScan();
                    scanBluetoothBeforeExit(nearestDeviceLocation, associatedLock, location);
                    return;
                }
            }

            // With more than one autoUnlock house, check all remote locations once to identify stale "arrivals"
            if (autoUnlockDevices.size() > 1 && !staleCheckDone) {
                // Runs on an io thread, so the Wi-Fi scans for other houses do not hold up this
                // fix.
                checkStaleRemoteLocations(location);
            }

            // Already out and beyond the wake-up radius: set the wake-up geofence and stop
            if (nearestDeviceLocation.getPreviousAction().equals("wentOut") && distanceMin > 1400) {
                // For example, wentOut at 1500 m records LEFT_AREA and sets a 1400 m wake-up
                // geofence; the service stops once the geofence is added, and entering it starts
                // the service again.
                saveUserLocation(
                        location,
                        new EventString(LEFT_AREA, associatedLock.getHouseName()),
                        associatedLock.getID()
                );
                setEnterGeofence(nearestDeviceLocation, true);
                return;
            }

            // Still marked as at home: confirm via WiFi or BLE before setting the exit geofence
            if (nearestDeviceLocation.getPreviousAction().equals("cameHome")) {
                // Reached when the house is within 200 m, or when it is further away but Wi-Fi or
                // an open BLE link showed the user still present.
                boolean hasConnected = false;
                try {
                    hasConnected = checkConnectedWifi(nearestDeviceLocation).blockingGet();
                    // Only a connected match, not a scan result, stores the SSID and marks the
                    // settings as waiting for a Wi-Fi disconnect.
                    if (hasConnected) {
                        locationSettings.setCurrentSSID(wifiSsid);
                        locationSettings.setWaitingForWiFiDisconnect(true);
                        locationSettings.save();
                    }
                    // The scan runs only when the connected network did not match.
                    hasConnected = hasConnected || scanWifiForNetwork(nearestDeviceLocation).blockingGet();
                } catch (Exception e) {
                    AuAux.showDebugNotification(this.getApplicationContext(), "Failed to check WiFi", ++AuAux.debugNotifId);
                    logger.error("Failed to check WiFi");
                }

                // No Wi-Fi and no open BLE link: a BLE scan decides between the exit geofence and
                // more fixes. Otherwise presence is confirmed, so the exit geofence is set now.
                if (!hasConnected && !associatedLock.hasOpenBLConnection()) {
                    removeLocationUpdates();
                    cancelBluetoothScan();
                    scanBluetoothForLock(nearestDeviceLocation);
                    return;
                } else {
                    setExitGeofence(nearestDeviceLocation);
                    return;
                }
            }

            // If we get here, the user is presumably on the move.
            if (isRecentlySuspendedNearby()) {
                // The user chose to suspend near this spot recently, so the service stops without
                // showing the prompt again.
                AuAux.showDebugNotification(this.getApplicationContext(), "Suspended Service. Exiting", ++AuAux.debugNotifId);
                new LunaEvent("Auto-Unlock")
                        .putCustomAttribute(
                                "Service",
                                "Suspended")
                        .logThis();
                removeLocationUpdates();
                stopSelf();
                return;
            }

            // Runs on the first in-transit fix only, because showNotification sets
            // notificationActive; the IN_AREA record is written once per service for that reason.
            if (!notificationActive) {
                if (!receiversRegistered) {
                    // On API 26+ this always passes. Below that, it passes only if the device has
                    // notifications enabled; otherwise neither receivers nor a notification
                    // appear, though IN_AREA is still recorded.
                    if (canShowNotifications(nearestDeviceLocation)) {
                        registerReceivers();
                        // Puts the service in the foreground with the current notification, which
                        // showNotification replaces right after.
                        startForeground(3881, notification);
                    }
                }

                if (receiversRegistered) {
                    // Mode 0 asks whether the user is approaching the named house.
                    showNotification(associatedLock.getHouseName(), 0);
                }

                saveUserLocation(
                        location,
                        new EventString(IN_AREA, associatedLock.getHouseName()),
                        associatedLock.getID()
                );
            }

            // Change update interval
            if (distanceMin < 402) {
                // nearing WiFi connection point
                locationIntervalMs = 5000L;
            } else {
                locationIntervalMs = 10000L;
            }

            // For example, if the previous interval was 5000 ms and the fix is 700 m away, the new
            // value is 10000 ms; the two differ, so updates are re-requested. At the next fix both
            // are 10000 ms, so no new request is made.
            boolean requestUpdates = locationIntervalMs != previousIntervalMs;
            previousIntervalMs = locationIntervalMs;

            if (requestUpdates) {
                // The new request replaces the current callback, because requestLocationUpdates
                // removes it first.
                requestLocationUpdates();
            }
        } else {
            // Reached when neither the nearest house nor the trigger device yields both a house
            // and a lock.
            new LunaEvent("Auto-Unlock")
                    .putCustomAttribute(
                            "Error",
                            "Failed to fetch nearest device and/or lock")
                    .logThis();

            // service shouldn't be running on this state!
            AuAux.showDebugNotification(this, "Nearest device or lock is null", ++AuAux.debugNotifId);
            stopSelf();
        }
    }

    private boolean hasAutoUnlockDevices() {
        boolean hasDevices = false;
        try {
            // Needs both at least one enabled house and a current user; any exception from these
            // lookups leaves the result false, which makes onStartCommand stop.
            hasDevices = !DeviceLocation.getAllAutoUnlockEnabled().isEmpty() && (User.currentUser() != null);
        } catch (Exception e) {
            logger.error("Devices Check exception", e);
        }
        return hasDevices;
    }

    private void resumeForDevice(String deviceId) {
        // An unknown device skips the Wi-Fi reconciliation and goes straight to location updates.
        DeviceLocation deviceLocation = DeviceLocation.ofDevice(deviceId);
        if (deviceLocation == null) {
            requestLocationUpdates();
            return;
        }
        boolean hasConnected = false;
        try {
            // A failed or timed-out check leaves hasConnected false, so the saved state is left
            // unchanged.
            hasConnected = checkConnectedWifi(deviceLocation).blockingGet()
                    || scanWifiForNetwork(deviceLocation).blockingGet();
        } catch (Exception e) {
            logger.error("Failed to check WiFi");
        }
        // If we're connected we can't have Exited yet or leaving WiFi briefly would trigger a lock operation
        // If we're on CAME_HOME nothing to do
        if (hasConnected && deviceLocation.getPreviousAction().equals("wentOut")) {
            new LunaEvent("Auto-Unlock")
                    .putCustomAttribute(
                            "Service",
                            "WiFi - Stale Arrival")
                    .logThis();
            AuAux.showDebugNotification(
                    this.getApplicationContext(),
                    "Service: WiFi - Stale Arrival",
                    ++AuAux.debugNotifId);
            // Correcting the state to cameHome makes processLocation treat the user as at home
            // rather than as arriving.
            deviceLocation.setPreviousAction("cameHome");
            deviceLocation.save();
        }

        requestLocationUpdates();
    }

    // returns true on API 26+; below that only if notifications are enabled for the device
    private boolean canShowNotifications(DeviceLocation deviceLocation) {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ||
                (deviceLocation != null && deviceLocation.hasNotificationsEnabled());
    }

    private void handleWentOut(DeviceLocation deviceLocation, Lock lock, Location location) {
        // Saved first, so that a later fix within 100 m counts as an arrival.
        deviceLocation.setPreviousAction("wentOut");
        deviceLocation.save();

        // Location updates were removed before the BLE scan that led here, and they are requested
        // again only when receivers are registered; without them, no notification is shown and no
        // new request is made here.
        if (!receiversRegistered && canShowNotifications(deviceLocation)) {
            registerReceivers();
            startForeground(3881, notification);
        }
        if (receiversRegistered) {
            // Mode 1 asks whether the user will return soon.
            showNotification(lock.getHouseName(), 1);
            requestLocationUpdates();
        }
        new LunaEvent("Auto-Unlock")
                .putCustomAttribute(
                        "Transition",
                        "Exited - Location")
                .logThis();
        new LunaEvent("Auto-Unlock")
                .putCustomAttribute(
                        "Process",
                        "Left Home")
                .logThis();

        saveUserLocation(
                location,
                new EventString(LEFT_HOME, lock.getHouseName()),
                lock.getID()
        );
    }

    private void checkStaleRemoteLocations(Location lastLocation) {
        // Set before scheduling so a second fix cannot start another pass while this one is
        // running.
        staleCheckDone = true;
        // Runs on the io scheduler, so the blocking Wi-Fi scans below do not hold the location
        // thread. It reads autoUnlockDevices and lockId from that thread.
        Schedulers.io().scheduleDirect(() -> {
            float[] distanceResult = new float[3];
            for (DeviceLocation deviceLocation : autoUnlockDevices) {
                // Skip local house
                if (deviceLocation.getDeviceID().equals(this.lockId)) {
                    continue;
                }
                // One array is reused for every house; only results[0], the distance in metres, is
                // read.
                Location.distanceBetween(
                        deviceLocation.getLatitude(),
                        deviceLocation.getLongitude(),
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude(),
                        distanceResult
                );

                // If we're more than 200m away from this "home"
                if (distanceResult[0] > 200) {
                    // If we're showing this location as "at home"
                    if (deviceLocation.getPreviousAction().equals("cameHome")) {
                        // Check wifi at this "home"
                        boolean hasConnected = true;
                        // hasConnected starts true, so a scan error or timeout leaves the house as
                        // cameHome; only a scan that completes without seeing a saved network
                        // marks it wentOut.
                        try {
                            hasConnected = scanWifiForNetwork(deviceLocation).blockingGet();
                        } catch (Exception e) {
                            AuAux.showDebugNotification(
                                    this.getApplicationContext(),
                                    "Failed to check WiFi",
                                    ++AuAux.debugNotifId);
                            logger.error("Failed to check WiFi", e);
                        }
                        // If the "home" network is not in range
                        if (!hasConnected) {
                            // It's safe to change its state to WENT_OUT
                            deviceLocation.setPreviousAction("wentOut");
                            deviceLocation.save();
                            new LunaEvent("Auto-Unlock")
                                    .putCustomAttribute(
                                            "Error",
                                            "Stale Left on remote lock")
                                    .logThis();
                        }
                    }
                }

                // A house at 2000 m gets both the stale check and a wake-up geofence, while one at
                // 500 m gets only the stale check. Passing false keeps the service running after
                // the geofence is added.
                if (distanceResult[0] > 1400) {
                    setEnterGeofence(deviceLocation, /*saveLocations=*/false);
                }
            }
        });
    }

    /**
     * Scans for the lock over BLE before treating the user as having left.
     * If the lock is found, location updates continue; otherwise the exit is recorded.
     */
    private void scanBluetoothBeforeExit(DeviceLocation deviceLocation, Lock lock, Location location) {
        // Uses the same lock-ID matching as scanBluetoothForLock. Finding the lock leaves the
        // state as cameHome and resumes updates, so the next fix beyond 200 m repeats the leaving
        // check; not finding it records the exit through handleWentOut.
        AugustBluetoothManager.getInstance().scanForDevices(
                new AugustBluetoothManager.ScanOptions.AllLocks(
                        scanResults -> {
                            boolean foundMatch = false;
                            if (scanResults != null) {
                                for (AugustScanResult scanResult : scanResults) {
                                    if (scanResult.getLockId() != null &&
                                            scanResult.getLockId().equals(deviceLocation.getDeviceID())) {
                                        //Device Found!
                                        foundMatch = true;
                                        break;
                                    }
                                }
                            }
                            if (foundMatch) {
                                //We are still inside the house
                                new LunaEvent("Auto-Unlock")
                                        .putCustomAttribute(
                                                "Bluetooth",
                                                "Prevented False Exit")
                                        .logThis();
                                requestLocationUpdates();
                            } else {
                                handleWentOut(deviceLocation, lock, location);
                            }
                        }
                ));
    }

    private void cancelBluetoothScan() {
        // Cancels whatever scan is running on the shared BLE manager instance, which includes
        // scans this service did not start.
        AugustBluetoothManager.getInstance().cancelScan();
    }

    /**
     * Emits true when the device is associated with a network (network ID not -1 and supplicant
     * state COMPLETED) and that network matches any network saved for the house. A saved network
     * matches when its SSID equals the current SSID with quotes removed, or, for the two SSIDs
     * named in the code, when its MAC equals the current BSSID.
     */
    private Single<Boolean> checkConnectedWifi(DeviceLocation deviceLocation) {
        return RxWifiManager.getCurrentNetwork(this)
                .map(wifiInfo -> {
                    boolean isConnected = false;

                    if (wifiInfo.getNetworkId() != -1
                            && wifiInfo.getSupplicantState().equals(SupplicantState.COMPLETED)) {
                        AuAux.mergeSingleDeviceNetwork(deviceLocation, wifiInfo);
                        List<DeviceNetwork> deviceNetworks =
                                DeviceNetwork.getNetworks(deviceLocation.getDeviceID());
                        for (DeviceNetwork deviceNetwork : deviceNetworks) {
                            if ((wifiInfo.getSSID().equals("xfinitywifi") || wifiInfo.getSSID().equals("TWCWiFi")) &&
                                    deviceNetwork.getMac().equals(wifiInfo.getBSSID())) {
                                isConnected = true;
                                // Side effect read by processLocation: the matched SSID without
                                // quotes.
                                wifiSsid = AugustUtils.PATTERN_QUOTE.matcher(wifiInfo.getSSID()).replaceAll("");
                                break;
                            }
                            if (AugustUtils.PATTERN_QUOTE.matcher(wifiInfo.getSSID()).replaceAll("")
                                    .equals(deviceNetwork.getSSID())) {
                                isConnected = true;
                                wifiSsid = AugustUtils.PATTERN_QUOTE.matcher(wifiInfo.getSSID()).replaceAll("");
                                break;
                            }
                        }
                    }
                    return isConnected;
                });
    }

    private void saveUserLocation(Location lastLocation, EventString actionEventString, String id) {
        // Builds the record from the fix's coordinates and tags it with the action and the lock or
        // device ID before saving.
        UserLocation userLocation = new UserLocation(lastLocation);
        userLocation.actionTaken = actionEventString;
        userLocation.deviceID = id;
        userLocation.save();
    }

    /**
     * Mode 0 means approaching, mode 1 means left and mode 2 means extended; any other value shows
     * the mode 0 texts. The stay-active button broadcasts keep-alive with request code 9423 and
     * the suspend button broadcasts stop with 9422, each carrying a reason for analytics. The
     * PendingIntents use FLAG_CANCEL_CURRENT, so each rebuild cancels the previous buttons and
     * their extras.
     */
    private void showNotification(String name, int mode) {
        // Set before anything else, so processLocation stops re-showing the approaching
        // notification.
        notificationActive = true;

        String bigText;
        // fromHtml followed by toString turns the formatted string resource into plain text for
        // the notification.
        bigText = Html.fromHtml(
                getString(R.string.au_service_notification_default, name)).toString();
        String expandedText;
        expandedText = Html
                .fromHtml(
                        getString(R.string.au_service_notification_default_expanded, name, name))
                .toString();

        Intent cancelServiceIntent;
        Intent continueServiceIntent;
        cancelServiceIntent = new Intent("com.bradalia.luna.AutoUnlock.stop");
        continueServiceIntent = new Intent("com.bradalia.luna.AutoUnlock.keepAlive");
        continueServiceIntent.putExtra(
                "com.bradalia.luna.AutoUnlock.HOUSE_NAME",
                name);
        continueServiceIntent.putExtra(
                "com.bradalia.luna.AutoUnlock.CONTINUE_REASON",
                "Approaching");
        cancelServiceIntent.putExtra(
                "com.bradalia.luna.AutoUnlock.SUSPEND_REASON",
                "Passing Through");

        // Default reasons: "Approaching" for staying active and "Passing Through" for suspending.
        NotificationCompat.Action yes = new NotificationCompat.Action.Builder(
                R.drawable.ic_menu_app_logo,
                getString(R.string.au_service_notification_action_yes_stay_active),
                PendingIntent.getBroadcast(
                        this,
                        9423,
                        continueServiceIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                )
        ).build();

        NotificationCompat.Action no = new NotificationCompat.Action.Builder(
                R.drawable.close_copy_2,
                getString(R.string.au_service_notification_action_no_suspend),
                PendingIntent.getBroadcast(
                        this,
                        9422,
                        cancelServiceIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                )
        ).build();

        // Modes 1 and 2 change the extras after the mode 0 buttons were already built, so the
        // buttons are rebuilt to carry the new reasons.
        if (mode == 1) {
            bigText = Html.fromHtml(
                    getString(R.string.au_service_notification_left, name)).toString();
            expandedText = Html
                    .fromHtml(getString(R.string.au_service_notification_left_expanded, name, name))
                    .toString();

            // check if this is the user's "home"
            if (name.trim().equalsIgnoreCase("Home")) {
                // A house named "Home", after trimming and ignoring case, gets its own expanded
                // text.
                expandedText = Html
                        .fromHtml(
                                getString(R.string.au_service_notification_left_expanded_home, name,
                                        name))
                        .toString();
            }

            continueServiceIntent.removeExtra("com.bradalia.luna.AutoUnlock.CONTINUE_REASON");
            continueServiceIntent.putExtra(
                    "com.bradalia.luna.AutoUnlock.CONTINUE_REASON",
                    "Returning Soon");
            cancelServiceIntent.removeExtra("com.bradalia.luna.AutoUnlock.SUSPEND_REASON");
            cancelServiceIntent.putExtra(
                    "com.bradalia.luna.AutoUnlock.SUSPEND_REASON",
                    "Not Returning Soon");

            yes = new NotificationCompat.Action.Builder(
                    R.drawable.ic_menu_app_logo,
                    getString(R.string.au_service_notification_action_yes_stay_active),
                    PendingIntent.getBroadcast(
                            this,
                            9423,
                            continueServiceIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    )
            ).build();

            no = new NotificationCompat.Action.Builder(
                    R.drawable.close_copy_2,
                    getString(R.string.au_service_notification_action_no_suspend),
                    PendingIntent.getBroadcast(
                            this,
                            9422,
                            cancelServiceIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    )
            ).build();
        } else if (mode == 2) {
            // Uses the same extension text both collapsed and expanded, with stay-active and
            // suspend labels in place of the yes and no wording.
            bigText = Html.fromHtml(
                    getString(R.string.au_service_notification_extension, name)).toString();
            expandedText = Html
                    .fromHtml(getString(R.string.au_service_notification_extension, name))
                    .toString();

            continueServiceIntent.removeExtra("com.bradalia.luna.AutoUnlock.CONTINUE_REASON");
            continueServiceIntent.putExtra(
                    "com.bradalia.luna.AutoUnlock.CONTINUE_REASON",
                    "Stay Active");
            cancelServiceIntent.removeExtra("com.bradalia.luna.AutoUnlock.SUSPEND_REASON");
            cancelServiceIntent.putExtra(
                    "com.bradalia.luna.AutoUnlock.SUSPEND_REASON",
                    "After Extending");

            yes = new NotificationCompat.Action.Builder(
                    R.drawable.ic_menu_app_logo,
                    getString(R.string.au_service_notification_action_stay_active),
                    PendingIntent.getBroadcast(
                            this,
                            9423,
                            continueServiceIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    )
            ).build();

            no = new NotificationCompat.Action.Builder(
                    R.drawable.close_copy_2,
                    getString(R.string.au_service_notification_action_suspend),
                    PendingIntent.getBroadcast(
                            this,
                            9422,
                            cancelServiceIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    )
            ).build();
        }

        // Stored in the field, so later startForeground calls that reuse it keep showing this
        // version.
        notification = new NotificationCompat.Builder(this, ChannelManager.getChannelId(ChannelManager.ChannelType.AU_SERVICE))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .addAction(yes)
                .addAction(no)
                .setStyle(
                        new NotificationCompat.BigTextStyle()
                                .bigText(expandedText)
                )
                .setOngoing(true)
                .setContentTitle(getString(R.string.au_service_notification_title))
                .setContentText(bigText)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();

        // Calling startForeground again with the same id updates the notification already on
        // screen.
        startForeground(3881, notification);
    }

    private Single<Boolean> scanWifiForNetwork(DeviceLocation deviceLocation) {
        // Any scan that takes longer than 5 s ends in a timeout error, which every caller catches.
        return RxWifiManager
                .scanNetworks(getApplicationContext())
                .timeout(5, TimeUnit.SECONDS)
                .map(scanResults -> {
                    // Compares every saved network with every visible access point, using the same
                    // SSID and MAC rules as checkConnectedWifi. A house with no saved networks
                    // returns false; break leaves only the inner loop, but the result is already
                    // true by then.
                    boolean isConnected = false;
                    List<DeviceNetwork> deviceNetworks = DeviceNetwork
                            .getNetworks(deviceLocation.getDeviceID());
                    for (DeviceNetwork deviceNetwork : deviceNetworks) {
                        for (ScanResult scanResult : scanResults) {
                            if ((scanResult.SSID.equals("xfinitywifi") || scanResult.SSID.equals("TWCWiFi")) &&
                                    deviceNetwork.getMac().equals(scanResult.BSSID)) {
                                isConnected = true;
                                break;
                            }
                            if (AugustUtils.PATTERN_QUOTE.matcher(scanResult.SSID).replaceAll("")
                                    .equals(deviceNetwork.getSSID())) {
                                isConnected = true;
                                break;
                            }
                        }
                    }
                    return isConnected;
                });
    }

    private void ensureWifiEnabled() {
        WifiManager wifiManager = getApplicationContext().getSystemService(WifiManager.class);
        // A missing WifiManager or Wi-Fi that is off is reported; enabling is attempted only when
        // the manager exists. On Android 10 and later, setWifiEnabled has no effect for apps
        // targeting that level.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            new LunaEvent("Auto-Unlock")
                    .putCustomAttribute(
                            "Error",
                            "WiFi Disabled - service")
                    .logThis();

            if (wifiManager != null) {
                //noinspection MissingPermission
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    private void setExitGeofence(DeviceLocation deviceLocation) {
        // A 200 m circle around the house that fires on exit and never expires. Because the
        // request ID includes the device ID, adding it again replaces the earlier fence for the
        // same house.
        Geofence exitGeofence = new Geofence.Builder()
                .setRequestId("com.bradalia.luna.AutoUnlock.Geofence.Exit_device_" + deviceLocation.getDeviceID())
                .setCircularRegion(deviceLocation.getLatitude(), deviceLocation.getLongitude(), 200.0F)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();

        GeofencingRequest.Builder geofenceRequest = new GeofencingRequest.Builder();
        geofenceRequest.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        geofenceRequest.addGeofence(exitGeofence);

        // Delivered to GeofenceBroadcastReceiver with request code 11679; FLAG_MUTABLE lets the
        // geofencing service attach the event details to the intent.
        PendingIntent intent = PendingIntent
                .getBroadcast(
                        this,
                        11679,
                        new Intent(this, GeofenceBroadcastReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                );

        try {
            LocationServices.getGeofencingClient(this)
                    .addGeofences(geofenceRequest.build(), intent)
                    .addOnSuccessListener(result -> {
                        new LunaEvent("Auto-Unlock")
                                .putCustomAttribute(
                                        "Service",
                                        "Set ExitGeo -> Stop")
                                .logThis();

                        // Stopping happens only in the success listener; until the geofence is
                        // added, the service keeps its current location request.
                        removeLocationUpdates();
                        stopSelf();
                    });
        } catch (SecurityException e) {
            logger.error("Location Permission not granted", e);
        }
    }

    private void setEnterGeofence(DeviceLocation deviceLocation, boolean stopAfterSet) {
        // A 1400 m circle around the house that fires on entry, matching the 1400 m threshold in
        // processLocation. Request code 22673 keeps its PendingIntent separate from the exit
        // geofence's.
        Geofence wakeupGeofence = new Geofence.Builder()
                .setRequestId("com.bradalia.luna.AutoUnlock.Geofence.Enter.WakeUp_device_" + deviceLocation.getDeviceID())
                .setCircularRegion(deviceLocation.getLatitude(), deviceLocation.getLongitude(), 1400.0F)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();

        GeofencingRequest.Builder geofenceRequest = new GeofencingRequest.Builder();
        geofenceRequest.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT);
        geofenceRequest.addGeofence(wakeupGeofence);

        PendingIntent intent = PendingIntent
                .getBroadcast(
                        this,
                        22673,
                        new Intent(this, GeofenceBroadcastReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                );

        try {
            LocationServices.getGeofencingClient(this)
                    .addGeofences(geofenceRequest.build(), intent)
                    .addOnSuccessListener(result -> {
                        // processLocation passes true and stops here; checkStaleRemoteLocations
                        // passes false and only adds the geofence.
                        if (stopAfterSet) {
                            new LunaEvent("Auto-Unlock")
                                    .putCustomAttribute(
                                            "Service",
                                            "Set WakeUpGeo -> Stop")
                                    .logThis();

                            removeLocationUpdates();
                            stopSelf();
                        }
                    });
        } catch (SecurityException e) {
            logger.error("Location Permission not granted", e);
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // The wake lock is created on the first call only; later start commands reuse the same
        // instance.
        if (wakeLock == null) {
            // lazy loading: first call, create wakeLock via PowerManager.
            PowerManager pm = getSystemService(PowerManager.class);
            if (pm != null) {
                // A partial wake lock keeps the CPU running while the screen may be off.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationManagerService");
            }
        }

        // Acquired only when not already held; the one-hour timeout means it lapses on its own if
        // onDestroy never runs. With reference counting off, a single release frees it.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire(3600000L); // only hold for an hour
            wakeLock.setReferenceCounted(false);
        }
    }
}
