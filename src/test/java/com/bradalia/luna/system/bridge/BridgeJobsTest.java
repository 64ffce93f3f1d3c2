package com.bradalia.luna.system.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bradalia.luna.Injector;
import com.bradalia.luna.ble2.LunaLockJobsTest;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.Bridge;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.bridge.RemoteLockStatus;
import com.bradalia.luna.network.dataStream.RxPubnub;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.bradalia.luna.ui.main.bridge.VenusSettingsActivity;
import com.bradalia.luna.ui.setup.common.DeviceOnlineHelper;
import com.bradalia.standin.StandInApiServer;
import com.bradalia.standin.StandInPubNub;

import io.reactivex.observers.TestObserver;
import io.reactivex.subscribers.TestSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** J19-J21: a lock with a bridge, answering on its PubNub channel through the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    static final String LOCK_ID = "L3";

    StandInApiServer server;
    StandInPubNub pubnub;
    Lock lock;

    @Before
    public void setUp() throws Exception {
        server = new StandInApiServer();
        pubnub = new StandInPubNub();
        server.pubnub = pubnub;
        RxPubnub.origin = pubnub.origin();
        Prefs.setApiRoot(server.url());
        String me = AugustAPIClient.login("email:ann@example.org", "secret").blockingGet().get("userId").getAsString();
        Map<String, Object> house = new HashMap<>();
        house.put("name", "Home");
        String houseID = AugustAPIRestAdapter.getAugustAPI().createHouse(house).blockingGet().HouseID;
        Map<String, Object> bridge = new HashMap<>();
        bridge.put("_id", "B3");
        bridge.put("firmVer", "2.2.1");
        bridge.put("serialNumber", "BSERIAL3");
        Map<String, Object> info = new HashMap<>();
        info.put("LockID", LOCK_ID);
        info.put("LockName", "Back door");
        info.put("SerialNumber", "L3SERIAL");
        info.put("type", 3);
        info.put("Bridge", bridge);
        info.put("pubsubChannel", "lock-L3");
        info.put("messagingProtocol", "pubnub");
        AugustAPIRestAdapter.getAugustAPI().addLockToHouse(houseID, info).blockingGet();
        User.setCurrentUser(new User(me));
        AugustAPIClient.getLocks().blockingGet();
        AugustAPIClient.getLockInfoAndWait(LOCK_ID).writeToDB();
        lock = Lock.getFromDB(LOCK_ID);
        LunaLockJobsTest.knowCapability("L3SERIAL");
        // A new foreground graph and controller, whose data stream knows the stored lock's channel.
        Injector.foregroundComponent = null;
        Injector.initForeground();
        LunaBridgeController.instance = null;
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @After
    public void tearDown() {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        Injector.get().dataStreamBroker().disable();
        pubnub.close();
        server.stop();
    }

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
        await(() -> pubnub.publish("lock-L3", "{\"status\":\"kAugLockState_Locked\"}") > 0 && seen.valueCount() > 0);
        TestSubscriber<RemoteLockStatus> statuses = LunaBridgeController.getInstance()
                .sendRemoteCommand(lock, Bridge.BridgeOperation.UNLOCK).test();
        await(() -> statuses.values().stream().anyMatch(RemoteLockStatus::isComplete));
        RemoteLockStatus answer = statuses.values().stream().filter(RemoteLockStatus::isComplete).findFirst().get();
        assertEquals(Lock.LockStatus.UNLOCKED, answer.getLockState());
        assertEquals(Lock.LockStatus.UNLOCKED, LunaBridgeController.getInstance().getCurrentStatus(lock).getLockState());
    }

    @Test
    public void settingsShowTheBridgesFirmwareAndSerialFromTheServer() throws Exception {
        VenusSettingsActivity screen = Robolectric.buildActivity(VenusSettingsActivity.class,
                VenusSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), LOCK_ID)).setup().get();
        await(() -> screen.firmwareVersion.getText().length() > 0);
        assertEquals("2.2.1", screen.firmwareVersion.getText().toString());
        assertEquals("BSERIAL3", screen.serialNumber.getText().toString());
    }

    @Test
    public void theBridgeIsOnlineWhenItsChannelSaysSo() throws Exception {
        TestObserver<Boolean> online = new DeviceOnlineHelper(lock).waitForBridgeOnline(lock.getBridge()).test();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        pubnub.publish("lock-L3", "{\"status\":\"associated_bridge_online\"}");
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
        assertEquals(com.bradalia.ble2.proto.DoorState.OPEN, statuses.values().get(statuses.valueCount() - 1).getDoorState());

        pubnub.publish("lock-L3", "{\"remoteEvent\":1,\"error\":{\"statusCode\":409,\"message\":\"lock unreachable\"}}");
        await(() -> statuses.values().get(statuses.valueCount() - 1).getError() != null);
        assertEquals(Lock.LockStatus.FAILED_BRIDGE_ERROR_LOCK_COMMUNICATION_FAILURE, statuses.values().get(statuses.valueCount() - 1).getLockState());
    }
}
