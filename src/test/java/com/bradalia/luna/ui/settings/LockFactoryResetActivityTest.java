/*
 * Drives LockFactoryResetActivity under Robolectric against a StandInApiServer. signInWithALock
 * logs a user in, creates a house with one lock through the HTTP API, syncs it into the phone's
 * database and makes that house the favourite. confirmReset then opens the screen, taps reset and
 * accepts the confirmation dialog. The tests check the lock's reset counter, the activity result,
 * the next screen, the database, the favourite house and the server. The fields server and lock
 * are set only by signInWithALock and are read by confirmReset and stop, so each test calls it
 * first.
 */
package com.bradalia.luna.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.ble2.StandInLockLink;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.ble2.BackgroundSyncTask;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPI;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.system.LunaConfig;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInLock;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.HttpException;

/** A lock factory reset from its screen, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LockFactoryResetActivityTest {
    /**
     * Set by signInWithALock; stop calls server.stop() without a null check, so every test has to
     * sign in before it ends.
     */
    StandInApiServer server;
    /**
     * The lock as read back from the phone's database after the house sync; its ID and house ID
     * drive the later checks.
     */
    Lock lock;

    /** Signed in with the lock, a standalone lock or a module as the server describes the model; its house the favourite. */
    void signInWithALock(boolean standalone) throws Exception {
        // checkActivities(true) has Robolectric check that any activity started is declared in the
        // manifest, so a wrong next-screen intent fails the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        lock = signedInWithALock(server, standalone);
        // Makes the lock's house the favourite so the success test can check that the reset clears
        // it.
        LunaConfig.getConfig().saveFavoriteHouse(lock.getHouseID());
    }

    /**
     * Shorthand for a standalone lock.
     */
    public static Lock signedInWithALock(StandInApiServer server) {
        return signedInWithALock(server, true);
    }

    /** Ann signed in, with the stand-in lock's id in her house on the server and, through the house's sync, on the phone. */
    public static Lock signedInWithALock(StandInApiServer server, boolean standalone) {
        // Points the app's HTTP client at this server, so the login and house calls below reach
        // it.
        Prefs.setApiRoot(server.url());
        // The userId returned by the login becomes the current user, which the sync and the
        // activities below work with.
        User.setCurrentUser(new User(AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString()));
        AugustAPI api = AugustAPIRestAdapter.getAugustAPI();
        Map<String, Object> info = new HashMap<>();
        info.put("name", "Home");
        String houseId = api.createHouse(info).blockingGet().HouseID;
        // The same map is reused for the lock body, so the house name is removed first.
        info.clear();
        // Uses StandInLockLink's lock ID, so the lock later found in reach is the one the server
        // lists.
        info.put("LockID", StandInLockLink.LOCK_ID);
        info.put("LockName", "Front");
        info.put("SerialNumber", "FR1");
        api.addLockToHouse(houseId, info).blockingGet();
        // Registers capabilities for serial FR1, the serial just added. The flag picks the branch
        // under test: false gives "{lock:{standalone:false},doorbell:{}}" and the module path,
        // true the standalone path. The unquoted keys are accepted by Gson's lenient parsing.
        server.capabilities("FR1", JsonParser.parseString("{lock:{standalone:" + standalone + "},doorbell:{}}").getAsJsonObject());
        // Syncs the house into the local database so the lock can be read back by ID on the next
        // line.
        DatabaseSyncService.sync(houseId).blockingGet();
        return Lock.getFromDB(StandInLockLink.LOCK_ID);
    }

    @After
    public void stop() {
        // Empties the static capability cache so the next test does not see this test's
        // capabilities for the same serial.
        DeviceCapabilityDao.capabilityCache.clear();
        endProcess(server);
    }

    /** The server stops, and the signed-in user and the graphs go, as with the app's process. */
    public static void endProcess(StandInApiServer server) {
        server.stop();
        User.setCurrentUser(null);
        Injector.backgroundComponent = null;
        Injector.foregroundComponent = null;
    }

    /**
     * Polls up to 300 times, sleeping 100 ms and running pending main-looper tasks each round
     * (about 30 s at most), then fails the test if the condition still does not hold. Idling the
     * looper is what lets posted UI work, such as showing a dialog or finishing, happen while the
     * test thread waits.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits until the latest dialog is a showing MaterialDialog whose title equals the given
     * string resource, then returns it; an older dialog with another title does not end the wait.
     */
    public static MaterialDialog dialogTitled(Activity activity, int title) throws InterruptedException {
        String text = activity.getString(title);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getTitleView().getText().toString().equals(text);
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the screen for the lock with the boolean argument false, taps the reset button and
     * confirms the dialog titled factory_reset. What follows the confirmation depends on whether
     * the lock is standalone.
     */
    Activity confirmReset() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(LockFactoryResetActivity.class,
                LockFactoryResetActivity.createIntent(RuntimeEnvironment.getApplication(), lock, false)).setup().get();
        activity.findViewById(R.id.factory_reset_button).performClick();
        dialogTitled(activity, R.string.factory_reset).getActionButton(DialogAction.POSITIVE).performClick();
        return activity;
    }

    @Test
    public void theLockIsResetAndLeavesAccountAndPhone() throws Exception {
        signInWithALock(true);
        // Taken before the reset so its factoryResets counter can be read afterwards.
        StandInLock standIn = StandInLockLink.inReach();
        Activity activity = confirmReset();
        // The activity finishing marks the end of the reset flow.
        waitFor(activity::isFinishing);

        assertEquals(1, standIn.factoryResets);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeychainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(Lock.getFromDB(lock.getID()));
        assertNull(LunaConfig.getConfig().getFavoriteHouseID());
        // The server no longer knows the lock, so fetching its info fails with HTTP 404.
        HttpException gone = assertThrows(HttpException.class, () -> AugustAPIRestAdapter.getAugustAPI().getLockInfo(lock.getID()).blockingGet());
        assertEquals(404, gone.code());
    }

    @Test
    public void aModuleIsNotResetWithoutBluetooth() throws Exception {
        signInWithALock(false);
        Activity activity = confirmReset();
        // With standalone false, the flow stops at the dialog about the missing Bluetooth
        // connection instead of resetting.
        dialogTitled(activity, R.string.module_no_bluetooth_connection_factory_reset_title);
        // Background sync stays enabled, and the lock remains both in the database and on the
        // server.
        assertTrue(BackgroundSyncTask.enabled);
        assertNotNull(Lock.getFromDB(lock.getID()));
        assertNotNull(AugustAPIRestAdapter.getAugustAPI().getLockInfo(lock.getID()).blockingGet());
    }

    @Test
    public void anUnknownLockEndsTheScreen() throws Exception {
        signInWithALock(true);
        // The extra names a lock ID that is not in the database; the screen finishes during setup
        // and returns RESULT_CANCELED.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockFactoryResetActivity.class)
                .putExtra("com.bradalia.lock_extras_key", "NOPE");
        Activity activity = Robolectric.buildActivity(LockFactoryResetActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
