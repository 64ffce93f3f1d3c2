/*
 * Tracks the lock and door state of one selected lock and operates it, using a bluetooth
 * connection, the lock's bridge, or both at once (seamless mode), and reports every change to a
 * LockOperationListener. As a lifecycle observer, onCreate picks the mode and sets up metrics,
 * onStart initialises usage metrics, and onStop disconnects everything. updateWithChosenLock and
 * refreshStatus start the bluetooth and/or bridge subscriptions. All reported statuses pass
 * through updateLockState, which owns lockStatus, doorState and the hasOperated flag. operateLock
 * turns the current status into a lock or unlock action and keeps it pending until a LOCKED or
 * UNLOCKED status arrives. onCreate must run before any connect, because it sets lifecycleOwner,
 * event and durations.
 */
package com.bradalia.luna.system;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.ble2.LockAction;
import com.bradalia.ble2.proto.DoorState;
import com.bradalia.luna.Injector;
import com.bradalia.luna.R;
import com.bradalia.luna.analytics.FireAnalytics;
import com.bradalia.luna.analytics.LunaEvent;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.Bridge;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.LockUsageMetricViewModel;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.bridge.RemoteLockStatus;
import com.bradalia.luna.model.schedule.Rule;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.promt.UserPromptManager;
import com.bradalia.luna.system.autounlock.AuAux;
import com.bradalia.luna.system.bridge.LunaBridgeController;
import com.bradalia.luna.system.lock.LockUsageMetrics;
import com.bradalia.luna.utils.AugustDateFormat;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.rx.Rx;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Instant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.bradalia.luna.model.Bridge.BridgeOperation.STATUS;
import static com.bradalia.luna.model.Bridge.BridgeOperation.toBridgeOperation;
import static com.bradalia.luna.model.Lock.LockStatus.AMBIGUOUS_POSITION;
import static com.bradalia.luna.model.Lock.LockStatus.AUTHORIZING;
import static com.bradalia.luna.model.Lock.LockStatus.CANCELED;
import static com.bradalia.luna.model.Lock.LockStatus.CONNECTED;
import static com.bradalia.luna.model.Lock.LockStatus.CONNECTING;
import static com.bradalia.luna.model.Lock.LockStatus.FAILED_BLUETOOTH_DISABLED;
import static com.bradalia.luna.model.Lock.LockStatus.FAILED_BLUETOOTH_ERROR;
import static com.bradalia.luna.model.Lock.LockStatus.FAILED_BLUETOOTH_OUT_OF_RANGE;
import static com.bradalia.luna.model.Lock.LockStatus.FAILED_BRIDGE_ERROR_BRIDGE_UNAVAILABLE;
import static com.bradalia.luna.model.Lock.LockStatus.FAILED_BRIDGE_ERROR_LOCK_COMMUNICATION_FAILURE;
import static com.bradalia.luna.model.Lock.LockStatus.FAILED_BRIDGE_ERROR_LOCK_DISCONNECTED;
import static com.bradalia.luna.model.Lock.LockStatus.FAILED_BRIDGE_ERROR_LOCK_FAILURE;
import static com.bradalia.luna.model.Lock.LockStatus.FAILED_BRIDGE_ERROR_LOCK_JAMMED;
import static com.bradalia.luna.model.Lock.LockStatus.FAILED_BRIDGE_ERROR_LOCK_LOW_BATTERY;
import static com.bradalia.luna.model.Lock.LockStatus.FAILED_BRIDGE_ERROR_LOCK_OVERHEATED;
import static com.bradalia.luna.model.Lock.LockStatus.FAILED_BRIDGE_ERROR_LOCK_POSITION_AMBIGUOUS;
import static com.bradalia.luna.model.Lock.LockStatus.FAILED_BRIDGE_ERROR_LOCK_UNAVAILABLE;
import static com.bradalia.luna.model.Lock.LockStatus.FETCHING_STATUS;
import static com.bradalia.luna.model.Lock.LockStatus.LOCKED;
import static com.bradalia.luna.model.Lock.LockStatus.LOCKING;
import static com.bradalia.luna.model.Lock.LockStatus.PENDING_LOCKED;
import static com.bradalia.luna.model.Lock.LockStatus.PENDING_UNLOCKED;
import static com.bradalia.luna.model.Lock.LockStatus.UNLOCKED;
import static com.bradalia.luna.model.Lock.LockStatus.UNLOCKING;
import static com.bradalia.luna.system.SeamlessController.OperationMode.OnlyBluetooth;
import static com.bradalia.luna.system.SeamlessController.OperationMode.OnlyBridge;
import static com.bradalia.luna.system.SeamlessController.OperationMode.Seamless;

/**
 * Manages the subscriptions to Bluetooth and RBS to ensure that we always have the latest knowledge
 * of the lock we have selected.
 *
 * This class implements a simple state machine to do this with 3 states. The main logic in the class
 * is separated like this
 *
 * 1) Refresh Status
 *      Tries to get the latest status from either bluetooth or remote
 *
 * 2) Operate Lock
 *      Operates the lock bluetooth or remote based on the operation mode and the lock status
 *
 * 3) Callbacks
 *      Updates the UI state and calls the listener in accordance with whether 1 or 2 succeeded
 *
 */
public class SeamlessController implements DefaultLifecycleObserver {

    private static final Logger LOG = LoggerFactory.getLogger(SeamlessController.class);

    /**
     * Statuses that count as a live bluetooth link. In seamless mode they decide whether
     * operateLock uses bluetooth, and once hasOperated is set they are the only differing statuses
     * updateLockState accepts. CONNECTED and AUTHORIZING are not in the set; connectBluetooth
     * handles them separately.
     */
    private static final EnumSet<Lock.LockStatus> CONNECTED_STATUSES =
            EnumSet.of(
                    PENDING_UNLOCKED,
                    PENDING_LOCKED,
                    UNLOCKING,
                    UNLOCKED,
                    LOCKED,
                    LOCKING);

    /**
     * In seamless mode, a bluetooth update with one of these statuses makes connectBluetooth
     * subscribe to the bridge again and reconnect bluetooth, unless the status is
     * FAILED_BLUETOOTH_DISABLED. UNKNOWN and CANCELED are in both this set and the bridge set.
     */
    private static final EnumSet<Lock.LockStatus> BLUETOOTH_FAILURE_STATUSES =
            EnumSet.of(
                    AMBIGUOUS_POSITION,
                    FAILED_BLUETOOTH_OUT_OF_RANGE,
                    FAILED_BLUETOOTH_ERROR,
                    FAILED_BLUETOOTH_DISABLED,
                    Lock.LockStatus.UNKNOWN,
                    CANCELED);

