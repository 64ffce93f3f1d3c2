/*
 * Runs a one-time sync between a newly authorized Bluetooth lock connection, the local lock record
 * and the server. The shared listener reacts to the Connected_Authorizing to Connected_Authorized
 * transition: it creates the static syncTask and schedules run() one second later in the
 * background. run() loads the Lock from the database and skips guests. It then calls the sync
 * steps in a fixed order, each blocking on Bluetooth and server replies. Keys, clock, parameters
 * and firmware use the original agent, while later steps use the manager's current connection.
 * syncTask, guarded by the class lock, keeps one task in flight and is cleared when run() exits.
 */
package com.bradalia.luna.ble2;

import com.bradalia.ble2.AugustBluetoothAgent;
import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.ble2.AugustEncryption;
import com.bradalia.ble2.LockInfo;
import com.bradalia.ble2.exceptions.BluetoothConnectionException;
import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.proto.UnityHostLockInfo;
import com.bradalia.luna.Injector;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.capability.DeviceCapability;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.autounlock.AuAux;
import com.bradalia.luna.system.lock.EntryCodeSequenceDriver;
import com.bradalia.util.Data;
import com.bradalia.util.ThreadUtil;
import com.github.zafarkhaja.semver.Version;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The BackgroundSyncTask is kicked off shortly after the BluetoothAgent enters its
 * Connected_Authorized state. It synchronizes the lock's state with the app and the server
 * on a background thread.
 *
 * All of its methods happen synchronously.
 *
 */
public class BackgroundSyncTask implements Runnable {
    public static final Logger logger = LoggerFactory
        .getLogger(BackgroundSyncTask.class);

    /**
     * Largest allowed gap, in seconds, between the lock and phone clocks before syncClock rewrites
     * the lock clock.
     */
    public static int clockToleranceSeconds = 60;
    /**
     * Checked when the listener would create a task and again at the start of run(), so disabling
     * also stops a task that is scheduled but not yet started.
     */
    public static boolean enabled = true;
    /**
     * The task created and not yet finished. The listener refuses to create another while this is
     * non-null, and run() clears it in its finally block.
     */
    public static BackgroundSyncTask syncTask;
    /**
     * Created on the first call to getBluetoothStateListener and returned by every later call.
     */
    public static AugustBluetoothManager.Listener bluetoothStateListener;
    /**
     * The agent the steps talk to; run() replaces it partway through with the manager's current
     * connection.
     */
    public AugustBluetoothAgent bluetoothAgent;
    /**
     * Assigned at the start of run(). The sync methods read it and lock, so they must not be
     * called before run() has set both.
     */
    public String lockId;
    public Lock lock;

    /**
     * Only logs and stores the agent; the lock record is not loaded until run().
     */
    public BackgroundSyncTask(AugustBluetoothAgent bluetoothAgent) {
        logger.info("Creating a BackgroundSyncTask to run on lock {}", bluetoothAgent.getLockInfo().getLockId());
        this.bluetoothAgent = bluetoothAgent;
    }

    /**
     * Creates a listener on the AugustBluetoothManager so that when the Bluetooth connection gets
     * fully authorized, we kick off this BackgroundSyncTask on a background thread
     *
     * @return An AugustBluetoothManager.Listener for synchronizing app and lock state
     */
    public static AugustBluetoothManager.Listener getBluetoothStateListener() {
        // Built only on the first call; later calls return the same instance.
        if (bluetoothStateListener == null) {
            bluetoothStateListener = (AugustBluetoothManager.State oldState, AugustBluetoothManager.State newState) -> {
                // Holding the class lock makes the syncTask check and assignment one step with
                // respect to setEnabled and the end of run(), so two authorizations cannot both
                // create a task.
                synchronized(BackgroundSyncTask.class) {
                    // Reacts only to the exact transition from Connected_Authorizing to
                    // Connected_Authorized; every other state change does nothing.
                    if (oldState == AugustBluetoothManager.State.Connected_Authorizing && newState == AugustBluetoothManager.State.Connected_Authorized) {
                        AugustBluetoothAgent bluetoothAgent = AugustBluetoothManager.getInstance().getWeakConnection();
                        if (bluetoothAgent == null) {
                            logger.info("BluetoothAgent is null in response to getWeakConnection, so BackgroundSyncTask will not run");
                            return;
                        }
                        else if (syncTask != null) {
                            logger.warn("BackgroundSyncTask is already running. So we'll let it run rather than create another one");
                            return;
                        }
                        else if (!enabled) {
                            logger.warn("BackgroundSyncTask is disabled");
                            return;
                        }

                        syncTask = new BackgroundSyncTask(bluetoothAgent);

                        /* we delay running it by 1 second */
                        ThreadUtil.runLaterInBackground(syncTask, 1000);
                    }
                }
            };
        }
        return bluetoothStateListener;
    }

