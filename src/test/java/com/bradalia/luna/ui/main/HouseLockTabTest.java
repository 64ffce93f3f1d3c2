package com.bradalia.luna.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.ble2.AugustBluetoothManagerTest;
import com.bradalia.ble2.LockInfo;
import com.bradalia.ble2.PeripheralInfoCache;
import com.bradalia.ble2.proto.LockState;
import com.bradalia.luna.LunaStartTest;
import com.bradalia.luna.R;
import com.bradalia.luna.Start;
import com.bradalia.luna.ble2.BackgroundSyncTask;
import com.bradalia.luna.ble2.LunaLockJobsTest;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.http.AugustAPI;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.network.dataStream.RxPubnub;
import com.bradalia.luna.system.bridge.BridgeJobsTest;
import com.bradalia.luna.ui.main.house.HouseActivity;
import com.bradalia.luna.ui.main.house.LockManagerFragment;
import com.bradalia.luna.ui.main.keychain.KeychainActivity;
import com.bradalia.luna.ui.settings.KeypadFirmwareUpdateActivity;
import com.bradalia.luna.ui.settings.lock.RepairConnectionActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInLock;
import com.bradalia.standin.StandInPubNub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A signed-in user's keychain opens the house, whose lock tab operates the lock. */
@RunWith(RobolectricTestRunner.class)
public class HouseLockTabTest {
    static final String LOCK_ID = "0123456789ABCDEF0123456789ABCDEF";
    static final String SHED_ID = "FEDCBA9876543210FEDCBA9876543210";
    static final byte[] KEY = "0123456789abcdef".getBytes();

    StandInApiServer server;
    StandInLock standInLock = new StandInLock(KEY, "L1SERIAL", "2.0.1");