    /**
     * In seamless mode, a bridge update with one of these statuses while an operation is pending
     * resends the pending action over bluetooth.
     */
    private static final EnumSet<Lock.LockStatus> BRIDGE_FAILURE_STATUSES = EnumSet.of(
            CANCELED,
            Lock.LockStatus.UNKNOWN,
            FAILED_BRIDGE_ERROR_BRIDGE_UNAVAILABLE,
            FAILED_BRIDGE_ERROR_LOCK_COMMUNICATION_FAILURE,
            FAILED_BRIDGE_ERROR_LOCK_DISCONNECTED,
            FAILED_BRIDGE_ERROR_LOCK_FAILURE,
            FAILED_BRIDGE_ERROR_LOCK_JAMMED,
            FAILED_BRIDGE_ERROR_LOCK_LOW_BATTERY,
            FAILED_BRIDGE_ERROR_LOCK_OVERHEATED,
            FAILED_BRIDGE_ERROR_LOCK_POSITION_AMBIGUOUS,
            FAILED_BRIDGE_ERROR_LOCK_UNAVAILABLE
    );

    /**
     * onCreate and updateWithChosenLock only ever choose Seamless or OnlyBluetooth, based on
     * isHyperBridgeAvailable. OnlyBridge is reached only through setMode.
     */
    public enum OperationMode {
        Seamless,        //using bridge and bluetooth
        OnlyBridge,      //using bridge only
        OnlyBluetooth    //using bluetooth only
    }

    /**
     * When true, the next operateLock reconnects and refreshes instead of sending an action. It is
     * set by forcefulDisconnect, by the failure cases in handleLockStatus, and by bridge updates
     * in OnlyBridge mode whose state is unknown.
     */
    private boolean needsReconnect = false;

    /**
     * Holds the bridge subscriptions. Its disposed state also tells the seamless bluetooth handler
     * whether the bridge is still being watched. A disposed CompositeDisposable disposes anything
     * added to it, so sendBridgeOperation replaces it before adding.
     */
    private CompositeDisposable bridgeObservers = new CompositeDisposable();
    /**
     * Set by initBluetooth; lockUpdateSubscription is set by connectBluetooth.
     * closeBluetoothConnection disposes both.
     */
    private Disposable bluetoothSubscription;
    private Disposable lockUpdateSubscription;

    /**
     * Not final: updateWithChosenLock swaps it, and connectBluetooth replaces it with the
     * refreshed lock from updateLockInfo.
     */
    private Lock lock;
    private final LockOperationListener listener;

    private OperationMode operationMode;
    /**
     * Set true by the first status that updateLockState forwards, and by the first operateLock.
     * While false, updateLockState forwards any status unfiltered.
     */
    private boolean hasOperated;
    /**
     * Last status and door state pushed to the listener. They are null after setupInitialUI or
     * disconnectAll, until the next update arrives.
     */
    private Lock.LockStatus lockStatus;
    private DoorState doorState;

    /**
     * Set in operateLock before the command is sent. updateLockState clears both this and
     * pendingAction on LOCKED or UNLOCKED. In seamless mode, the transport handlers resend
     * pendingAction while this is true.
     */
    private boolean operationPending;
    private LockAction pendingAction;
    /**
     * Arrives asynchronously from the view model's LiveData, so it may still be null; every use
     * checks for that.
     */
    private LockUsageMetrics usageMetrics;
    private LockUsageMetricViewModel usageMetricViewModel;
    @Inject
    UserPromptManager userPromptManager;
    @Inject
    AugustDateFormat dateFormat;

    //metrics
    private ArrayList<Long> durations;
    /**
     * Reset to 0 by every resetConnection, including the one at the start of initBluetooth. It is
     * incremented only by a tap-to-reconnect in OnlyBluetooth mode, so it normally reads 1 right
     * after such a tap.
     */
    private int connectAttempts;
    /**
     * Set when the first open-connection callback of an attempt is handled, so metrics are
     * recorded once per attempt. closeBluetoothConnection uses it to tell cancelled attempts from
     * completed ones.
     */
    private boolean connectionEstablished;
    private Instant connectStartTime;
    private LunaEvent event;
    /**
     * Time the bluetooth connection opened. operateLock uses it to report seconds to the first
     * operation.
     */
    private Instant connectedTime;
    /**
     * Last bluetooth error seen by initBluetooth. If it is non-null, closeBluetoothConnection logs
     * the failed attempt instead of recording a user cancel.
     */
    private AugustBluetoothManager.GetConnectionError connectionError;

    @Inject
    DeviceCapabilityDao deviceCapabilityDao;

    /**
     * Set in onCreate. Every autoDispose call binds to it, so subscriptions end on its ON_STOP.
     */
    private LifecycleOwner lifecycleOwner;

    /**
     * Set only by the three-argument constructor; it stays null for the fragment form.
     */
    private BridgeCallback bridgeCallback;
    private Disposable linkedLockSubscription;

    /**
     * Field injection runs first. No subscriptions or lifecycle state exist until onCreate.
     */
    public SeamlessController(Lock fragmentLock, LockOperationListener listener) {
        Injector.get().inject(this);
        this.lock = fragmentLock;
        this.listener = listener;
    }

    /**
     * Entry point for refreshing the lock status. Updates the access UI and, if the user has
     * access, fetches the status over bluetooth and/or the bridge according to the operation mode.
     */
    private void refreshStatus() {
        // Runs before the access check, so a user without access still gets the next-access text.
        updateAccessUi();

        if(!lock.hasAccess(User.currentUser())){
            return;
        }

        // Seamless starts bluetooth and the bridge together; whichever reports first drives the UI
        // through updateLockState.
        if (operationMode == Seamless) {
            LOG.info("Fetching status from Bluetooth");
            connectBluetooth();
            LOG.info("Fetching status from RBS");
            fetchRemoteStatus();
        } else if (operationMode == OnlyBridge) {
            LOG.debug("Fetching status from RBS");
            fetchRemoteStatus();
        } else {
            LOG.info("Fetching status from Bluetooth");
            connectBluetooth();
        }
    }

    private void fetchRemoteStatus() {
        // Reached outside seamless mode, that is from OnlyBridge in refreshStatus. The BLE link is
        // closed when the lock's capability allows fewer than two concurrent BLE connections.
        if (operationMode != Seamless && deviceCapabilityDao.get(lock).getLockCapability().getNumConcurrentBLE() < 2) {
            LOG.debug("Closing BLE connection to {} because bridge is used, and lock supports single BLE connection only", lock);
            lock.closeBLConnection();
        }

        // Always a STATUS request. sendBridgeOperation either follows the cached bridge state or
        // asks the bridge for it.
        sendBridgeOperation(STATUS);
    }

