/*
 * Drives LockIntegrationModeActivity end to end. LockFactoryResetActivityTest's helpers sign a
 * user in with a "Front" lock on StandInApiServer, the test waits for its capabilities to reach
 * the phone's cache, marks its house as favourite and puts a StandInLock in reach through
 * StandInLockLink. Confirming the integrated-lock dialog must factory-reset that lock exactly once
 * and start the keychain. It must also remove the lock from the local database and the server, and
 * clear the favourite house. stop takes the screen through its remaining lifecycle and clears the
 * static capability cache and favourite house before ending the process with the server.
 */
package com.bradalia.luna.ui.main.house.lock.integrationMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.bradalia.ble2.StandInLockLink;
import com.bradalia.luna.R;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.system.LunaConfig;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.luna.ui.settings.LockFactoryResetActivityTest;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInLock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit2.HttpException;

/** The integrated-lock screen, opened from its Intent, factory-resets the lock it names, then opens the keychain. */
@RunWith(RobolectricTestRunner.class)
public class LockIntegrationModeTest {
    /**
     * Assigned inside the test and handed to endProcess in stop.
     */
    StandInApiServer server;
    /**
     * Kept so stop can take the screen through its lifecycle. It stays null if the test fails
     * before building it, which the null check in stop covers.
     */
    ActivityController<LockIntegrationModeActivity> screen;

    @After
    public void stop() {
        // The screen leaves the bus and closes its Bluetooth connection, as when the user leaves it
        if (screen != null) {
            // Called in lifecycle order, pause, then stop, then destroy.
            screen.pause().stop().destroy();
        }
        // The cache is static, so without this its entries would still be there for later tests.
        DeviceCapabilityDao.capabilityCache.clear();
        LunaConfig.getConfig().saveFavoriteHouse(null);
        LockFactoryResetActivityTest.endProcess(server);
    }

    @Test
    public void theLockIsResetOverBluetoothOnTheServerAndOnThePhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        Lock lock = LockFactoryResetActivityTest.signedInWithALock(server, false);
        // the synced capabilities reach the phone's cache of them, which the screen reads
        LockFactoryResetActivityTest.waitFor(() -> DeviceCapabilityDao.capabilityCache.containsKey("FR1"));
        LunaConfig.getConfig().saveFavoriteHouse(lock.getHouseID());
        StandInLock standIn = StandInLockLink.inReach();
        screen = Robolectric.buildActivity(LockIntegrationModeActivity.class,
                LockIntegrationModeActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), lock.getID())).setup();
        Activity activity = screen.get();
        assertEquals("Front", ((TextView) activity.findViewById(R.id.lockman_lock_name_textview)).getText().toString());

        // The lock reports its state over Bluetooth, and the screen asks to reset it
        LockFactoryResetActivityTest.dialogTitled(activity, R.string.lock_status_lock_integrated_description_1)
                .getActionButton(DialogAction.POSITIVE).performClick();
        // The reset runs asynchronously; finishing marks its end.
        LockFactoryResetActivityTest.waitFor(activity::isFinishing);

        // Exactly one reset: a repeated reset command would fail this.
        assertEquals(1, standIn.factoryResets);
        assertEquals(KeychainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(Lock.getFromDB(lock.getID()));
        assertNull(LunaConfig.getConfig().getFavoriteHouseID());
        // assertThrows returns the exception, so its status can be checked: 404 shows the server
        // no longer has the lock.
        HttpException gone = assertThrows(HttpException.class, () -> AugustAPIRestAdapter.getAugustAPI().getLockInfo(lock.getID()).blockingGet());
        assertEquals(404, gone.code());
    }
}
