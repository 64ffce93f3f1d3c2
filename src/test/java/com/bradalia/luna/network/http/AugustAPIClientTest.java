package com.bradalia.luna.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bradalia.ble2.LockInfo;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.system.LunaConfig;
import com.bradalia.standin.StandInApiServer;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;

/** The REST layer against the stand-in server, reached through the app's API-root setting. */
@RunWith(RobolectricTestRunner.class)
public class AugustAPIClientTest {
    /**
     * A new server is started in setUp for each test and stopped in tearDown, so no test sees
     * another's accounts or devices.
     */
    private StandInApiServer server;

    @Before
    public void setUp() throws IOException {
        FlowManager.init(RuntimeEnvironment.getApplication());
        Prefs.init(RuntimeEnvironment.getApplication());
        server = new StandInApiServer();
        // apiRootComesFromTheSetting proves that getApiRoot reads exactly this value.
        Prefs.setApiRoot(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String signIn() {
        // blockingGet waits for the login to finish; the session token is kept in LunaConfig, and
        // the response's userId is returned for role checks.
        return AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
    }

    static String house(AugustAPI api) {
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        // Returns the new house's id, which the lock and doorbell tests attach their devices to.
        return api.createHouse(house).blockingGet().HouseID;
    }

    @Test
    public void apiRootComesFromTheSetting() {
        assertEquals(server.url(), AugustAPIRestAdapter.getApiRoot());
        // A null setting makes getApiRoot fall back to DEFAULT_API_ROOT.
        Prefs.setApiRoot(null);
        assertEquals(AugustAPIRestAdapter.DEFAULT_API_ROOT, AugustAPIRestAdapter.getApiRoot());
    }

    @Test
    public void sessionTokenIsCarriedAfterSignIn() {
        // With no token yet, the server answers 401, and Retrofit reports it as an HttpException
        // from blockingGet.
        HttpException signedOut = assertThrows(HttpException.class, () -> AugustAPIClient.getHouses().blockingGet());
        assertEquals(401, signedOut.code());

        signIn();
        assertNotNull(LunaConfig.getConfig().getAccessToken());
        // A new account owns no houses, so the list is empty rather than an error.
        assertTrue(AugustAPIClient.getHouses().blockingGet().isEmpty());
    }

    @Test
    public void aPhoneCodeIsValidatedAndAWrongOneFails() {
        signIn();
        AugustAPIClient.sendPhoneValidation("+15550100").blockingGet();

        // A made-up code is rejected with 400.
        HttpException wrong = assertThrows(HttpException.class,
                () -> AugustAPIClient.validatePhone("+15550100", "000000").blockingGet());
        assertEquals(400, wrong.code());
        assertTrue(AugustAPIClient.validatePhone("+15550100", server.codeSentTo("+15550100")).blockingGet().vPhone);
    }

    @Test
    public void theAccountsLocksAreFetchedAndStored() {
        String me = signIn();
        AugustAPI api = AugustAPIRestAdapter.getAugustAPI();
        String houseID = house(api);
        Map<String, Object> lock = new HashMap<>();
        lock.put("LockID", "L1");
        lock.put("LockName", "Front door");
        lock.put("SerialNumber", "S1");
        lock.put("type", 5);
        api.addLockToHouse(houseID, lock).blockingGet();

        // getLocks both returns the account's locks and writes them to the local database, which
        // the getFromDB check below relies on.
        List<Lock> locks = AugustAPIClient.getLocks().blockingGet();
        assertEquals("Front door", locks.get(0).getName());
        assertEquals("Home", locks.get(0).getHouseName());
        // The account that created the house and added the lock is expected to be its owner.
        assertEquals(Lock.Role.OWNER, new User(me).userRoleForLock(locks.get(0)));
        // Read from the database, not the response, so this checks that the stored type was filled
        // in.
        assertNotEquals(LockInfo.LockType.Unknown, Lock.getFromDB("L1").getType());
        assertEquals("Front door", AugustAPIClient.getHouses().blockingGet().get(0).getLocks().get(0).getName());
    }

    @Test
    public void aDoorbellIsFetchedAndRenamed() {
        signIn();
        AugustAPI api = AugustAPIRestAdapter.getAugustAPI();
        Map<String, Object> added = new HashMap<>();
        added.put("doorbellID", "D1");
        added.put("serialNumber", "D2000");
        added.put("name", "Porch");
        api.addDoorbellToHouse(house(api), added).blockingGet();

        Doorbell doorbell = new Doorbell();
        doorbell.setID("D1");
        // Only the id is set locally, so the name and type asserted below must come from this
        // fetch.
        doorbell.updateDoorbellInfo().blockingGet();
        assertEquals("Porch", doorbell.getName());
        assertEquals(Doorbell.DoorbellType.Mars2, doorbell.getDoorbellType());

        doorbell.updateNameRx("Front").blockingGet();
        // Read back with a fresh fetch, so this proves the server holds the new name, not just the
        // local object.
        assertEquals("Front", AugustAPIClient.getDoorbell("D1").blockingGet().getName());
    }
}