    /**
     * A request to enable is ignored while AuAux.isAutoUnlockActive() returns true; a request to
     * disable always takes effect.
     */
    public static void setEnabled(boolean enabled) {
        if (enabled && AuAux.isAutoUnlockActive()) {
            return;
        }

        synchronized (BackgroundSyncTask.class) {
            BackgroundSyncTask.enabled = enabled;
        }
    }

    /**
     * This function checks the clock on the lock, compares it to the clock on the phone,
     * and updates the lock's clock if it's different by more than "clockToleranceSeconds"
     */
    public final void syncClock() throws BluetoothException, InterruptedException {
        // The RTC status is treated as seconds, as the Date conversion below multiplies it by
        // 1000.
        long rtcOnPeripheral = (int) bluetoothAgent.sendGetStatusAndWait("RTC");
        logger.info("Clock on peripheral is {}", new Date(rtcOnPeripheral * 1000));
        long currentTime = System.currentTimeMillis() / 1000;
        // Positive when the lock runs ahead. E.g. lock 1000 and phone 1090 give -90, and 90
        // exceeds the default 60, so the lock clock is reset; a 30-second gap is left alone.
        long diff = rtcOnPeripheral - currentTime;
        logger.info("RTC clock on the peripheral is off by {} seconds relative to this phone", diff);
        if (Math.abs(diff) > clockToleranceSeconds) {
            bluetoothAgent.sendSetClockAndWait(currentTime);
            // The server is told only after the lock accepted the new time, and it receives both
            // the old lock time and the new one.
            AugustAPIClient.putDidUpdateLockTimeAndWait(lockId, rtcOnPeripheral, currentTime);
        }
    }

    public final void syncEntryCodes() {
        boolean supportsKeycodes = true;

        // Only Helios locks are checked by firmware version; other lock types always sync codes.
        if  (lock.getType() == LockInfo.LockType.Helios) {
            String fwVersionStr = bluetoothAgent.getLockInfo().getArmFirmwareVersion();
            Version requiredFWVersion = Version.valueOf("1.0.100");

            try {
                // Semantic versions compare each part numerically, so 1.0.99 is below 1.0.100 and
                // disables code syncing. A version string that fails to parse leaves
                // supportsKeycodes true, so syncing proceeds.
                Version fwVersion = Version.valueOf(fwVersionStr);
                supportsKeycodes = fwVersion.greaterThanOrEqualTo(requiredFWVersion);
                if (!supportsKeycodes) {
                    logger.warn("This lock is running firmware version {}, which does NOT support Mercury.", fwVersionStr);
                }
            }
            catch (Exception e) {
                logger.warn("ARM Firmware version '{}' does not appear to be a valid semantic version number. It's unclear if this firmware supports Mercury keypad commands", fwVersionStr, e);
            }
        }

        if (!supportsKeycodes) {
            logger.warn("Error - can't manage keycodes");
            return;
        }

        // Fetches all codes from the server, hands them to an EntryCodeSequenceDriver over BLE and
        // blocks until it completes. Any failure is only logged, so the remaining steps in run()
        // still execute.
        try {
            AugustAPIClient
                    .getAllEntryCodes(lock)
                    .flatMapCompletable(lockCodes -> (new EntryCodeSequenceDriver.Builder())
                        .syncCodesAndExecute(lockCodes, lock, null,
                                EntryCodeSequenceDriver.TransportMode.BLE))
                    .blockingAwait();
        } catch (Exception error) {
            logger.error("error while syncing pins: ", error);
        }

    }

