/*
 * Runs Bluetooth LE connections to locks and keypads as one shared state machine whose State
 * decides how every public request is answered. getConnection either connects to a cached address
 * or scans for the peripheral id first. The GATT callbacks, which this class receives itself, then
 * drive service discovery and a background initialization task that reads device info, subscribes
 * and authorizes before the waiting callbacks get the connection. connectionCallbacks works as a
 * reference count whose emptying schedules a delayed disconnect, and Listeners chain a queued
 * connect or scan after Disconnecting ends. Most methods lock the instance, GATT calls run
 * blocking on a BLE executor, and initialization waits on latches that GATT callbacks release.
 */
package com.bradalia.ble2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.IntRange;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import com.bradalia.ble2.exceptions.BluetoothConnectionException;
import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.BluetoothMessagingException;
import com.bradalia.ble2.exceptions.GetConnectionException;
import com.bradalia.ble2.proto.AugustLockCommConstants;
import com.bradalia.ble2.proto.BluetoothUUIDs;
import com.bradalia.ble2.proto.keypad.KeypadConstants;
import com.bradalia.proto.JovianOtaProtocol;
import com.bradalia.util.Data;
import com.bradalia.util.ThreadUtil;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the key interface for operating August BLE products like Smart Locks and the Wireless Keypad.
 *
 * How it works:
 *
 * 1) You ask AugustBluetoothManager to {@link #getConnection(String, ConnectionOptions, GetConnectionCallback)} to an
 * August BLE product like a Smart Lock or Wireless Keypad. If the Bluetooth address of the peripheral is not cached,
 * it starts a scan in order to discover it. Then, it initiates a GATT connection, discovers the services, reads device
 * information, subscribes to the characteristics and initiates the appropriate handshake.
 *
 * 2) The {@link GetConnectionCallback} is called, indicating success or failure. If successful you can then use the
 * connection to interact with the peripheral until it is released.
 *
 * 3) When you are done using the connection you should call {@link #releaseConnection(String, GetConnectionCallback)}
 * with the peripheral id and the callback you previously supplied. Once the last reference has been released, the
 * peripheral is disconnected after a delay.
 *
 * BluetoothGatt operations are run on a dedicated BLE executor.
 */
public class AugustBluetoothManager  extends BluetoothGattCallback {
	
	public static final Logger logger = LoggerFactory.getLogger(AugustBluetoothManager.class);
	/* Size of the ATT header that is added to the requested MTU */
	public static final int ATT_MTU_SIZE = 3;
	
	/** Scan timeout that is reported when a scan finishes without the desired result */
	private static final int SCAN_TIMEOUT_MS = 10 * 1000;
	
	/**
	 * Singleton filled in by createInstance under the class lock. getInstance throws
	 * IllegalStateException while it is still null, so createInstance must run before any code
	 * reaches the manager through getInstance, including BlockingGetConnectionCallback.
	 */
	public static AugustBluetoothManager instance;
	
	/**
	 * Current position of the state machine. It is read by most methods under the instance lock
	 * and changed only through setState, so that registered listeners hear about each change. The
	 * constructor moves it off Uninitialized: to BluetoothDisabled when there is no adapter,
	 * otherwise to whatever updateAdapterState derives from the adapter.
	 */
	public State state = State.Uninitialized;
	/**
	 * Peripheral id queued to be connected once the current Disconnecting finishes.
	 * addListenerToConnectAfterDisconnect sets it. It is cleared when that connect starts, when
	 * its last reference is released, or when finishGetConnection fails it. While it is non-null,
	 * getConnection refuses a third, different peripheral rather than replacing the queued one.
	 */
	public String nextPeripheralId;
	/**
	 * Options passed to getConnection for nextPeripheralId when the queued connect starts; set and
	 * cleared together with it.
	 */
	public ConnectionOptions nextConnectionOptions;
	/**
	 * Outstanding getConnection callers for peripheralId, used as a reference count.
	 * releaseConnection removes one, and when the size reaches zero a delayed disconnect is
	 * scheduled. getConnection clears it when starting from Idle_BluetoothEnabled, and
	 * handleDisconnected or finishGetConnection empty it when the attempt or the connection ends.
	 */
	public final ConnectionKeeper connectionCallbacks = new ConnectionKeeper();
	
	/**
	 * Listener installed by addListenerToConnectAfterDisconnect. It is kept in a field so
	 * releaseConnection and finishGetConnection can unregister it when the queued connect is no
	 * longer wanted.
	 */
	public Listener nextConnectListener;
	/**
	 * Listener that starts a queued scanForDevices after a disconnect. Setting it to null is how
	 * cancelScan, and the listener itself, mark the queued scan as cancelled or already consumed.
	 */
	public Listener nextScanListener;
	/**
	 * Callers waiting for the queued connect to nextPeripheralId. When the disconnect completes in
	 * Idle_BluetoothEnabled, each one is passed back to getConnection.
	 */
	public ConnectionKeeper nextConnectionCallbacks = new ConnectionKeeper();
	
	/**
	 * Lock link created at the end of subscribeToServiceCharacteristics. Notifications and write
	 * results are forwarded to it while it is non-null; connectToAddress and handleDisconnected
	 * reset it to null.
	 */
	public AugustBluetoothConnection augustConnection;
	/**
	 * Object handed to lock callers once the security handshake succeeds. getWeakConnection
	 * returns it only in Connected_Authorized.
	 */
	public AugustBluetoothAgent augustAgent;
	/**
	 * Keypad link built by KeypadInitializationTask.subscribeToCharacteristics and handed to
	 * keypad callers; handleDisconnected resets it to null.
	 */
	public KeypadConnection keypadConnection;
	/**
	 * Options of the scan in progress. handleScanResult, handleScanTimeout and handleScanFailed
	 * branch on its subclass to decide whether to collect results, connect to a match or report a
	 * connection failure.
	 */
	public ScanOptions scanOptions;
	/**
	 * Results gathered by AllDevices scans. startScan replaces it with a new set for each scan,
	 * and handleScanTimeout hands the caller a sorted copy.
	 */
	public Set<AugustScanResult> scanResults;
	/**
	 * Upper-cased id of the lock or keypad being connected or held. finishGetConnection and
	 * handleDisconnected set it to null when the attempt or the connection ends.
	 */
	public String peripheralId;
	public ConnectionOptions connectionOptions;
	/**
	 * Failure reason reported to callbacks. disconnect overwrites it. handleDisconnected,
	 * handleInitException and finishGetConnection called with a null argument keep an earlier
	 * value, so the first recorded cause usually wins. getConnection resets it when starting from
	 * Idle_BluetoothEnabled.
	 */
	public GetConnectionError getConnectionError;
	/**
	 * State in effect when Disconnecting was entered; handleDisconnected uses it to pick both the
	 * error and the cleanup. dropConnection and disconnectBySendingCommand record it only when not
	 * already Disconnecting, so repeated calls keep the original value. It is cleared when a GATT
	 * connection comes up.
	 */
	public State stateBeforeDisconnecting;
	/**
	 * Last MTU reported by onMtuChanged, including the 3-byte ATT header; setMTUAndWait subtracts
	 * ATT_MTU_SIZE before returning it to the caller.
	 */
	public AtomicInteger mtuSize = new AtomicInteger();
	/**
	 * Scheduled tasks are kept in fields so later code can cancel them through ThreadUtil.cancel.
	 * Each task also rechecks the state under the instance lock, because a cancel can come too
	 * late to stop a task that is already about to run.
	 */
	public Runnable connectRunnable;
	/**
	 * Fires after connectAttemptMs if the GATT link has not come up. It is cancelled when
	 * STATE_CONNECTED arrives in Connecting or when disconnect runs.
	 */
	public Runnable connectTimeoutRunnable;
	/**
	 * The LockInitializationTask or KeypadInitializationTask started by onServicesDiscovered. It
	 * is cancelled on disconnect, and the task sets it to null when it fails, which makes a later
	 * disconnect drop the link instead of cancelling the task again.
	 */
	public Runnable initializationTask;
	/**
	 * Finishes a dropConnection by calling handleDisconnected after
	 * DROP_CONNECTION_DISCONNECT_DELAY_MS, unless a real STATE_DISCONNECTED arrives first and
	 * cancels it.
	 */
	public Runnable disconnectingRunnable;
	/**
	 * Scheduled after a lock disconnect command; it drops the link itself if the lock has not done
	 * so within LOCK_DISCONNECT_TIMEOUT.
	 */
	public Runnable disconnectCommandFailedRunnable;
	/**
	 * Delayed disconnect armed when the last reference is released; getConnection, scanForDevices
	 * and disconnect cancel it.
	 */
	public Runnable disconnectTimeoutRunnable;
	/**
	 * Pending rescan while a lock advertises itself as not connectable. While it is non-null,
	 * handleScanResult ignores further ConnectToBluetoothAddress results as late arrivals.
	 */
	public Runnable scanLaterRunnable;
	/** Used to stop us from constantly asking the phone to refresh the cache */
	public int firmwareVersionRetries;
	/**
	 * Released by onCharacteristicRead when the firmware version read completes;
	 * readFirmwareVersion waits on it for up to DEVICE_INFO_CHARACTERISTIC_READ_TIMEOUT.
	 */
	public CountDownLatch firmwareVersionLatch;
	/**
	 * Same arrangement as firmwareVersionLatch, used for the serial number read.
	 */
	public CountDownLatch serialNumberLatch;
	/**
	 * Released by onDescriptorWrite while Connected_Subscribing. subscribeToCharacteristic creates
	 * a fresh one for each characteristic and waits on it for up to DESCRIPTOR_WRITE_TIMEOUT.
	 */
	public CountDownLatch descriptorLatch;
	/**
	 * Outcome of the latest descriptor write. It is reset to false before each write, so a write
	 * whose callback never arrives counts as failed.
	 */
	public boolean descriptorWriteSucceeded;
	/**
	 * Registered state listeners. The LinkedHashSet keeps notification order equal to registration
	 * order and ignores a second add of the same listener.
	 */
	public Set<Listener> listeners = new LinkedHashSet<Listener>();
	/**
	 * Object returned by prohibitConnections; endProhibition must be passed this same instance.
	 */
	public Object prohibitionHandle;
    public Context context;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Written from the BLE executor (connectGatt and closeGatt) and read from other threads, which
     * is why it is volatile. Null means no GATT client is open.
     */
    public volatile BluetoothGatt gatt;
    public BluetoothDevice bluetoothDevice;
    public BluetoothManager bluetoothManager;
    /**
     * Non-null while setMTUAndWait is waiting; onMtuChanged counts it down and clears it.
     */
    public CountDownLatch mtuLatch;
    
    public AugustBleScanner bleScanner;
    
    /** Number of times that we attempt to refresh the Bluetooth cache when the firmware version is invalid */
    private static final int MAXIMUM_RETRIES = 3;
    /**
     * Longest wait, in ms, for the callback of one descriptor write.
     */
    private static final int DESCRIPTOR_WRITE_TIMEOUT = 4*1000;
    /**
     * Longest wait, in ms, for one device-information characteristic read.
     */
    private static final int DEVICE_INFO_CHARACTERISTIC_READ_TIMEOUT = 4*1000;
    /**
     * Delay after closing the GATT client before handleDisconnected completes a locally dropped
     * connection.
     */
    private static final int DROP_CONNECTION_DISCONNECT_DELAY_MS = 500;
    /**
     * Time, in ms, that a lock gets to drop the link after the disconnect command before the
     * manager drops it itself.
     */
    private static final int LOCK_DISCONNECT_TIMEOUT = 500;
    /**
     * Pause, in ms, before scanning again when the target lock advertises itself as not
     * connectable.
     */
    private static final int BETWEEN_SCAN_DELAY_MS = 500;
    
	/**
	 * Scanning_AllLocks and Scanning_AllKeypads belong to scanForDevices. The other Scanning_
	 * states search for one target on the way to Connecting. The Connected_ states follow the
	 * initialization steps in declaration order, Disconnecting holds until handleDisconnected
	 * runs, and ProhibitingConnections refuses requests until endProhibition.
	 */
	public enum State{
		Uninitialized,
		BluetoothDisabled,
		Idle_BluetoothEnabled,
		Scanning_AllLocks,
		Scanning_AllKeypads,
		Scanning_ForLockId,
		Scanning_ForKeypadSerial,
		Scanning_ForBluetoothAddress,
		Scanning_LockInUse,
		Connecting,
		Connected_Discovering,
		Connected_StartingInitializationTask,
        Connected_ReadingDeviceInfo,
        Connected_Subscribing,
        Connected_Authorizing,
        Connected_Authorized,
        Disconnecting,
        ProhibitingConnections
    }
	/**
	 * Synchronized so that callers on other threads see the value last written under the lock.
	 */
	public synchronized State getState() {
		return state;
	}
	
	public State getStateBeforeDisconnecting() {
		return stateBeforeDisconnecting;
	}
	
	/**
	 * Reasons passed to GetConnectionCallback. OutOfRange covers connect and scan timeouts and
	 * most unexpected link losses. BluetoothGattService covers discovery and subscription
	 * failures, and AuthorizationFailed covers handshake failures. Canceled is recorded when the
	 * manager disconnects because the connection was released, replaced or preempted by a scan.
	 */
	public enum GetConnectionError{
		BluetoothManagerState,
		ConnectedToOtherPeripheral,
		LogicError,
		OutOfRange,
		BluetoothGattService,
		AuthorizationFailed,
		AndroidSdk,
		Canceled
	}
    /**
     * Per-type connect settings. connectAttemptMs is the delay before connectTimeoutRunnable
     * fires, and peripheralType selects the scan options, the initialization task and the
     * connection object handed out.
     */
    public enum GetConnectionOptions{
	    LOCK(20 * 1000, PeripheralInfo.PeripheralType.Lock),
	    KEYPAD(20 * 1000, PeripheralInfo.PeripheralType.Keypad);
	    
	    public final int connectAttemptMs;
	    public final PeripheralInfo.PeripheralType peripheralType;
	    GetConnectionOptions(int connectAttemptMs, PeripheralInfo.PeripheralType peripheralType) {
	        this.connectAttemptMs = connectAttemptMs;
	        this.peripheralType = peripheralType;
	    }
    }
    /**
     * Pairs the connect settings with the lock type that LockInitializationTask passes to the lock
     * agent. ConnectionOptions.KEYPAD has a null lock type.
     */
    public static class ConnectionOptions{
        public static final ConnectionOptions KEYPAD = new ConnectionOptions(GetConnectionOptions.KEYPAD);
        
        public final GetConnectionOptions options;
        /**
         * The lock type that is handed to the {@link AugustBluetoothAgent}. It is not used for keypads.
         */
        public final LockInfo.LockType lockType;
        
        public ConnectionOptions(GetConnectionOptions options) {
            this(options, null);
        }

		public ConnectionOptions(GetConnectionOptions options, LockInfo.LockType lockType) {
			this.options = options;
			this.lockType = lockType;
			GetConnectionOptions defaultOptions = GetConnectionOptions.LOCK;
		}
    }
    
    /**
     * Turns the callback-based getConnection into a blocking call for a worker thread. Results are
     * posted with ThreadUtil.runLaterOnMainThread, so if awaitConnection ran on the thread those
     * posts target, the latch would wait for a callback that cannot run. Each call replaces the
     * latch, so one instance should not serve two calls at the same time.
     */
    public static class BlockingGetConnectionCallback implements GetConnectionCallback{
        public CountDownLatch latch;
        public GenericBluetoothConnection bluetoothConnection;
        public GetConnectionError getConnectionError;
        
        public GenericBluetoothConnection awaitConnection(String peripheralId, ConnectionOptions connectionOptions) throws GetConnectionException {
        
            try{
                // Created before getConnection so onGetConnectionFinished, which can run as soon
                // as getConnection posts it, finds the latch to count down.
                latch = new CountDownLatch(1);
                AugustBluetoothManager.getInstance().getConnection(peripheralId, connectionOptions, this);
                latch.await();
                // A null connection means failure. The callback is released so the manager keeps
                // no reference for it, then the reported error is thrown.
                if(bluetoothConnection == null){
                    AugustBluetoothManager.getInstance().releaseConnection(peripheralId, this);
                    throw new GetConnectionException(getConnectionError);
                }else{
                    return bluetoothConnection;
                }
            }catch(InterruptedException e){
                // On interrupt the reference is dropped first, so if it was the last one the
                // manager schedules its disconnect, and the caller sees Canceled.
                AugustBluetoothManager.getInstance().releaseConnection(peripheralId, this);
                throw new GetConnectionException(GetConnectionError.Canceled);
            }
        }
    
        /**
         * Stores both results before counting down, so the waiting thread reads them after await
         * returns.
         */
        @Override
        public void onGetConnectionFinished(GenericBluetoothConnection bluetoothConnection, GetConnectionError getConnectionError) {
            this.bluetoothConnection = bluetoothConnection;
            this.getConnectionError = getConnectionError;
            latch.countDown();
        }
    }

    /**
     * Common type for what getConnection hands out: the lock agent for locks and the
     * KeypadConnection for keypads. Callers cast to the type that matches the options they passed.
     */
    public interface GenericBluetoothConnection {
    }

    /**
     * Called when a {@link AugustBluetoothManager#getConnection(String, ConnectionOptions, GetConnectionCallback)} finishes.
     */
    public interface GetConnectionCallback {
        /**
         *
         * @param bluetoothConnection - non-null if the connection succeeded and you *must* call {@link AugustBluetoothManager#releaseConnection(String,  GetConnectionCallback)} when the caller is finished with the connection
         * @param getConnectionError - non-null if the connection failed.
         */
        void onGetConnectionFinished(GenericBluetoothConnection bluetoothConnection, GetConnectionError getConnectionError);
    }

    /**
     * @param peripheralId the lockId of a lock or the serial number of a keypad
     * @param options - use {@link ConnectionOptions#KEYPAD} for the Wireless Keypad and options with {@link GetConnectionOptions#LOCK} for Smart Locks.
     * @param getConnectionCallback - non-null callback.  If successful, then  {@link GetConnectionCallback#onGetConnectionFinished(GenericBluetoothConnection, GetConnectionError)} will be called with a non-null
     * GenericBluetoothConnection
     */
    public synchronized void getConnection(String peripheralId, ConnectionOptions options, GetConnectionCallback getConnectionCallback){
        if(getConnectionCallback == null){
            throw new IllegalArgumentException("getConnection requires that getConnectionCallback != null");
        }
        if(peripheralId == null){
            throw new IllegalArgumentException("getConnection requires a peripheralId.  If you don't know what lock you're looking for, then use scanForDevices instead");
        }
        // Ids are upper-cased so the equals checks against this.peripheralId and nextPeripheralId,
        // and against the id given to releaseConnection, ignore case. For example, "ab12" and
        // "AB12" share one connection.
        peripheralId = peripheralId.toUpperCase();
        
        logger.info("Starting GetConnection to peripheralId {} with options = {}", peripheralId, options);
        logger.info("getConnection in state:{}", state);
        // Every refusal below is posted to the caller rather than called inline, so getConnection
        // returns before the callback runs, and the callback runs outside this lock.
        switch (state) {
            case ProhibitingConnections:
                logger.warn("Can't getConnection because prohibitConnections is currently blocking all Bluetooth activity.");
                ThreadUtil.runLaterOnMainThread(() -> {
                    getConnectionCallback.onGetConnectionFinished(null, GetConnectionError.BluetoothManagerState);
                });
                break;
            case BluetoothDisabled:
                logger.warn("Can't getConnection because Bluetooth is Disabled.");
                ThreadUtil.runLaterOnMainThread(() -> {
                    getConnectionCallback.onGetConnectionFinished(null, GetConnectionError.BluetoothManagerState);
                });
                break;
            
            // Starting fresh: leftover callbacks and the error from a previous attempt are cleared
            // before this caller becomes the first reference.
            case Idle_BluetoothEnabled:{
                connectionCallbacks.clear();
                
                getConnectionError = null;
                
                connectionOptions = options;
                
                connectionCallbacks.add(getConnectionCallback);
                
                this.peripheralId = peripheralId;
                
                PeripheralInfo peripheralInfo = PeripheralInfoCache.getInstance().getPeripheralInfo(peripheralId);
                String bluetoothAddress = peripheralInfo != null ?  peripheralInfo.getBluetoothAddress() : null;
                // An empty address, or the literal text "null", counts as not cached. With an
                // address the manager goes straight to Connecting. Otherwise connectToPeripheral
                // scans for the lock id or keypad serial, and handleScanResult connects when the
                // target appears.
                if(bluetoothAddress != null && !bluetoothAddress.isEmpty() && !bluetoothAddress.equalsIgnoreCase("null")) {
                    //We have the Bluetooth address cached.  Connect to it directly instead of scanning
                    logger.info("Found cached Bluetooth address {} for peripheralId {}", bluetoothAddress, peripheralId);
                    connectToAddress(bluetoothAddress);
                } else {
                    logger.warn("This phone does not know the Bluetooth address for peripheral {}.  We'll need to scan for it.", peripheralId);
                    connectToPeripheral(options.options.peripheralType, peripheralId);
                }
                break;
            }
            case Connecting:
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Connected_Discovering:
            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
            case Connected_Authorizing:
            case Connected_Authorized:{
                // Same peripheral already in progress or connected: the caller joins the reference
                // count instead of starting a second attempt.
                if(peripheralId.equals(this.peripheralId)){
                    //Multiple clients connected to the same peripheral
                    connectionCallbacks.add(getConnectionCallback);
                    // Re-acquiring during the release delay keeps the link. For example, a release
                    // at 0 ms with a 10000 ms delay followed by getConnection at 4000 ms cancels
                    // the pending disconnect. Once Connected_Authorized, the existing object is
                    // posted to the new caller at once.
                    logger.info("getConnection to peripheralId {} called while we're already in state {} for peripheralId {}. Adding callback to list (There are now {} references to this connection)", peripheralId,state,this.peripheralId, connectionCallbacks.size());
                    //Cancel any pending disconnect task since we will now have more then one reference
                    ThreadUtil.cancel(disconnectTimeoutRunnable);
                    //If we are already authorized, hand the existing connection to the new caller
                    if(state.equals(State.Connected_Authorized)){
                        // Callers who join before authorization get their result from the
                        // initialization task instead, which iterates connectionCallbacks when it
                        // finishes.
                        final GenericBluetoothConnection connectionAgent = connectionOptions.options.peripheralType == PeripheralInfo.PeripheralType.Keypad ? keypadConnection : augustAgent;
                        ThreadUtil.runLaterOnMainThread(() -> getConnectionCallback.onGetConnectionFinished(connectionAgent, null));
                    }
                }else if(connectionCallbacks.size() > 0){
                    //We're connected to a different peripheral. Can't connect to a new one without first disconnecting from the old one.
                    ThreadUtil.runLaterOnMainThread(() -> {
                        getConnectionCallback.onGetConnectionFinished(null, GetConnectionError.ConnectedToOtherPeripheral);
                    });
                    logger.error("getConnection to peripheralId {} called while we're already in state {} for peripheralId {} with {} references. Can't break the existing connection.  Maybe you forgot to call releaseConnection?", peripheralId, state, this.peripheralId, connectionCallbacks.size());
                }else if(nextPeripheralId == null){
                    // A different peripheral, and nothing holds the current one. The listener is
                    // registered before disconnect so it is already in the set when setState posts
                    // the transitions, and it calls getConnection again once the old link is gone.
                    logger.warn("getConnection for peripheralId {}, but we're in state {} for peripheralId {} with {} references. Disconnecting from old peripheral and connecting to new one", peripheralId, state, this.peripheralId, connectionCallbacks.size());
                    
                    ThreadUtil.cancel(disconnectTimeoutRunnable);
                    logger.info("We'll try to connect to peripheralId {} once the disconnect is complete", peripheralId);
                    addListenerToConnectAfterDisconnect(peripheralId, options, getConnectionCallback);
                    disconnect(GetConnectionError.Canceled);
                }else{
                    // A different peripheral is already queued behind a disconnect; only one
                    // queued target is supported, so this caller is refused.
                    logger.warn("getConnection for peripheralId {} while we're in state {} for peripheralId {} and nextPeripheralId = {}. It's unclear how we ended up in this state, but it's not supported", peripheralId, state, this.peripheralId, nextPeripheralId);
                    ThreadUtil.runLaterOnMainThread(() -> {
                        getConnectionCallback.onGetConnectionFinished(null, GetConnectionError.ConnectedToOtherPeripheral);
                    });
                }
                
                break;
            }
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                logger.warn("Can't getConnection because scanForDevices is already in progress. Wait for the previous scan to finish or call cancelScan");
                ThreadUtil.runLaterOnMainThread(() -> {
                    getConnectionCallback.onGetConnectionFinished(null, GetConnectionError.BluetoothManagerState);
                });
                break;
            // During Disconnecting the request is queued. The first request becomes
            // nextPeripheralId, later calls for the same id share that queued connect, and a call
            // for a third id is refused with ConnectedToOtherPeripheral.
            case Disconnecting:
                logger.info("getConnection for peripheralId {} while disconnect is in progress from peripheralId {}.", peripheralId, this.peripheralId);
                if (nextPeripheralId == null) {
                    logger.info("We'll try to connect to peripheralId {} once the disconnect is complete", peripheralId);
                    addListenerToConnectAfterDisconnect(peripheralId, options, getConnectionCallback);
                } else {
                    logger.info("We are already planning to connect to {} once the disconnect is complete", nextPeripheralId);
                    if (peripheralId.equals(nextPeripheralId)) {
                        //We're planning to connect to the peripheral.  Just add the callback to the list
                        logger.info("getConnection is for the same nextPeripheralId. Adding it to the list of callbacks");
                        nextConnectionCallbacks.add(getConnectionCallback);
                    } else {
                        logger.error(String.format("Can't getConnection to %1$s because we're already disconnecting from %2$s and scheduled to getConnection to %3$s. In order to getConnection to %1$s, you first need to cancel the getConnection to %3$s", peripheralId, this.peripheralId, nextPeripheralId));
                        ThreadUtil.runLaterOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                getConnectionCallback.onGetConnectionFinished(null, GetConnectionError.ConnectedToOtherPeripheral);
                            }});
                    }
                }
                
                break;
            
            // Reached only in Uninitialized, the single State not listed in the cases above.
            default:
                logger.error("Unhandled state {} inside getConnection", state);
                ThreadUtil.runLaterOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        getConnectionCallback.onGetConnectionFinished(null, GetConnectionError.BluetoothManagerState);
                    }});
                
        }
    }
    
    /**
     * This method informs AugustBluetoothManager that you no longer need a connection to the peripheral.
     * Once the last reference is released, the peripheral is disconnected after disconnectTimeout ms unless
     * getConnection is called again before then.
     * @param peripheralId
     * @param getConnectionCallback the callback that was passed to getConnection
     * @param disconnectTimeout delay in ms before disconnecting
     */
    public synchronized void releaseConnection(final String peripheralId, GetConnectionCallback getConnectionCallback, @IntRange(from=0,to=60000) final int disconnectTimeout){
        
        if(peripheralId == null){
            throw new IllegalArgumentException("releaseConnection requires that peripheralId != null");
        }
        if(getConnectionCallback == null){
            throw new IllegalArgumentException("releaseConnection requires that getConnectionCallback != null. Perhaps you forgot to save your GetConnectionCallback?");
        }
        // Same upper-casing as getConnection, so the id matches this.peripheralId or
        // nextPeripheralId regardless of case.
        String tempPeripheralId = peripheralId.toUpperCase();
        logger.info("releaseConnection called for peripheral {}", tempPeripheralId);
        logger.info("state:{}", state);
        
        switch(state){
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Connecting:
            case Connected_Discovering:
            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
            case Connected_Authorizing:
            case Connected_Authorized:
                if(tempPeripheralId.equals(this.peripheralId)){
                    // remove returns false when this callback was never added or was already
                    // released, so a duplicate release does not lower the count twice.
                    if(connectionCallbacks.remove(getConnectionCallback)){
                        if(connectionCallbacks.size() == 0){
                            //This was the last reference. We can abort the disconnect if another getConnection occurs before the timeout.
                            logger.info("This was the last reference to this connection. Disconnect will occur in {}ms if getConnection is not called before then.", disconnectTimeout);
                            logger.info("create disconnectTimeout, current value is {}", disconnectTimeoutRunnable);
                            // The task rechecks under the lock because getConnection may have
                            // added a reference during the delay, even if the cancel came too
                            // late. It disconnects with Canceled only when the set is still empty
                            // at that moment.
                            disconnectTimeoutRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    synchronized(AugustBluetoothManager.this){
                                        logger.info("inside disconnectTimeout, the object is {} an delay was {}", this, disconnectTimeout);
                                        // Cleared first so a later disconnect does not try to
                                        // cancel a task that is already running.
                                        disconnectTimeoutRunnable = null;
                                        logger.info("inside disconnectTimeout, connectionCallbacks size is " + connectionCallbacks.size());
                                        if(connectionCallbacks.isEmpty()){
                                            logger.info("It's been {} ms since the last connection was released. Disconnecting the BluetoothDevice", disconnectTimeout);
                                            logger.info("inside disconnectTimeout, state is {}", state);
                                            disconnect(GetConnectionError.Canceled);
                                        }else{
                                            logger.debug("Connection reference count = {} inside disconnectTimeout.  No need to disconnect anymore", connectionCallbacks.size());
                                        }
                                    }
                                }
                            };
                            logger.info("runLaterOnMainThread  disconnectTimeout({}) with {} delay", disconnectTimeoutRunnable, disconnectTimeout);
                            ThreadUtil.runLaterOnMainThread(disconnectTimeoutRunnable, disconnectTimeout);
                        }
                    }else{
                        logger.warn("releaseConnection called with a GetConnectionCallback is not currently registered. This is probably a sign that you're calling releaseConnection multiple times, which is unnecessary.");
                    }
                    
                }else{
                    logger.warn("releaseConnection for peripheral {} called while we're in state {} for peripheral {}. This call will be ignored because it's not the right peripheralId", tempPeripheralId, state, this.peripheralId);
                }
                break;
                    
            // In Disconnecting the current link is already going away, so only references to the
            // queued next peripheral can be released. Dropping the last one unregisters
            // nextConnectListener, so no connect starts after the disconnect.
            case Disconnecting:
                //Release is allowed if it's intended for the next connection
                if(tempPeripheralId.equals(nextPeripheralId)){
                    if(nextConnectionCallbacks.remove(getConnectionCallback)){
                        if(nextConnectionCallbacks.size() == 0){
                            logger.info("This was the last reference to this connection. We no longer need to connect to {} when the disconnect from {} finishes.", nextPeripheralId, this.peripheralId);
                            nextPeripheralId = null;
                            nextConnectionOptions = null;
                            removeListener(nextConnectListener);
                            nextConnectListener = null;
                        }
                    }else{
                        logger.warn("releaseConnection for peripheral {} called with a GetConnectionCallback is not currently registered. This is probably a sign that you're calling releaseConnection multiple times, which is unnecessary.", tempPeripheralId);
                    }
                }else{
                    logger.warn("releaseConnection for peripheral {} called when there is no connection in progress for this peripheral. This is probably a sign that you're calling releaseConnection multiple times, which is unnecessary.", tempPeripheralId);
                }
                break;
            default:
                logger.warn("releaseConnection called when AugustBluetoothManager is in state {}.  This call is ignored", state);
                break;
                
        }
    }
    
    /**
     * Uses a 10000 ms disconnect delay after the last release.
     */
    public synchronized void releaseConnection(String peripheralId, GetConnectionCallback getConnectionCallback) {
        releaseConnection(peripheralId, getConnectionCallback, 10000);
    }
    
    /**
     * Starts the scanner's own scan for lockId. If the scanner is unavailable, the state is
     * refreshed and the method returns without calling onScanResult. A running scan is stopped
     * first, but stopScan does not change the state, so a manager still in a Scanning_ state, or
     * in any other non-idle state, reports onScanFailed(-1).
     */
    @UiThread
    public synchronized void scanForAuLock(String lockId, OnScanResult onScanResult) {
        if(!bleScanner.isScannerEnabled()) {
            updateAdapterState();
            return;
        }
        
        if (bleScanner.isScanning()) {
            stopScan();
        }
        if (this.state != State.Idle_BluetoothEnabled) {
            onScanResult.onScanFailed(-1);
        } else {
            setState(State.Scanning_ForBluetoothAddress);
            bleScanner.startAuScan(lockId, onScanResult);
        }
    }
    
    /**
     * Starts a scan for all locks or all keypads. The results, or null on any refusal or failure,
     * are delivered to the callback carried by the AllDevices options.
     */
    public synchronized void scanForDevices(final ScanOptions scanOptions){
        
        if(scanOptions == null){
            throw new IllegalArgumentException("scanForDevices requires that scanOptions != null");
        }
        // Only AllDevices subclasses get past this check. In Idle_BluetoothEnabled a plain
        // AllDevices is still rejected, since only AllLocks and AllKeypads map to a scanning
        // state.
        if(!(scanOptions instanceof ScanOptions.AllDevices)){
            throw new IllegalArgumentException(String.format("scanOptions of type %s are not allowed", scanOptions.getClass()));
        }
        final ScanFinishedCallback callback = ((ScanOptions.AllDevices)scanOptions).callback;
        
        logger.info("scanForDevices:state is {}", state);
        switch(state){
       
            case ProhibitingConnections:
                logger.error("Can't scan because prohibitConnections is currently blocking all Bluetooth connections.");
                ThreadUtil.runLaterOnMainThread(createScanFinishedRunnable(callback, null));
                break;
            case BluetoothDisabled:
                logger.error("Can't scan because Bluetooth is Disabled.");
                ThreadUtil.runLaterOnMainThread(createScanFinishedRunnable(callback, null));
                break;
            case Connecting:
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Connected_Discovering:
            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
            case Connected_Authorizing:
            // Connection states: if nobody holds a reference the link is torn down and the scan is
            // queued behind the disconnect; otherwise the caller must release first.
            case Connected_Authorized:{
                /*
                If the getConnection is not referenced anymore, we can cancel it.  Otherwise, we need the client to release it first
                 */
                if(connectionCallbacks.size() > 0){
                    logger.error("Can't scan because Bluetooth is in state {} for peripheralId {} with {} references. You need to call releaseConnection() first.",
                            state, peripheralId, connectionCallbacks.size());
                    ThreadUtil.runLaterOnMainThread(createScanFinishedRunnable(callback, null));
                }else{
                    logger.info("We want to scanForDevices, but Bluetooth is in state {} for peripheralId {} with {} references. We'll disconnect and then start the scan",
                            state, peripheralId, connectionCallbacks.size());
                    ThreadUtil.cancel(disconnectTimeoutRunnable);
                    // Registered before disconnect so the listener is already present when
                    // setState posts the transition out of Disconnecting.
                    addListenerToScanAfterDisconnect(scanOptions);
                    disconnect(GetConnectionError.Canceled);
                }
                break;
            }
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                logger.error("Can't scan because Bluetooth is already in state {}. You need to call cancelScan() first. Or just wait for the previous scan to finish", state);
                ThreadUtil.runLaterOnMainThread(createScanFinishedRunnable(callback, null));
                break;
            // A second queued scan is refused because nextScanListener holds only one.
            case Disconnecting:
                if (nextScanListener == null) {
                    logger.info("We want to scanForDevices, but Bluetooth is in state {} for peripheralId {}. We'll start the scan once the disconnect is complete", state, peripheralId);
                    addListenerToScanAfterDisconnect(scanOptions);
                } else {
                    logger.error("Can't start another scan because there's already a scan scheduled to start after we finish Disconnecting from peripheralId {}. ", peripheralId);
                    ThreadUtil.runLaterOnMainThread(createScanFinishedRunnable(callback, null));
                }
                
                break;
            // The state is set before startScan because startScan throws IllegalStateException
            // unless the current state is a Scanning_ one.
            case Idle_BluetoothEnabled:
                if(scanOptions instanceof ScanOptions.AllLocks){
                    setState(State.Scanning_AllLocks);
                    startScan(scanOptions);
                }else if(scanOptions instanceof ScanOptions.AllKeypads){
                    setState(State.Scanning_AllKeypads);
                    startScan(scanOptions);
                }else{
                    throw new IllegalArgumentException(String.format("scanOptions of type %s are not allowed", scanOptions.getClass()));
                }
                break;
                
            default:
                logger.error("Unhandled state {} inside scanForDevices", state);
                ThreadUtil.runLaterOnMainThread(createScanFinishedRunnable(callback, null));
        }
    }
    
    /**
     * Cancels the Bluetooth scan in progress. {@link ScanFinishedCallback#onScanFinished(SortedSet)} is not called.
     */
    public synchronized void cancelScan(){
        // The scanner is stopped whatever the state; the switch then decides how the state machine
        // unwinds.
        stopScan();
        
        switch(state){
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                // Returns to Idle_BluetoothEnabled or BluetoothDisabled. A getConnection waiting
                // on this scan is not called back here.
                updateAdapterState();
                break;
            case Disconnecting:
                // In Disconnecting a scan may be queued but not yet started. Unregistering the
                // listener and nulling the field cancels it; the listener also treats a null
                // nextScanListener as cancelled.
                if(nextScanListener != null){
                    logger.info("cancelScan called before we even started scanning. The nextScanListener will be removed");
                    
                    removeListener(nextScanListener);
                    nextScanListener = null;
                }else{
                    logger.warn("cancelScan called when AugustBluetoothManager is in state {} and no scan is pending. This call is ignored", state);
                }
                break;
            default:
                logger.warn("cancelScan called when AugustBluetoothManager is in state {}.  This call is ignored", state);
        }
    }
    
    /**
     * Listeners get onBluetoothManagerStateChanged for each later state change, posted through
     * ThreadUtil.runLaterOnMainThread.
     */
    public synchronized void addListener(Listener listener){
        listeners.add(listener);
    }
    
    public synchronized void removeListener(Listener listener){
        listeners.remove(listener);
    }

    /**
     * Prohibits all Bluetooth operations until {@link #endProhibition(Object)} is called
     * @return the handle that you must use to call {@link #endProhibition(Object)}.  Returns null if the request cannot be honored for some reason.
     */
    public synchronized Object prohibitConnections() {
        logger.warn("prohibitConnections - This will prevent any Bluetooth operations until endProhibition is called");
        // The switch first winds down the current activity. The state is then forced to
        // ProhibitingConnections, so timers scheduled by that teardown that expect Disconnecting
        // find a different state and only log.
        switch(state) {
            case Uninitialized:
            case BluetoothDisabled:
            case Idle_BluetoothEnabled:
            case Disconnecting:
                //Nothing to do.
                break;
            
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
                cancelScan();
                break;
            
            case Connecting:
            case Connected_Discovering:
            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
                disconnect(GetConnectionError.Canceled);
                break;
            
            case Connected_Authorizing:
            case Connected_Authorized: {
                // Authorization phases cancel the initialization task before disconnecting, and
                // they report BluetoothManagerState rather than Canceled.
                if (initializationTask != null) {
                    ThreadUtil.cancel(initializationTask);
                }
                disconnect(GetConnectionError.BluetoothManagerState);
                break;
            }
            
            case ProhibitingConnections:
                logger.warn("Can't prohibitConnections because we're already in state {}", state);
                return null;
            
            default:
                logger.error("Unhandled state %s inside prohibitConnections", state);
                return null;
        }
        
        setState(AugustBluetoothManager.State.ProhibitingConnections);
        
        // A fresh Object for each prohibition, so only the handle from this call matches in
        // endProhibition, since Object.equals compares identity.
        prohibitionHandle = new Object();
        return prohibitionHandle;
    }
    
    /**
     * Ends the prohibition that is preventing all Bluetooth operations
     * @param prohibitHandle - the handle obtained from {@link #prohibitConnections()}
     */
    public synchronized void endProhibition(Object prohibitHandle) {
    
        switch(state) {
            case ProhibitingConnections: {
                // Passing a different handle throws; calling endProhibition when not prohibited is
                // ignored by the default branch.
                if (!prohibitionHandle.equals(prohibitHandle)) {
                    throw new IllegalArgumentException("endProhibition called with the wrong prohibitConnectionsHandle.  You need to use the same handle that was returned by prohibitConnections()");
                }
                logger.info("endProhibition - Resuming normal Bluetooth operation");
                // The state is rebuilt from the adapter, because during the prohibition
                // updateAdapterState and the adapter broadcasts left the state unchanged.
                if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                    setState(State.BluetoothDisabled);
                } else {
                    setState(State.Idle_BluetoothEnabled);
                }
                break;
            }
            default:
                logger.warn("endProhibition called when in state {}.  This call will be ignored", state);
        }
    }
    
    /**
     * Uses loadAuScanner = true.
     */
    public static AugustBluetoothManager createInstance(Context context) {
        return createInstance(context, true);
    }
     /**
      * The class-level lock makes the first call win. Later calls return the existing instance and
      * ignore their context and flag.
      */
     public static AugustBluetoothManager createInstance(Context context, boolean loadAuScanner) {
         synchronized(AugustBluetoothManager.class){
             if(instance == null){
                 instance = new AugustBluetoothManager(context.getApplicationContext(), loadAuScanner);
             }else{
                 logger.warn("Duplicate call to AugustBluetoothManager.createInstance().  You only need to call this function once.  Afterwards, use getInstance()");
             }
             return instance;
         }
    }
    
    /**
     * Not synchronized; it reads the static field written by createInstance.
     */
    public static AugustBluetoothManager getInstance() throws IllegalStateException {
        if(instance == null){
            throw new IllegalStateException("Can't getInstance for AugustBluetoothManager because singleton has not yet been created." +
                    "You need to call createInstance first");
        }
        return instance;
    }
    
    /**
     * Returns the lock agent without adding a reference, so it does not keep the link open, and
     * the link may be disconnected at any time. The result is null outside Connected_Authorized,
     * and also for keypads, because the keypad path does not set augustAgent.
     */
    public synchronized AugustBluetoothAgent getWeakConnection(){
        
        switch(state) {
            case Connected_Authorized:
                return augustAgent;
            default:
                return null;
        }
    }
    
    /**
     * Narrows getWeakConnection to one lock id, compared case-insensitively with the connected
     * lock's id.
     */
    public synchronized AugustBluetoothAgent getWeakConnection(String peripheralId) {
    	AugustBluetoothAgent augustAgent = getWeakConnection();
        
        if (augustAgent == null) return null;
        
        String connectedPeripheralId = augustAgent.getLockInfo().getLockId();
        if (!peripheralId.equalsIgnoreCase(connectedPeripheralId)) {
            logger.debug("GetWeakConnection for lockId '{}' failed because we're connected to lockId '{}'", peripheralId, connectedPeripheralId);
            return null;
        } else {
            return augustAgent;
        }
    }
    
    /**
     * The state is derived from the adapter before the scanner is fetched, the broadcast receiver
     * registered and the peripheral cache loaded. The application context is kept, so the receiver
     * and the manager are tied to the application rather than a shorter-lived context.
     */
    public AugustBluetoothManager(Context context,boolean loadAuScanner) {
        if(context == null) { throw new IllegalArgumentException("Can't initialize AugustBluetoothManager because application is null.");}
        this.context = context.getApplicationContext();
        bluetoothManager= (BluetoothManager) this.context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // With no adapter the manager stays in BluetoothDisabled, so getConnection and
        // scanForDevices refuse with BluetoothManagerState.
        if(bluetoothAdapter == null) { //This will usually only occur if the phone does not have a Bluetooth chip or it's in a weird state
            logger.error("BluetoothAdapter is null. This phone does not have a Bluetooth chip (or the existing chip is malfunctioning). AugustBluetoothManager has been created, but will be unable to operate");
            setState(State.BluetoothDisabled);
        }else{
           logger.info("Creating AugustBluetoothManager with BluetoothAdapter.state = {}", adapterStateName(bluetoothAdapter.getState()));
           updateAdapterState();
        }
        
        bleScanner = AugustBleScanner.getInstance(this.context,loadAuScanner);
        
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_UUID is registered as well, but bluetoothStateReceiver acts only on
        // ACTION_STATE_CHANGED.
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.context.registerReceiver(bluetoothStateReceiver, intentFilter);
        
        //Load the cached peripheral information
        PeripheralInfoCache.createInstance(this.context).load();
    }
    /**
     * Maps the adapter to Idle_BluetoothEnabled or BluetoothDisabled. It is the usual way back to
     * idle after a scan, timeout, failure or disconnect; while connections are prohibited it
     * changes nothing.
     */
    @VisibleForTesting
    public synchronized void updateAdapterState() {
        switch (state) {
			case ProhibitingConnections:
                //If we have prohibited connections, then do not do anything
				return;
			default:
				if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
		            setState(State.BluetoothDisabled);
		        } else {
		            setState(State.Idle_BluetoothEnabled);
		        }
		}
    }

    public void stopScanAu(OnScanResult onScanResult) {
        // Intentionally does nothing.
    }
    
    /**
     * A null result set tells the ScanFinishedCallback that the scan was refused or failed.
     */
    public final Runnable createScanFinishedRunnable(final ScanFinishedCallback callback, final SortedSet<AugustScanResult> scanResults) {
        return new Runnable() {
            @Override
            public void run() {
                callback.onScanFinished(scanResults);
            }};
    }
    
    /**
     * Callers must set a Scanning_ state first, as connectToPeripheral, scanForDevices and the
     * delayed rescan do, or this throws. The scanner's result and failure callbacks re-enter under
     * the manager lock, so each is handled against the state current at that moment.
     */
    public final synchronized void startScan(final ScanOptions scanOptions) {
        switch (state) {
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Scanning_AllLocks:
            case Scanning_AllKeypads:{
                logger.info("Starting scan with options {}", scanOptions);
                
                this.scanOptions = scanOptions;
                // A fresh set for each scan keeps results of an earlier scan out of this one.
                this.scanResults = new HashSet<AugustScanResult>();
                
                logger.info("Android SDK version = {}.  Scanning with BluetoothLeScanner", Build.VERSION.SDK_INT);
                // Without a scanner the failure goes through handleScanFailed, which returns to
                // idle and notifies the scan or connection callbacks.
                if(!bleScanner.isScannerEnabled()) {
                    logger.warn("scan failed to get BluetoothLeScanner");
                    handleScanFailed();
                    return;
                }
                
                OnScanResult mOnScanCallback = new OnScanResult() {
                    @Override
                    public void onScanFailed(int errorCode) {
                        synchronized(AugustBluetoothManager.this){
                            logger.warn("Scan failed with errorCode = {}", bleScanner.describeScanFailure(errorCode));
                            handleScanFailed();
                        }
                    }
                    
                    @Override
                    public void onScanResult(AugustScanResult result) {
                        synchronized(AugustBluetoothManager.this){
                            handleScanResult(result);
                        }
                    }
                    
                    @Override
                    public void onScanTimeout() {
                        handleScanTimeout();
                    }
                };
                bleScanner.startScan(scanOptions,mOnScanCallback);
                
                break;
            }
            default:
                throw new IllegalStateException(String.format("scanUnchecked can't be called in state = %s", state));
        }
    }
    
    /**
     * Stops the scanner and any pending rescan without touching the state; callers that leave
     * scanning must change the state themselves.
     */
    @SuppressLint("NewApi")
    public final synchronized void stopScan(){
        bleScanner.cancelScanUnchecked();
        ThreadUtil.cancel(scanLaterRunnable);
        scanLaterRunnable = null;
    }
    
    /**
     * Classic discovery is cancelled before connecting, and TRANSPORT_LE requests an LE link even
     * on dual-mode devices. From API 26 the LE 1M PHY is requested too.
     */
    public static BluetoothGatt connectGatt(Context context, BluetoothAdapter adapter, BluetoothDevice device,
            BluetoothGattCallback callback, boolean autoConnect) {
        adapter.cancelDiscovery();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
        }
        return device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
    }
    
    /**
     * Passes this manager as the callback, so every GATT event for the new client arrives at the
     * overrides in this class.
     */
    public final BluetoothGatt connectGattForDevice(Context context, boolean autoConnect) {
        return connectGatt(context, bluetoothAdapter, bluetoothDevice, this, autoConnect);
    }
    
    /**
     * Connects to the Bluetooth address and starts the connect timeout.
     * The chain continues in onConnectionStateChange, onServicesDiscovered and the initialization task.
     */
    public final synchronized void connectToAddress(String bluetoothAddress){
        logger.info("Connecting to Bluetooth device address = {}", bluetoothAddress);
        // The state is set first so connectRunnable, connectTimeoutRunnable and the
        // STATE_CONNECTED handling, which all check for Connecting, act on this attempt.
        setState(State.Connecting);
        // Objects from a previous connection are dropped so events for this attempt cannot reach
        // them.
        augustConnection = null;
        augustAgent = null;

        try {
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(bluetoothAddress);
        }catch(IllegalArgumentException e){
        	// getRemoteDevice rejects a malformed address with IllegalArgumentException. The bad
        	// cache entry is cleared and the manager falls back to scanning by peripheral id.
        	logger.error("Bluetooth address '{}' is invalid. Removing it from our cache. We'll try to connect using peripheralId {} instead.", bluetoothAddress, peripheralId);
        	PeripheralInfo peripheralInfo = PeripheralInfoCache.getInstance().getPeripheralInfo(peripheralId);
            peripheralInfo.setBluetoothAddress(null);
            PeripheralInfoCache.getInstance().putPeripheralInfo(peripheralInfo);
            connectToPeripheral(connectionOptions.options.peripheralType, peripheralId);
            return;
        }

        // Rechecks Connecting under the lock, since a disconnect may have run before this task.
        // Any previous GATT client is closed before connectGatt. autoConnect=false makes a direct
        // connection attempt, which the timeout below bounds, and high priority is requested once
        // the client exists.
        connectRunnable = () -> {
            synchronized (AugustBluetoothManager.this) {
                switch(getState()){
                    case Connecting:
                        logger.debug("Calling BluetoothGatt.connectGatt (on main UI thread) with autoConnect = {}", false);
                        if(gatt != null){
                            BluetoothDevice gattDevice = gatt.getDevice();
                            if(gattDevice != null ){
                                logger.debug("While connecting to {}, GATT object exists with mac {} and current internal state {}", bluetoothAddress, gattDevice.getAddress(), getState());
                            }else{
                                logger.debug("While connecting to {}, GATT object exists without BluetoothDevice", bluetoothAddress);
                            }
                            closeGatt();
                        }

                        ThreadUtil.runNowOnBleExecutorBlocking(() -> {
                            gatt = connectGattForDevice(context, false);

                            if (gatt != null) {
                                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                            }
                        },"connectGatt");

                        break;
                    default:
                        logger.debug("Connect runnable was executed in state {}.  This has no effect.  This could occur if the connection attempt was cancelled immediately after it was requested", getState());
                }
            }
        };
        ThreadUtil.runNowOnMainThread(connectRunnable);
        // After connectAttemptMs (20000 ms for both types) an attempt still in Connecting is
        // abandoned. The state returns to idle before OutOfRange is reported, so a callback that
        // retries getConnection lands in the Idle_BluetoothEnabled branch.
        connectTimeoutRunnable = () -> {
            synchronized (AugustBluetoothManager.this) {
                switch(state){
                    case Connecting:
                        logger.info("Timeout after {}ms while attempting to connect.  Usually means that the peripheral is out of range or in use by another phone", 20000);
                        ThreadUtil.cancel(connectRunnable);
                        closeGatt();
                        
                        switch (connectionOptions.options.peripheralType) {
                            case Lock:
                                updateAdapterState();
                                notifyGetConnectionError(GetConnectionError.OutOfRange);
                                break;
                            case Keypad:
                                updateAdapterState();
                                notifyGetConnectionError(GetConnectionError.OutOfRange);
                                break;
                        
                            default:
                                logger.warn("Unrecognized getConnectionOptions {} inside connectTimeout", connectionOptions);
                        }
                        
                        break;
                    default:
                        logger.warn("ConnectTimeout runnable was executed in state {}. This has no effect. It appears that the runnable was not cancelled correctly", getState());
                }
            }
        };
        ThreadUtil.runLaterOnMainThread(connectTimeoutRunnable, connectionOptions.options.connectAttemptMs);
    }
    /**
     * Sets the matching Scanning_ state before startScan, which would otherwise throw;
     * handleScanResult later connects when the id or serial appears.
     */
    public final synchronized void connectToPeripheral(final PeripheralInfo.PeripheralType peripheralType,String peripheralId){
        
        switch(peripheralType){
            case Lock:
                setState(State.Scanning_ForLockId);
                startScan(new ScanOptions.ConnectToLockId(peripheralId));
                break;
            case Keypad:
                setState(State.Scanning_ForKeypadSerial);
                startScan(new ScanOptions.ConnectToKeypadSerial(peripheralId));
                break;
                
            default:
                logger.error("Unrecognized peripheralType {} inside connectToPeripheral", peripheralType);
                notifyGetConnectionError(GetConnectionError.LogicError);
        }
    }

    /**
     * The state moves to Connected_Discovering before the call so onServicesDiscovered, which acts
     * only in that state, accepts the result. A false return means discovery never started, and
     * the link is torn down with BluetoothGattService. readFirmwareVersion also calls this to
     * restart discovery after a cache refresh.
     */
    public final synchronized void discoverServices()
    {
        logger.info("Discovering Bluetooth services and characteristics");
        setState(State.Connected_Discovering);
        AtomicBoolean discoverSuccess = new AtomicBoolean();
        logger.error("gatt discoverServices before");
        ThreadUtil.runNowOnBleExecutorBlocking(() -> {
            discoverSuccess.set(gatt.discoverServices());
        },"discoverServices");
        logger.error("gatt discoverServices after");
        if (!discoverSuccess.get()) {
            logger.error("Failed to start BluetoothGatt.discoverServices");
            disconnect(GetConnectionError.BluetoothGattService);
        }
    }

    /**
     * Unlike onConnectionStateChange, this is not posted to the main thread; it runs on the thread
     * that delivers the callback and takes the lock itself.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    
        synchronized (AugustBluetoothManager.this) {
            switch (state) {
                case BluetoothDisabled:
                case Disconnecting:
                case Idle_BluetoothEnabled:
                    logger.warn("onServicesDiscovered called in state {}.  This call will be ignored.", state);
                    break;
                
                case Connected_Discovering: {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        logger.debug("BluetoothGatt.status = GATT_SUCCESS means that Discovery was successful");
                        logger.info("Kicking off background task to initialize the connection.");
                        // On success the task for the peripheral type is created and run in the
                        // background, because it blocks on latches that later GATT callbacks must
                        // count down.
                        setState(State.Connected_StartingInitializationTask);
                        
                        switch (connectionOptions.options.peripheralType) {
                            case Lock:
                                initializationTask =  new LockInitializationTask(connectionOptions.lockType);
                                break;
                            case Keypad:
                                initializationTask = new KeypadInitializationTask();
                                break;
                            default:
                                logger.error("Unrecognized peripheralType {} inside onServicesDiscovered", connectionOptions.options.peripheralType);
                                notifyGetConnectionError(GetConnectionError.LogicError);
                                return;
                        }
                        
                        ThreadUtil.runNowInBackground(initializationTask);
                        
                    } else {
                        // On failure, disconnect from Connected_Discovering drops the link, and
                        // handleDisconnected reports BluetoothGattService.
                        logger.debug("BluetoothGatt.status = {} means that Discovery failed.  Disconnecting", gattStatusName(status));
                        disconnect(GetConnectionError.BluetoothGattService);
                    }
                    
                    break;
                }
                
                default:
                    logger.error("Unhandled state {} inside onServicesDiscovered", state);
            }
            
        }
    }
    
    /**
     * Calls the hidden BluetoothGatt.refresh through reflection on the BLE executor, so the next
     * discovery reads the peripheral's attribute table again. A reflection error, or a false
     * return turned into an exception, yields false.
     */
    public final synchronized boolean refreshBluetoothCache() {
        AtomicBoolean result = new AtomicBoolean();
        logger.error("gatt refreshAndroidBluetoothCache before");
        ThreadUtil.runNowOnBleExecutorBlocking(() -> {
            if(gatt == null){
                throw new IllegalStateException(String.format("Can't refresh Android Bluetooth cache when we're in state %s with bluetoothGate = null", getState()));
            }else{
                logger.warn("Forcing a refresh of the BluetoothGatt cache of characteristics");
                try {
                    //BluetoothGatt.refresh() is hidden, so it's invoked using reflection
                    Method method = gatt.getClass().getMethod("refresh", new Class[0]);
                    if (!((Boolean) method.invoke(gatt, new Object[0])).booleanValue()) {
                        throw new BluetoothException("BluetoothGatt.refresh() returned false");
                    } else {
                        logger.info("The BluetoothGatt cache has been refreshed.");
                        result.set(true);
                        return;
                    }
                }catch (Exception localException) {
                    logger.error("Could not invoke method BluetoothGatt.refresh() using reflection.  We are unable to force a refresh of Android's Bluetooth cache.", localException);
                    result.set(false);
                }
            }
        },"refreshAndroidBluetoothCache");
        logger.error("gatt refreshAndroidBluetoothCache after");
        return result.get();
    }
    
    /**
     * Turns a GATT status into a readable name for logs. Codes without a case become hex, e.g. 147
     * gives "0x93".
     */
    public static String gattStatusName(int gattStatus) {
        String gattStatusName;
        switch(gattStatus) {
            case BluetoothGatt.GATT_SUCCESS:
                gattStatusName = "GATT_SUCCESS";
                break;
            case 1:
                gattStatusName = "GATT_INVALID_HANDLE";
                break;
            case 2:
                gattStatusName = "GATT_READ_NOT_PERMITTED";
                break;
            case 3:
                gattStatusName = "GATT_WRITE_NOT_PERMITTED";
                break;
            case 4:
                gattStatusName = "GATT_INVALID_PDU/GATT_CONN_NO_RESOURCES(0x04)";
                break;
            case 5:
                gattStatusName = "GATT_INSUFFICIENT_AUTHENTICATION";
                break;
            case 6:
                gattStatusName = "GATT_REQUEST_NOT_SUPPORTED";
                break;
            case 7:
                gattStatusName = "GATT_INVALID_OFFSET";
                break;
            case 8:
                gattStatusName = "GATT_CONN_TIMEOUT/GATT_INSUF_AUTHORIZATION(0x08)";
                break;
            case 9:
                gattStatusName = "GATT_PREPARE_Q_FULL";
                break;
            case 10:
                gattStatusName = "GATT_NOT_FOUND";
                break;
            case 11:
                gattStatusName = "GATT_NOT_LONG";
                break;
            case 12:
                gattStatusName = "GATT_INSUF_KEY_SIZE";
                break;
            case 13:
                gattStatusName = "GATT_INVALID_ATTRIBUTE_LENGTH";
                break;
            case 14:
                gattStatusName = "GATT_ERR_UNLIKELY";
                break;
            case 15:
                gattStatusName = "GATT_INSUFFICIENT_ENCRYPTION";
                break;
            case 16:
                gattStatusName = "GATT_UNSUPPORT_GRP_TYPE";
                break;
            case 17:
                gattStatusName = "GATT_INSUF_RESOURCE";
                break;
            case 19:
                gattStatusName = "GATT_CONN_TERMINATE_PEER_USER";
                break;
            case 22:
                gattStatusName = "GATT_CONN_TERMINATE_LOCAL_HOST";
                break;
            case 34:
                gattStatusName = "GATT_CONN_LMP_TIMEOUT";
                break;
            case 62:
                gattStatusName = "GATT_CONN_FAIL_ESTABLISH";
                break;
            case 128:
                gattStatusName = "GATT_NO_RESOURCES";
                break;
            case 129:
                gattStatusName = "GATT_INTERNAL_ERROR";
                break;
            case 130:
                gattStatusName = "GATT_WRONG_STATE";
                break;
            case 131:
                gattStatusName = "GATT_DB_FULL";
                break;
            case 132:
                gattStatusName = "GATT_BUSY";
                break;
            case 133:
                gattStatusName = "GATT_ERROR";
                break;
            case 134:
                gattStatusName = "GATT_CMD_STARTED";
                break;
            case 135:
                gattStatusName = "GATT_ILLEGAL_PARAMETER";
                break;
            case 136:
                gattStatusName = "GATT_PENDING";
                break;
            case 137:
                gattStatusName = "GATT_AUTH_FAIL";
                break;
            case 138:
                gattStatusName = "GATT_MORE";
                break;
            case 139:
                gattStatusName = "GATT_INVALID_CFG";
                break;
            case 140:
                gattStatusName = "GATT_SERVICE_STARTED";
                break;
            case 141:
                gattStatusName = "GATT_ENCRYPED_NO_MITM";
                break;
            case 142:
                gattStatusName = "GATT_NOT_ENCRYPTED";
                break;
            case 143:
                gattStatusName = "GATT_CONNECTION_CONGESTED";
                break;
            case 256:
                gattStatusName = "GATT_CONN_CANCEL";
                break;
            case BluetoothGatt.GATT_FAILURE:
                gattStatusName = "GATT_FAILURE";
                break;
            
            default:
                gattStatusName = "0x" + Integer.toHexString(gattStatus);
                
        }
        
        return gattStatusName;
    }
    
    /**
     * States without a case become their decimal value.
     */
    public static String connectionStateName(int connectionState) {
        String connectionStateName;
        switch(connectionState){
            case BluetoothGatt.STATE_CONNECTED:
                connectionStateName = "STATE_CONNECTED";
                break;
            case BluetoothGatt.STATE_CONNECTING:
                connectionStateName = "STATE_CONNECTING";
                break;
            case BluetoothGatt.STATE_DISCONNECTED:
                connectionStateName = "STATE_DISCONNECTED";
                break;
            case BluetoothGatt.STATE_DISCONNECTING:
                connectionStateName = "STATE_DISCONNECTING";
                break;
            default:
                connectionStateName = Integer.toString(connectionState);
        }
        return connectionStateName;
    }
    
    /**
     * Adapter states without a case become their decimal value.
     */
    public static String adapterStateName(int adapterState){
        String adapterStateName;
        switch(adapterState){
            case BluetoothAdapter.STATE_CONNECTED:
                adapterStateName = "STATE_CONNECTED";
                break;
            case BluetoothAdapter.STATE_CONNECTING:
                adapterStateName = "STATE_CONNECTING";
                break;
            case BluetoothAdapter.STATE_DISCONNECTED:
                adapterStateName = "STATE_DISCONNECTED";
                break;
            case BluetoothAdapter.STATE_DISCONNECTING:
                adapterStateName = "STATE_DISCONNECTING";
                break;
            case BluetoothAdapter.STATE_OFF:
                adapterStateName = "STATE_OFF";
                break;
            case BluetoothAdapter.STATE_ON:
                adapterStateName = "STATE_ON";
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                adapterStateName = "STATE_TURNING_OFF";
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                adapterStateName = "STATE_TURNING_ON";
                break;
            default:
                adapterStateName = Integer.toString(adapterState);
        }
        return adapterStateName;
    }

    /**
     * Tears down whatever the current state is doing and records why. States with nothing to tear
     * down return early without touching getConnectionError. Otherwise the reason is overwritten,
     * even with null, and any pending release timer is cancelled.
     */
    public synchronized void disconnect(GetConnectionError error){
        logger.info("inside disconnect, state is {}", state);
        switch (state) {
            case Uninitialized:
            case BluetoothDisabled:
            case Idle_BluetoothEnabled:
            case Disconnecting:
            case ProhibitingConnections:
                logger.warn("Disconnect called while AugustBluetoothManager is already in state {}. This duplicate call will be ignored", state);
                return;
            default:
        }
        
        getConnectionError = error;
        logger.info("Disconnect called while in state {} with reason = {}", state, getConnectionError);
        logger.info("inside disconnect, cancel disconnectTimeout fror object: {}", disconnectTimeoutRunnable);
        ThreadUtil.cancel(disconnectTimeoutRunnable);
        disconnectTimeoutRunnable = null;
        
        switch(state){
            case Connecting:
                logger.debug("The connection attempt to lockId '{}' will be cancelled", peripheralId);
                ThreadUtil.cancel(connectRunnable);
                ThreadUtil.cancel(connectTimeoutRunnable);
                // The GATT client may already be opening, so cancelling the timers is not enough;
                // dropConnection closes it.
                dropConnection();
                break;
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
                // Leaves scanning through cancelScan, which returns the state to idle.
                cancelScan();
                break;
            case Connected_Discovering:
                dropConnection();
                break;
            case Connected_StartingInitializationTask:
                // The task has not started yet, so the link is dropped and the queued task
                // cancelled here.
                dropConnection();
                logger.debug("The initializationTask for lockId '{}' will be cancelled before it starts", peripheralId);
                ThreadUtil.cancel(initializationTask);
                break;
            case Connected_ReadingDeviceInfo:
			case Connected_Subscribing:
			case Connected_Authorizing:
                // A running task is cancelled, and when its InterruptedException reaches
                // handleInitException, that method drops the link. The task sets
                // initializationTask to null before that, so a second disconnect from
                // Connected_Authorizing takes the dropConnection branch.
                if (initializationTask != null) {
                    logger.debug("The initializationTask for lockId '{}' will be interrupted", peripheralId);
                    ThreadUtil.cancel(initializationTask);
                } else {
                    dropConnection();
                }
                
                break;
            
            case Connected_Authorized:
                logger.info("inside disconnect, getConnectionOptions.peripheralType: {}", connectionOptions.options.peripheralType);
                switch (connectionOptions.options.peripheralType) {
                    // Authorized locks are asked to disconnect with a command first; keypads are
                    // dropped directly.
                    case Lock:
                        disconnectBySendingCommand();
                        break;
                    case Keypad:
                        dropConnection();
                        break;
                
                    default:
                        logger.warn("Unrecognized peripheralType {} inside onCharacteristicChanged", connectionOptions.options.peripheralType);
                        dropConnection();
                }
                
                break;
            default:
                logger.error("Unhandled state {} inside disconnect", state);
        }
    }
    
    /**
     * Not synchronized. It checks gatt again on the BLE executor because another close may have
     * run first. disconnect precedes close, any Throwable is logged, and the field is cleared in
     * finally, so even a failed close leaves no client behind.
     */
    public final void closeGatt() {
        if(gatt == null) return;
        logger.debug("gatt close before");
        ThreadUtil.runNowOnBleExecutorBlocking(() -> {
            if(gatt == null) return;
            try{
                //BluetoothGatt calls can throw if the BluetoothAdapter is in a bad state, so catch a generic throwable
                gatt.disconnect();
                gatt.close();
            }catch(Throwable t){
                logger.warn("BluetoothGatt.close threw an exception. This happens sometimes when the app is shutting down.", t);
            }finally {
                gatt = null;
            }
        },"close");
        logger.debug("gatt close after");
    }
    
    /**
     * Asks an authorized lock to end the link itself. onConnectionStateChange then completes the
     * disconnect, and disconnectCommandFailedRunnable covers the case where the lock does not drop
     * it.
     */
    public final synchronized void disconnectBySendingCommand() {
        
        if(state != State.Disconnecting){
            stateBeforeDisconnecting = state;
        }
        setState(State.Disconnecting);
        
        logger.debug("Sending disconnect command to peripheral '{}'", peripheralId);
        
        try{
            switch(connectionOptions.options.peripheralType){
                case Lock:
                    logger.info("disconnectBySendingCommand, sendDisconnect");
                    augustConnection.sendDisconnect();
                    //If the peripheral hasn't dropped the connection by the time this runs, drop it ourselves
                    final String lockId = peripheralId;
                    // The id captured above lets the timer act only if the manager is still
                    // disconnecting the same peripheral after LOCK_DISCONNECT_TIMEOUT (500 ms).
                    disconnectCommandFailedRunnable = new Runnable() {
                        @Override
                        public void run() {
                            synchronized (AugustBluetoothManager.this) {
                                switch(getState()){
                                    case Disconnecting:
                                        //Are we still monitoring the disconnect from the same peripheral?
                                        if(lockId.equals(peripheralId)){
                                            logger.warn("{}ms have elapsed since we sent the disconnect command to the peripheral and it has not yet dropped the connection.", LOCK_DISCONNECT_TIMEOUT);
                                            dropConnection();
                                        }else{
                                            logger.warn("disconnectCommandFailedRunnable was watching the disconnect from lockId {}, but we're currently in state {} for lockId {}. Ignoring this call. This probably means that the the disconnectCommandFailedRunnable was not canceled correctly", lockId, getState(), peripheralId);
                                        }
                                    
                                        break;
                                    default:
                                        logger.warn("disconnectCommandFailedRunnable executed in state {}. This call will be ignored. This probably means that the the disconnectCommandFailedRunnable was not canceled correctly", getState());
                                }
                            }
                        }
                    };
                    ThreadUtil.runLaterOnMainThread(disconnectCommandFailedRunnable, LOCK_DISCONNECT_TIMEOUT);
                    break;
                default:
                    logger.warn("Unrecognized peripheralType {} inside disconnectBySendingCommand. Falling back to dropping the connection", connectionOptions.options.peripheralType);
                    dropConnection();
            }
            
        }catch(Exception e){
            logger.warn("Failed to send disconnect command.  Falling back to BluetoothGatt.disconnect()", e);
            // If the command cannot be sent, the timer is cancelled and the link dropped at once.
            ThreadUtil.cancel(disconnectCommandFailedRunnable);
            dropConnection();
        }
    }
    
    /**
     * Closes the GATT client locally. A closed client may deliver no STATE_DISCONNECTED, so
     * disconnectingRunnable finishes the disconnect after DROP_CONNECTION_DISCONNECT_DELAY_MS (500
     * ms) if nothing else has.
     */
    public final synchronized void dropConnection() {
        if(state != State.Disconnecting){
            stateBeforeDisconnecting = state;
        }
        setState(State.Disconnecting);

        logger.info("Dropping the connection to lockId '{}'", peripheralId);
        closeGatt();
        
        disconnectingRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized(AugustBluetoothManager.this){
                    switch(getState()){
                        case Disconnecting:
                            logger.info("It's been {}ms since we tried to disconnect using BluetoothGatt. Now completing the disconnect", DROP_CONNECTION_DISCONNECT_DELAY_MS);
                            AugustBluetoothManager.this.handleDisconnected();
                            break;
                        default:
                            logger.warn("Unexpected state {} inside disconnectingRunnable. This call will be ignored", getState());
                    }
                }
            }
        };
        ThreadUtil.runLaterOnMainThread(disconnectingRunnable, DROP_CONNECTION_DISCONNECT_DELAY_MS);
        
    }

    /** Cleans up after a disconnect and notifies the callbacks of a failed getConnection */
    public final synchronized void handleDisconnected(){
        // Single cleanup point for a finished link, scan or attempt. The first switch cancels the
        // timers of the current state. For Disconnecting it cancels both the command timer and the
        // drop timer, so whichever of a real disconnect event and a timer runs first completes the
        // disconnect.
        logger.debug("onDisconnected - cleaning up member variables with state={}, stateBeforeDisconnecting={}", state, stateBeforeDisconnecting);
        
        switch (state) {
            case Connecting:
                ThreadUtil.cancel(connectRunnable);
                ThreadUtil.cancel(connectTimeoutRunnable);
                break;

            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                ThreadUtil.cancel(scanLaterRunnable);
                scanLaterRunnable = null;
                break;
            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
            case Connected_Authorizing:
                ThreadUtil.cancel(initializationTask);
                break;
            case Connected_Authorized:
                ThreadUtil.cancel(disconnectTimeoutRunnable);
                break;
            case Disconnecting:
                ThreadUtil.cancel(disconnectCommandFailedRunnable);
                ThreadUtil.cancel(disconnectingRunnable);
                break;
            default:
        }
        // Connection objects are cleared so that late notifications and writes are dropped by the
        // null checks in the forwarding methods.
        closeGatt();
        bluetoothDevice = null;
        augustConnection = null;
        augustAgent = null;
        keypadConnection = null;
        
        // When no prior state was recorded, the current state is used instead.
        if(stateBeforeDisconnecting == null){
            stateBeforeDisconnecting = state;
        }
        
        // Picks a default reason from the state the link was in. For example, a drop in
        // Connected_Subscribing reports BluetoothGattService, one in Connected_Authorizing reports
        // AuthorizationFailed, and one in Connected_Authorized falls to OutOfRange.
        if(getConnectionError == null){
            //We may have already set getConnectionError for some reason
            switch (stateBeforeDisconnecting) {
                case Connecting:
                case Scanning_ForLockId:
                case Scanning_ForKeypadSerial:
                case Scanning_ForBluetoothAddress:
                case Scanning_LockInUse:
                case Connected_StartingInitializationTask:
                    getConnectionError = GetConnectionError.OutOfRange;
                    break;

                case Connected_Discovering:
                case Connected_ReadingDeviceInfo:
                case Connected_Subscribing:
                    getConnectionError = GetConnectionError.BluetoothGattService;
                    break;

                case Connected_Authorizing:
                    getConnectionError = GetConnectionError.AuthorizationFailed;
                    break;
                default:
                    getConnectionError = GetConnectionError.OutOfRange;
            }
        }
        
        switch(stateBeforeDisconnecting){
            // Prohibition: references are cleared without notifying callers, and
            // updateAdapterState is not called, so the prohibition holds.
            case ProhibitingConnections:
                peripheralId = null;
                connectionCallbacks.clear();
                break;
            
            // These states mean getConnection had not yet delivered a connection, so callers are
            // told it failed. Execution then continues into the Connected_Authorized cleanup.
            case Connecting:
            case Connected_Discovering:
			case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
			case Connected_Authorizing:{
                logger.info("State {} is part of the getConnection process.  getConnection has failed", stateBeforeDisconnecting);
                updateAdapterState();
                notifyGetConnectionError(getConnectionError);
            }
            // falls through
            case Connected_Authorized:
                // Authorized callers already hold their connection, so they are not notified; the
                // references are just cleared.
                updateAdapterState();
                peripheralId = null;
                connectionCallbacks.clear();
                break;
            // A scan that ends this way reports through handleScanFailed, which notifies the scan
            // or connection callbacks.
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Scanning_AllLocks:
            case Scanning_AllKeypads:{
                handleScanFailed();
                break;
            }
            case Disconnecting:{
                updateAdapterState();
                peripheralId = null;
                connectionCallbacks.clear();
                break;
            }

            default:
                logger.warn("Unexpected stateBeforeDisconnecting {} inside onDisconnected", stateBeforeDisconnecting);
            	updateAdapterState();
                peripheralId = null;
                logger.info("onDisconnected, default but it is {}, connectionCallbacks size is {}", stateBeforeDisconnecting, connectionCallbacks.size());
                connectionCallbacks.clear();
            
        }
    }
    
    /**
     * Called from the scanner's timeout callback. The state returns to idle before any callback
     * runs, so a callback may start a new scan or connection at once.
     */
    public final synchronized void handleScanTimeout() {

        //Either we scanned for all locks/keypads, we're scanning for a specific one, or scan was canceled or stopped
        switch(getState()){
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                logger.info("Finished Bluetooth scan after timeout = {}ms", SCAN_TIMEOUT_MS);
                updateAdapterState();
                if(scanOptions instanceof ScanOptions.AllDevices){
                    ScanOptions.AllDevices allDevicesOptions = (ScanOptions.AllDevices)scanOptions;
                    //The SortedSet returned to the caller is a copy, so it's not affected by future changes to scanResults
                    ScanFinishedCallback callback = allDevicesOptions.callback;
                    // The TreeSet copy is sorted by the AugustScanResult ordering and detached
                    // from scanResults, which the next scan replaces.
                    TreeSet<AugustScanResult> results = new TreeSet<AugustScanResult>(scanResults);
                    Runnable runnable = createScanFinishedRunnable(callback,results);
                    ThreadUtil.runNowOnMainThread(runnable);
                    
                }else if(scanOptions instanceof ScanOptions.ConnectToLockId){
                    // A targeted scan that times out without a match reports OutOfRange to the
                    // getConnection callers.
                    ScanOptions.ConnectToLockId connectToLock = (ScanOptions.ConnectToLockId)scanOptions;
                    logger.info("Could not find lockId {} when scanning.  It may be out of range, or it might be in use.", connectToLock.lockId);
                    notifyGetConnectionError(GetConnectionError.OutOfRange);
                    
                }else if(scanOptions instanceof ScanOptions.ConnectToBluetoothAddress){
                    ScanOptions.ConnectToBluetoothAddress connectToBluetoothAddress = (ScanOptions.ConnectToBluetoothAddress)scanOptions;
                    logger.info("Could not find bluetoothAddress {} when scanning. LockId {} is out of range", connectToBluetoothAddress.address, peripheralId);
                    notifyGetConnectionError(GetConnectionError.OutOfRange);

                }else if(scanOptions instanceof ScanOptions.ConnectToKeypadSerial){
                    ScanOptions.ConnectToKeypadSerial connectToKeypad = (ScanOptions.ConnectToKeypadSerial)scanOptions;
                    logger.info("Could not find keypad with serial {} when scanning. Keypad is out of range", connectToKeypad.serialNumber);
                    notifyGetConnectionError(GetConnectionError.OutOfRange);

                }else{
                    logger.warn("Unrecognized scanOptions {} inside onScanTimeout", scanOptions);
                }
                
                break;
            default:
                logger.warn("Ignoring Bluetooth scan timeout because state = {}", getState());
        }
    }
    /**
     * Reports a failure for the current peripheralId.
     */
    public final synchronized void notifyGetConnectionError(GetConnectionError error){
        finishGetConnection(peripheralId, error);
    }
    
    /**
     * A null error keeps the reason already recorded. The id selects either the current callers or
     * the callers queued for nextPeripheralId; for any other id no callback is called.
     */
    public final synchronized void finishGetConnection(final String peripheralId, GetConnectionError error) {
        if(error != null){
            getConnectionError = error;
        }
        final GetConnectionError finalGetConnectionError = getConnectionError;
        ConnectionKeeper connectionKeeper;
        
        if(peripheralId != null && peripheralId.equals(this.peripheralId)){
            this.peripheralId = null;
            logger.info("onGetConnectionFailed, assign connectionCallbacks to something else which also might be cleared");
            connectionKeeper = connectionCallbacks;
        }else if(peripheralId != null && peripheralId.equals(nextPeripheralId)){
            //This is an error connecting to the next peripheral
            this.nextPeripheralId = null;
            // The queued target is cleared and its listener unregistered, so no connect to it
            // starts after the disconnect.
            nextConnectionOptions = null;
            //Remove the listener so that we don't try to connect to the next peripheral after completing the disconnect
            removeListener(nextConnectListener);
            nextConnectListener = null;
            connectionKeeper = nextConnectionCallbacks;
        }else{
            logger.warn("GetConnection finished with error {} for peripheral {}. But we have no callbacks for this lockId.", error, peripheralId);
            return;
        }

        this.peripheralId = null;
        logger.warn("GetConnection finished with error {} for peripheral {}.  The {} GetConnectionCallbacks will be called", finalGetConnectionError, peripheralId, connectionKeeper.size());
        
        // Callbacks are copied and the set cleared before any of them runs, so a callback that
        // calls getConnection or releaseConnection does not change the set being iterated.
        Set<GetConnectionCallback> callbacksCopy = new HashSet<GetConnectionCallback>(connectionKeeper.getConnection());
        connectionKeeper.clear();
        for(final GetConnectionCallback callback : callbacksCopy){
            ThreadUtil.runNowOnMainThread(new Runnable(){
                @Override
                public void run() {
                    logger.debug("Calling back {}.onGetConnectionFinished(null, {})", callback, finalGetConnectionError);
                    callback.onGetConnectionFinished(null, finalGetConnectionError);
                }});
        }
        
    }

    /**
     * Registers a listener that calls getConnection for the next peripheral once the current disconnect completes
     */
    public final void addListenerToConnectAfterDisconnect(final String peripheralId, final ConnectionOptions getConnectionOptions, final GetConnectionCallback getConnectionCallback) {
        
        // Replaces any earlier queued target. The listener waits for the transition out of
        // Disconnecting, and into Idle_BluetoothEnabled it calls getConnection once per queued
        // callback. The first call starts a fresh attempt from idle; the rest join it through the
        // same-peripheral branch.
        String originalNextPeripheralId = nextPeripheralId;
        if(originalNextPeripheralId != null){
            logger.warn("Changing nextPeripheralId from {} to {}. There's probably a logic error in getConnection.", originalNextPeripheralId, peripheralId);
        }
        this.nextPeripheralId = peripheralId;
        this.nextConnectionOptions = getConnectionOptions;
        nextConnectionCallbacks.clear();
        nextConnectionCallbacks.add(getConnectionCallback);
        nextConnectListener = new Listener() {

            @Override
            public void onBluetoothManagerStateChanged(State previousState, State newState) {
                synchronized(AugustBluetoothManager.this){
                    switch(previousState){
                        case Disconnecting:{
                            removeListener(this);
                            
                            switch(newState){
                                case Idle_BluetoothEnabled:
                                    // A mismatch means the queued connect was released or replaced
                                    // before the disconnect finished, so nothing is started.
                                    if(peripheralId.equals(nextPeripheralId)){
                                        logger.info("Disconnect is complete. Now attempting to connect to peripheral {}. There are {} callbacks; we'll call getConnection for each of them", nextPeripheralId, nextConnectionCallbacks.size());
                                        for(GetConnectionCallback callback : nextConnectionCallbacks.getConnection()){
                                            getConnection(nextPeripheralId, nextConnectionOptions, callback);
                                        }
                                        nextPeripheralId  = null;
                                        nextConnectionOptions = null;
                                        nextConnectListener = null;
                                        nextConnectionCallbacks.clear();
                                    }else{
                                        logger.warn("There's no longer a need to connect to peripheral {} because nextPeripheralId = {} with {} references", peripheralId, nextPeripheralId, nextConnectionCallbacks.size());
                                    }
                                    break;
                                default:
                                    logger.warn("Unexpected state change from {} to {} inside addListenerToConnectAfterDisconnect when switching from one peripheral to another. getConnection has failed", previousState, newState);
                                    // Leaving Disconnecting for any state other than idle, such as
                                    // BluetoothDisabled, fails the queued callers with
                                    // ConnectedToOtherPeripheral.
                                    finishGetConnection(peripheralId, GetConnectionError.ConnectedToOtherPeripheral);
                            }
                            
                            break;
                        }
                        default:
                            // Before the disconnect completes, a move into a state that refuses
                            // connections also fails the queued callers. Other intermediate moves,
                            // such as into Disconnecting itself, are ignored.
                            switch(newState){
                                case ProhibitingConnections:
                                case BluetoothDisabled:
                                case Scanning_AllLocks:
                                case Scanning_AllKeypads:
                                case Uninitialized:
                                    logger.warn("Unexpected state change from {} to {} inside addListenerToConnectAfterDisconnect when switching from one peripheral to another. getConnection has failed", previousState, newState);
                                    removeListener(this);
                                    finishGetConnection(peripheralId, GetConnectionError.ConnectedToOtherPeripheral);
                                    break;
                                default:
                                    break;
                            }
                    }
                }
            }};
        addListener(nextConnectListener);
    }
    /**
     * Registers a listener that starts the scan once the current disconnect completes
     */
    public final void addListenerToScanAfterDisconnect(final ScanOptions scanOptions) {
        // The cast relies on scanForDevices having checked for AllDevices. The listener reruns
        // scanForDevices when Disconnecting gives way to Idle_BluetoothEnabled; otherwise it calls
        // the scan callback directly with null.
        if(nextScanListener != null){
            logger.warn("nextScanListener should be null at start of addListenerToScanAfterDisconnect. This will likely result in one or both of the scans failing");
        }
        
        final ScanFinishedCallback callback = ((ScanOptions.AllDevices)scanOptions).callback;
        
        nextScanListener = new Listener() {
            
            @Override
            public void onBluetoothManagerStateChanged(State previousState, State newState) {
                // cancelScan sets nextScanListener to null while the scan is queued; the check
                // below turns that into a silent unregistration.
                synchronized(AugustBluetoothManager.this){
                    //null = nextScanListener means that this scan has been canceled
	            	if(nextScanListener == null){
	                    logger.warn("nextScanListener = null, which means that the scan was cancelled before we could start it");
	                    removeListener(this);
	                }else{
	                    switch(previousState){
	                        case Disconnecting:{
	                            removeListener(this);
	                            nextScanListener = null;
	                            switch(newState){
	                                case Idle_BluetoothEnabled:
	                                    scanForDevices(scanOptions);
	                                    break;
	                                default:
	                                    logger.warn("Unexpected state change from {} to {} inside addListenerToScanAfterDisconnect. The scan has failed", previousState, newState);
	                                    callback.onScanFinished(null);
	                            }
	                            
	                            break;
	                        }
	                        default:
	                            switch(newState){
	                                case ProhibitingConnections:
	                                case BluetoothDisabled:
	                                case Scanning_AllLocks:
	                                case Scanning_AllKeypads:
	                                case Uninitialized:
	                                    logger.warn("Unexpected state change from {} to {} inside addListenerToScanAfterDisconnect. The scan has failed", previousState, newState);
	                                    removeListener(this);
	                                    nextScanListener = null;
	                                    callback.onScanFinished(null);
	                                    break;
	                                default:
	                                    break;
	                            }
	                    }
	                }
                }
            }};
        addListener(nextScanListener);
    }

    /**
     * The state is refreshed first, then the scan's own callback is told, or for a targeted scan
     * the getConnection callers are failed.
     */
    public final synchronized void handleScanFailed(){
        logger.warn("Scan failed with option {}", scanOptions);
        updateAdapterState();
        if(scanOptions instanceof ScanOptions.AllDevices){
            //If we were scanning in general, then notify the client of the failure
            final ScanFinishedCallback callback = ((ScanOptions.AllDevices)scanOptions).callback;
            ThreadUtil.runNowOnMainThread(createScanFinishedRunnable(callback, null));
            
        }else if(scanOptions instanceof ScanOptions.ConnectToBluetoothAddress || scanOptions instanceof ScanOptions.ConnectToLockId || scanOptions instanceof ScanOptions.ConnectToKeypadSerial){
            // The error depends on the refreshed state. Idle_BluetoothEnabled means the adapter is
            // on, which gives AndroidSdk; BluetoothDisabled gives BluetoothManagerState.
            switch(state){
                case Idle_BluetoothEnabled:
                    notifyGetConnectionError(GetConnectionError.AndroidSdk);
                    break;
                case BluetoothDisabled:
                    notifyGetConnectionError(GetConnectionError.BluetoothManagerState);
                    break;
                default:
                    logger.warn("Unexpected state {} inside onScanFailed", state);
                    notifyGetConnectionError(GetConnectionError.BluetoothManagerState);
            }
            
        }else{
            logger.error("Unrecognized scanOptions {} inside onScanFailed", scanOptions);
        }
    }

    /**
     * Only reads made during Connected_ReadingDeviceInfo matter. The latch of the matching
     * characteristic is released whether or not the read succeeded, and the value is not copied
     * here, because the reader takes it from the characteristic after the latch opens.
     */
    @Override
    public synchronized void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        logger.debug("onCharacteristicRead - {} with value 0x{}", characteristic.getUuid(), Data.bytesToHex(characteristic.getValue()));
        
        switch(state){
            case Connected_ReadingDeviceInfo:{
                if(initializationTask == null){
                    logger.warn("Got onCharacteristicRead when there is no InitializationTask in progress. Perhaps this was a very slow response after a timeout?");
                }else if(characteristic.getUuid().equals(BluetoothUUIDs.FIRMWARE_VERSION_CHARACTERISTIC)){
                	if(status == BluetoothGatt.GATT_SUCCESS) {
                    	logger.info("Unblock the initializationTask, which was reading the Bluetooth firmware version. No need to save the characteristic value - it's cached value should be readable inside the InitializationTask", gattStatusName(status));
                    } else {
                    	logger.error("BluetoothGatt status {} means that read failed for Bluetooth firmware version.", gattStatusName(status));
                    }
                    
                    // The latch is captured now so the countdown reaches the latch of this read,
                    // even if the field is replaced before the background task runs.
                    final CountDownLatch finalFirmwareVersionLatch = firmwareVersionLatch;
                    ThreadUtil.runNowInBackground(new Runnable(){
                        @Override
                        public void run() {
                            finalFirmwareVersionLatch.countDown();
                        }});

                } else if (characteristic.getUuid().equals(BluetoothUUIDs.SERIAL_NUMBER_CHARACTERISTIC)) {
                    if(status == BluetoothGatt.GATT_SUCCESS) {
                    	logger.info("Unblock the initializationTask, which was reading the serial number. No need to save the characteristic value - it's cached value should be readable inside the InitializationTask", gattStatusName(status));
                    } else {
                    	logger.error("BluetoothGatt status {} means that read failed for serial number characteristic.", gattStatusName(status));
                    }
                    
                    final CountDownLatch finalSerialNumberLatch = serialNumberLatch;
                    ThreadUtil.runNowInBackground(new Runnable(){
                        @Override
                        public void run() {
                            finalSerialNumberLatch.countDown();
                        }});
                }
                else{
                    logger.warn("onCharacteristicRead called while in state {}, but UUID {} doesn't match expected value", state, characteristic.getUuid());
                }
                
                break;
            }
            
            default:
                logger.warn("onCharacteristicRead called while in state {}.  This call will be ignored", state);
        }
    }
    
    /**
     * The value is copied on the callback thread because the characteristic object can hold a
     * newer value by the time the posted handler runs.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] charValue = characteristic.getValue();
        ThreadUtil.runNowOnMainThread(new Runnable() {
            @Override
            public void run() {
                handleCharacteristicChanged(gatt, characteristic, charValue);
            }
        });

	}
	/**
	 * Runs on the main thread and routes the notification to the link object for the connected
	 * peripheral type.
	 */
	public final void handleCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, byte[] charValue) {
		logger.trace("onCharacteristicChanged - main thread");
        switch (connectionOptions.options.peripheralType) {
            case Lock:
                // Each connection field is read once into a local, so a concurrent
                // handleDisconnected that sets it to null cannot cause a null dereference between
                // the check and the call.
                AugustBluetoothConnection augustConnection = AugustBluetoothManager.this.augustConnection;
                if(augustConnection != null){
                    augustConnection.onCharacteristicChanged(characteristic, charValue);
                }else{
                    logger.warn("Got onCharacteristicChanged for characteristic {} while in state {} (augustConnection = null). This event will be ignored", characteristic.getUuid(), getState());
                }
                break;
            case Keypad:
                KeypadConnection keypadConnection =  AugustBluetoothManager.this.keypadConnection;
                if(keypadConnection != null){
                    keypadConnection.onCharacteristicChanged(characteristic, charValue);
                }else{
                    logger.warn("Got onCharacteristicChanged for characteristic {} while in state {} (keypadConnection = null). This event will be ignored", characteristic.getUuid(), getState());
                }
                break;
        
            default:
                logger.warn("Unrecognized peripheralType {} inside onCharacteristicChanged", connectionOptions.options.peripheralType);
        }
		
	}

	/**
	 * Write results matter only for locks. The connection is captured before posting, so the
	 * result goes to the link that issued the write.
	 */
	@Override
	public synchronized void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		if(status != BluetoothGatt.GATT_SUCCESS){
			logger.error("BluetoothGatt status {} means that write failed for characteristic {}", gattStatusName(status), characteristic.getUuid());
		}else{
			logger.trace("Wrote characteristic {} successfully", characteristic.getUuid());
		}
        switch (connectionOptions.options.peripheralType) {
            case Lock:
                final AugustBluetoothConnection connection1 = augustConnection;
                if(connection1 != null){
                    final BluetoothGattCharacteristic finalCharacteristic1 = characteristic;
                    final int finalStatus1 = status;
                    ThreadUtil.runNowOnMainThread(new Runnable(){
                        @Override
                        public void run() {
                            connection1.onCharacteristicWrite(finalCharacteristic1, finalStatus1);
                        }});
                }else{
                    logger.warn("Got onCharacteristicWrite for characteristic {} while in state {} (augustConnection = null). This event will be ignored", characteristic.getUuid(), getState());
                }
                
                break;
            
            default:
                //Nothing to do for other peripherals
                break;
        }

	}

	/**
	 * Handling is moved from the GATT callback thread to the main thread, where
	 * handleConnectionStateChange takes the lock.
	 */
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		ThreadUtil.runNowOnMainThread(() -> handleConnectionStateChange(gatt, status, newState));

	}
	/** What to do when the connection state for the GATT service changes */
    public final synchronized void handleConnectionStateChange(BluetoothGatt gatt, int status, int newState){
        // Reacts to GATT link changes according to the current state.
        String bluetoothAddress = gatt.getDevice().getAddress().toUpperCase();
        
        logger.info("BluetoothGatt connection state changed. Bluetooth address={} status={} newState={}", bluetoothAddress, gattStatusName(status), connectionStateName(newState));
        
        switch(newState){
            // STATE_CONNECTED matters only while Connecting: the timeout is cancelled, the record
            // from the previous disconnect is cleared, and discovery starts.
            case BluetoothGatt.STATE_CONNECTED:
                switch(state){
                    case Connecting:
                        ThreadUtil.cancel(connectTimeoutRunnable);
                        stateBeforeDisconnecting = null;
                        discoverServices();
                        break;

                    case Scanning_ForLockId:
                    case Scanning_ForKeypadSerial:
                    case Scanning_ForBluetoothAddress:
                    case Scanning_LockInUse:
                    case Connected_Discovering:
                    case Connected_StartingInitializationTask:
                    case Connected_ReadingDeviceInfo:
                    case Connected_Subscribing:
                    case Connected_Authorizing:
                    case Connected_Authorized:
                    case Scanning_AllLocks:
                    case Scanning_AllKeypads:
                    case Idle_BluetoothEnabled:
                        logger.warn("Got BluetoothGatt.STATE_CONNECTED callback when in state {}. Assuming that this is a spurious announcement from Android.  Ignoring it.", state);
                        break;
                    
                    default:
                        logger.warn("Got BluetoothGatt.STATE_CONNECTED callback when in state {}.  Something is wrong with state machine.  Disconnecting", state);
                        disconnect((GetConnectionError)null);
                        
                }
                break;
            case BluetoothGatt.STATE_DISCONNECTED:
                // The client for this event is closed before the state decides what else to do.
                gatt.close();
                switch(state){
                    // A disconnect while still Connecting fails the attempt early with AndroidSdk
                    // instead of waiting for the timeout.
                    case Connecting:
                        logger.warn("Connection attempt failed with status {} before it could timeout.  This could be a sign that the lock is at the edge of Bluetooth range, or that the Android Bluetooth stack is overloaded. Either way, the best approach is to wait a little for the situation to clear up", gattStatusName(status));
                        getConnectionError = GetConnectionError.AndroidSdk;
                        stateBeforeDisconnecting = state;
                        handleDisconnected();
                        break;
                    case Disconnecting:
                        // The expected end of a disconnect; handleDisconnected also cancels the
                        // pending timers.
                        handleDisconnected();
                        break;
                    case Idle_BluetoothEnabled:
                    case BluetoothDisabled:
                        break;
                    
                    // An unexpected loss: the current state is recorded so handleDisconnected
                    // picks the reason. For example, a loss in Connected_Authorized reports
                    // OutOfRange internally and clears the references without calling any
                    // callback.
                    default:
                        stateBeforeDisconnecting = state;
                        handleDisconnected();
                }
                break;
            default:
                logger.warn("Unhandled BluetoothGatt state {} inside onConnectionStateChange", connectionStateName(newState));
        }
    }
    
    /**
     * Only descriptor writes made by subscribeToCharacteristic during Connected_Subscribing are
     * counted. The result is stored before the latch opens, so the waiting thread reads it.
     */
    @Override
    public synchronized void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        switch (state) {
            case Connected_Subscribing: {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    logger.error("BluetoothGatt status {} means that write failed for Descriptor {}.  We probably won't be able to get notifications", gattStatusName(status), descriptor);
                    descriptorWriteSucceeded = false;
                } else {
                    logger.debug("Wrote descriptor successfully");
                    descriptorWriteSucceeded = true;
                }
                final CountDownLatch finalDescriptorLatch = descriptorLatch;
                ThreadUtil.runNowInBackground(finalDescriptorLatch::countDown);
                break;
            }
            default:
                logger.warn("onDescriptorWrite called while in state {}.  This call will be ignored", state);
        }
    }
    
    /**
     * Not synchronized, so it can release setMTUAndWait even while that method holds the manager
     * lock during its wait.
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        mtuSize.set(mtu);
        logger.debug("We negotiated an MTU size of {}", mtu);
        CountDownLatch latch = mtuLatch;
        if (latch != null) {
            latch.countDown();
            mtuLatch = null;
        }
    }
    
    /**
     * Requests an MTU large enough for the given payload size and waits for the result.
     * @return the negotiated payload size
     */
    public synchronized int setMTUAndWait(@IntRange(from = 20, to = 256) int mtu) throws InterruptedException {
        // Requests an MTU for a payload size and waits for the answer. The payload size is
        // requested plus the 3-byte ATT header, e.g. 182 becomes 185, and if the peripheral grants
        // 185, 182 is returned.
        int requestedMtu = mtu + ATT_MTU_SIZE;
        // A request already in flight is not repeated; the current raw value is returned instead.
        if (mtuLatch != null) {
            return mtuSize.get();
        }
        CountDownLatch latch = new CountDownLatch(1);
        mtuLatch = latch;
        logger.debug("Requesting an MTU size of {}", mtu);
        AtomicBoolean result = new AtomicBoolean();
        logger.error("gatt setMTUAndWait before");
        ThreadUtil.runNowOnBleExecutorBlocking(() -> result.set(gatt.requestMtu(requestedMtu)), "refreshAndroidBluetoothCache");
        logger.error("gatt setMTUAndWait after");
        boolean requested = result.get();
        logger.debug("Requesting an MTU size of {} with response {}, {}", mtu, requested, toString());
        try {
            // Waits up to 5 s; on timeout, the last MTU reported is used.
            latch.await(5, TimeUnit.SECONDS);
        } finally {
            // Cleared here only if onMtuChanged has not already done so.
            if (mtuLatch == latch) {
                mtuLatch = null;
            }
        }
        return mtuSize.get() - ATT_MTU_SIZE;
    }
    
    /**
     * Runs the lookup on the BLE executor; the result is null when discovery did not find the
     * service.
     */
    public final BluetoothGattService getService(UUID uuid) {
        AtomicReference<BluetoothGattService> reference = new AtomicReference<>();
        logger.error("gatt getService before");
        ThreadUtil.runNowOnBleExecutorBlocking(() -> reference.set(gatt.getService(uuid)), "getService");
        logger.error("gatt getService after");
        return reference.get();
    }

    /** Reads the device information, subscribes to the lock's characteristics and performs the security handshake */
    public class LockInitializationTask implements Runnable{
        public LockInfo.LockType lockType;
        public LockInitializationTask(LockInfo.LockType lockType){
            this.lockType = lockType;
        }
        
        /**
         * Runs in the background after discovery. Each step first moves the state with
         * transitionFrom, which throws if a disconnect changed the state, so a cancelled attempt
         * stops at the next step. Any exception, including an interrupt from cancellation, ends in
         * handleInitException.
         */
        @Override
        public void run(){
            try{
                logger.debug("The LockInitializationTask is running");
                transitionFrom(State.Connected_ReadingDeviceInfo, State.Connected_StartingInitializationTask);
                
                BluetoothGattService deviceInfoService = getService(BluetoothUUIDs.DEVICE_INFORMATION_SERVICE);
                if(deviceInfoService == null){
                    logger.debug("Information service is unexpectedly missing.");
                    throw new BluetoothException("Could not find the Device Information Service on the peripheral");
                }
                String tmpFirmwareVersion = readFirmwareVersion(deviceInfoService);
                LockInfo lockInfo = PeripheralInfoCache.getInstance().getLockInfo(peripheralId);
                lockInfo.setBluetoothFirmwareVersion(tmpFirmwareVersion);
                lockInfo.setSerialNumber(readSerialNumber(deviceInfoService));
                
                transitionFrom(State.Connected_Subscribing, State.Connected_ReadingDeviceInfo);
                logger.debug("TITAN_SETUP_HACK", "Only for initial titan setup without OTA should be removed once ota from server is supported");
				subscribeToServiceCharacteristics();
                
                transitionFrom(State.Connected_Authorizing, State.Connected_Subscribing);
                // After the handshake returns, the state is checked again under the lock, because
                // a disconnect may have happened during it.
                augustConnection.encryption.securityHandshake(augustConnection,peripheralId);
                synchronized (AugustBluetoothManager.this) {
                    switch(getState()){
                        //This is what we're expecting
                        case Connected_Authorizing:{
                            logger.info("GetConnection finished successfully for lockId {}. The connection is authorized. Clients can now use the BluetoothAgent to operate the peripheral. Other tasks like LockInfo.RefreshTask will continue to run in the background", peripheralId);
                            // The state changes before the callbacks are posted, so callers that
                            // receive the agent see Connected_Authorized.
                            setState(State.Connected_Authorized);
                            
                            // Firmware version and serial number reach the cache only after the
                            // connection is authorized.
                            PeripheralInfoCache.getInstance().putPeripheralInfo(lockInfo);
                            augustAgent = new AugustBluetoothAgent(lockInfo, augustConnection, this.lockType);
                            for(GetConnectionCallback callback : connectionCallbacks.getConnection()){
                                final AugustBluetoothAgent agent = augustAgent;
                                ThreadUtil.runLaterOnMainThread(() -> callback.onGetConnectionFinished(agent, null));
                            }
                            
                            break;
                        }
                        default:
                            throw new BluetoothConnectionException("Bluetooth state is %s after the August Security Handshake", getState());
                        
                    }
                }
                

            }catch(Exception e){
            	initializationTask = null;
                handleInitException(e);
            }
        }
        
        /**
         * Uses the newest service version present, V3 then V2 then V1, and subscribes to its read
         * and security-read characteristics; the OTA characteristics are optional.
         * augustConnection is created last, so notifications arriving before then are logged and
         * dropped by handleCharacteristicChanged.
         */
        public final void subscribeToServiceCharacteristics() throws BluetoothException, InterruptedException {
            logger.debug("Subscribing to the characteristics of the August Bluetooth Service");
            BluetoothGattService augusService = getService(AugustLockCommConstants.ServiceUuids.V1_SUMMER_2014.service);
            BluetoothGattService augusService2 = getService(AugustLockCommConstants.ServiceUuids.V2_FALL_2014.service);
            final BluetoothGattService augusService3 = getService(AugustLockCommConstants.ServiceUuids.V3_SUMMER_2017.service);
        
            AugustLockCommConstants.ServiceUuids serviceVersionUuids;
            
            if(augusService3 != null){
                logger.debug("This peripheral uses the V3 August Bluetooth Service (Summer 2017)");
                serviceVersionUuids = AugustLockCommConstants.ServiceUuids.V3_SUMMER_2017;
                augusService = augusService3;
            }else if(augusService2 != null){
                logger.debug("This peripheral uses the V2 August Bluetooth Service (Fall 2014)");
                serviceVersionUuids = AugustLockCommConstants.ServiceUuids.V2_FALL_2014;
                augusService = augusService2;
            }else if(augusService != null){
                logger.debug("This peripheral uses the V1 August Bluetooth Service (Summer 2014)");
                serviceVersionUuids = AugustLockCommConstants.ServiceUuids.V1_SUMMER_2014;
            }else{
                throw new BluetoothMessagingException("Discovery failed, or the August Service was missing from the connected Bluetooth device");
            }
            
            BluetoothGattCharacteristic mReadCharacteristic = augusService.getCharacteristic(serviceVersionUuids.readCharacteristic);
            BluetoothGattCharacteristic mSecurityCharacteristic = augusService.getCharacteristic(serviceVersionUuids.securityReadCharacteristic);

	        if(mSecurityCharacteristic == null || mReadCharacteristic == null) {
		        throw new BluetoothMessagingException("Unexpectedly missing characteristic.");
		    }

		    subscribeToCharacteristic(mReadCharacteristic);
		    subscribeToCharacteristic(mSecurityCharacteristic);
		    
		    logger.debug("TITAN_SETUP_HACK", "This part has if condiiton and this method has pararameter only for titan initial setup without OTA");
			//The OTA characteristics are optional
			BluetoothGattCharacteristic otaCommandCharacteristic = augusService.getCharacteristic(JovianOtaProtocol.Uuids.otaCommandCharacteristic);
			if(otaCommandCharacteristic != null) {
				subscribeToCharacteristic(otaCommandCharacteristic);
				otaCommandCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }
			
            BluetoothGattCharacteristic otaDataCharacteristic = augusService.getCharacteristic(JovianOtaProtocol.Uuids.otaDataCharacteristic);
			if(otaDataCharacteristic != null) {
				subscribeToCharacteristic(otaDataCharacteristic);
				otaDataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			}
            
            BluetoothGattCharacteristic mWriteCharacteristic = augusService.getCharacteristic(serviceVersionUuids.writeCharacteristic);
            BluetoothGattCharacteristic mSecurityWriteCharacteristic = augusService.getCharacteristic(serviceVersionUuids.securityWriteCharacteristic);
            // Security writes use acknowledged write requests, while data writes are sent as
            // commands without a response from the peripheral.
            mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mSecurityWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            
            augustConnection = new AugustBluetoothConnection(augusService, serviceVersionUuids);
        }
        
    }

	/** Reads the device information, subscribes to the keypad's characteristics and waits for the keypad authorization */
	public class KeypadInitializationTask implements Runnable, KeypadConnection.Listener {
		/**
		 * Opens on authentication, on error or on a return to the init state, and when
		 * authorization fails to start; run checks the final keypad state afterwards.
		 */
		public CountDownLatch latch = new CountDownLatch(1);
		
		public KeypadInitializationTask() {
		}
		
		@Override
		public void onKeypadStateChanged(KeypadConstants.AkState previousAkState, KeypadConstants.AkState newAkState) {
			switch (newAkState) {
				case AK_STATE_AUTHENTICATED:
					latch.countDown();
					break;
				case AK_STATE_ERROR:
				case AK_STATE_INIT:
					latch.countDown();
					break;
				default:
					break;
			}

        }
        
        @Override
        public void onKeypadOtaProgress(float progress) {
        
        }
        
        @Override
        public void onKeypadOtaStateChanged(KeypadConstants.AkOtaState previousAkOtaState, KeypadConstants.AkOtaState newAkOtaState) {
        
        }
        
        /**
         * Runs in the background after discovery. It reads the firmware version, subscribes,
         * starts keypad authorization and waits for the keypad to leave the pending states, with
         * the same transitionFrom checks as the lock task.
         */
        @Override
        public void run(){
            try {
                logger.debug("The KeypadInitializationTask is running");
                transitionFrom(State.Connected_ReadingDeviceInfo, State.Connected_StartingInitializationTask);
                
                BluetoothGattService deviceInfoService = getService(BluetoothUUIDs.DEVICE_INFORMATION_SERVICE);
                if(deviceInfoService == null){
                    throw new BluetoothException("Could not find the Device Information Service on the peripheral");
                }
                String firmwareVersion = readFirmwareVersion(deviceInfoService);
                KeypadInfo keypadInfo = PeripheralInfoCache.getInstance().getKeypadInfo(peripheralId);
                keypadInfo.setFirmwareVersion(firmwareVersion);
                transitionFrom(State.Connected_Subscribing, State.Connected_ReadingDeviceInfo);
                subscribeToCharacteristics(keypadInfo);
                
                // The listener is registered before authorization starts, so no state change is
                // missed.
                keypadConnection.addListener(this);
                transitionFrom(State.Connected_Authorizing, State.Connected_Subscribing);

				// Authorization is started on the main thread. If it cannot start, the latch is
				// opened so the wait ends and the state check below fails the attempt.
				ThreadUtil.runNowOnMainThread(new Runnable() {
					@Override
					public void run() {
						try {
							keypadConnection.startAuthorization();
						} catch (BluetoothMessagingException e) {
							logger.error("Failed to start keypad authorization", e);
							latch.countDown();
						}
					}
				});

                //Counted down by onKeypadStateChanged or when authorization fails to start
                latch.await();
                keypadConnection.removeListener(this);
                
                // Any exit state other than authenticated, such as error or init, fails the
                // attempt through handleInitException.
                if(keypadConnection.getState() != KeypadConstants.AkState.AK_STATE_AUTHENTICATED){
                    throw new BluetoothMessagingException("AkState %s after authorization means that authorization failed", keypadConnection.getState());
                }
                
                synchronized (AugustBluetoothManager.this) {
                    switch (getState()) {
                        // This is what we're expecting
                        case Connected_Authorizing: {
                            logger.info("GetConnection finished successfully for keypad {}. The connection is authorized. Clients can now use the KeypadConnection to operate the peripheral. ", peripheralId);
                            setState(State.Connected_Authorized);

                            PeripheralInfoCache.getInstance().putPeripheralInfo(keypadInfo);
                           for (GetConnectionCallback callback : connectionCallbacks.getConnection()) {
                                final KeypadConnection connection = AugustBluetoothManager.this.keypadConnection;
                                ThreadUtil.runLaterOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onGetConnectionFinished(connection, null);
                                    }
                                });
                            }

                            break;
                        }
                        default:
                            throw new BluetoothConnectionException("Bluetooth state is %s after authorization", getState());
                    }
                }
                
            }catch(Exception e){
                initializationTask = null;
                handleInitException(e);
            }
        }
        
        /**
         * Both the secure service and the OTA service are required. The secure read and both OTA
         * characteristics are subscribed, and keypadConnection is created last.
         */
        public final void subscribeToCharacteristics(KeypadInfo keypadInfo) throws BluetoothException, InterruptedException {
            logger.debug("Subscribing to the characteristics of the August Keypad Service");
            BluetoothGattService secureService = getService(KeypadConstants.Uuids.secureService);
            if(secureService == null){
                throw new BluetoothMessagingException("The August Keypad Service was missing from the connected Bluetooth device. This could occur if discovery failed");
            }
            BluetoothGattCharacteristic secureReadCharacteristic = secureService.getCharacteristic(KeypadConstants.Uuids.secureReadCharacteristic);
            
            subscribeToCharacteristic(secureReadCharacteristic);
    
            BluetoothGattCharacteristic secureWriteCharacteristic = secureService.getCharacteristic(KeypadConstants.Uuids.secureWriteCharacteristic);
            secureWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            BluetoothGattService otaService = getService(KeypadConstants.Uuids.otaService);
            if(otaService == null){
                throw new BluetoothMessagingException("The August Keypad OTA Service was missing from the connected Bluetooth device This could occur if discovery failed");
            }
       
            BluetoothGattCharacteristic otaCommandCharacteristic = otaService.getCharacteristic(KeypadConstants.Uuids.otaCommandCharacteristic);
            BluetoothGattCharacteristic otaDataCharacteristic = otaService.getCharacteristic(KeypadConstants.Uuids.otaDataCharacteristic);
            BluetoothGattCharacteristic otaAppInfoCharacteristic = secureService.getCharacteristic(KeypadConstants.Uuids.otaAppInfoCharacteristic);
            
            otaCommandCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            otaDataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            
            subscribeToCharacteristic(otaCommandCharacteristic);
            subscribeToCharacteristic(otaDataCharacteristic);
    
            keypadConnection = new KeypadConnection(secureService, otaService, keypadInfo);
        }
        
    }
    
    /**
     * Starts the read, waits up to DEVICE_INFO_CHARACTERISTIC_READ_TIMEOUT, then takes the value
     * from the characteristic, returning "unknown" when there is none. A read that cannot start
     * throws BluetoothConnectionException.
     */
    public final String readFirmwareVersion(BluetoothGattService deviceInfoService) throws BluetoothConnectionException, InterruptedException {
        logger.debug("Reading the firmware version from the Device Information Service");
        BluetoothGattCharacteristic firmwareCharacteristic = deviceInfoService.getCharacteristic(BluetoothUUIDs.FIRMWARE_VERSION_CHARACTERISTIC);
        String firmwareVersion;
        if (firmwareCharacteristic == null) {
            logger.warn("Could not find the Firmware Version Characteristic on the peripheral");
            firmwareVersion = null;
        } else {
            firmwareVersionLatch = new CountDownLatch(1);
            
            boolean readSuccess = readCharacteristic(firmwareCharacteristic);
            if(!readSuccess){
                throw new BluetoothConnectionException(String.format("Can't readCharacteristic while in state %s", state));
            }
        
            //onCharacteristicRead will count down the latch
            firmwareVersionLatch.await(DEVICE_INFO_CHARACTERISTIC_READ_TIMEOUT, TimeUnit.MILLISECONDS);
        
            byte[] firmwareBytes = firmwareCharacteristic.getValue();
            if (firmwareBytes != null) {
                firmwareVersion = firmwareCharacteristic.getStringValue(0).trim();
            }else{
                firmwareVersion = null;
            }
        }
    
        // Expects three numeric fields with an optional -suffix and +suffix. For example,
        // "1.2.3-beta" matches, while "1.02.3" does not because of the leading zero.
        final Pattern VERSION_PATTERN = Pattern.compile("(0|[1-9][0-9]*).(0|[1-9][0-9]*).(0|[1-9][0-9]*)(?:-([0-9A-Za-z-]+(?:[.][0-9A-Za-z-]+)*))?(?:\\+([0-9A-Za-z-]+(?:[.][0-9A-Za-z-]+)*))?");
        if(firmwareVersion == null){
            logger.warn("Could not determine the firmware version for peripheral {}", peripheralId);
            firmwareVersion = "unknown";
            
        }else if(!VERSION_PATTERN.matcher(firmwareVersion).matches()){
            logger.warn("The firmware version number '{}' appears to be invalid", firmwareVersion);
            //An invalid version usually means a stale Bluetooth cache, so refresh it and re-run discovery
            if(firmwareVersionRetries++ < MAXIMUM_RETRIES){
                // discoverServices sets Connected_Discovering, and the thrown InterruptedException
                // reaches handleInitException, which does nothing in that state; the new discovery
                // then starts a new task. Trace: the counter goes 0 to 1, 1 to 2 and 2 to 3 on
                // three retries, and the fourth bad value resets it and is kept. If refresh fails,
                // the value passes through unchanged.
                if(refreshBluetoothCache()){
                    logger.warn("Since the Bluetooth cache has been cleared, we need to re-run service discovery");
                    discoverServices();
                    throw new InterruptedException("Stopping the InitializationTask because the Bluetooth firmware version was bad");
                }
            }else{
                firmwareVersionRetries = 0;
            }
        }
        
        return firmwareVersion;
        
    }
    
    /**
     * Same read pattern for the serial number; an empty or missing value becomes "unknown".
     */
    public final String readSerialNumber(BluetoothGattService deviceInfoService) throws BluetoothConnectionException, InterruptedException {
        logger.debug("Reading the device serial number from the Device Information Service");
        BluetoothGattCharacteristic serialNumberCharacteristic = deviceInfoService.getCharacteristic(BluetoothUUIDs.SERIAL_NUMBER_CHARACTERISTIC);
        String serialNumber;
        if (serialNumberCharacteristic == null) {
            logger.warn("Could not find the Serial Number Characteristic on the peripheral");
            serialNumber = null;
        } else {
            serialNumberLatch = new CountDownLatch(1);
            
            readCharacteristic(serialNumberCharacteristic);
            
            //onCharacteristicRead will count down the latch
            serialNumberLatch.await(DEVICE_INFO_CHARACTERISTIC_READ_TIMEOUT, TimeUnit.MILLISECONDS);
    
            byte[] serialNumberBytes = serialNumberCharacteristic.getValue();
            if (serialNumberBytes != null && serialNumberBytes.length > 0) {
                serialNumber = serialNumberCharacteristic.getStringValue(0);
            } else {
                serialNumber = null;
            }
        }
    
        if (serialNumber == null) {
            logger.warn("Could not determine the serial number for peripheral {}", peripheralId);
            serialNumber = "unknown";
        }else{
            //Remove everything that is not a letter or digit
            String scrubbed = serialNumber.replaceAll("[^a-zA-Z0-9]", "");
            // For example, "AB-12 34" becomes "AB1234".
            if(scrubbed.length() != serialNumber.length()){
                logger.debug("Serial number '{}' was scrubbed to '{}'", serialNumber, scrubbed);
                serialNumber = scrubbed;
            }
        }
        
        return serialNumber;
        
    }
    
    /**
     * Enables notifications or indications for the characteristic and waits for the descriptor write.
     * Must NOT be called on the UI thread.
     */
    public final void subscribeToCharacteristic(BluetoothGattCharacteristic characteristic) throws BluetoothConnectionException, InterruptedException {

        // Enables notifications or indications on one characteristic and waits for the descriptor
        // write. It must not run on the thread that delivers onDescriptorWrite, or the wait could
        // not end early.
        int properties = characteristic.getProperties();
        boolean isIndicateSupported = (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        boolean isNotifySupported = (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
        logger.debug("subscribeToCharacteristic:" + characteristic + ",isIndicateSupported:" + isIndicateSupported + ", isNotifySupported:" + isNotifySupported);
        // A characteristic that supports neither notification nor indication cannot be subscribed,
        // so the step fails before any GATT call.
        if (!isIndicateSupported && !isNotifySupported) {
            throw new BluetoothConnectionException("Characteristic %s with properties %s does not support Indication or Notification", characteristic.getUuid(), Integer.toHexString(properties));
        }
    
        // Enabling locally only routes this characteristic's updates to this client; the
        // peripheral starts sending them once its client configuration descriptor is written
        // below.
        boolean success = setCharacteristicNotification(characteristic, true);
        if(!success){
            throw new BluetoothConnectionException("Failed to subscribe to notifications for characteristic %s", characteristic.getUuid());
        }
    
        //This latch will be counted down in onDescriptorWrite
        descriptorWriteSucceeded = false;
        // A fresh latch for each characteristic, created before the write so the callback cannot
        // count down an older one.
        descriptorLatch = new CountDownLatch(1);
    
        // Standard 16-bit Client Characteristic Configuration descriptor, 0x2902, written in the
        // Bluetooth base UUID.
        UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        BluetoothGattDescriptor clientConfigDescriptor = characteristic.getDescriptor(clientConfigDescriptorUuid);
        if (clientConfigDescriptor == null) {
            throw new BluetoothConnectionException("Could not find client configuration descriptor %s for characteristic %s", "00002902-0000-1000-8000-00805f9b34fb", characteristic.getUuid());
        }

        int permissions = clientConfigDescriptor.getPermissions();
        boolean isWriteable = (clientConfigDescriptor.getPermissions() & BluetoothGattDescriptor.PERMISSION_WRITE) != 0;
        if(!isWriteable){
            logger.debug("Characteristic {} Descriptor {} with permissions 0x{} does not support writing. But we can usually write to it anyway.", characteristic.getUuid(), clientConfigDescriptor.getUuid(), Integer.toHexString(permissions));
        }
    
        logger.debug("Writing descriptor to enable indications");
        byte[] value;
        // Notification is chosen when both are supported; indications are used only for
        // characteristics that offer nothing else.
        if(isNotifySupported){
            value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        }else {
            value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        }
        success = clientConfigDescriptor.setValue(value);
        if(!success){
            throw new BluetoothConnectionException("Failed to setValue of descriptor for characteristic %s", characteristic.getUuid());
        }
        
        success = writeDescriptor(clientConfigDescriptor);
        if(!success){
            throw new BluetoothConnectionException("Failed to write descriptor for characteristic %s", characteristic.getUuid());
        }
    
        //Descriptor write can take a while
        descriptorLatch.await(DESCRIPTOR_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
    
        // A timeout leaves descriptorWriteSucceeded false, so a missing callback fails the
        // subscription just like a GATT error.
        if(!descriptorWriteSucceeded){
            throw new BluetoothConnectionException("Failed to write descriptor for characteristic %s", characteristic.getUuid());
        }

	}
	/**
	 * Runs on the BLE executor and returns whether the platform accepted the request; the outcome
	 * arrives later in onDescriptorWrite.
	 */
	public final boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
		AtomicBoolean result = new AtomicBoolean();
        logger.error("gatt writeDescriptor before");
        ThreadUtil.runNowOnBleExecutorBlocking(() -> {
            logger.debug("gatt writeDescriptor :" + descriptor);
            result.set(gatt.writeDescriptor(descriptor));
            logger.debug("gatt writeDescriptor :" + descriptor + ", " + result.get());
        },"writeDescriptor");

        logger.error("gatt writeDescriptor after");
        return result.get();
	}
    
    /**
     * Runs on the BLE executor and returns whether the local notification setting was accepted.
     */
    public final boolean setCharacteristicNotification(final BluetoothGattCharacteristic characteristic, final boolean enabled) {
        AtomicBoolean result = new AtomicBoolean();
        logger.error("gatt setCharacteristicNotification before");
        ThreadUtil.runNowOnBleExecutorBlocking(() -> {
            result.set(gatt.setCharacteristicNotification(characteristic, enabled));
        },"setCharacteristicNotification");
        logger.error("gatt setCharacteristicNotification after");
        return result.get();
    }

    /**
     * Routes a failed initialization by the state at the time of failure. Connected_Discovering
     * means a cache refresh restarted discovery, so nothing is done. Earlier phases drop the link.
     * In Connected_Authorizing, unless a reason was already recorded, a
     * BluetoothConnectionException counts as OutOfRange and anything else as AuthorizationFailed.
     */
    public final synchronized void handleInitException(Exception e) {
        State currentState = getState();

        if (e instanceof InterruptedException) {
            logger.warn("InitializationTask was interrupted. This typically occurs when canceling a getConnection attempt or if we had to stop initialization and re-run discovery");
        } else {
            logger.error("Failed to initialize/secure AugustBluetoothConnection.  state = {}", currentState, e);
        }
        switch (currentState) {
            case BluetoothDisabled:
            case Idle_BluetoothEnabled:
            case Connected_Discovering:
                break;
            case Connected_StartingInitializationTask:
                dropConnection();
                break;
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
                if (getConnectionError == null) {
                    getConnectionError = GetConnectionError.BluetoothGattService;
                }
                dropConnection();
                break;
            case Connected_Authorizing:
                if (getConnectionError == null) {
                    if (e instanceof BluetoothConnectionException) {
                        getConnectionError = GetConnectionError.OutOfRange;
                    } else {
                        getConnectionError = GetConnectionError.AuthorizationFailed;
                    }
                }
                disconnect(getConnectionError);
                break;

            default:
                logger.warn("Unhandled state {} inside InitializationTask exception handler", currentState);
                disconnect(getConnectionError);
        }
    }

    /**
     * Receives the adapter broadcasts registered in the constructor; EXTRA_PREVIOUS_STATE and
     * EXTRA_STATE carry the old and new adapter states.
     */
    public BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            switch(action){
                case BluetoothAdapter.ACTION_STATE_CHANGED:{
                    handleAdapterStateChanged(intent.getExtras().getInt(BluetoothAdapter.EXTRA_PREVIOUS_STATE), intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE));
                    break;
                }
                default:
                    break;
            }
            
        }
    };
    /**
     * Off or turning off: idle becomes BluetoothDisabled, and an active scan or connection is torn
     * down through handleDisconnected with BluetoothManagerState. On moves to
     * Idle_BluetoothEnabled unless prohibited, and turning on is ignored.
     */
    public final synchronized void handleAdapterStateChanged(int previousState, int newState) {
        logger.info("BluetoothAdapter state changed from {} to {}", adapterStateName(previousState), adapterStateName(newState));
        switch (newState) {

            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
            	switch(state){
	            	case ProhibitingConnections:
	            	case BluetoothDisabled:
	                    return;
	                case Idle_BluetoothEnabled:
	                    setState(State.BluetoothDisabled);
	                    return;
	                default:
	                    getConnectionError = GetConnectionError.BluetoothManagerState;
	                    handleDisconnected();
            	}
                break;
            case BluetoothAdapter.STATE_ON: {
                if (state != State.ProhibitingConnections) {
                    setState(State.Idle_BluetoothEnabled);
                }
                break;
            }
            case BluetoothAdapter.STATE_TURNING_ON:
                break;
            default:
                logger.warn("Unhandled BluetoothAdapater state {} inside onBluetoothAdapterStateChanged", adapterStateName(newState));
            
        }
    }
	/**
	 * Calls with the same state do nothing, so listeners see only real transitions. Notifications
	 * are posted with the captured previous and new states, so a listener runs after this lock is
	 * released and may find the state has moved on.
	 */
	public final synchronized void setState(State state) {
		if(this.state.equals(state)){
			//Do nothing.  No change in state
		}else{
			State previousState = this.state;

			logger.info("Changing Bluetooth state from {} to {}", this.state, state);
			this.state = state;
			for(final Listener listener : listeners){
                ThreadUtil.runLaterOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBluetoothManagerStateChanged(previousState, state);
                    }});
			}
		}
	}
	/**
	 * Moves to toState only from one of fromStates. For example,
	 * transitionFrom(Connected_Subscribing, Connected_ReadingDeviceInfo) while Disconnecting
	 * throws BluetoothException, which stops the initialization task.
	 */
	public final synchronized void transitionFrom(State toState, State...fromStates) throws BluetoothException{
        for(State fromState : fromStates){
            if(this.state.equals(fromState)){
                setState(toState);
                return;
            }
        }
        throw new BluetoothException("Can't enter state %s when in state %s", toState, this.state);
    }

    /**
     * Results are ignored outside scanning states, since they can arrive after a scan has been
     * stopped. AllDevices scans collect every result, while targeted scans connect on the first
     * match.
     */
    public final synchronized void handleScanResult(AugustScanResult scanResult) {
        logger.debug(scanResult.toString());

        switch (state) {
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
            {
                if(scanOptions instanceof ScanOptions.AllDevices){
                    scanResults.add(scanResult);
                }else if(scanOptions instanceof ScanOptions.ConnectToLockId){
                    ScanOptions.ConnectToLockId connectToLockId = (ScanOptions.ConnectToLockId)scanOptions;
                    // A matching lock id caches its upper-case address, so the next getConnection
                    // can skip scanning; the scan is then stopped and the connection started.
                    if((connectToLockId.lockId).equals(scanResult.getLockId())){
                        String bluetoothAddress = scanResult.device.getAddress().toUpperCase();
                        logger.info("Scanning found the desired lockId {} at address {}", connectToLockId.lockId, bluetoothAddress);
                        //When scanning for the lockId, we can store both the lockId and the Bluetooth Address
                        LockInfo lockInfo = PeripheralInfoCache.getInstance().getLockInfo(connectToLockId.lockId);
                        if(lockInfo == null){
                            lockInfo = new LockInfo(connectToLockId.lockId);
                        }
                        lockInfo.setBluetoothAddress(bluetoothAddress);
                        PeripheralInfoCache.getInstance().putPeripheralInfo(lockInfo);
                        stopScan();
                        connectToAddress(scanResult.device.getAddress().toUpperCase());
                    }
                    
                }else if (scanOptions instanceof ScanOptions.ConnectToKeypadSerial){
                    ScanOptions.ConnectToKeypadSerial connectToKeypadSerial = (ScanOptions.ConnectToKeypadSerial)scanOptions;

                    if((connectToKeypadSerial.serialNumber).equals(scanResult.getKeypadSerialNumber())){
                        String bluetoothAddress = scanResult.device.getAddress().toUpperCase();
                        logger.info("Scanning found the desired keypad {} at address {}", connectToKeypadSerial.serialNumber, bluetoothAddress);
                        //When scanning for the serial, we can store both the keypadSerialNumber and the Bluetooth Address
                        KeypadInfo keypadInfo = PeripheralInfoCache.getInstance().getKeypadInfo(connectToKeypadSerial.serialNumber);
                        if(keypadInfo == null){
                            keypadInfo = new KeypadInfo(connectToKeypadSerial.serialNumber);
                        }
                        keypadInfo.setBluetoothAddress(bluetoothAddress);
                        PeripheralInfoCache.getInstance().putPeripheralInfo(keypadInfo);

                        stopScan();
                        connectToAddress(scanResult.device.getAddress().toUpperCase());
                    }
                }else if (scanOptions instanceof ScanOptions.ConnectToBluetoothAddress){
                    // scanLaterRunnable non-null means a rescan is already scheduled for this
                    // target.
                    if(scanLaterRunnable != null){
                        //The scan result may have been queued for processing before the scan was stopped.
                        logger.debug("Since we already have a scanLaterRunnable, it appears that this was just a late scan result. Ignoring it");
                        break;
                    }
                    final ScanOptions.ConnectToBluetoothAddress connectToBluetoothAddress = (ScanOptions.ConnectToBluetoothAddress) scanOptions;
                    String bluetoothAddress = scanResult.device.getAddress().toUpperCase();
                    // The target address must be stored upper-case, because it is compared with
                    // the upper-cased device address.
                    if((connectToBluetoothAddress.address).equals(bluetoothAddress)){
                        logger.info("Scanning found the desired bluetooth address {}", connectToBluetoothAddress.address);
                        stopScan();
                        
                        // A connectable advertisement is checked against the expected lock id. A
                        // mismatch removes the cache entry and fails with OutOfRange, so a retry
                        // scans by id instead.
                        if(scanResult.isConnectable()){
                            String lockId = scanResult.getLockId();
                            if(!peripheralId.equals(lockId)){
                                logger.error("The scan shows that Bluetooth address {} corresponds to lockId = {}, but currentPeripheralId = {}. This means that PeripheralInfoCache was incorrect when kicking off the scan", connectToBluetoothAddress.address, lockId, peripheralId);
                                //Clear the cache entry so that the user can try again and hopefully connect to the correct peripheral.
                                PeripheralInfoCache.getInstance().removePeripheralId(peripheralId);
                                updateAdapterState();
                                notifyGetConnectionError(GetConnectionError.OutOfRange);
                                break;
                            }
                            logger.info("Peripheral with lockId = {} address = {} is now connectable.", lockId, bluetoothAddress);
                            connectToAddress(scanResult.device.getAddress().toUpperCase());

                        }else{
                        	// Not connectable: the manager waits BETWEEN_SCAN_DELAY_MS and scans
                        	// again in Scanning_LockInUse, and the runnable rechecks that state,
                        	// since a cancel or disconnect may have moved on.
                        	logger.info("The scan record shows that Bluetooth address {} is not connectable (in use by another phone). Waiting a little and then starting another scan.", bluetoothAddress);
                            setState(State.Scanning_LockInUse);
                            scanLaterRunnable = new Runnable(){
                                @Override
                                public void run() {
                                    synchronized (AugustBluetoothManager.this) {
                                        scanLaterRunnable = null;
                                        switch(getState()){
                                            case Scanning_LockInUse:
                                                logger.info("Starting scan after short delay");
                                                startScan(connectToBluetoothAddress);
                                                break;
                                            default:
                                                logger.warn("ScanLaterRunnable was executed in state {}. This has no effect. It appears that the runnable was not cancelled correctly", getState());

                                        }
                                    }
                                }
                            };
                            ThreadUtil.runLaterOnMainThread(scanLaterRunnable, BETWEEN_SCAN_DELAY_MS);

                        }
                        
                    }
                }else{
                    logger.warn("Unrecognized scanOptions {} inside onScanFoundAugustDevice", scanOptions);
                }
                break;
            }
            
            default:
                logger.debug("onScanFoundAugustDevice called in state {}. This typically occurs when we have a bunch of scan results queued up to be processed or if Android fails to honor our request to cancel the scan. The scan result will be ignored", state);
        }
    }
	
	//Writing a characteristic may fail, so it's retried a few times
	public synchronized void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] bytes) throws BluetoothConnectionException{
		
		// Allowed only while authorizing, authorized, disconnecting or prohibited; otherwise it
		// throws. The write is tried up to three times on the BLE executor with a 150 ms sleep
		// after each refusal. Fail then succeed costs one pause; three refusals cost 450 ms and
		// then throw.
		logger.debug("writing {} to {}", Data.bytesToHex(bytes), characteristic.getUuid());
	    switch(state){
            case ProhibitingConnections:
            case Connected_Authorizing:
        	case Connected_Authorized:
        	case Disconnecting:
               break;
        	
        	default:
        		throw new BluetoothConnectionException("Can't writeCharacteristic while in state %s", state);
	    }
	    
	    boolean success = characteristic.setValue(bytes);
	    if(!success){
	    	throw new BluetoothConnectionException("Failed to set value for characteristic to be %s", Data.bytesToHex(bytes));
	    }
	    
		AtomicBoolean result = new AtomicBoolean();
		logger.debug("gatt writeCharacteristic before");
	    ThreadUtil.runNowOnBleExecutorBlocking(() -> {
	    	final int MAX_ATTEMPTS = 3;
		    int attempts = MAX_ATTEMPTS;
		    do{
		    	result.set(gatt.writeCharacteristic(characteristic));
		    	if(!result.get()){
		    		//Only sleep if this write attempt failed
		    		try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						logger.error("writeCharacteristic was interrupted", e);
						break;
					}
		    	}
            }while(!result.get() && --attempts > 0);
	    },"writeCharacteristic");

	    logger.debug("gatt writeCharacteristic after");

	    if(!result.get()){
	    	throw new BluetoothConnectionException("Failed to start transmit for characteristic %s", characteristic.getUuid());
	    }
	}

	/**
	 * Allowed from Connected_ReadingDeviceInfo onward, and while disconnecting or prohibited. It
	 * returns whether the read was started; the value arrives later through onCharacteristicRead.
	 */
	public synchronized boolean readCharacteristic(BluetoothGattCharacteristic characteristic)
			throws BluetoothConnectionException {
		
		switch(state){
		case ProhibitingConnections:
		case Disconnecting:
		case Connected_ReadingDeviceInfo:
		case Connected_Subscribing:
		case Connected_Authorizing:
		case Connected_Authorized:
			break;
		
		default:
        throw new BluetoothConnectionException(String.format("Can't readCharacteristic while in state %s", state));
		}
		
		AtomicBoolean result = new AtomicBoolean();
		logger.debug("gatt readCharacteristic before");
		ThreadUtil.runNowOnBleExecutorBlocking(() ->{
			result.set(gatt.readCharacteristic(characteristic));
		},"writeCharacteristic");
		logger.debug("gatt readCharacteristic after");
		
		return result.get();
	}
    
    /**
     * AllDevices options carry the required finish callback, and only the AllLocks and AllKeypads
     * subclasses start a scan. The ConnectTo options carry the target that handleScanResult
     * matches against.
     */
    public static class ScanOptions{
        public static class AllDevices extends ScanOptions{
            public ScanFinishedCallback callback;
            public AllDevices(ScanFinishedCallback scanFinishedCallback){
                if(scanFinishedCallback == null) throw new IllegalArgumentException("scanFinishedCallback is null");
                this.callback = scanFinishedCallback;
            }
        }

        public static class AllLocks extends AllDevices {
            public AllLocks(ScanFinishedCallback callback) {
                super(callback);
            }
            @Override
            public String toString() {
                return "AllLocks";
            }
        }
        public static class AllKeypads extends AllDevices {
            public AllKeypads(ScanFinishedCallback callback) {
                super(callback);
            }
            @Override
            public String toString() {
                return "AllKeypads";
            }
        }
        public static class ConnectToLockId extends ScanOptions{
            public String lockId;
            public ConnectToLockId(String lockId) {
                this.lockId = lockId;
            }
            
            @Override
            public String toString() {
                return String.format("ConnectToLockId-%s", lockId);
            }
        }
        
        public static class ConnectToBluetoothAddress extends ScanOptions {
            public String address;
            @Override
            public String toString() {
                return String.format("ConnectToBluetoothAddress-%s", address);
            }
        }
        
        public static class ConnectToKeypadSerial extends ScanOptions{
            public String serialNumber;
            public ConnectToKeypadSerial(String serialNumber) {
                this.serialNumber = serialNumber;
            }
    
            @Override
            public String toString() {
                return String.format("ConnectToKeypadSerial-%s", serialNumber);
            }
        }
    
    }
    
    /**
     * Receives a sorted copy of the results when a scan times out, or null when the scan was
     * refused or failed.
     */
    public interface ScanFinishedCallback{
        void onScanFinished(SortedSet<AugustScanResult> scanResults);
    }
    
    /**
     * Called through ThreadUtil.runLaterOnMainThread after each change made by setState, with the
     * states before and after that change.
     */
    public interface Listener{
        void onBluetoothManagerStateChanged(State previousState, State newState);
    }
}