    /**
     * This method will connect over bluetooth to the lock selected in this fragment and
     * record connection metrics once the connection is established.
     */
    private void initBluetooth() {
        // Starts a fresh analytics event and clears the attempt counters before the start time is
        // stamped.
        resetConnection();
        connectStartTime = Instant.now();
        boolean offline;

        // A stored handshake key for the current user marks the attempt as offline. The lambda
        // below captures the flag for usage metrics and the authorization-failure log.
        if(lock.hasHandshakeKeyFor(User.currentUser())) {
            event.putCustomAttribute("Handshake", "Offline");
            offline = true;
        } else {
            event.putCustomAttribute("Handshake", "Online");
            offline = false;
        }

        //subscribe to the bluetoothSubscription
        bluetoothSubscription = lock.openBLConnection(null).as(Rx.autoDispose(lifecycleOwner, Lifecycle.Event.ON_STOP))
                .subscribe(connectedLock -> {
                            // The connection stream can emit many times. The connectionEstablished
                            // guard records metrics and saves the device location only for the
                            // first emission with an open link.
                            if (!connectionEstablished && lock.hasOpenBLConnection()) {
                                if(usageMetrics != null) {
                                    usageMetrics.connectionMade(offline);
                                }

                                // Calculate the elapsed time (will be used for logging)
                                Instant connectExitTime = Instant.now();
                                // Elapsed time from connectStartTime (set in initBluetooth) to
                                // now; durations keeps every attempt's value for the life of this
                                // controller.
                                Duration duration = new Duration(connectStartTime, connectExitTime);
                                durations.add(duration.getMillis());

                                if (event != null) {
                                    event.putCustomAttribute("Milliseconds to Status", duration.getMillis());
                                    event.putCustomAttribute("Success", "Yes");
                                } else {
                                    LOG.warn("User Bluetooth Event Lost");
                                }

                                long maxVal = 0;
                                long minVal = Long.MAX_VALUE;

                                for (Long time : durations) {
                                    if (time > maxVal) {
                                        maxVal = time;
                                    }
                                    if (time < minVal) {
                                        minVal = time;
                                    }
                                }

                                event.logThis();
                                LOG.debug("Answers Event Gathered: {}", event);

                                // Must come before the two assignments below. resetConnection
                                // clears connectionEstablished and connectedTime and replaces the
                                // logged event.
                                resetConnection();
                                connectionEstablished = true;

                                connectedTime = Instant.now();
                                // false marks this as a connection, not an unlock;
                                // sendBluetoothCommand passes true after a successful unlock.
                                listener.onSaveDeviceLocation(connectedLock, false);
                            } else if (!lock.hasOpenBLConnection() &&
                                lock.getBluetoothConnectionError() == AugustBluetoothManager.GetConnectionError.AuthorizationFailed &&
                                offline) {
                                // Only logged: no status change or retry is triggered here.
                                LOG.info("Lock failed to connect via bluetooth");
                            }

                            // Update the connection error to be whatever is present.
                            connectionError = lock.getBluetoothConnectionError();
                        },
            e -> {
                // An error ends this subscription; the lock state stream in connectBluetooth is
                // separate and is not affected.
                LOG.error("Error initializing bluetooth connection in SeamlessController", e);
            });
    }

    /**
     * Returns True if the lock has a bridge, is owned by the current user and has hyperbridge enabled.
     **/
     private boolean isHyperBridgeAvailable() {
        // All three conditions must hold for onCreate or updateWithChosenLock to choose Seamless.
        return lock.hasBridge() &&
                User.currentUser().owns(lock) &&
                LunaBridgeController.getInstance().isHyperBridgeEnabled(this.lock);
    }


    /**
     * Clears state so updateLockState treats the update below as the first and forwards it.
     * fromBridge is true in the seamless and bridge modes and false for bluetooth only.
     */
    private void setupInitialUI() {
        LOG.debug("In setupInitialUI mode :{}", operationMode);

        lockStatus = null;
        doorState = null;
        hasOperated = false;

        if (operationMode == Seamless) {
            LOG.debug("Calling updateLockAndDoor state from setupInitialUI");
            updateLockState(CONNECTING, DoorState.UNKNOWN, true);
        } else if (operationMode == OnlyBridge) {
            LOG.debug("Calling updateLockAndDoor state from setupInitialUI");
            updateLockState(FETCHING_STATUS, DoorState.UNKNOWN, true);
        } else {
            LOG.debug("Calling updateLockAndDoor state from setupInitialUI");
            updateLockState(CONNECTING, DoorState.UNKNOWN, false);
        }
    }

    /**
     * Unlike disconnectAll, this keeps hasOperated, records CANCELED directly (bypassing
     * updateLockState) and tells the listener. needsReconnect then turns the next operateLock into
     * a reconnect.
     */
    public void forcefulDisconnect() {
        lockStatus = CANCELED;
        doorState = DoorState.UNKNOWN;

        closeBluetoothConnection(true);
        LOG.debug("Disposing bridgeObservers from disconnect method");
        AugustUtils.safeUnsubscribe(bridgeObservers);
        listener.onEvent(lockStatus, doorState);
        needsReconnect = true;
    }

    /**
     * Builds the next-access text for users outside their schedule. A recurring rule shows its end
     * as a time only, a temporary rule as date and time. Other rule types, or no rule, leave the
     * text null. offsetIsDifferent is true when the device time zone differs from the lock's.
     */
    private void updateAccessUi() {
        boolean hasAccess = lock.hasAccess(User.currentUser());
        String next = null;
        if (hasAccess) {
            LOG.debug("User can access the lock whenever");
        } else {
            Rule rule = lock.getNextRuleForUser(User.currentUser());
            if (rule != null) {
                boolean offsetIsDifferent = !DateTimeZone.getDefault().equals(lock.getLockTimezone());
                String endLine;
                Resources resources = listener.getResources();
                switch (rule.getType()) {
                    case RECURRING:
                        endLine = dateFormat.getShortTime(rule.getEndTime(), lock.getLockTimezone(), offsetIsDifferent);
                        next = resources.getString(R.string.guest_user_next_access,
                                dateFormat.getShortDateShortTime(rule.getNextAccessDate(), lock.getLockTimezone(), offsetIsDifferent),
                                endLine);
                        break;
                    case TEMPORARY:
                        endLine = dateFormat.getShortDateShortTime(rule.getEndTime(), lock.getLockTimezone(), offsetIsDifferent);
                        next = resources.getString(R.string.guest_user_next_access,
                                dateFormat.getShortDateShortTime(rule.getNextAccessDate(), lock.getLockTimezone(), offsetIsDifferent),
                                endLine);
                        break;
                    default:
                }
            }
        }

        //update the listener in accordance with the current status
        listener.onUpdateUIWithLock(hasAccess, next);
    }