    /**
     * This fetches time zone offsets from our servers and writes them to the lock
     */
    public final void syncTimeZone() throws BluetoothException, InterruptedException {
        //only locks with an RTC get time zone data
        DeviceCapability capability = Injector.get().deviceCapabilityDao().get(lock);
        // A missing capability record counts as having no RTC, so the step is skipped rather than
        // failing.
        if (capability == null || !capability.getLockCapability().hasRTC()) return;

        // Sends the phone's current zone ID and blocks for the server's offsets, which are then
        // written to the lock as received.
        AugustAPIClient.TimezoneOffsets offsets = AugustAPIClient
                .updateLockTimeZone(lock, TimeZone.getDefault().getID()).blockingGet();
        bluetoothAgent.sendSetTimeZoneOffsetAndWait(
                offsets.timeZoneOffsetInitial,
                offsets.timeZoneOffsetTransition1,
                offsets.timeZoneOffsetTransition2,
                offsets.transitionTime1,
                offsets.transitionTime2
        );
    }

    /**
     * Updates the offline keys. We pull the keys to create/delete from the Lock object in our DB.
     */
    public final void syncOfflineKeys() throws BluetoothException, InterruptedException {

        //refresh lock info from the server
        Lock refreshedLock = AugustAPIClient.getLockInfoAndWait(lock.getID());
        // The lock record is refreshed first so that the created and deleted key lists match the
        // server's latest data.
        lock.update(refreshedLock);

        // Copies are taken so that removeKey and moveKey can change the lock's key lists while the
        // loops iterate.
        Set<Lock.Key> keysToCreate = new HashSet<>(lock.getCreatedKeys());
        Set<Lock.Key> keysToDelete = new HashSet<>(lock.getDeletedKeys());

        if (keysToCreate.isEmpty() && keysToDelete.isEmpty()) {
            logger.info("There are no handshake keys that need to be updated on lock {}", lockId);
            return;
        }
        logger.info("There are {} created keys and {} deleted keys that need to be updated on lock {}", keysToCreate.size(), keysToDelete.size(), lockId);

        AugustEncryption.PermissionLevel permissionLevel = bluetoothAgent.connection().getPermissionLevel();
        // Handshake keys are written or deleted only on an Admin-level connection; otherwise
        // nothing changes and both lists stay pending.
        if (permissionLevel.equals(AugustEncryption.PermissionLevel.Admin)) {
            //delete keys first
            for (Lock.Key key : keysToDelete) {
                // A Bluetooth failure here is outside the inner try, so it leaves the method
                // before writeToDB and aborts run(). A server failure after a successful delete
                // only skips removeKey for that key.
                bluetoothAgent.sendDeleteHandshakeKeyAndWait(key.slot);
                try {
                    AugustAPIClient.putDidUpdateOfflineKeyAndWait(lockId, AugustAPIClient.OFFLINE_KEY_ACTION_DELETED, key);
                    lock.removeKey(key, 2);
                }
                catch (Exception e) {
                    logger.warn("Updating Offline keys failed with error", e);
                }
            }

            Set<Lock.Key> copyOfKeys = new HashSet<>(keysToCreate);
            for (Lock.Key key : copyOfKeys) {
                byte keyBytes[] = Data.hexToBytes(key.key);
                bluetoothAgent.sendWriteHandshakeKeyAndWait(keyBytes, key.slot);
                //the key was written; report it to the server and update the lock
                try {
                    AugustAPIClient.putDidUpdateOfflineKeyAndWait(lockId, AugustAPIClient.OFFLINE_KEY_ACTION_LOADED, key);

                    int slot = key.slot;
                    // Slots 1 to 253 go to moveKey; slot 0 and slots 254 and above go to removeKey
                    // instead. E.g. slot 5 is moved while slot 254 is removed.
                    if (slot > 0 && slot < 254) {
                        lock.moveKey(key, 0, 1);
                    }
                    else {
                        lock.removeKey(key, 0);
                    }
                }
                catch (Exception e) {
                    logger.warn("Updating Offline key failed with error. This could occur if the key has already been loaded.", e);
                }
            }
            // Changes from both loops are persisted once, after all keys are processed.
            lock.writeToDB();
        }
        else {
            logger.warn("Could not update the offline keys because the Bluetooth connection has permission level {}." +
                    "You'll need to reconnect with an online key in order to update the offline keys.", permissionLevel);
        }
    }

