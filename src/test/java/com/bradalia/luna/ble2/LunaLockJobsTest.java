package com.bradalia.luna.ble2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.bradalia.ble2.AbstractFirmwareUpdateTask;
import com.bradalia.ble2.AugustBluetoothAgent;
import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.ble2.AugustBluetoothManagerTest;
import com.bradalia.ble2.AugustEncryption;
import com.bradalia.ble2.LockInfo;
import com.bradalia.ble2.PeripheralInfoCache;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.utils.busEvents.FirmwareUpdateEvent;
import com.bradalia.luna.utils.libextensions.LunaBus;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInLock;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** The lock jobs as the app runs them, with the handshake and sync Luna installs. */
@RunWith(RobolectricTestRunner.class)
public class LunaLockJobsTest {
    /**
     * The lock id used in the account, the local database, the peripheral cache and every
     * connection.
     */
    static final String LOCK_ID = "0123456789ABCDEF0123456789ABCDEF";
    static final String ADDRESS = "AA:BB:CC:DD:EE:02";
    /**
     * One key shared by the simulated lock, the server through lockKey and, when passed to
     * ownLock, the cached offline handshake key.
     */
    static final byte[] KEY = "0123456789abcdef".getBytes();

    /**
     * JUnit makes a new test instance per test, so each test gets a fresh lock; placeLock receives
     * a supplier returning this field.
     */
    final StandInLock lock = new StandInLock(KEY, "L2SERIAL", "2.0.1");
    /**
     * Synchronized because onFirmwareUpdate and the assertions that read the list may run on
     * different threads.
     */
    final List<FirmwareUpdateEvent> events = Collections.synchronizedList(new ArrayList<>());
    StandInApiServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so Bluetooth calls that require these permissions are allowed under
        // Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        AugustBluetoothManagerTest.placeLock(() -> lock, ADDRESS);
        // The manager as Luna makes it, once the adapter is on.
        AugustBluetoothManager.instance = null;
        // Nulling instance before createInstance gives each test a new manager bound to this
        // adapter, with the background sync listener attached as in the app; tests that only want
        // the connection set enabled to false.
        AugustBluetoothManager.createInstance(app).addListener(BackgroundSyncTask.getBluetoothStateListener());
        BackgroundSyncTask.enabled = true;

        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        String me = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        User.setCurrentUser(new User(me));
        // Registration routes FirmwareUpdateEvents to onFirmwareUpdate; tearDown unregisters so
        // later posts don't reach this instance.
        LunaBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        LunaBus.getInstance().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onFirmwareUpdate(FirmwareUpdateEvent event) {
        events.add(event);
    }

    /** Whether the server describes the lock's model (its capabilities). */
    boolean modelDescribed = true;

    /** The lock in the account (as its owner), stored, with its Bluetooth address known. */
    void ownLock(int type, Map<String, Object> extra, byte[] offlineKey) throws Exception {
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        String houseID = AugustAPIRestAdapter.getAugustAPI().createHouse(house).blockingGet().HouseID;
        // Copied so the caller's map is left unchanged; the fixed keys put next override any entry
        // of the same name in extra.
        Map<String, Object> info = new HashMap<>(extra);
        info.put("LockID", LOCK_ID);
        info.put("LockName", "Front door");
        info.put("SerialNumber", "L2SERIAL");
        info.put("type", type);
        AugustAPIRestAdapter.getAugustAPI().addLockToHouse(houseID, info).blockingGet();
        // The server is given the key so it can make the online handshake when no offline key is
        // cached.
        server.lockKey(LOCK_ID, KEY);
        // When false, no capabilities are ever sent, which the firmware case for an undescribed
        // model relies on.
        if (modelDescribed) {
            knowCapability(server, "L2SERIAL");
        }
        // The sync pulls the house, the lock and any capabilities into the local database, which
        // Lock.getFromDB in connect reads, so it must finish before any connection.
        DatabaseSyncService.sync(RuntimeEnvironment.getApplication()).blockingGet();
        LockInfo known = new LockInfo(LOCK_ID);
        known.setBluetoothAddress(ADDRESS);
        // offlineKey may be null, which leaves the cache without an offline key so the handshake
        // has to go through the server.
        known.setHandshakeKey(offlineKey, 0);
        PeripheralInfoCache.getInstance().putPeripheralInfo(known);
    }

    /** The lock model's capabilities, as the vendor describes them to the server; the app's sync stores them. */
    public static void knowCapability(StandInApiServer server, String serial) {
        // The keys are unquoted; Gson's JsonParser parses them because it reads leniently.
        server.capabilities(serial, JsonParser.parseString("{lock:{standalone:true},doorbell:{}}").getAsJsonObject());
    }

    static AugustBluetoothAgent connect() throws Exception {
        // Blocks until the manager connects to LOCK_ID with the stored lock's options, so ownLock
        // must have run first and the call must be made off the main thread.
        return (AugustBluetoothAgent) new AugustBluetoothManager.BlockingGetConnectionCallback()
                .awaitConnection(LOCK_ID, Lock.getFromDB(LOCK_ID).getConnectionOptions());
    }