    /**
     * Either element may be null after setupInitialUI or disconnectAll, until the next update.
     */
    public Pair<Lock.LockStatus, DoorState> getCurrentStatus() {
        LOG.debug("Current status lockStatus:{} and doorState:{}", lockStatus, doorState);
        return Pair.create(lockStatus, doorState);
    }

    public OperationMode getMode() {
        return operationMode;
    }

    /**
     * Sets up the usage metrics, the operation mode and the initial state. This method will be
     * invoked at onCreate during fragment lifecycle.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // With no lock nothing is set up, and lifecycleOwner stays null.
        if (lock == null) {
            return;
        }

        lifecycleOwner = owner;
        // Only a Fragment owner gets usage metrics. For other owners usageMetricViewModel and
        // usageMetrics stay null.
        if (owner instanceof Fragment) {
        usageMetricViewModel = ViewModelProviders.of((Fragment) lifecycleOwner).get(LockUsageMetricViewModel.class);
        // Each LiveData emission replaces the current metrics object used by the connect and
        // operation callbacks.
        usageMetricViewModel.getUsageMetricsLiveData().observe(lifecycleOwner, usageMetrics -> {
            this.usageMetrics = usageMetrics;
        });
        }

        // if we have a hyperbridge, enter the operationMode where we use bluetooth and bridge, otherwise use bluetooth
        if (isHyperBridgeAvailable()) {
            operationMode = Seamless;
        } else {
            operationMode = OnlyBluetooth;
        }

        // Internal initial state only; the listener hears nothing until updateLockState runs.
        hasOperated = false;
        lockStatus = CONNECTING;
        doorState = DoorState.UNKNOWN;

        //initialize the analytics for this fragment.
        resetConnection();
        // Created here, not in resetConnection, so the list spans every connection attempt of this
        // controller.
        durations = new ArrayList<>();
        event = new LunaEvent("UI Bluetooth Event");
    }


    /**
     * The view model is initialised for this lock only when no metrics have arrived yet.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        if (usageMetrics == null) {
            usageMetricViewModel.init(lock);
        }
    }

    /**
     * Closes the link with the short delay and disposes the bridge observers. The autoDispose
     * subscriptions also end on this event.
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        LOG.debug("Calling bluetooth disconnect from onStop");
        disconnectAll(true);
    }

    /**
     * This method operates the lock using bluetooth or bridge based on the operation mode.
     */
    public void operateLock() {

        // Analytics are logged for every tap, including taps that are later ignored or turned into
        // a reconnect.
        FireAnalytics.operateLock(lockStatus, lock.hasBridge(), operationMode == OnlyBridge, lock.hasOpenBLConnection());

        // A reconnect tap does not operate the lock. In OnlyBluetooth mode, refreshStatus reaches
        // initBluetooth, which resets connectAttempts to 0, and the increment then makes it 1;
        // handleLockStatus shows the repair flow on a failure at that count.
        if (needsReconnect) {
            listener.onDisplayText(null);
            needsReconnect = false;

            updateLockState(CONNECTING, DoorState.UNKNOWN, false);

            refreshStatus();
            if (operationMode == OnlyBluetooth) {
                connectAttempts++;
                if(usageMetrics != null) {
                    usageMetrics.tapToConnect();
                    LOG.debug("usage metrics :{}", usageMetrics.getJson());
                }
            }
            return;
        }

        LockAction action;
        //cheeck if we have already sent a lock operation and bluetooth dropped
        if (operationPending && operationMode == Seamless) {
            action = pendingAction;
        } else {
            Lock.LockStatus status = getCurrentStatus().first;
            // A null status is treated as UNKNOWN. Any status other than LOCKED or UNLOCKED
            // ignores the tap and leaves the pending flags as they are.
            switch (status == null ? Lock.LockStatus.UNKNOWN : status) {
                case LOCKED:
                    action = LockAction.UNLOCK;
                    break;
                case UNLOCKED:
                    action = LockAction.LOCK;
                    break;
                default:
                    LOG.warn("User attempted to operate lock in state {}. Ignoring this request", lock.getLockStatus());
                    return;
            }
        }

        // Marked pending before sending, so a transport switch during the command can resend it;
        // updateLockState clears it.
        operationPending = true;
        pendingAction = action;

        // Only the first operation records seconds since connectedTime and saves the lock's house
        // as the favourite.
        if (!hasOperated) {
            Instant lastTime = Instant.now();
            Duration duration = new Duration(connectedTime, lastTime);
            event.putCustomAttribute("Seconds to Operate", duration.getStandardSeconds());
            hasOperated = true;
            LunaConfig.getConfig().saveFavoriteHouse(lock.getHouseID());
        }

        // The transport choice reads the lock object's own status, not lockStatus. A status in
        // CONNECTED_STATUSES means bluetooth is used; anything else sends the action to the
        // bridge.
        if (operationMode == Seamless) {
            LOG.debug("lockStatus is :{}", lock.getLockStatus());
            /* If bluetooth connected or opening, use bluetooth, otherwise un/lock with Bridge. */
            if (!isConnectedStatus(lock.getLockStatus())) {
                LOG.debug("sending remote command to : {}", action);
                sendBridgeOperation(toBridgeOperation(action));
            } else {
                LOG.debug("sending bluetooth command to :{}", action);
                sendBluetoothCommand(action);
            }
        } else if (operationMode == OnlyBridge) {
            LOG.info("Sending action {} using bridge", action);
            sendBridgeOperation(toBridgeOperation(action));
        } else {
            LOG.info("Sending action {} using bluetooth", action);
            sendBluetoothCommand(action);
        }
    }

    /**
     * hasOperated is kept in seamless mode, so the updateLockState filter stays active there. The
     * event is replaced without being logged, so callers that need it logged, such as
     * closeBluetoothConnection, log it first.
     */
    public void resetConnection() {
        if (operationMode != Seamless) {
            hasOperated = false;
        }
        event = new LunaEvent("UI Bluetooth Event");
        LOG.debug("Resetting connection retries to 0");
        connectAttempts = 0;
        connectStartTime = null;
        connectedTime = null;
        connectionEstablished = false;
    }

    /**
     * Switches the operation mode:
     *
     * 1) If the user selected bluetooth, dispose the bridge observers
     * 2) If the user selected remote, dispose the bluetooth subscriptions
     * 3) Then reset the UI, disconnect and refresh the status
     */
    public void setMode(OperationMode operationMode) {
        // Order matters. The new mode is set first, then the other transport's subscriptions are
        // dropped and the listener gets the mode's initial state. disconnectAll then clears
        // lockStatus and hasOperated again, so the next update counts as the first, and
        // refreshStatus subscribes per the new mode.
        this.operationMode = operationMode;
        switch (this.operationMode) {
            case OnlyBluetooth:
                AugustUtils.safeUnsubscribe(bridgeObservers);
                break;
            case OnlyBridge:
                listener.scheduleForceUnlockPopup(false, null);
                AugustUtils.safeUnsubscribe(lockUpdateSubscription, bluetoothSubscription);
                break;
            default:
                break;
        }
        setupInitialUI();
        disconnectAll(true);
        refreshStatus();
    }