    /**
     * This sets parameters to values that we want based on the data in our DB
     */
    public final void syncParameters() throws BluetoothException, InterruptedException {
        Map<String,Long> parametersToUpdate = lock.getParametersToSet();
        Map<String,Long> parametersUpdated = new HashMap<>();
        try {
            logger.info("There are {} parameters that need to be updated on the peripheral", parametersToUpdate.size());
            for (String key : parametersToUpdate.keySet()) {
                String parameterName;
                //strip the AUG_PARAM_ prefix
                if (key.startsWith("AUG_PARAM_")) {
                    // The prefix is ten characters long, so "AUG_PARAM_X" becomes "X" for the lock
                    // command while the original key is kept for the server report.
                    parameterName = key.substring(10);
                }
                else {
                    parameterName = key;
                }

                try {
                    // The stored long is narrowed to int. A failure on one parameter is caught, so
                    // the rest are still tried.
                    int parameterVal = (int) parametersToUpdate.get(key).longValue();
                    bluetoothAgent.sendSetParameterAndWait(parameterName, parameterVal);
                    lock.clearParameterToSet(parameterName);
                    //report under the original key
                    parametersUpdated.put(key, (long) parameterVal);
                }
                catch (Exception e) {
                    logger.error("Failed to update parameter {}. ", key, e);
                }
            }
        }
        finally {
            // Runs even if the loop throws, so parameters already written are still reported and
            // persisted; nothing is sent when none succeeded.
            if (parametersUpdated.size() > 0) {
                AugustAPIClient.putDidWriteLockParametersAndWait(lockId, parametersUpdated);
                lock.writeToDB();
            }
        }
    }

    public final void syncHostLockInfo() throws JSONException, BluetoothException, InterruptedException {
        DeviceCapability capability = Injector.get().deviceCapabilityDao().get(lock);
        // Skipped for standalone locks and when no capability record exists.
        if (capability == null || capability.getLockCapability().isStandalone()) {
            return;
        }
        JSONObject unityHostLockInfo = bluetoothAgent.sendGetUnityHostLockInfoAndWait();
        // The update is retried up to ten times and handed to the default observer rather than
        // awaited, so this method does not wait for its result.
        lock
            .updateHostLockInfo(new UnityHostLockInfo(unityHostLockInfo))
            .retry(10)
            .subscribe(AugustAPIClient.getDefaultSingleObserver());
    }

    /**
     * This reads the log data off of the lock
     *
     * Firmware 1.0.100 and up supports getting log data using the GET_LOG command
     * Older firmwares use the deprecated GET_LOCK_EVENTS command
     */
    public final void syncLockLogs() throws BluetoothException, InterruptedException {
        // Read once; this count sets how many log reads follow on either path.
        int numOfLockEventsUnread = (int) bluetoothAgent.sendGetStatusAndWait("LOCK_EVENTS_UNREAD");
        logger.info("There are {} lock events/logs stored on the lock", numOfLockEventsUnread);

        boolean supportsGetLog = true;

        // Same Helios firmware check as syncEntryCodes: a version below 1.0.100 falls back to
        // GET_LOCK_EVENTS, while an unparseable version keeps GET_LOG.
        if  (lock.getType() == LockInfo.LockType.Helios) {
            String fwVersionStr = bluetoothAgent.getLockInfo().getArmFirmwareVersion();
            Version requiredFWVersion = Version.valueOf("1.0.100");

            try {
                Version fwVersion = Version.valueOf(fwVersionStr);
                supportsGetLog = fwVersion.greaterThanOrEqualTo(requiredFWVersion);
                if (!supportsGetLog) {
                    logger.warn("This lock is running firmware version {}, which does not support the GET_LOG command.", fwVersionStr);
                }
            }
            catch (Exception e) {
                logger.warn("ARM Firmware version '{}' does not appear to be a valid semantic version number. It's unclear if this firmware supports the GET_LOG command", fwVersionStr, e);
            }
        }

        if (supportsGetLog) {
            for (int i = 0; i < numOfLockEventsUnread; i++) {
                logger.info("Reading Lock Log # {} of {}", i, numOfLockEventsUnread);
                JSONObject logObj = bluetoothAgent.sendGetLogAndWait();
                // A missing payload or a failed upload is logged for that entry only, so the loop
                // continues with the next log.
                try {
                    JSONObject payload = logObj.getJSONObject("payload");
                    AugustAPIClient.postLockEventData(lockId, payload).blockingAwait();
                } catch (JSONException e) {
                    logger.error("{} did not contain a payload", logObj, e);
                }
                catch (Exception e) {
                    logger.error("Error sending log {} to server", logObj, e);
                }
            }
        }
        else {
            logger.warn("Fetching lock log data using the deprecated GET_LOCK_EVENTS command");
            for (int i = 0; i < numOfLockEventsUnread; i++) {
                logger.info("Reading Lock Event # {} of {}", i, numOfLockEventsUnread);
                // Unlike the GET_LOG path, an upload error here is not caught and ends the whole
                // run().
                JSONObject lockEventData = bluetoothAgent.sendGetLockEventAndWait();
                AugustAPIClient.postLockEventData(lockId, lockEventData).blockingAwait();
            }
        }
    }