    static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        // seconds * 1000L is computed in long, so a large timeout cannot overflow int.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            // Checked on each pass while the condition is false, so a condition already true
            // returns at once and one still false past the deadline fails the test.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Advancing the looper 5 ms and sleeping 5 ms real time lets both main-thread work and
            // the worker thread make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
    }

    /** Runs work off the main thread, which keeps the main looper turning meanwhile. */
    static void offMain(ThrowingRunnable work) throws Exception {
        // A one-slot array because the lambda can only capture effectively final locals; it
        // carries the worker's exception back to the caller.
        Exception[] failed = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        thread.start();
        // Waits up to 120 s for the worker to end, pumping the main looper throughout via await.
        await(() -> !thread.isAlive(), 120);
        if (failed[0] != null) {
            // Rethrown on the test thread so the worker's failure fails the test.
            throw failed[0];
        }
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void withoutAnOfflineKeyTheServerMakesTheHandshake() throws Exception {
        // Background sync is switched off so only the handshake is exercised.
        BackgroundSyncTask.enabled = false;
        // A null offline key leaves only the online handshake, which the server can make because
        // ownLock gave it the key; the owner then connects with Admin permission.
        ownLock(3, new HashMap<>(), null);
        offMain(() -> assertEquals(AugustEncryption.PermissionLevel.Admin, connect().connection().getPermissionLevel()));
    }

    @Test
    public void connectingSyncsClockAndParametersAndReportsThem() throws Exception {
        Map<String, Object> extra = new HashMap<>();
        // parametersToSet in the lock info asks the sync to write 30 into the parameter the lock
        // stores as RELOCK_SEC, without the prefix the server-side name carries.
        extra.put("parametersToSet", Collections.singletonMap("AUG_PARAM_RELOCK_SEC", 30));
        ownLock(3, extra, KEY);
        // The clock set an hour off and one unlock logged at time 1000 give the sync a clock to
        // correct and an entry to upload.
        lock.clockOffsetSeconds = 3600;
        lock.log.add(new int[] {StandInLock.EVENT_UNLOCK, 0, 1000});
        // Only the connection runs off main; the sync it sets off then runs on its own, so the
        // test polls the lock and server afterwards.
        offMain(LunaLockJobsTest::connect);
        // An offset under 60 s counts as corrected; for example, the 3600 s offset set above must
        // shrink below that.
        await(() -> lock.parameters.containsKey("RELOCK_SEC") && Math.abs(lock.clockOffsetSeconds) < 60, 60);
        assertEquals(30, (int) lock.parameters.get("RELOCK_SEC"));
        assertTrue(Math.abs(lock.clockOffsetSeconds) < 60);
        // the lock's log entry, on the server as the event itself
        await(() -> AugustAPIRestAdapter.getAugustAPI().getLockInfo(LOCK_ID).blockingGet().has("logs"), 60);
        JsonObject entry = AugustAPIRestAdapter.getAugustAPI().getLockInfo(LOCK_ID).blockingGet().getAsJsonArray("logs").get(0).getAsJsonObject();
        assertEquals(StandInLock.EVENT_UNLOCK, entry.get("event").getAsInt());
        assertEquals(1000, entry.get("time").getAsInt());
    }

    @Test
    public void firmwareFromTheServerIsInstalledWithProgressOnTheBus() throws Exception {
        BackgroundSyncTask.enabled = false;
        ownLock(1, new HashMap<>(), KEY);
        // A fixed seed gives the same 3000-byte image on every run.
        byte[] firmware = new byte[3000];
        new Random(2).nextBytes(firmware);
        server.offerFirmware(LOCK_ID, "arm", "1.1.0", firmware);
        offMain(() -> {
            connect();
            // Runs on the worker after connect, so the update task finds the lock already
            // connected.
            new CheckAndInstallFirmwareUpdates(LOCK_ID).run();
        });
        // Drains work still queued on the main looper before the event list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The message lists the results received, so a failure shows how far the install got.
        assertTrue(String.valueOf(events.stream().map(e -> e.result).collect(java.util.stream.Collectors.toList())), lock.programmed);
        assertEquals(CheckAndInstallFirmwareUpdates.Result.NotFinished, events.get(0).result);
        assertEquals(CheckAndInstallFirmwareUpdates.Result.Success, events.get(events.size() - 1).result);
    }

    @Test
    public void firmwareIsInstalledOnALockWhoseModelTheServerDoesNotDescribe() throws Exception {
        // The capability cache outlives a single test, so it is cleared to keep the capabilities
        // synced by other tests from reaching this one.
        DeviceCapabilityDao.capabilityCache.clear(); // as in a fresh process: nothing cached by the other cases
        modelDescribed = false;
        // Reruns the whole firmware case with modelDescribed false, so ownLock skips
        // knowCapability.
        firmwareFromTheServerIsInstalledWithProgressOnTheBus();
    }

    @Test
    public void offlineKeysAreTriedOnlyForTheOwnerOutsideAHeliosUpdate() throws Exception {
        ownLock(1, new HashMap<>(), KEY);
        OnlineHandshakeCallbacks choice = OnlineHandshakeCallbacks.getInstance();
        // The owner, with an offline key cached and no firmware being installed, gets
        // PreferOffline.
        assertEquals(AugustEncryption.HandshakeType.PreferOffline, choice.getHandshakeStrategy(LOCK_ID));
        // A non-null firmware file marks an install as running, which switches the strategy to
        // OnlineOnly; the finally block resets it so later tests don't see it.
        AbstractFirmwareUpdateTask.sFirmwareBeingInstalled = new java.io.File("Firmware-arm-1.1.0");
        try {
            assertEquals(AugustEncryption.HandshakeType.OnlineOnly, choice.getHandshakeStrategy(LOCK_ID));
        } finally {
            AbstractFirmwareUpdateTask.sFirmwareBeingInstalled = null;
        }
        // With no current user there is no owner, so the strategy is OnlineOnly as well.
        User.setCurrentUser(null);
        assertEquals(AugustEncryption.HandshakeType.OnlineOnly, choice.getHandshakeStrategy(LOCK_ID));
    }
}