    /** Ann, signed in, owns "Home" with its "Front door" lock on the server. */
    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        Prefs.setApiRoot(server.url());
        User.setCurrentUser(new User(AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString()));
        AugustAPI api = AugustAPIRestAdapter.getAugustAPI();
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        Map<String, Object> lock = new HashMap<>();
        lock.put("LockID", LOCK_ID);
        lock.put("LockName", "Front door");
        lock.put("SerialNumber", "L1SERIAL");
        lock.put("type", 3);
        lock.put("keypad", Map.of("_id", "K1", "serialNumber", "K1SERIAL", "currentFirmwareVersion", "1.0.0"));
        api.addLockToHouse(api.createHouse(house).blockingGet().HouseID, lock).blockingGet();
        server.lockKey(LOCK_ID, KEY);
        LunaLockJobsTest.knowCapability(server, "L1SERIAL");
    }

    @After
    public void stop() {
        server.stop();
        LunaStartTest.newProcess();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // some waits hold real timers, such as the repair screen's ten seconds of Bluetooth off and on
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3));
            Thread.sleep(2);
        }
    }

    /**
     * The lock tab's label as a phone shows it. Robolectric's ViewAnimator shadow keeps a shown
     * index of its own, which TextSwitcher.setText doesn't read, so every text set lands in the
     * second child while the child shown alternates.
     */
    static String label(LockManagerFragment tab) {
        return ((TextView) tab.lockViewText.getChildAt(1)).getText().toString();
    }

    /** From the launcher to the keychain. */
    static KeychainActivity keychain() throws Exception {
        return (KeychainActivity) Start.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** From the launcher to the keychain, then the house row. */
    HouseActivity openHouse() throws Exception {
        return openHouse(0);
    }

    HouseActivity openHouse(int row) throws Exception {
        KeychainActivity keychain = keychain();
        keychain.houseList.findViewHolderForAdapterPosition(row).itemView.performClick();
        return Robolectric.buildActivity(HouseActivity.class, shadowOf(keychain).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theKeychainOpensTheHouseOnItsLockTab() throws Exception {
        HouseActivity house = openHouse();

        assertEquals("Home", house.title.getText().toString());
        LockManagerFragment tab = (LockManagerFragment) house.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Front door", tab.currentLock.getName());
    }

    /** A lock reset from another phone leaves the keychain when it next syncs. */
    @Test
    public void aLockResetElsewhereLeavesTheKeychainOnItsNextSync() throws Exception {
        KeychainActivity keychain = keychain();
        AugustAPIRestAdapter.getAugustAPI().resetLock(LOCK_ID).blockingGet();
        keychain.sync();
        await(() -> keychain.emptyKeychainLayout.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, keychain.emptyKeychainLayout.getVisibility());
        assertNull(Lock.getFromDB(LOCK_ID));
    }

    /** The lock's keypad is known, and the update the server offers for it is offered on the lock tab once the lock has synced; its button opens the update screen. */
    @Test
    public void theKeypadUpdateIsOfferedOnTheLockTab() throws Exception {
        server.offerKeypadFirmware("K1", "1.1.0");
        lockInReach();
        // the background sync on connecting, as Luna's manager has it
        BackgroundSyncTask.enabled = true;
        AugustBluetoothManager.getInstance().addListener(BackgroundSyncTask.getBluetoothStateListener());
        HouseActivity house = openHouse();
        await(() -> User.currentUser().getPendingUpdates().containsKey("K1"));

        HouseActivity again = Robolectric.buildActivity(HouseActivity.class, house.getIntent()).setup().get();
        LockManagerFragment tab = (LockManagerFragment) again.getSupportFragmentManager().getFragments().get(0);
        await(() -> tab.keypadUpdateAvailableButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tab.keypadUpdateAvailableButton.getVisibility());
        tab.keypadUpdateAvailableButton.performClick();
        assertEquals(KeypadFirmwareUpdateActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The stand-in lock in reach, its address and key known to the phone. */
    void lockInReach() {
        lockInReach(LOCK_ID);
    }

    void lockInReach(String lockId) {
        AugustBluetoothManagerTest.inReach(() -> standInLock);
        LockInfo info = new LockInfo(lockId);
        info.setBluetoothAddress("AA:BB:CC:DD:EE:01");
        info.setHandshakeKey(KEY, 0);
        PeripheralInfoCache.getInstance().putPeripheralInfo(info);
    }

    @Test
    public void theLockTabUnlocksAndLocksTheLockOverBluetooth() throws Exception {
        lockInReach();
        HouseActivity house = openHouse();
        LockManagerFragment tab = (LockManagerFragment) house.getSupportFragmentManager().getFragments().get(0);

        await(() -> tab.displayedStatus == Lock.LockStatus.LOCKED);
        tab.lockView.performClick();
        await(() -> tab.displayedStatus == Lock.LockStatus.UNLOCKED);
        assertEquals(LockState.Unlocked, standInLock.lockState);

        tab.lockView.performClick();
        await(() -> tab.displayedStatus == Lock.LockStatus.LOCKED);
        assertEquals(LockState.Locked, standInLock.lockState);
    }

    /**
     * "Boathouse door" is reached through its bridge on its PubNub channel, with no lock in
     * Bluetooth reach; each answer shows on the tab, and so does a lock the server no longer knows.
     */
    @Test
    public void theLockTabUnlocksAndLocksTheLockThroughTheBridge() throws Exception {
        StandInPubNub pubnub = new StandInPubNub();
        server.pubnub = pubnub;
        RxPubnub.origin = pubnub.origin();
        AugustAPI api = AugustAPIRestAdapter.getAugustAPI();
        BridgeJobsTest.addBridgedLock(api.createHouse(Map.of("name", "Boathouse")).blockingGet().HouseID, "B0A7", "Boathouse door", "L2SERIAL", Map.of("_id", "BR2"));
        LunaLockJobsTest.knowCapability(server, "L2SERIAL");
        try {
            LockManagerFragment tab = (LockManagerFragment) openHouse(1).getSupportFragmentManager().getFragments().get(0);
            assertEquals("Boathouse door", tab.currentLock.getName());
            tab.wifiIndicator.performClick();
            await(() -> tab.displayedStatus == Lock.LockStatus.LOCKED);
            assertEquals(Lock.LockStatus.LOCKED, tab.displayedStatus);

            tab.lockView.performClick();
            await(() -> tab.displayedStatus == Lock.LockStatus.UNLOCKED);
            assertEquals(Lock.LockStatus.UNLOCKED, tab.displayedStatus);
            assertEquals(tab.getString(R.string.ui_lock_state_unlocked), label(tab));
            tab.lockView.performClick();
            await(() -> tab.displayedStatus == Lock.LockStatus.LOCKED);
            assertEquals(Lock.LockStatus.LOCKED, tab.displayedStatus);
            assertEquals(tab.getString(R.string.ui_lock_state_locked), label(tab));

            api.resetLock("B0A7").blockingGet();
            tab.lockView.performClick();
            await(() -> tab.displayedStatus == Lock.LockStatus.FAILED_BRIDGE_ERROR_LOCK_COMMUNICATION_FAILURE);
            assertEquals(Lock.LockStatus.FAILED_BRIDGE_ERROR_LOCK_COMMUNICATION_FAILURE, tab.displayedStatus);
            assertEquals(tab.getString(R.string.ui_lock_state_unavailable), label(tab));
        } finally {
            pubnub.close();
        }
    }

    /**
     * "Shed door" is out of reach: its connection fails, and so does the tap to reconnect. The
     * repair prompt's answers open the repair screen, where Bluetooth is turned off and on, and
     * the lock, now in reach, connects again.
     */
    @Test
    public void theRepairPromptOpensTheRepairScreenWhichConnectsToTheLockAgain() throws Exception {
        AugustAPI api = AugustAPIRestAdapter.getAugustAPI();
        api.addLockToHouse(api.createHouse(Map.of("name", "Shed")).blockingGet().HouseID,
                new HashMap<>(Map.of("LockID", SHED_ID, "LockName", "Shed door", "SerialNumber", "L3SERIAL", "type", 2))).blockingGet();
        server.lockKey(SHED_ID, KEY);
        LunaLockJobsTest.knowCapability(server, "L3SERIAL");
        // Bluetooth on, but the phone doesn't know where the shed's lock is and finds none
        AugustBluetoothManagerTest.inReach(() -> standInLock);
        HouseActivity house = openHouse(1);
        LockManagerFragment tab = (LockManagerFragment) house.getSupportFragmentManager().getFragments().get(0);
        await(() -> tab.displayedStatus == Lock.LockStatus.FAILED_BLUETOOTH_OUT_OF_RANGE);
        assertEquals(Lock.LockStatus.FAILED_BLUETOOTH_OUT_OF_RANGE, tab.displayedStatus);
        assertNull(ShadowDialog.getLatestDialog());

        tab.lockView.performClick();
        Dialog answered = null;
        for (int answer = 0; answer < 3; answer++) {
            Dialog last = answered;
            await(() -> ShadowDialog.getLatestDialog() != last);
            answered = ShadowDialog.getLatestDialog();
            ((MaterialDialog) answered).getActionButton(DialogAction.POSITIVE).performClick();
        }
        Intent next = shadowOf(house).getNextStartedActivity();
        assertEquals(RepairConnectionActivity.class.getName(), next.getComponent().getClassName());

        lockInReach(SHED_ID);
        RepairConnectionActivity repair = Robolectric.buildActivity(RepairConnectionActivity.class, next).setup().get();
        repair.button.performClick();
        await(() -> repair.exitButton.getVisibility() == View.VISIBLE);
        assertEquals(repair.getString(R.string.ui_repair_success), repair.text.getText().toString());
    }
}