    /**
     * Init state of the fragment whenever a new chosen lock is passed to the state machine.
     */
    public void updateWithChosenLock(Lock chosenLock) {
        LOG.debug("In updateWithChosenLock");
        // Selecting the same lock skips the reset and only refreshes its status.
        if (!this.lock.equals(chosenLock)) {
            LOG.debug("mLock not equal to chosen lock, cleaning all connections");
            LOG.debug("Dispose all subscriptions");

            // Runs before this.lock is swapped, so the old lock's connection is the one closed.
            disconnectAll(true);
            hasOperated = false;
            this.lock = chosenLock;

            listener.scheduleForceUnlockPopup(false, null);

            listener.onManageBatteryNotification();

            // if we have a hyperbridge, enter the operationMode where we use bluetooth and bridge
            // otherwise use bluetooth
            if (isHyperBridgeAvailable()) {
                operationMode = Seamless;
            } else {
                operationMode = OnlyBluetooth;
            }

            updateAccessUi();
            LOG.debug("User has selected {}, initializing UI", lock);

            setupInitialUI();

            LOG.debug("Initializing Lock in updateChosenLock");
        }

        // Runs for a new or an unchanged lock, and in turn updates the access UI and starts the
        // mode's subscriptions.
        refreshStatus();

        // A keypad check is requested on every call for a lock with a keypad.
        if (lock.hasKeypad()) {
            listener.onCheckPendingKeypad();
        }
    }

    /**
     * The single path from transport updates to the listener. For example, in seamless mode with
     * hasOperated set and status LOCKED, a bridge FAILED_BRIDGE_ERROR_LOCK_JAMMED is dropped
     * because it differs and is not connected. A bridge UNLOCKED passes, calls
     * onTransportTypeChange(true), is stored and is sent to onEvent.
     */
    private void updateLockState(Lock.LockStatus lockStatus, DoorState doorState, boolean fromBridge) {

        LOG.debug("Old lock Status {} and new status {} with hasOperated once value :{} and mode :{}",
                this.lockStatus, lockStatus, hasOperated, operationMode);

        //a locked or unlocked status ends any pending operation
        if (lockStatus == LOCKED || lockStatus == UNLOCKED) {
            // The listener's check runs only when a bluetooth report completes a pending
            // operation; bridge reports clear the flags silently.
            if (operationPending && !fromBridge) {
                listener.onCheckNestStatus(pendingAction);
            }
            operationPending = false;
            pendingAction = null;
        }

        //the first update is always passed to the ui
        if (hasOperated) {
            /* In seamless mode, only a connected status may change the current status. */
            if (operationMode == Seamless) {
                // Reached only when hasOperated is true. A repeated status passes this check and
                // reports the transport even though onEvent is not called.
                if (SeamlessController.this.lockStatus != lockStatus && !isConnectedStatus(lockStatus)) {
                    return;
                }
                listener.onTransportTypeChange(fromBridge);
            }

            /* If the newly reported statuses are not different, than do nothing and retain current status. */
            if (SeamlessController.this.lockStatus != lockStatus || SeamlessController.this.doorState != doorState) {
                SeamlessController.this.lockStatus = lockStatus;
                SeamlessController.this.doorState = doorState;
                listener.onEvent(SeamlessController.this.lockStatus, SeamlessController.this.doorState);
                if (operationMode == Seamless) {
                    listener.onTransportTypeChange(fromBridge);
                }
            }
        }
        else {
            // The first update after a reset is forwarded whatever its value, and it arms the
            // filter above.
            SeamlessController.this.lockStatus = lockStatus;
            SeamlessController.this.doorState = doorState;
            listener.onEvent(SeamlessController.this.lockStatus, SeamlessController.this.doorState);
            listener.onTransportTypeChange(fromBridge);
            hasOperated = true;
        }
    }

    /**
     * Clearing the status and hasOperated means the next update from any transport is forwarded
     * unfiltered.
     */
    private void disconnectAll(boolean immediately) {
        lockStatus = null;
        doorState = null;
        hasOperated = false;

        closeBluetoothConnection(immediately);

        LOG.debug("Disposing bridgeObservers from disconnect method");
        AugustUtils.safeUnsubscribe(bridgeObservers);
    }

    private boolean isBridgeFailure(Lock.LockStatus status) {
        return BRIDGE_FAILURE_STATUSES.contains(status);
    }

