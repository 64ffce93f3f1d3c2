/*
 * Runs the app's Bluetooth manager, connections and agents under Robolectric against a StandInLock
 * that the shadow GATT link hands each connection to. Before each test a new manager is made with
 * the lock placed at ADDRESS. A test then registers the peripheral in PeripheralInfoCache and runs
 * its blocking calls inside offMain, because the stack's callbacks need the main looper to turn
 * while a caller waits. After each test the static server interface on AugustEncryption is
 * cleared.
 */
package com.bradalia.ble2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bradalia.ble2.exceptions.BackendServerException;
import com.bradalia.ble2.exceptions.GetConnectionException;
import com.bradalia.ble2.proto.AugustLockProtocol;
import com.bradalia.ble2.proto.DoorState;
import com.bradalia.ble2.proto.LockState;
import com.bradalia.ble2.proto.OtaCluster;
import com.bradalia.ble2.proto.OtaStatusResponse;
import com.bradalia.ble2.proto.keypad.KeypadConstants;
import com.bradalia.standin.StandInLock;
import com.bradalia.util.Data;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Random;
import java.util.SortedSet;
import java.util.zip.CRC32;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** The lock jobs through the app's own manager, connection and agent, against the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
public class AugustBluetoothManagerTest {
    public static final String LOCK_ID = "0123456789ABCDEF0123456789ABCDEF";
    static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    /**
     * These 16 ASCII bytes are the lock's key, the offline key that knowLock stores, and the
     * server's cipher key in the online handshake test.
     */
    public static final byte[] KEY = "0123456789abcdef".getBytes();

    /**
     * JUnit makes a new instance for each test, so each test starts with a fresh lock; the keypad
     * tests replace it before they connect.
     */
    StandInLock lock = new StandInLock(KEY, "L1SERIAL", "2.0.1");