    /**
     * This encapsulates all of the smaller functions that make up the actual task. This is the
     * method that is run on a background thread.
     */
    @Override
    public void run() {
        try {
            // Rechecked because the flag may have been cleared during the one-second delay after
            // scheduling.
            if (!enabled) {
                logger.warn("BackgroundSyncTask is disabled");
                return;
            }
            lockId = bluetoothAgent.getLockInfo().getLockId();
            logger.info("Starting to run BackgroundSyncTask on lock {}", bluetoothAgent.getLockInfo().getLockId());

            lock = Lock.getFromDB(lockId);

            // Guests skip every sync step.
            if (User.currentUser().isGuestForLock(lock)) {
                syncTask = null;
                return;
            }

            //refresh the status values on the agent's lock info before syncing
            bluetoothAgent.getLockInfo().refreshAndWait(bluetoothAgent, lock.getType());
            syncOfflineKeys();
            syncClock();
            syncParameters();
            checkFirmwareUpdates();

            // The steps after this point use whichever agent the manager currently holds, not the
            // one the task was created with, provided it is still connected to this lock.
            bluetoothAgent = AugustBluetoothManager.getInstance().getWeakConnection();
            if (bluetoothAgent == null || !lockId.equals(bluetoothAgent.getLockInfo().getLockId())) {
                logger.warn("Bluetooth connection to lock {} is no longer available, so BackgroundSyncTask will stop", lockId);
                return;
            }
            // Fetching available firmware updates is not awaited; its outcome goes to the default
            // observer.
            User.currentUser()
                    .fetchAvailableFirmwareUpdates()
                    .subscribe(AugustAPIClient.getDefaultCompletableObserver());
            syncLockLogs();
            syncEntryCodes();
            syncTimeZone();
            syncHostLockInfo();

            synchronized(BackgroundSyncTask.class) {
                logger.info("BackgroundSyncTask finished successfully");
                syncTask = null;
            }
        }
        catch (Exception e) {
            synchronized(BackgroundSyncTask.class) {
                // Connection drops are logged as warnings and other errors as errors; neither is
                // rethrown.
                if (e instanceof BluetoothConnectionException) {
                    logger.warn("BackgroundSyncTask failed. This is typical if the Bluetooth connection was dropped while the task was running", e);
                }
                else {
                    logger.error("BackgroundSyncTask failed", e);
                }
            }
        } finally {
            // Clearing here covers every exit, including early returns and exceptions, so the next
            // authorization can start a fresh task.
            syncTask = null;
        }
    }

    /**
     * Calls run() directly, so the firmware check executes on this background thread and holds up
     * the remaining steps until it returns.
     */
    public final void checkFirmwareUpdates() {
        new CheckAndInstallFirmwareUpdates(lockId).run();
    }
}
