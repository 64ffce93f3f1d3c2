package com.bradalia.luna.system.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.bradalia.ble2.AugustBluetoothManagerTest;
import com.bradalia.luna.Injector;
import com.bradalia.luna.ble2.LunaLockJobsTest;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.entrycode.EntryCode;
import com.bradalia.luna.model.entrycode.EntryCodeState;
import com.bradalia.luna.model.entrycode.EntryCodeUser;
import com.bradalia.luna.model.schedule.EntryCodeSchedule;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInLock;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Entry codes go to the server (intent, then commit) and onto the lock over Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryCodeSequenceDriverTest {
    /**
     * The lock ID and key are shared with the Bluetooth manager test. The same key is given to the
     * simulated lock, to knowLock and to the server, and these must match for the lock to accept
     * the app.
     */
    static final String LOCK_ID = AugustBluetoothManagerTest.LOCK_ID;
    static final byte[] KEY = AugustBluetoothManagerTest.KEY;

    /**
     * A field initializer, so each test gets a new simulated lock with empty keyCodes. Its serial
     * matches the one added to the server and passed to knowCapability.
     */
    final StandInLock standIn = new StandInLock(KEY, "L1SERIAL", "2.0.1");
    StandInApiServer server;
    Lock lock;
    EntryCodeUser owner;

    /** The graphs are process-wide; each test's app builds its own, as a new process would. */
    @BeforeClass
    public static void newProcess() {
        Injector.backgroundComponent = null;
        Injector.foregroundComponent = null;
    }

    @Before
    public void lockOnServerAndInReach() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The simulated lock is put in reach before the components are requested on the next
        // lines.
        AugustBluetoothManagerTest.inReach(() -> standIn);
        Injector.get().dataStreamBroker();
        Injector.getBackground().deviceCapabilityDao();
        AugustBluetoothManagerTest.knowLock(KEY);
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        String userId = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        User.setCurrentUser(new User(userId));
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        String houseId = AugustAPIRestAdapter.getAugustAPI().createHouse(house).blockingGet().HouseID;
        Map<String, Object> added = new HashMap<>();
        added.put("LockID", LOCK_ID);
        added.put("LockName", "Front");
        added.put("SerialNumber", "L1SERIAL");
        added.put("type", 3);
        AugustAPIRestAdapter.getAugustAPI().addLockToHouse(houseId, added).blockingGet();
        // The server holds the same key, so the key the sync stores locally matches the simulated
        // lock.
        server.lockKey(LOCK_ID, KEY);
        LunaLockJobsTest.knowCapability(server, "L1SERIAL");
        DatabaseSyncService.sync(RuntimeEnvironment.getApplication()).blockingGet();
        lock = Lock.getFromDB(LOCK_ID);
        // The owner's ID is the logged-in user's, so the server treats codes pushed for this owner
        // as the current user's own.
        owner = new EntryCodeUser("Ann", "Lee", userId, "+15550100");
    }

    @After
    public void stop() {
        server.stop();
        // Clears the components after each test as well, so the next test cannot reuse them.
        newProcess();
    }

    /**
     * Forces the Bluetooth transport and blocks until the whole sequence for one code finishes; a
     * failure surfaces as the thrown exception.
     */
    void run(EntryCode code, EntryCodeUser user) throws Exception {
        AugustBluetoothManagerTest.offMain(() -> {
            new EntryCodeSequenceDriver.Builder().push(code, lock, user, EntryCodeSequenceDriver.TransportMode.BLE).execute().blockingAwait();
            return null;
        });
    }

    /**
     * Re-serializes the server's entry codes with the app's Gson into a JsonObject, so each
     * state's list can be read by name and each code by its "pin" field.
     */
    JsonObject pins() {
        return AugustAPIRestAdapter.getAugustAPI().getEntryCodes(LOCK_ID).map(c -> (JsonObject) JsonParser.parseString(
                com.bradalia.luna.constants.GsonSingleton.get().toJson(c))).blockingGet();
    }

    String pinIn(String state, int at) {
        return pins().getAsJsonArray(state).get(at).getAsJsonObject().get("pin").getAsString();
    }

    @Test
    public void aCodeIsCreatedDisabledEnabledChangedAndDeletedOnServerAndLock() throws Exception {
        EntryCode code = new EntryCode("246810", new User(owner), EntryCodeState.LOADED, new EntryCodeSchedule());
        run(code, owner);
        // The slot is read after the run, once the driver has assigned one.
        assertEquals("246810", standIn.keyCodes.get(code.getSlot()));
        assertEquals("246810", pinIn("LOADED", 0));

        // Disabling takes the code off the lock, but the server keeps it under DISABLED instead of
        // dropping it.
        run(new EntryCode(code, EntryCodeState.DISABLED), owner);
        assertFalse(standIn.keyCodes.containsValue("246810"));
        assertEquals(0, pins().getAsJsonArray("LOADED").size());
        assertEquals("246810", pinIn("DISABLED", 0));

        run(new EntryCode(code, EntryCodeState.LOADED), owner);
        assertTrue(standIn.keyCodes.containsValue("246810"));
        assertEquals("246810", pinIn("LOADED", 0));

        EntryCode changed = new EntryCode(code, EntryCodeState.LOADED);
        changed.setCode("112233");
        run(changed, owner);
        // Checks all of keyCodes' values, proving the old code was replaced rather than added next
        // to the new one.
        assertEquals("[112233]", standIn.keyCodes.values().toString());
        assertEquals("112233", pinIn("LOADED", 0));

        // DELETING clears the code both from the lock and from the server's LOADED list.
        run(new EntryCode(changed, EntryCodeState.DELETING), owner);
        assertTrue(standIn.keyCodes.isEmpty());
        assertEquals(0, pins().getAsJsonArray("LOADED").size());
    }

    @Test
    public void aCodeAnotherUserHoldsIsRefusedAndNeverReachesTheLock() throws Exception {
        run(new EntryCode("135790", new User(owner), EntryCodeState.LOADED, new EntryCodeSchedule()), owner);
        // Emptied so the final check proves the guest's attempt wrote nothing to the lock.
        standIn.keyCodes.clear();
        EntryCodeUser guest = new EntryCodeUser("Bo", "Ng", "guest-1", "+15550101");
        try {
            run(new EntryCode("135790", new User(guest), EntryCodeState.LOADED, new EntryCodeSchedule()), guest);
            // Reached only if the driver accepted the duplicate code without raising the sync
            // exception.
            throw new AssertionError("a taken code was accepted");
        } catch (EntryCodeSequenceDriver.EntryCodeSyncException e) {
            assertEquals(EntryCodeSequenceDriver.EntryCodeSyncException.EntryCodeSyncError.CODE_TAKEN, e.error);
        }
        assertTrue(standIn.keyCodes.isEmpty());
    }
}