    @Before
    public void startStack() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The supplier reads the lock field each time a link opens, not now. A test that assigns a
        // keypad to lock after this setup is therefore still the device the app reaches.
        inReach(() -> lock);
        // The stack on its own, with its default handshake: the app's start installs its own choice.
        AugustEncryption.setHandshakeSelector(null);
    }

    /** A new Bluetooth manager, with the stand-in lock answering at ADDRESS. */
    public static void inReach(java.util.function.Supplier<StandInLock> which) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        placeLock(which, ADDRESS);
        // The static instance is cleared before createInstance so that no manager from an earlier
        // test carries over.
        AugustBluetoothManager.instance = null;
        AugustBluetoothManager.createInstance(app);
    }

    @After
    public void forgetServer() {
        // The interface is static and only one test sets it, so clearing it keeps that test's
        // handshake server from reaching later tests.
        AugustEncryption.setHttpInterface(null);
    }

    /** The stand-in lock answers on the GATT link that the app opens to its address. */
    public static void placeLock(java.util.function.Supplier<StandInLock> lock, String address) {
        // This interceptor runs when the app opens a GATT link to the address, and wires that link
        // to whatever the supplier gives at that moment.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = shadowOf(gatt);
            // The app's callback must be read and handed to the lock before the lock replaces it
            // on the link. In the other order the lock would be handed itself, and its answers
            // would never reach the app.
            lock.get().attach(gatt, link.getGattCallback());
            link.setGattCallback(lock.get());
            for (BluetoothGattService service : lock.get().services()) {
                link.addDiscoverableService(service);
            }
            for (BluetoothGattCharacteristic c : lock.get().notifyingCharacteristics()) {
                link.allowCharacteristicNotification(c);
            }
            // The connection is reported last, once services and notifications are in place for
            // whatever the app does on connecting.
            link.notifyConnection(address);
        });
    }

    /**
     * Registers the lock's address and puts the key at slot 0. A null key leaves no offline key,
     * which is the case that needs the server handshake.
     */
    public static void knowLock(byte[] key) {
        LockInfo info = new LockInfo(LOCK_ID);
        info.setBluetoothAddress(ADDRESS);
        info.setHandshakeKey(key, 0);
        PeripheralInfoCache.getInstance().putPeripheralInfo(info);
    }

    /**
     * Blocks until the manager yields a connection for LOCK_ID as a Europa lock, so it must run
     * inside offMain; a failure surfaces as GetConnectionException.
     */
    static AugustBluetoothAgent connect() throws GetConnectionException {
        return (AugustBluetoothAgent) new AugustBluetoothManager.BlockingGetConnectionCallback().awaitConnection(LOCK_ID,
                new AugustBluetoothManager.ConnectionOptions(AugustBluetoothManager.GetConnectionOptions.LOCK, LockInfo.LockType.Europa));
    }

    /** Runs work off the main thread, which keeps the main looper turning meanwhile. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        // Each turn runs 3 ms of the main looper's virtual time and then sleeps 2 ms, so work
        // posted to the main thread runs while the task blocks. Without it, the task's blocking
        // calls would never return.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3));
            Thread.sleep(2);
        }
        try {
            return task.get();
        } catch (ExecutionException e) {
            // A failed assertion inside the task is an AssertionError and is rethrown as is. Any
            // other cause is rethrown as the Exception it was, which is what assertThrows sees in
            // the wrong-key test.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    static LockActionResult operate(AugustBluetoothAgent agent, LockAction action) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<LockActionResult> result = new AtomicReference<>();
        agent.sendLockAction(action, (a, r) -> {
            result.set(r);
            done.countDown();
        });
        // The wait's outcome is not checked: if no result arrives within 60 seconds, null is
        // returned.
        done.await(60, TimeUnit.SECONDS);
        return result.get();
    }

    @Test
    public void scanFindsTheAdvertisingLock() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Robolectric hands the advertisements it holds to each scan that starts.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(ADDRESS),
                ScanRecord.parseFromBytes(lock.advertisement(Data.hexToBytes(LOCK_ID))), -60, 0L));
        AtomicReference<SortedSet<AugustScanResult>> found = new AtomicReference<>();
        // The callback stores the sorted set of locks the scan found, and the check reads its
        // first entry.
        AugustBluetoothManager.getInstance().scanForDevices(new AugustBluetoothManager.ScanOptions.AllLocks(found::set));
        // Advancing the main looper 11 seconds runs the delayed work the scan posts there before
        // the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(LOCK_ID, found.get().first().getLockId());
    }

    @Test
    public void offlineKeyConnectsAndLockOperatesAndReportsState() throws Exception {
        knowLock(KEY);
        offMain(() -> {
            AugustBluetoothAgent agent = connect();
            // With the key at slot 0 the lock grants Admin, and the firmware version must be the
            // lock's own "2.0.1".
            assertEquals(AugustEncryption.PermissionLevel.Admin, agent.connection().getPermissionLevel());
            assertEquals("2.0.1", agent.getLockInfo().getBluetoothFirmwareVersion());

            assertEquals("SUCCESS_NO_ISSUES", operate(agent, LockAction.UNLOCK).result);
            assertEquals(LockState.Unlocked, lock.lockState);
            assertEquals(LockState.Unlocked, agent.getRecentLockState());

            // The door is opened directly on the lock, so "Open" can only come from a status query
            // that reached it.
            lock.doorState = DoorState.OPEN;
            assertEquals("Open", agent.sendGetStatusAndWait("DOOR_STATE"));
            return null;
        });
    }

    @Test
    public void withoutOfflineKeyTheServerMakesTheHandshake() throws Exception {
        knowLock(null);
        // The server's side of the online handshake: it holds the key at slot 0.
        AugustEncryption server = new AugustEncryption();
        server.initCiphers(KEY);
        AugustEncryption.setHttpInterface(new AugustEncryption.HttpInterface() {
            @Override
            public byte[] beginSecureConnection(String lockId, int iRand1, int iRand2, String intent) throws BackendServerException {
                try {
                    ByteBuffer packet = AugustLockProtocol.prepareCommandBuffer();
                    AugustLockProtocol.validateResult(AugustLockProtocol.augLockCmdSecuritySendMobileKeyWithIndex(packet, iRand1, iRand2, (byte) 0));
                    return server.encryptSecurityPacket(packet);
                } catch (Exception e) {
                    throw new BackendServerException(e.toString());
                }
            }

            @Override
            public int[] finalizeSecureConnection(String lockId, byte[] exchangeBytes) throws BackendServerException {
                try {
                    // Decrypts the phone's exchange with the same key and returns its two random
                    // numbers followed by 0.
                    JSONObject reply = StandInLock.parse(server.decryptSecurityPacket(exchangeBytes), false);
                    return new int[] {reply.getInt("rand1"), reply.getInt("rand2"), 0};
                } catch (Exception e) {
                    throw new BackendServerException(e.toString());
                }
            }
        });
        offMain(() -> {
            AugustBluetoothAgent agent = connect();
            assertEquals(AugustEncryption.PermissionLevel.Admin, agent.connection().getPermissionLevel());
            assertEquals(LockState.Locked, LockState.fromString((String) agent.sendGetStatusAndWait("LOCK_STATE")));
            return null;
        });
    }

    @Test
    public void parametersClockTimeZoneLogsAndOfflineKeysReachTheLock() throws Exception {
        knowLock(KEY);
        byte[] guestKey = "guest-key-slot-5".getBytes();
        offMain(() -> {
            AugustBluetoothAgent agent = connect();
            agent.sendSetParameterAndWait("RELOCK_SEC", 30);
            assertEquals(30, agent.sendGetParameterAndWait("RELOCK_SEC"));

            // The clock is set in seconds, an hour behind now. The reading is compared as doubles
            // within 2, so a second or two passing during the round trip still passes.
            long anHourAgo = System.currentTimeMillis() / 1000 - 3600;
            agent.sendSetClockAndWait(anHourAgo);
            assertEquals(anHourAgo, (int) agent.sendGetStatusAndWait("RTC"), 2);
            assertEquals(-8, agent.sendSetTimeZoneOffsetAndWait((byte) -8, (byte) 1, (byte) 0, 1000L, 2000L).getInt("offset"));

            operate(agent, LockAction.UNLOCK);
            assertEquals(1, agent.sendGetStatusAndWait("LOCK_EVENTS_UNREAD"));
            assertEquals(StandInLock.EVENT_UNLOCK, agent.sendGetLogAndWait().getJSONObject("payload").getInt("event"));

            agent.sendWriteHandshakeKeyAndWait(guestKey, 5);
            assertArrayEquals(guestKey, lock.keys.get(5));
            agent.sendDeleteHandshakeKeyAndWait(5);
            assertNull(lock.keys.get(5));
            return null;
        });
    }

    @Test
    public void firmwareSliversMissingFromTheLocksAssetAreSentAndProgrammed() throws Exception {
        knowLock(KEY);
        byte[] firmware = new byte[1000];
        // Seeding Random with 1 makes the 1000 bytes, and so the CRC, the same on every run.
        new Random(1).nextBytes(firmware);
        CRC32 crc = new CRC32();
        crc.update(firmware);
        OtaCluster cluster = new OtaCluster(0, firmware);
        offMain(() -> {
            AugustBluetoothAgent agent = connect();
            // The asset is reset and then created with the image's length and CRC. The lock's
            // status must report that CRC before any sliver is sent.
            agent.sendOtaResetAssetAndWait();
            agent.sendOtaCreateAssetAndWait(firmware.length, crc.getValue());
            OtaStatusResponse status = agent.sendOtaGetStatusAndWait();
            assertEquals(crc.getValue(), status.getAssetCrc());
            // Only slices 0 and 1 are walked. Each sliver that the lock lacks and the cluster
            // still needs is sent, if the cluster holds bytes for that index.
            for (int slice = 0; slice <= 1; slice++) {
                for (int sliver : cluster.removeUnneededSlivers(status.getMissingSlivers(slice))) {
                    if (cluster.getSliver(sliver) != null) {
                        agent.sendOtaWriteSliver(sliver, cluster.getSliver(sliver));
                    }
                }
            }
            status = agent.sendOtaGetStatusAndWait();
            assertEquals(cluster.getCrcForSlice(0), status.getCrcForSlice(0));
            assertEquals(cluster.getCrcForSlice(1), status.getCrcForSlice(1));
            agent.sendOtaProgram();
            return null;
        });
        assertTrue(lock.programmed);
    }

    @Test
    public void lockActionThatGetsNoAnswerEndsFailed() throws Exception {
        knowLock(KEY);
        offMain(() -> {
            AugustBluetoothAgent agent = connect();
            // The lock goes silent only after the connection is made, so the handshake completes
            // and just the unlock goes unanswered, which must end as FAILED.
            lock.deaf = true;
            assertEquals("FAILED", operate(agent, LockAction.UNLOCK).result);
            return null;
        });
    }

    @Test
    public void keypadAuthorizesWithItsKey() throws Exception {
        // Replacing lock here works because the supplier given in setup reads this field when the
        // link opens.
        lock = StandInLock.keypad(KEY, "K1G0000001", "1.1.0");
        KeypadInfo info = new KeypadInfo("K1G0000001");
        info.setBluetoothAddress(ADDRESS);
        info.setHandshakeKey(KEY);
        PeripheralInfoCache.getInstance().putPeripheralInfo(info);
        KeypadConnection keypad = offMain(() -> (KeypadConnection) new AugustBluetoothManager.BlockingGetConnectionCallback()
                .awaitConnection("K1G0000001", AugustBluetoothManager.ConnectionOptions.KEYPAD));
        assertEquals(KeypadConstants.AkState.AK_STATE_AUTHENTICATED, keypad.getState());
        assertEquals("1.1.0", info.getFirmwareVersion());
    }

    @Test
    public void commandQueuedBehindACancelledOneStillGoesOut() throws Exception {
        knowLock(KEY);
        offMain(() -> {
            AugustBluetoothAgent agent = connect();
            // The lock programs its (empty, matching) asset and sends no answer.
            Thread job = new Thread(() -> {
                try {
                    agent.sendOtaProgram();
                } catch (Exception cancelled) {
                }
            });
            // The program call blocks waiting for an answer that never comes, so it runs on its
            // own thread. Its exception is ignored because cancellation is the expected end.
            job.start();
            // Polling until the connection awaits a data response ensures the program command is
            // out, so the status query is queued behind it.
            while (agent.connection().getState() != AugustBluetoothConnection.State.Authorized_WaitingForDataResponse) {
                Thread.sleep(2);
            }
            CountDownLatch answered = new CountDownLatch(1);
            agent.sendGetStatus("DOOR_STATE", (response, e) -> answered.countDown());
            // Interrupting the job cancels the waiting command; the DOOR_STATE query must still be
            // sent and answered within 3 seconds.
            job.interrupt();
            assertTrue(answered.await(3, TimeUnit.SECONDS));
            return null;
        });
    }

    @Test
    public void secondClientOfAnAuthorizedKeypadGetsItsConnection() throws Exception {
        lock = StandInLock.keypad(KEY, "K1G0000001", "1.1.0");
        KeypadInfo info = new KeypadInfo("K1G0000001");
        info.setBluetoothAddress(ADDRESS);
        info.setHandshakeKey(KEY);
        PeripheralInfoCache.getInstance().putPeripheralInfo(info);
        Callable<AugustBluetoothManager.GenericBluetoothConnection> client = () -> new AugustBluetoothManager.BlockingGetConnectionCallback()
                .awaitConnection("K1G0000001", AugustBluetoothManager.ConnectionOptions.KEYPAD);
        // Two clients in turn, each through offMain, must receive the same connection object, so
        // the second one reuses the authorized keypad link.
        assertSame(offMain(client), offMain(client));
    }

    @Test
    public void wrongOfflineKeyFailsTheConnectionAndIsForgotten() throws Exception {
        // A key that doesn't match the lock's makes connect fail. Afterwards the cached lock info
        // must hold no handshake key.
        knowLock("fedcba9876543210".getBytes());
        assertThrows(GetConnectionException.class, () -> offMain(AugustBluetoothManagerTest::connect));
        assertNull(PeripheralInfoCache.getInstance().getLockInfo(LOCK_ID).getHandshakeKey());
    }
}
