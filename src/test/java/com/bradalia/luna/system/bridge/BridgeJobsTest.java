package com.bradalia.luna.system.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bradalia.luna.Injector;
import com.bradalia.luna.ble2.LunaLockJobsTest;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.database.DatabaseSyncService;
import com.bradalia.luna.model.Bridge;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.bridge.RemoteLockStatus;
import com.bradalia.luna.model.entrycode.EntryCode;
import com.bradalia.luna.model.entrycode.EntryCodeState;
import com.bradalia.luna.model.entrycode.EntryCodeUser;
import com.bradalia.luna.model.schedule.EntryCodeSchedule;
import com.bradalia.luna.system.lock.EntryCodeSequenceDriver;
import com.bradalia.ble2.AugustBluetoothManagerTest;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.network.dataStream.RxDataStreamMediatorTest;
import com.bradalia.luna.network.dataStream.RxPubnub;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.network.http.RemoteBridgeException;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.ui.main.bridge.VenusSettingsActivity;
import com.bradalia.luna.ui.setup.common.DeviceOnlineHelper;
import com.bradalia.luna.ui.setup.common.DevicePresenceMonitor;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInPubNub;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;
import io.reactivex.observers.TestObserver;
import io.reactivex.subscribers.TestSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A lock with a bridge, answering on its PubNub (or MQTT) channel through the API stand-in;
 * the bridge settings screen and its signal dialog; a doorbell's wake-up.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    /**
     * Used to create the lock, to read it back from the database and to open settings;
     * addBridgedLock derives the channel "lock-L3" from it.
     */
    static final String LOCK_ID = "L3";

    StandInApiServer server;
    StandInPubNub pubnub;
    Lock lock;
    String houseID;

    @Before
    public void setUp() throws Exception {
        // Makes Robolectric fail any start of an activity that is not declared in the manifest,
        // rather than letting it pass silently.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new StandInApiServer();
        pubnub = new StandInPubNub();
        server.pubnub = pubnub;
        RxPubnub.origin = pubnub.origin();
        // Must come before login, since every later AugustAPIClient and rest adapter call resolves
        // against this root.
        Prefs.setApiRoot(server.url());
        // The userId from the login reply becomes the current user below, so later server calls
        // act as this account.
        String me = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        houseID = AugustAPIRestAdapter.getAugustAPI().createHouse(house).blockingGet().HouseID;
        Map<String, Object> bridge = new HashMap<>();
        bridge.put("_id", "B3");
        bridge.put("firmVer", "2.2.1");
        bridge.put("serialNumber", "BSERIAL3");
        // Firmware "2.2.1" and serial "BSERIAL3" are the values the settings test expects to see
        // on screen.
        addBridgedLock(houseID, LOCK_ID, "Back door", "L3SERIAL", bridge);
        User.setCurrentUser(new User(me));
        LunaLockJobsTest.knowCapability(server, "L3SERIAL");
        // The sync must come after the lock and its capability exist on the server; otherwise
        // Lock.getFromDB would not find L3.
        DatabaseSyncService.sync(RuntimeEnvironment.getApplication()).blockingGet();
        lock = Lock.getFromDB(LOCK_ID);
        // A new foreground graph and controller, whose data stream knows the stored lock's channel.
        Injector.foregroundComponent = null;
        Injector.initForeground();
        LunaBridgeController.instance = null;
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    /** A locked lock added to the house on the API stand-in, its bridge answering on the PubNub channel "lock-{id}". */
    public static void addBridgedLock(String houseID, String id, String name, String serial, Map<String, Object> bridge) {
        // "messagingProtocol" set to "pubnub" puts the bridge on PubNub; the MQTT test instead
        // sets "mqtt" together with a "messagingURL".
        Map<String, Object> info = new HashMap<>();
        info.put("LockID", id);
        info.put("LockName", name);
        info.put("SerialNumber", serial);
        info.put("type", 3);
        info.put("Bridge", bridge);
        info.put("pubsubChannel", "lock-" + id);
        info.put("messagingProtocol", "pubnub");
        info.put("status", "kAugLockState_Locked");
        AugustAPIRestAdapter.getAugustAPI().addLockToHouse(houseID, info).blockingGet();
    }

    @After
    public void tearDown() {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        Injector.get().dataStreamBroker().disable();
        pubnub.close();
        server.stop();
    }

    /**
     * Polls done until it holds, failing with "timed out" after 20 seconds of wall time. Each
     * round advances the main looper by 20 ms of simulated time and sleeps 20 ms, so io-thread
     * work and main-thread callbacks both progress. Suppliers with side effects, such as
     * publishing, repeat every round. With at least 20 ms of sleep per round, a test gets at most
     * about 1000 rounds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void unlockThroughTheBridgeEndsWithTheLocksAnswer() throws Exception {
        // the app's subscription to the lock's channel (made on an io thread) is in place first
        TestSubscriber<RemoteLockStatus> seen = LunaBridgeController.getInstance().observeRemoteLockState(lock).test();
        // Keeps publishing a locked status until publish returns a positive count and the
        // subscriber has received a value, which shows the subscription is live.
        await(() -> pubnub.publish("lock-L3", "{\"status\":\"kAugLockState_Locked\"}") > 0 && seen.valueCount() > 0);
        TestSubscriber<RemoteLockStatus> statuses = LunaBridgeController.getInstance()
                .sendRemoteCommand(lock, Bridge.BridgeOperation.UNLOCK).test();
        // Intermediate statuses may arrive first, so the test waits for the first one marked
        // complete.
        await(() -> statuses.values().stream().anyMatch(RemoteLockStatus::isComplete));
        RemoteLockStatus answer = statuses.values().stream().filter(RemoteLockStatus::isComplete).findFirst().get();
        assertEquals(Lock.LockStatus.UNLOCKED, answer.getLockState());
        // Checks that the controller's cached status follows the answer, not just the stream.
        assertEquals(Lock.LockStatus.UNLOCKED, LunaBridgeController.getInstance().getCurrentStatus(lock).getLockState());
    }

    @Test
    public void settingsShowTheBridgesFirmwareAndSerialFromTheServer() throws Exception {
        VenusSettingsActivity screen = settings();
        // The firmware text is filled in asynchronously from the server, so it is empty right
        // after setup.
        await(() -> screen.firmwareVersion.getText().length() > 0);
        assertEquals("2.2.1", screen.firmwareVersion.getText().toString());
        assertEquals("BSERIAL3", screen.serialNumber.getText().toString());
    }

    @Test
    public void theBridgeIsOnlineWhenItsChannelSaysSo() throws Exception {
        TestObserver<Boolean> online = new DeviceOnlineHelper(lock).waitForBridgeOnline(lock.getBridge()).test();
        // Lets the helper's main-thread setup run before the single online message is published.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        pubnub.publish("lock-L3", "{\"status\":\"associated_bridge_online\"}");
        // Only one message is sent, so exactly one emitted value is expected.
        await(() -> online.valueCount() == 1);
        online.assertValue(true);
    }

    @Test
    public void pushesOnTheLocksChannelBecomeStatesAndBridgeErrorsFailures() throws Exception {
        TestSubscriber<RemoteLockStatus> statuses = LunaBridgeController.getInstance().observeRemoteLockState(lock).test();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // sent until the app's subscription, made on an io thread, is in place
        await(() -> pubnub.publish("lock-L3", "{\"status\":\"kAugLockState_Locked\",\"doorState\":\"kAugDoorState_Open\"}") > 0
                && statuses.valueCount() > 0 && statuses.values().get(statuses.valueCount() - 1).getLockState() == Lock.LockStatus.LOCKED);
        // The door state in the same push arrives on the same status as the lock state.
        assertEquals(com.bradalia.ble2.proto.DoorState.OPEN, statuses.values().get(statuses.valueCount() - 1).getDoorState());

        // An error push with statusCode 409 and no lock status; the last status must then carry
        // the error and the lock-communication failure state.
        pubnub.publish("lock-L3", "{\"remoteEvent\":1,\"error\":{\"statusCode\":409,\"message\":\"lock unreachable\"}}");
        await(() -> statuses.values().get(statuses.valueCount() - 1).getError() != null);
        assertEquals(Lock.LockStatus.FAILED_BRIDGE_ERROR_LOCK_COMMUNICATION_FAILURE, statuses.values().get(statuses.valueCount() - 1).getLockState());
    }

    /**
     * setup() takes the activity through create, start and resume, with an intent that names
     * LOCK_ID.
     */
    VenusSettingsActivity settings() {
        return Robolectric.buildActivity(VenusSettingsActivity.class,
                VenusSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), LOCK_ID)).setup().get();
    }

    @Test
    public void theSignalDialogShowsTheLevelsTheBridgeSees() throws Exception {
        VenusSettingsActivity screen = settings();
        // The click adds a dialog fragment tagged "SignalStrength"; idling the looper commits that
        // transaction so the lookup below finds it.
        screen.onSignalStrengthClick();
        shadowOf(Looper.getMainLooper()).idle();
        VenusSettingsActivity.SignalStrengthDialog dialog = (VenusSettingsActivity.SignalStrengthDialog)
                screen.getSupportFragmentManager().findFragmentByTag("SignalStrength");
        await(() -> dialog.bleRSSI.getText().length() > 0);
        // The expected readings go through AugustUtils.formatRSSI, so the test does not depend on
        // the display format.
        assertEquals(AugustUtils.formatRSSI(-61), dialog.bleRSSI.getText().toString());
        assertEquals(AugustUtils.formatRSSI(-48), dialog.wifiRSSI.getText().toString());
        assertEquals(AugustUtils.formatRSSI(37), dialog.wifiSNR.getText().toString());
    }

    @Test
    public void theOfflineNotificationsSwitchShowsAndChangesTheServersSetting() throws Exception {
        // Turned on at the server first, so the switch can only become checked by loading the
        // server's value.
        AugustAPIClient.setOfflineNotificationsForBridge(lock.getBridge(), true).blockingGet();
        VenusSettingsActivity screen = settings();
        await(screen.offlineNotificationsSwitch::isChecked);
        screen.offlineNotificationsSwitch.setChecked(false);
        // The switch change is sent asynchronously, so the server is polled until it reports the
        // setting off.
        await(() -> !AugustAPIClient.areOfflineNotificationsEnabled(lock.getBridge()).blockingGet());
    }

    @Test
    public void disconnectingTheBridgeRemovesItAtTheServerAndOnThePhone() throws Exception {
        VenusSettingsActivity screen = settings();
        screen.onDisconnect();
        // Idling shows the confirmation dialog, whose positive button is clicked next.
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(screen::isFinishing);
        // The bridge must be gone both from the stored lock and from the server's lock info.
        assertNull(Lock.getFromDB(LOCK_ID).getBridge());
        assertNull(AugustAPIClient.getLockInfoAndWait(LOCK_ID).getBridge());
    }

    /** A doorbell added to the house on the API stand-in, with its channel "doorbell-{id}", as the app reads it back. */
    public static Doorbell addDoorbell(String houseID, String id, String serial) {
        // The channel name "doorbell-{id}" is what the wakeup test watches and publishes on.
        Map<String, Object> added = new HashMap<>();
        added.put("doorbellID", id);
        added.put("serialNumber", serial);
        added.put("pubsubChannel", "doorbell-" + id);
        AugustAPIRestAdapter.getAugustAPI().addDoorbellToHouse(houseID, added).blockingGet();
        // Read back through the app's client, so the doorbell has the form the app itself would
        // build.
        return AugustAPIClient.getDoorbell(id).blockingGet();
    }

    @Test
    public void aWakeupIsSentOnTheDoorbellsChannelAndEndsWhenItIsAwake() throws Exception {
        Doorbell doorbell = addDoorbell(houseID, "D3", "D2003");
        DevicePresenceMonitor monitor = new DevicePresenceMonitor(Injector.get().dataStreamBroker());
        TestObserver<Void> woken = monitor.requestWakeup(doorbell, true, false).test();
        // Waits until the monitor's wakeup message appears among those published on the doorbell's
        // channel.
        await(() -> pubnub.published("doorbell-D3").stream().anyMatch(m -> m.toString().contains("wakeup")));
        // sent until the app's new subscription to the doorbell's channel is in place
        await(() -> pubnub.publish("doorbell-D3", "{\"status\":\"awake\"}") > 0 && woken.isTerminated());
        woken.assertComplete();
    }

    @Test
    public void theBridgeAnswersOverMqttOnTheBrokerTheLocksSettingNames() throws Exception {
        // A local MQTT broker whose URL is stored on lock L4, so the app connects to it rather
        // than to PubNub.
        Server broker = new Server();
        String brokerUrl = RxDataStreamMediatorTest.startBroker(broker);
        try {
            Map<String, Object> info = new HashMap<>();
            info.put("LockID", "L4");
            info.put("SerialNumber", "L4SERIAL");
            info.put("type", 3);
            info.put("Bridge", Map.of("_id", "B4"));
            info.put("pubsubChannel", "lock-L4");
            info.put("messagingProtocol", "mqtt");
            info.put("messagingURL", brokerUrl);
            AugustAPIRestAdapter.getAugustAPI().addLockToHouse(houseID, info).blockingGet();
            LunaLockJobsTest.knowCapability(server, "L4SERIAL");
            DatabaseSyncService.sync(RuntimeEnvironment.getApplication()).blockingGet();
            // the foreground graph made anew reads the stored lock's broker
            Injector.get().dataStreamBroker().disable();
            // As in setUp, the graph and controller are rebuilt so the data stream reads L4's
            // broker setting from the database.
            Injector.foregroundComponent = null;
            Injector.initForeground();
            LunaBridgeController.instance = null;
            Lock mqttLock = Lock.getFromDB("L4");
            LunaBridgeController.getInstance().observeRemoteLockState(mqttLock).test();
            // The subscription is live once exactly one client is connected to the broker.
            await(() -> broker.listConnectedClients().size() == 1);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            TestSubscriber<RemoteLockStatus> statuses = LunaBridgeController.getInstance()
                    .sendRemoteCommand(mqttLock, Bridge.BridgeOperation.LOCK).test();
            await(() -> statuses.values().stream().anyMatch(RemoteLockStatus::isComplete));
            // After the LOCK command completes, the controller's cached state for L4 must be
            // locked.
            assertEquals(Lock.LockStatus.LOCKED, LunaBridgeController.getInstance().getCurrentStatus(mqttLock).getLockState());
        } finally {
            // Runs even if an assertion fails, so the app's stream is turned off and the broker is
            // stopped before tearDown.
            Injector.get().dataStreamBroker().disable();
            broker.stopServer();
        }
    }

    @Test
    public void bridgeErrorsKeepTheirCodeAndATimeoutMeansTheBridgeIsUnreachable() {
        RemoteBridgeConnection connection = LunaBridgeController.getInstance().getConnection(lock);
        // An error object with no fields still gets a code, 417.
        assertEquals(417, connection.parseRemoteError(JsonParser.parseString("{\"error\":{}}").getAsJsonObject()).code());
        RemoteLockStatus timedOut = new RemoteLockStatus(LOCK_ID, connection.createTimeoutError());
        assertEquals(Lock.LockStatus.FAILED_BRIDGE_ERROR_BRIDGE_UNAVAILABLE, timedOut.getLockState());
        // L9 exists only on the phone, so the server refuses the command.
        Lock unknown = new Lock(JsonParser.parseString("{\"LockID\":\"L9\"}").getAsJsonObject());
        // The async call yields the failure as its value rather than raising it, which is why the
        // result is cast to RemoteBridgeException.
        Throwable refused = AugustAPIClient.sendRemoteCommandAsync(unknown, Bridge.BridgeOperation.LOCK, false, null, false).blockingGet();
        assertEquals(404, ((RemoteBridgeException) refused).code());
    }

    /** With the lock's bridge online the code is not sent over Bluetooth (no lock in reach) but by the bridge's PIN sync. */
    @Test
    public void anEntryCodeReachesTheLockThroughTheBridgesPinSync() throws Exception {
        // With the bridge reported online, the driver is given no transport (null) and takes the
        // bridge route.
        server.setBridgeOnline("B3", true);
        EntryCodeUser owner = new EntryCodeUser(User.currentUser());
        EntryCode code = new EntryCode("246810", new User(owner), EntryCodeState.LOADED, new EntryCodeSchedule());
        // Run off the main thread, because blockingAwait waits for work that needs the main
        // looper.
        AugustBluetoothManagerTest.offMain(() -> {
            new EntryCodeSequenceDriver.Builder().push(code, lock, owner, null).execute().blockingAwait();
            return null;
        });
        // The code is read from the server's LOADED list, since no lock is in Bluetooth reach to
        // hold it.
        assertEquals("246810", AugustAPIRestAdapter.getAugustAPI().getEntryCodes(LOCK_ID).blockingGet().get(EntryCodeState.LOADED).get(0).getCode());
    }
}
