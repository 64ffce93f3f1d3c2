/*
 * Tests the sync service end to end through its binder interface against a StandInApiServer. The
 * test signs a user in and creates a house with one lock on the server. It builds
 * PrimaryDatabaseSyncService with Robolectric, binds to it, registers a callback that records
 * every sync state, and asks for a blocking full sync. It then expects the lock in the local
 * database under that house, and the states to run idle, started, completed, idle. Afterwards the
 * server is stopped and the current user cleared.
 */
package com.bradalia.luna.db.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.bradalia.luna.LunaStartTest;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPI;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.standin.StandInApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A client bound to the sync service asks for a full sync and gets the house data stored. */
@RunWith(RobolectricTestRunner.class)
public class PrimaryDatabaseSyncServiceTest {
    StandInApiServer server;

    @After
    public void stop() {
        server.stop();
        // The current user is set through a static call, so it is reset for the next test.
        User.setCurrentUser(null);
        LunaStartTest.newProcess();
    }

    @Test
    public void aFullSyncStoresTheHousesLocks() throws Exception {
        // Makes Robolectric fail when an activity is started that the manifest does not declare.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        User.setCurrentUser(new User(AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString()));
        AugustAPI api = AugustAPIRestAdapter.getAugustAPI();
        Map<String, Object> info = new HashMap<>();
        info.put("name", "Home");
        // The house id comes from the server's reply. It is reused both to add the lock and to
        // check the stored lock.
        String houseId = api.createHouse(info).blockingGet().HouseID;
        info.clear();
        info.put("LockID", "SYNCLOCK1");
        info.put("LockName", "Back");
        info.put("SerialNumber", "BK1");
        api.addLockToHouse(houseId, info).blockingGet();

        // create() runs the service's onCreate. onBind with an empty Intent gives the binder,
        // which asInterface wraps as the client's interface.
        PrimaryDatabaseSyncService service = Robolectric.buildService(PrimaryDatabaseSyncService.class).create().get();
        ServiceStub stub = ServiceStub.Stub.asInterface(service.onBind(new Intent()));
        // States are read while the test thread sleeps and may be added from other threads, so the
        // list is copy-on-write.
        List<Integer> states = new CopyOnWriteArrayList<>();
        // The callback is a local object, so asBinder returns this one fixed Binder as its
        // identity.
        Binder binder = new Binder();
        stub.registerCallback(new SyncCallback() {
            public void onSyncStateChanged(int state, Bundle extras) {
                states.add(state);
            }

            public IBinder asBinder() {
                return binder;
            }
        });

        // The blocking call returns true on success, and the lock must already be stored by then.
        assertTrue(stub.requestFullSyncBlocking());
        Lock lock = Lock.getFromDB("SYNCLOCK1");
        assertNotNull(lock);
        assertEquals(houseId, lock.getHouseID());
        // Callback states can lag the blocking call. The test polls up to 50 times with 100 ms
        // sleeps, about 5 seconds, until four states have arrived.
        for (int i = 0; i < 50 && states.size() < 4; i++) {
            Thread.sleep(100);
        }
        // Ordinals are compared because the callback receives ints. IDLE comes once before the
        // sync starts and again after it completes.
        assertEquals(List.of(SyncState.IDLE.ordinal(), SyncState.FULL_SYNC_STARTED.ordinal(),
                SyncState.FULL_SYNC_COMPLETED.ordinal(), SyncState.IDLE.ordinal()), states);
        assertEquals(SyncState.IDLE.ordinal(), stub.getSyncState());
    }
}
