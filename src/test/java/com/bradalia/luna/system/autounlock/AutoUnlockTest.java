/*
 * Exercises auto-unlock end to end under Robolectric. Simulated GPS fixes from the shadow
 * LocationManager drive the tracking and geofence services, which start LockOperationService. Its
 * Bluetooth connection is intercepted and routed to a StandInLock that holds the lock's state.
 * Setup stores a lock whose home location is marked away, caches its Bluetooth address and
 * handshake key, and registers a bus listener that collects AutoUnlockEvents. Helpers move the
 * phone, pick started services from the shadow app's queue, and run IntentService work on a thread
 * while the main looper turns. The wizard and advanced-settings screens are driven through their
 * buttons and dialogs.
 */
package com.bradalia.luna.system.autounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.app.job.JobScheduler;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.CyclicBufferAppender;

import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.ble2.LockInfo;
import com.bradalia.ble2.PeripheralInfoCache;
import com.bradalia.ble2.proto.LockState;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.DeviceNetwork;
import com.bradalia.luna.database.DeviceLocation;
import com.bradalia.luna.database.UserLocation;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.scheduled.WorkRequestSubmitter;
import com.bradalia.luna.ui.settings.lock.autounlock.AUAdvancedSettingsActivity;
import com.bradalia.luna.ui.setup.lock.AutoUnlockWizardActivity;
import com.bradalia.luna.utils.RxLocationManager;
import com.bradalia.luna.utils.busEvents.AutoUnlockEvent;
import com.bradalia.luna.utils.libextensions.LunaBus;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInLock;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.slf4j.LoggerFactory;