    /**
     * Connects to the lock over bluetooth if no connection is open and subscribes to the lock's
     * state updates. In seamless mode these updates decide whether the bridge observers are
     * disposed or subscribed again.
     */
    private void connectBluetooth() {
        // Without access no connection is made and no state updates are subscribed.
        if (lock != null && !lock.hasAccess(User.currentUser())) {
            LOG.warn("Skipping connection because we don't have access to the lock according to the rules");
            return;
        }
        LOG.debug("Connecting to {}...", lock);
        // A new connection is opened only when none is open. An open one is reused, and the state
        // update subscription below is still renewed.
        if (lock != null && !lock.hasOpenBLConnection()) {
            LOG.debug("Dispose lockBluetoothUpdate in bluetoothConnect");
            //dispose all other bluetooth observers on the lock
            AugustUtils.safeUnsubscribe(bluetoothSubscription);
            closeBluetoothConnection(true /*immediately*/);
            LOG.debug("InitializingBluetooth in bluetoothConnect");
            initBluetooth();
            LOG.debug("UpdateLockState in bluetoothConnect");
            updateLockState(CONNECTING, DoorState.UNKNOWN, false);
        } else {
            if (lock == null) {
                LOG.warn("Connect() called, but this fragment has no lock to connect to.");
            } else if (lock.hasOpenBLConnection()) {
                LOG.warn("Connect() called, but there is already an open connection to {}", lock);
            }
        }

        LOG.debug("UpdateLock in bluetoothConnect");

        //Update the lock with the latest lock info.
        Single<Lock> singleBLConnection = lock.updateLockInfo()
                .doOnSuccess(updatedLock -> {
                    // The refreshed lock replaces the field, and its database write is moved to
                    // the IO scheduler.
                    lock = updatedLock;
                    Schedulers.io().scheduleDirect(updatedLock::writeToDB);
                });

        LOG.debug("Subscribing to lockStateUpdateSubscription in bluetoothConnect");

        AugustUtils.safeUnsubscribe(lockUpdateSubscription);
        // Emits the current lock, then the refreshed one. concatMap subscribes to the refreshed
        // lock's state updates only after the current lock's stream completes. Disposing the
        // earlier subscription first keeps a single handler.
        lockUpdateSubscription = Single.merge(
                Single.just(lock),
                singleBLConnection).concatMap(Lock::lockStateUpdates)
                .observeOn(AndroidSchedulers.mainThread())
                .as(Rx.autoDispose(lifecycleOwner, Lifecycle.Event.ON_STOP))
                .subscribe(lockUpdate -> {
                    LOG.info("Got an update for {}", lockUpdate);
                    listener.onManageBatteryNotification();

                    // Status and door are read from the lock field, which may already be the
                    // refreshed lock, rather than from lockUpdate.
                    Lock.LockStatus bluetoothLockStatus = lock.getLockStatus();
                    DoorState bluetoothDoorState = lock.getDoorState();
                    LOG.debug("I have bluetoothStatus {} for lock {}", bluetoothLockStatus, lockUpdate.getName());

                    // Outside seamless mode there is no bridge to arbitrate with, so the status
                    // goes straight to handleLockStatus.
                    if (operationMode != Seamless) {
                        LOG.debug("Inside subscription for bluetooth, mode is not seamless");
                        handleLockStatus(bluetoothLockStatus, bluetoothDoorState);
                    } else {
                        //if we are waiting for remote info because we have a disconnect state
                        //update it with the info on the lockStatux from bluetooth
                        if (!bridgeObservers.isDisposed()) {
                            LOG.debug("BluetoothSubscription mode is seamless and bridgeObserver not disposed");
                            // A connected bluetooth status takes over from the bridge. With an
                            // operation pending, operateLock resends pendingAction, and because
                            // the lock status is now connected it goes over bluetooth.
                            if (isConnectedStatus(bluetoothLockStatus)) {
                                LOG.debug("Disposing bridgeObservers lock status is connected from bluetooth");
                                AugustUtils.safeUnsubscribe(bridgeObservers);
                                listener.onTransportTypeChange(false);
                                if (operationPending) {
                                    LOG.debug("Got a bluetooth connection while remote operation was in flight, attempting using remote");
                                    //we should be in operate lock, so lets send the operation
                                    operateLock();
                                } else {
                                    // Shares the bluetooth status with the bridge controller so
                                    // that a later bridge subscription can start from it.
                                    LunaBridgeController.getInstance().setKnownState(lock, bluetoothLockStatus, bluetoothDoorState);
                                    updateLockState(bluetoothLockStatus, bluetoothDoorState, false);
                                }
                            }
                            else if((bluetoothLockStatus == CONNECTED || bluetoothLockStatus == AUTHORIZING) && !operationPending) {
                                LOG.debug("Disposing bridgeObserver because lock status from bluetooth is either CONNECTED or AUTHORIZED");
                                AugustUtils.safeUnsubscribe(bridgeObservers);
                                listener.onTransportTypeChange(false);
                            }
                        } else {
                            //Re-Subscribe to bridge when the bridge observers are disposed and bluetooth failed
                            if (isBluetoothFailure(bluetoothLockStatus)) {
                                LOG.debug("Encountered a bluetooth error, lets subscribe remote operation again current status :{}",
                                    lockStatus);
                                fetchRemoteStatus();
                                if (operationPending) {
                                    LOG.warn("Experience a bluetooth error when lock operation is pending : INVESTIGATE");
                                    operateLock();
                                }
                            } else {
                                LunaBridgeController.getInstance().setKnownState(lock, bluetoothLockStatus, bluetoothDoorState);
                                updateLockState(bluetoothLockStatus, bluetoothDoorState, false);
                            }
                        }
                        //reconnect on bluetooth failures
                        if (bluetoothLockStatus != FAILED_BLUETOOTH_DISABLED && isBluetoothFailure(bluetoothLockStatus)) {
                            LOG.warn("Bluetooth status is cancelled or failed, calling bluetooth connect : INVESTIGATE if CANCELLED");
                            connectBluetooth();
                        }
                    }

                    // Counted for every update in every mode.
                    if(usageMetrics != null) {
                        usageMetrics.connectionStateUpdate();
                    }
                }, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }

    private boolean isConnectedStatus(Lock.LockStatus status) {
        return CONNECTED_STATUSES.contains(status);
    }

    /**
     * Sends a bluetooth lock action and handles metrics/analytics as well as the result
     * @param action actions LOCK or UNLOCK
     */
    private void sendBluetoothCommand(LockAction action) {
        // Unlike operateLock, this does not set or check the pending flags.
        LOG.info("Sending action {} using Bluetooth", action);
        if(usageMetrics != null) {
            usageMetrics.operationAttempted(action);
            LOG.debug("usage metrics :{}", usageMetrics.getJson());
        }

        lock.sendLockActionRx(action).as(Rx.autoDispose(lifecycleOwner))
                .subscribe(result -> {
                    LOG.debug("Command {} finished with result {}", action, result);
                    if(usageMetrics != null) {
                        usageMetrics.operationResult(result.getStringForLogging());
                        LOG.debug("usFage metrics :{}", usageMetrics.getJson());
                    }
                    String res = result.result;
                    String str = result.errorString;
                    // SUCCESS_NEEDS_CALIBRATION reports a connection failure and then falls
                    // through to the success handling. A successful unlock also saves the device
                    // location.
                    switch (res) {
                        case "SUCCESS_NEEDS_CALIBRATION":
                            listener.onBluetoothConnectionFailure(res, str);
                        case "SUCCESS_NO_ISSUES":
                            if (action == LockAction.UNLOCK) {
                                listener.onSaveDeviceLocation(lock, true);
                            }
                            listener.onBluetoothOperationSuccess(lock);
                            break;
                        case "FAILED":
                            // A failure is reported only while the link is still open.
                            if (lock.hasOpenBLConnection()) {
                                listener.onBluetoothConnectionFailure(res, str);
                            }
                            break;
                        default:
                            LOG.error("Unhandled result {} inside sendLockActionRx.onNext", result);
                    }
                }, e -> LOG.warn("Could not send the command {} and throwable {}", action, e));
    }

    /**
     * Handles a lock status reported over bluetooth when the mode is not seamless.
     * Extend as necessary to cover more status on the lock itself.
     */
    private void handleLockStatus(Lock.LockStatus newStatus, DoorState doorState) {
        // Only used outside seamless mode. The switch sets needsReconnect, which decides whether
        // the next tap reconnects or operates.
        switch (newStatus) {
            case NEEDS_KEY_EXCHANGE:
                listener.showKeyExchangeDialog();
                break;
            case LOCKED:
            case UNLOCKED:
                needsReconnect = false;
                listener.showRepairFlow(false);

                listener.scheduleForceUnlockPopup(false, null);
                break;
            case CANCELED:
            case FAILED_GENERIC:
            case FAILED_BLUETOOTH_ERROR:
            case FAILED_BLUETOOTH_OUT_OF_RANGE:
                // Only the failure right after a tap-to-reconnect, when the count is 1, shows the
                // repair flow and resets the attempt counters.
                if (connectAttempts == 1) {
                    listener.showRepairFlow(true);
                    resetConnection();
                }
                needsReconnect = true;
                break;
            case FAILED_NOT_AUTHORIZED:
                // Wait for reconnect unless the offline key already failed.
                if (!lock.hadOfflineKeyFailure()) {
                    needsReconnect = true;
                }
                break;
            default:
                needsReconnect = false;
                break;
        }

        // The status is always pushed, and the force-unlock popup is then scheduled with it, even
        // after the LOCKED or UNLOCKED case cleared it.
        updateLockState(newStatus, doorState, false);
        listener.scheduleForceUnlockPopup(true, newStatus);
    }

    /**
     * Disposing both subscriptions stops further bluetooth updates even when the link itself stays
     * open.
     */
    private void closeBluetoothConnection(boolean immediately) {
        AugustUtils.safeUnsubscribe(bluetoothSubscription, lockUpdateSubscription);

        // The link is left open while auto-unlock is active, and only the analytics below run.
        if (lock != null && !AuAux.isAutoUnlockActive()) {
            LOG.debug("Disconnecting from {}", lock);

            // Close delay in milliseconds: 10000 by default, 750 when immediately is true.
            long delay = 10000;
            String delay_str = "now";
            String delay_msg = "in 10 seconds";
            if (immediately) {
                delay = 750;
            }

            LOG.debug("disconnecting {}", delay_str, delay_msg);

            lock.closeBLConnection(delay);
            // An attempt that never connected is logged as failed if an error was seen, or as a
            // user cancel with the seconds waited if it had started.
            if (!connectionEstablished) {
                if(connectionError != null){
                    LOG.info("Disconnecting from " + lock.getName() + ". The connection attempt was thwarted by an error.");
                } else if (connectStartTime != null) {
                    long seconds = new Duration(connectStartTime, Instant.now()).getStandardSeconds();
                    event.putCustomAttribute("Error", "User Cancel");
                    event.putCustomAttribute("User Wait Seconds", seconds);
                    LOG.info("DISCONNECTED", "Disconnecting from " + lock.getName() + " before connection succeeded. Connection attempt lasted " + seconds + "seconds.");
                }
            }
        }

        // The event is logged on every call, even when no lock is set, and resetConnection then
        // replaces it.
        event.putCustomAttribute("Retries", connectAttempts);
        event.logThis();
        LOG.debug("Answers Metric Gathered: {}", event);

        resetConnection();
    }


    private boolean isBluetoothFailure(Lock.LockStatus status) {
        return BLUETOOTH_FAILURE_STATUSES.contains(status);
    }

    /**
     * Sends a lock action command to the bridge api
     */
    private void sendBridgeOperation(@NonNull final Bridge.BridgeOperation operation) {

        // A disposed composite is replaced. A non-STATUS operation first requests STATUS, so the
        // new composite also follows the lock's state. The recursion goes only one level deep
        // because the inner call passes STATUS.
        if (bridgeObservers.isDisposed()) {
            bridgeObservers = new CompositeDisposable();
            if(operation != STATUS) {
                //in this case we're refreshing it from an action command
                //get the status on a fresh not-dead bridgeObserver
                sendBridgeOperation(STATUS);
            }
        }
        LOG.debug("Bridge observer size : {}", bridgeObservers.size());

        // Only OnlyBridge mode shows FETCHING_STATUS; in seamless mode the bluetooth side already
        // shows CONNECTING.
        if(operation == STATUS) {
            LOG.debug("sending remote connect for status");
            if(operationMode == OnlyBridge){
                updateLockState(FETCHING_STATUS, DoorState.UNKNOWN, true);
            }

            //if the status is known, observe it starting with the current status
            final Flowable<RemoteLockStatus> bridgeBundleRx = LunaBridgeController.getInstance().getCurrentStatus(lock).hasKnownState() ?
                    LunaBridgeController.getInstance().observeRemoteLockState(lock).startWith(LunaBridgeController.getInstance().getCurrentStatus(lock)):
                    LunaBridgeController.getInstance().sendRemoteCommand(lock,operation);

            // At most one run a second, the last update of a burst included (the lock's answer
            // often comes within a second of the pending status): five bridge updates arriving
            // within 300 ms run the handler twice, the second time with the latest status.
            bridgeObservers.add(bridgeBundleRx
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(bundle -> lock)
                    .throttleLatest(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .as(Rx.autoDispose(lifecycleOwner, Lifecycle.Event.ON_STOP))
                    .subscribe(lockUpdate -> {

                        // The emitted value is ignored; each run reads the latest status from the
                        // bridge controller.
                        RemoteLockStatus remoteLockStatus = LunaBridgeController.getInstance().getCurrentStatus(lock);
                        LOG.debug("I have remote status {}", remoteLockStatus);
                        // Recomputed on every update, overwriting any earlier value. It is true
                        // only in OnlyBridge mode while the bridge has no known state.
                        needsReconnect = operationMode == OnlyBridge && !remoteLockStatus.hasKnownState();
                        Lock.LockStatus remoteStatus = remoteLockStatus.getLockState();
                        DoorState remoteDoor = remoteLockStatus.getDoorState();
                        if (bridgeCallback != null) {
                            bridgeCallback.onRemoteLockStatus(remoteStatus, remoteLockStatus, lock, remoteStatus == FAILED_BRIDGE_ERROR_LOCK_JAMMED);
                        }

                        //in seamless mode a connected remote status also triggers a bluetooth connect
                        if (operationMode == Seamless) {
                         // A connected bridge status also tries bluetooth, then updates the UI
                         // marked as coming from the bridge. Other bridge statuses do not update
                         // the UI in seamless mode.
                         if (isConnectedStatus(remoteStatus)) {
                                connectBluetooth();
                                updateLockState(remoteStatus, remoteDoor, true);
                            } else if (isBridgeFailure(remoteStatus) && operationPending) {
                                sendBluetoothCommand(pendingAction);
                            }
                        } else{
                            //otherwise we just update the UI
                            updateLockState(remoteStatus, remoteDoor, true);
                        }
                    }, e -> LOG.error("Error performing operation {}", operation, e)));
        } else {
            LOG.debug("sending remote command endpoint");
            // takeUntil emits the first complete or failed status and then ends, and lastElement
            // passes that final status on. Only a VENUS bridge that completes with a known state
            // triggers the success callback.
            bridgeObservers.add(LunaBridgeController.getInstance().sendRemoteCommand(lock, operation)
                    .takeUntil(new Predicate<RemoteLockStatus>() {
                        @Override
                        public boolean test(RemoteLockStatus status) throws Exception {
                            if (status.isComplete() || status.getError() != null) {
                                return true;
                            }
                            return false;
                        }
                    })
                    .lastElement()
                    .as(Rx.autoDispose(lifecycleOwner, Lifecycle.Event.ON_STOP))
                    .subscribe(status -> {
                        if (lock.getBridge().getModel() == Bridge.Model.VENUS && status.isComplete() && status.hasKnownState()) {
                            listener.onBridgeOperationSuccess();
                        }
                    }, e -> LOG.error("Error performing operation {}", operation, e)));
        }
    }

    /**
     * The view-model form (dual-lock try-out): no fragment owns it, so it lives with the process's
     * lifecycle, and the calls below run on the main thread whichever thread makes them.
     */
    public SeamlessController(Lock lock, LockCallback callback, BridgeCallback bridgeCallback) {
        // Injection and the listener come from the two-argument constructor.
        this(lock, callback);
        this.bridgeCallback = bridgeCallback;
    }

    /** Starts on the lock, as a fragment's onCreate and updateWithChosenLock do. */
    public void attachLock(Lock chosenLock) {
        // A null lifecycleOwner means onCreate has not run; the process lifecycle then serves as
        // owner, so ON_STOP disposal follows the app going to the background.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (lifecycleOwner == null) {
                onCreate(ProcessLifecycleOwner.get());
            }
            updateWithChosenLock(chosenLock);
        });
    }

    /** Reports the linked lock's states, as its bridge sends them, to linkedOperationEvent. */
    public void addLinkedLock(Lock linkedLock, boolean reportEvents) {
        // With reportEvents false nothing is changed, and any earlier linked subscription stays
        // active.
        if (reportEvents) {
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                // Replaces any earlier linked subscription, so only one linked lock is followed.
                // It has no autoDispose and ends only in disconnect or a later call here.
                AugustUtils.safeUnsubscribe(linkedLockSubscription);
                linkedLockSubscription = LunaBridgeController.getInstance()
                    .observeRemoteLockState(linkedLock)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(status -> ((LockCallback) listener).linkedOperationEvent(status.getLockState(), linkedLock.getID(), status.getError() != null),
                            e -> LOG.error("Error following the linked lock {}", linkedLock, e));
            });
        }
    }

    public void operate() {
        // Posted to the main thread, where operateLock reads and writes the shared state.
        AndroidSchedulers.mainThread().scheduleDirect(this::operateLock);
    }

    /** Sends this action over bluetooth (the bridge knows only lock and unlock). */
    public void performAction(LockAction action) {
        // Skips operateLock, so no analytics, pending flags or mode check apply, and no bridge
        // fallback is used.
        AndroidSchedulers.mainThread().scheduleDirect(() -> sendBluetoothCommand(action));
    }

    public void disconnect() {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            // The linked subscription is dropped first. forcefulDisconnect then reports CANCELED
            // and sets needsReconnect, so the next operate() reconnects.
            AugustUtils.safeUnsubscribe(linkedLockSubscription);
            forcefulDisconnect();
        });
    }

    /** The view-model form's listener: that of the fragment form, less its dialogs, plus the linked lock's events. */
    public interface LockCallback extends LockOperationListener {
        /**
         * Called for each state the linked lock's bridge sends, with the lock's ID. The defaults
         * below make every other listener method optional except onEvent, getResources,
         * onDisplayText and onTransportTypeChange.
         */
        void linkedOperationEvent(Lock.LockStatus lockStatus, String linkedLockId, boolean linkedOperationError);

        default void showKeyExchangeDialog() {}

        default void showRepairFlow(boolean showFlow) {}

        default void onBluetoothOperationSuccess(Lock lock) {}

        default void scheduleForceUnlockPopup(boolean showPopup, Lock.LockStatus lockStatus) {}

        default void onBridgeOperationSuccess() {}

        default void onSaveDeviceLocation(Lock lock, Boolean isUnlocking) {}

        default void onUpdateUIWithLock(boolean hasAccess, String nextAccessFromLockMessage) {}

        default void onCheckPendingKeypad() {}

        default void onBluetoothConnectionFailure(String result, String str) {}

        default void onCheckNestStatus(LockAction pendingAction) {}

        default void onManageBatteryNotification() {}
    }

    /** What the lock's bridge reports. */
    public interface BridgeCallback {
        void onBridgeOffline();

        void onBridgeUpdated(Bridge bridge);

        /**
         * Called on every throttled bridge update, before mode handling. lockJam is true only for
         * FAILED_BRIDGE_ERROR_LOCK_JAMMED.
         */
        void onRemoteLockStatus(Lock.LockStatus lockStatus, RemoteLockStatus remoteLockStatus, Lock lock, boolean lockJam);
    }

    /**
     * Receives every result of the controller: status changes, transport changes, dialogs, popups
     * and metrics hooks.
     */
    public interface LockOperationListener {
        /**
         * Called from updateLockState, and directly from forcefulDisconnect with CANCELED and
         * DoorState.UNKNOWN.
         */
        void onEvent(Lock.LockStatus lockStatus, DoorState doorState);

        void showKeyExchangeDialog();

        void showRepairFlow(boolean showFlow);

        void onBluetoothOperationSuccess(Lock lock);

        void scheduleForceUnlockPopup(boolean showPopup, Lock.LockStatus lockStatus);

        void onBridgeOperationSuccess();

        /**
         * Read only when building the next-access text for a user without access who has a rule.
         */
        Resources getResources();

        /**
         * isUnlocking is false when a bluetooth connection opens and true after a successful
         * bluetooth unlock.
         */
        void onSaveDeviceLocation(Lock lock, Boolean isUnlocking);

        void onUpdateUIWithLock(boolean hasAccess, String nextAccessFromLockMessage);

        void onCheckPendingKeypad();

        void onBluetoothConnectionFailure(String result, String str);

        /**
         * Called with null when a tap turns into a reconnect.
         */
        void onDisplayText(String text);

        /**
         * Called only when a bluetooth report of LOCKED or UNLOCKED completes a pending operation.
         */
        void onCheckNestStatus(LockAction pendingAction);

        void onManageBatteryNotification();

        /**
         * true for bridge-sourced updates and false for bluetooth ones.
         */
        void onTransportTypeChange(boolean isConnectedPerApi);
    }
}