/** The phone's fixes (Robolectric's LocationManager) drive auto-unlock to the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
public class AutoUnlockTest {
    static final String LOCK_ID = "0123456789ABCDEF0123456789ABCDEF";
    static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    static final double LAT = 37.7749, LNG = -122.4194;

    /**
     * Built with the same key bytes that setup caches as the lock's handshake key, so both sides
     * share one key.
     */
    final StandInLock standIn = new StandInLock("0123456789abcdef".getBytes(), "L1SERIAL", "2.0.1");
    /**
     * Every AutoUnlockEvent posted on the bus during a test, in order.
     */
    final List<AutoUnlockEvent> events = new ArrayList<>();
    final Object listener = new Object() {
        // Otto delivers AutoUnlockEvents to methods marked like this once the listener is
        // registered.
        @Subscribe
        public void onEvent(AutoUnlockEvent event) {
            events.add(event);
        }
    };
    Application app;
    StandInApiServer server;

    @Before
    public void lockAtHomeAndPhoneAway() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Clears the dependency graphs so this test's app builds new ones.
        Injector.backgroundComponent = null;
        Injector.foregroundComponent = null;
        app = RuntimeEnvironment.getApplication();
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        // Location and Bluetooth permissions are granted so the services do not stop at a
        // permission check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = shadowOf(gatt);
            standIn.attach(gatt, link.getGattCallback());
            link.setGattCallback(standIn);
            for (BluetoothGattService service : standIn.services()) {
                link.addDiscoverableService(service);
            }
            for (BluetoothGattCharacteristic c : standIn.notifyingCharacteristics()) {
                link.allowCharacteristicNotification(c);
            }
            link.notifyConnection(ADDRESS);
        });
        // Clears the singleton so the new instance is bound to this test's app and adapter.
        AugustBluetoothManager.instance = null;
        AugustBluetoothManager.createInstance(app);
        User.setCurrentUser(new User("u1"));
        LockInfo info = new LockInfo(LOCK_ID);
        info.setBluetoothAddress(ADDRESS);
        info.setHandshakeKey("0123456789abcdef".getBytes(), 0);
        PeripheralInfoCache.getInstance().putPeripheralInfo(info);
        // Stored locally with user u1 as superuser, in house h1, which the home location below
        // also names.
        new Lock(JsonParser.parseString("{LockID:'" + LOCK_ID + "',LockName:'Front',HouseID:'h1',HouseName:'Beach',type:3,"
                + "users:{u1:{UserType:'superuser'}}}").getAsJsonObject()).writeToDB();
        DeviceLocation home = new DeviceLocation();
        home.deviceID = LOCK_ID;
        home.setHouseID("h1");
        home.setLocation(LAT, LNG);
        home.enableAutoUnlock(true);
        // Marking the phone as away makes a close fix count as arriving home.
        home.setPreviousAction("wentOut");
        home.save();
        // A static flag, set back by hand because statics outlive each test.
        LockOperationService.running = false;
        LunaBus.getInstance().register(listener);
    }

    @After
    public void forget() {
        LunaBus.getInstance().unregister(listener);
        User.setCurrentUser(null);
        server.stop();
    }

    /** A fix of the given accuracy, metres north of the lock. */
    void moveTo(double metresNorth, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Turns metres into degrees of latitude at about 111.2 km per degree; 30 m adds about
        // 0.00027 degrees.
        fix.setLatitude(LAT + metresNorth / 111_200d);
        fix.setLongitude(LNG);
        fix.setAccuracy(accuracy);
        // Advances 10 s of looper time first, so pending timers run before the fix; the time
        // stamps below are read after this advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Runs the location callbacks the fix queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextStarted(Class<?> service) {
        // Takes services off the started queue until a match is found; the ones skipped are gone,
        // and null means none of that class was started.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the lock operation on a worker, as IntentService does, while the main looper turns. */
    void operate(LockOperationService service, Intent intent, Runnable meanwhile) throws Exception {
        // onHandleIntent blocks waiting on Bluetooth callbacks that arrive on the main looper, so
        // it runs on its own thread while this one turns the looper.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        for (long start = System.currentTimeMillis(); worker.isAlive(); Thread.sleep(2)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3));
            // meanwhile runs once, about one second after the start, while the operation is still
            // waiting.
            if (meanwhile != null && System.currentTimeMillis() - start > 1000) {
                meanwhile.run();
                meanwhile = null;
            }
        }
        // Delivers whatever the finished operation posted to the main looper, such as bus events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void arrivingHomeUnlocksTheLock() throws Exception {
        ServiceController<AutoUnlockForegroundService> tracking =
                Robolectric.buildService(AutoUnlockForegroundService.class).create().startCommand(0, 1);
        // 30 m from home with 5 m accuracy counts as arriving.
        moveTo(30, 5);
        assertEquals("cameHome", DeviceLocation.ofDevice(LOCK_ID).getPreviousAction());
        tracking.destroy();

        // Arriving queues a LockOperationService start, which is run below by hand.
        Intent operation = nextStarted(LockOperationService.class);
        operate(Robolectric.buildService(LockOperationService.class, operation).create().get(), operation, null);
        assertEquals(LockState.Unlocked, standIn.lockState);
        assertEquals(LOCK_ID, events.get(0).getLockId());
        assertEquals(UserLocation.EventString.Action.AUTOUNLOCKED, UserLocation.latestForDevice(LOCK_ID).actionTaken.getAction());
    }

    @Test
    public void awayOrInaccurateFixesDoNotUnlock() {
        ServiceController<AutoUnlockForegroundService> tracking =
                Robolectric.buildService(AutoUnlockForegroundService.class).create().startCommand(0, 1);
        // A 60 m accuracy fix at 20 m is not used, and a fix 1100 m away is not home.
        moveTo(20, 60);
        moveTo(1100, 5);
        tracking.destroy();
        assertNull(nextStarted(LockOperationService.class));
        // The phone stays away, and the latest record is IN_AREA rather than an unlock.
        assertEquals("wentOut", DeviceLocation.ofDevice(LOCK_ID).getPreviousAction());
        assertEquals(UserLocation.EventString.Action.IN_AREA, UserLocation.latestForDevice(LOCK_ID).actionTaken.getAction());
    }

    @Test
    public void enteringTheWakeUpFenceStartsTracking() {
        // Adds the wake-up fence directly, without scheduling the job.
        Robolectric.buildService(AutoUnlockJobService.class).create().get().addWakeUpGeofence(DeviceLocation.ofDevice(LOCK_ID));
        // 2500 m away starts nothing, while 1200 m does, so the fence's edge lies between these
        // distances here.
        moveTo(2500, 5);
        assertNull(nextStarted(AutoUnlockForegroundService.class));
        moveTo(1200, 5);
        Intent started = nextStarted(AutoUnlockForegroundService.class);
        // The started tracking service is told which lock's fence fired.
        assertEquals(LOCK_ID, started.getStringExtra("com.bradalia.luna.au.TRIGGER_DEVICE_ID"));
    }

    /** The lock is out of reach (it never answers the connect), and the user cancels while the phone waits for it. */
    @Test
    public void aCancelledUnlockIsReportedAsSuch() throws Exception {
        // Replaces setup's interceptor with one that does nothing, so the connect never completes.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(gatt -> { });
        // Collects WorkRequestSubmitter's log events in memory, so the metric it logs can be read
        // back.
        CyclicBufferAppender<ILoggingEvent> metrics = new CyclicBufferAppender<>();
        metrics.start();
        ((Logger) LoggerFactory.getLogger(WorkRequestSubmitter.class)).addAppender(metrics);
        LockOperationService.operateLock(app, Lock.getFromDB(LOCK_ID));
        Intent operation = nextStarted(LockOperationService.class);
        // The cancel broadcast goes out after about one second, while the service waits for the
        // connect.
        operate(Robolectric.buildService(LockOperationService.class, operation).create().get(), operation,
                () -> app.sendBroadcast(new Intent("com.bradalia.luna.LockOperation.Cancel")));
        // The lock state stays Locked, and the one event carries no lock id.
        assertEquals(LockState.Locked, standIn.lockState);
        assertEquals(1, events.size());
        assertNull(events.get(0).getLockId());
        // The attempt metric is the second-to-last logged event's first argument.
        JsonObject attempt = (JsonObject) metrics.get(metrics.getLength() - 2).getArgumentArray()[0];
        assertEquals("Failure", attempt.get("au_result").getAsString());
        assertEquals("UserCancelled", attempt.get("au_cancel_type").getAsString());
    }

    void until(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 30 s of real time, turning the main looper 3 ms per round; it returns
        // even if the condition never holds.
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(2)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3));
        }
    }

    static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The wizard stores the home Wi-Fi and the lock's position, turns auto-unlock on and schedules the hourly check. */
    @Test
    public void wizardSavesTheHomeAndSchedulesTheHourlyCheck() throws Exception {
        // With no stored location, the wizard must create one from scratch.
        DeviceLocation.ofDevice(LOCK_ID).delete();
        // Cleared so the wizard creates its own client; the until below waits for it.
        RxLocationManager.getInstance().locationClient = null;
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Android reports SSIDs in quotes; the stored network name has them removed.
        shadowOf(wifi).setSSID("\"Home\"");
        shadowOf(wifi).setBSSID("11:22:33:44:55:66");
        shadowOf(wifi).setNetworkId(1);
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        AutoUnlockWizardActivity wizard = Robolectric.buildActivity(AutoUnlockWizardActivity.class,
                new Intent(app, AutoUnlockWizardActivity.class).putExtra("com.bradalia.lock_extras_key", LOCK_ID)).setup().get();
        wizard.bigButton.performClick();
        positive();
        // Steps through four screens, letting each settle for a second of looper time.
        for (int screen = 0; screen < 4; screen++) {
            wizard.bigButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        until(() -> RxLocationManager.getInstance().locationClient != null);
        // A first fix before the map exists, then a second at 4 m once it does; the saved latitude
        // is the later one.
        moveTo(3, 5);
        until(() -> wizard.googleMap != null);
        moveTo(4, 5);
        wizard.bigButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wizard.bigButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wizard.bigButton.performClick();
        positive();

        DeviceLocation home = DeviceLocation.ofDevice(LOCK_ID);
        assertTrue(home.hasAutoUnlockEnabled());
        // A tolerance of 1e-7 degrees is about 1 cm.
        assertEquals(LAT + 4 / 111_200d, home.getLatitude(), 1e-7);
        assertEquals("Home", DeviceNetwork.getNetworks(LOCK_ID).get(0).getSSID());
        // The hourly check is a pending job under AUTO_UNLOCK_JOB_ID.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(AutoUnlockJobService.AUTO_UNLOCK_JOB_ID));
        assertTrue(wizard.isFinishing());
    }

    /** Quitting the wizard at its first note leaves the lock's status notifications on. */
    @Test
    public void quittingTheWizardKeepsStatusNotificationsOn() {
        DeviceLocation home = DeviceLocation.ofDevice(LOCK_ID);
        // Status notifications are turned on first, so the check at the end shows that quitting
        // did not turn them off.
        home.setStatusNotificationsEnabled(true);
        home.save();
        ActivityController<AutoUnlockWizardActivity> wizard = Robolectric.buildActivity(AutoUnlockWizardActivity.class,
                new Intent(app, AutoUnlockWizardActivity.class).putExtra("com.bradalia.lock_extras_key", LOCK_ID)).setup();
        wizard.get().bigButton.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(wizard.get().isFinishing());
        // Takes the activity through pause, stop and destroy, so anything it does there has run
        // before the check.
        wizard.pause().stop().destroy();
        assertTrue(DeviceLocation.ofDevice(LOCK_ID).hasNotificationsEnabled());
    }

    /** The advanced settings show the lock's mode, and a tap switches it and restarts tracking. */
    @Test
    public void advancedSettingsSwitchAwayToHome() {
        AUAdvancedSettingsActivity screen = Robolectric.buildActivity(AUAdvancedSettingsActivity.class,
                new Intent(app, AUAdvancedSettingsActivity.class).putExtra("com.bradalia.lock_extras_key", LOCK_ID)).setup().get();
        // Setup's "wentOut" shows as away mode.
        assertEquals(app.getString(R.string.au_advanced_away_mode), screen.modeTitle.getText().toString());
        screen.modeTitle.performClick();
        assertEquals(app.getString(R.string.au_advanced_home_mode), screen.modeTitle.getText().toString());
        // The tap marks the phone home, logs a manual-home record, and starts the tracking
        // service.
        assertEquals("cameHome", DeviceLocation.ofDevice(LOCK_ID).getPreviousAction());
        assertEquals(UserLocation.EventString.Action.MANUAL_HOME, UserLocation.latestForDevice(LOCK_ID).actionTaken.getAction());
        assertNotNull(nextStarted(AutoUnlockForegroundService.class));
    }
}
