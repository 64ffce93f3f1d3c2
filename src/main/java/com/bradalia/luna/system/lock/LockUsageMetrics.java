package com.bradalia.luna.system.lock;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import com.afollestad.materialdialogs.DialogAction;
import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.ble2.LockAction;
import com.bradalia.luna.model.Bridge;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.intermediary.HouseData;
import com.bradalia.luna.model.intermediary.HouseData_Table;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Metrics for one visit to the lock screen. Times are epoch milliseconds, and 0 means the event
 * has not happened yet. Most recorders keep only the first event. getJson turns the record into
 * one "visitedLockScreen" event.
 */
public class LockUsageMetrics {
    private static final Logger log = LoggerFactory.getLogger(LockUsageMetrics.class);

    public static final String LOCK_ID = "LockId";

    /**
     * With SOURCE retention these act only as constant holders and nothing checks them at runtime.
     * An exit method is reported under "HowLeft".
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExitMethod {
        String EXIT_ACTIVITY = "KeychainOrLeftApp";
        String DOORBELL_TAB = "DoorbellTab";
        String ACCESS_CONTROL = "MyAccessTab";
        String SETTINGS_TAB = "SettingsTab";
        String ACTIVITY_FEED = "ActivityFeedTab";
        String GUEST_LIST = "GuestListTab";
        String PHONE_SLEEPING = "PhoneSlept";
        String USING_BRIDGE = "ToRemoteOperation";
        String NOT_AUTHORIZED = "NotAuthorized";
        String USING_OTHER_LOCK = "OtherLock";
    }

    /**
     * Dialog strings become JSON property names in getJson, so renaming a value changes the key
     * that gets reported.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BleDialogResponse {
        String ATTEMPTING_CONNECTION = "TryingToConnectResponse";
        String BRIDGE_PROMO = "ConnectPromoPopupResponse";
        String REPAIR_FLOW = "GetConnectionHelpResponse";
        String LOCK_ADJACENT = "NextToLockResponse";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BleDialogType {
        String ATTEMPTING_CONNECTION = "ShowedTryingToConnectPopup";
        String BRIDGE = "ShowedRemoteConnectTooltip";
        String BRIDGE_PROMO = "ShowedConnectPromoPopup";
        String REPAIR_FLOW = "ShowedGetConnectionHelpPopup";
        String LOCK_ADJACENT = "ShowedNextToLockPopup";
        String BLE_OUT_OF_RANGE = "ShowedBluetoothRangePopup";
        String LONG_POPUP_DISMISSED_STATUS_SUCCESS = "longLockPopUpDismissedByStatusSuccess";
    }

    /**
     * The time of the first connection attempt.
     */
    public long connectAttemptTime;
    /**
     * The time that the screen went away, e.g. on back press.
     */
    public long navigatedAwayTime;
    /**
     * The time that the lock was connected to.
     */
    public long connectionMadeTime;
    /**
     * The time that the first operation started.
     */
    public long operationAttemptTime;
    /**
     * The time that the first result came back.
     */
    public long operationResultTime;
    /**
     * Whether the connection was made offline or not.
     */
    public boolean connectedOffline;
    /**
     * The status that the lock had.
     */
    public String lockStatus;
    /**
     * The type of operation that was being performed.
     */
    public String operationType;
    /**
     * The result of the operation.
     */
    public String operationResult;
    /**
     * The number of taps it took to connect to the lock.
     */
    public int tapCount;
    /**
     * Whether more than one connection was made; operations are then no longer timed.
     */
    public boolean connectedMoreThanOnce;
    /**
     * Repair flow used
     */
    public boolean repairFlowUsed;
    /**
     * Whether it was a guest user or not.
     */
    public boolean guestUser;
    /**
     * Whether this record is still valid.
     */
    public boolean valid;
    /**
     * How they left this screen
     */
    public String exitMethod;
    /**
     * Number of locks in the house
     */
    public int locksInHouse;
    /**
     * The furthest BLE state reached before disconnecting.
     */
    public AugustBluetoothManager.State bleState;
    /**
     * Was there a BLE error?
     */
    public AugustBluetoothManager.GetConnectionError bleConnectionError;

    /**
     * Whether the Force Unlock Popup was shown during the session
     */
    public boolean forceUnlockPopupShown = false;

    /**
     * LockAction chosen, or null for no action
     */
    public LockAction forceUnlockAction = null;

    /**
     * Whether the popup was cancelled automatically
     */
    public boolean forceUnlockAutoCancelled;

    /**
     * This is the data supporting what dialogs were shown and how the user responded
     */
    public SimpleArrayMap<String, Boolean> shownBleDialogs = new SimpleArrayMap<>(5);
    /**
     * Values are 0 for positive, 1 for negative and -1 for no or other action; getJson turns them
     * into "Yes", "No" and "None". The capacities 5 and 3 are only starting sizes.
     */
    public SimpleArrayMap<String, Integer> bleDialogResponses = new SimpleArrayMap<>(3);

    /**
     * Lock to pull data from.
     */
    public Lock lock;

    /**
     * Initially set some values.
     *
     * @param l The lock that we're interested in getting metrics on.
     */
    public LockUsageMetrics(@NonNull final Lock l) {
        this.lock = l;
        System.currentTimeMillis();
        valid = true;
        guestUser = lock.isGuest(User.currentUser());
        // Only the lockIDs column is read. If no house row matches, or it has no lock list, the
        // count is 0.
        HouseData houseData = new Select(HouseData_Table.lockIDs).from(HouseData.class).where(HouseData_Table.houseID.eq(lock.getHouseID())).querySingle();
        if (houseData != null && houseData.getLockIDs() != null) {
            locksInHouse = houseData.getLockIDs().size();
        } else {
            locksInHouse = 0;
        }
        // Seeding each type with false means getJson reports every one of these, even when it was
        // never shown. REPAIR_FLOW is not seeded, so it appears only after setShownBleDialog.
        shownBleDialogs.put(BleDialogType.ATTEMPTING_CONNECTION, false);
        shownBleDialogs.put(BleDialogType.LOCK_ADJACENT, false);
        shownBleDialogs.put(BleDialogType.BRIDGE, false);
        shownBleDialogs.put(BleDialogType.BRIDGE_PROMO, false);
        shownBleDialogs.put(BleDialogType.BLE_OUT_OF_RANGE, false);
        shownBleDialogs.put(BleDialogType.LONG_POPUP_DISMISSED_STATUS_SUCCESS, false);
    }

    /**
     * Add a property to the json object if needed.
     *
     * @param json     The json you're building.
     * @param name     The name of the property to add.
     * @param earlier  The earlier time measure.
     * @param later    The later time measure.
     */
    public final void addTimeProperty(@NonNull JsonObject json, @NonNull String name, long earlier, long later) {
        // A 0 at either end means that event never happened, so the property is left out. Example:
        // earlier 1000 and later 3500 gives 2.5 seconds. The result is negative if the times are
        // out of order.
        if (earlier != 0 && later != 0) {
            long diff = later - earlier;
            // convert to seconds before returning
            json.addProperty(name, (float) diff / 1000F);
        }
    }

    /**
     * First time connection attempted updates the connect attempt time.
     */
    public void connectionAttempted() {
		// Only the first attempt is kept, so ConnectTime and TotalTime start from the first try.
		if (connectAttemptTime == 0) {
			connectAttemptTime = System.currentTimeMillis();
		}
	}

    /**
     * On the first connection made we'll update the connectionMadeTime property.
     *
     * @param offline Whether the connection was offline or not.
     */
    public void connectionMade(boolean offline) {
        // A later connection keeps the first time and offline flag. It sets connectedMoreThanOnce
        // instead, which stops operation timing.
        if (connectionMadeTime == 0) {
            connectionMadeTime = System.currentTimeMillis();
            connectedOffline = offline;
        } else {
            // indicate we connected more than once
            connectedMoreThanOnce = true;
        }
    }

    /**
     * Keeps the furthest BLE state reached. It only moves forward in enum order, never to
     * Disconnecting or a later state, and while bleState is null it takes the first such state.
     */
    public void connectionStateUpdate()
    {
        AugustBluetoothManager.State newBleState = AugustBluetoothManager.getInstance().getState();
        if (newBleState != null) {
            if (bleState == null || newBleState.compareTo(bleState) > 0) {
                if (newBleState.compareTo(AugustBluetoothManager.State.Disconnecting) < 0) {
                    bleState = newBleState;
                }
            }
        }

        // Only the first non-null error from the lock is kept, and later errors do not replace it.
        if (bleConnectionError == null) {

            bleConnectionError = lock.getBluetoothConnectionError();
        }
    }

    /**
     * Generate the generic JSON used in some metrics.
     *
     * @return A JOSN presentation of these values.
     */
    public JsonObject getJson() {
        // fill in the metric
        JsonObject json = new JsonObject();
        if (operationType != null) {
            json.addProperty("OperationType", operationType);
        }
        if (operationResult != null) {
            // see if we have a result
            json.addProperty("OperationResult", operationResult);
        }
        // OfflineKey and OperateAttempt are sent only after a connection was made; ConnectedToLock
        // is always sent.
        if (connectionMadeTime != 0) {
            // only relevant if we actually connected
            json.addProperty("OfflineKey", connectedOffline);
            json.addProperty("OperateAttempt", !TextUtils.isEmpty(operationType));
        }
        json.addProperty("ConnectedToLock", connectionMadeTime != 0);
        if (!TextUtils.isEmpty(lockStatus)) {
            json.addProperty("LockStatus", lockStatus);
        }
        json.addProperty("TapsToConnect", tapCount);
        json.addProperty("RepairFlow", repairFlowUsed);
        json.addProperty("UserType", guestUser ? "Guest" : "Owner");
        json.addProperty("event", "visitedLockScreen");

        // add any times
        addTimeProperty(json, "ConnectTime", connectAttemptTime, connectionMadeTime);
        addTimeProperty(json, "ConnectToOperateTime", connectionMadeTime, operationAttemptTime);
        addTimeProperty(json, "ArriveToOperate", connectAttemptTime, operationAttemptTime);
        addTimeProperty(json, "TotalTime", connectAttemptTime, navigatedAwayTime);
        addTimeProperty(json, "OperateTime", operationAttemptTime, operationResultTime);

        // add lock properties
        json.addProperty("UserID", User.currentUser().getUserID());
        json.addProperty(LOCK_ID, lock.getID());
        Bridge bridge = lock.getBridge();
        String bridgeType;
        if (bridge != null) {
            switch (bridge.getModel()) {
                case VENUS:
                    bridgeType = "ConnectBridge";
                    break;
                case MARS:
                    bridgeType = "DoorbellBridge";
                    break;
                default:
                    bridgeType = "UnknownBridge";
                    break;
            }
        } else {
            bridgeType = "NoBridge";
        }
        json.addProperty("BridgeType", bridgeType);
        json.addProperty("BridgeAssociated", bridge != null);
        json.addProperty("KeypadAssociated", lock.hasKeypad());
        if (exitMethod != null) {
            json.addProperty("HowLeft", exitMethod);
        }
        // Every seeded dialog type is written, shown or not.
        for (int i = 0; i < shownBleDialogs.size(); i++) {
            json.addProperty(shownBleDialogs.keyAt(i), shownBleDialogs.valueAt(i));
        }
        for (int i = 0; i < bleDialogResponses.size(); i++) {
            String response;
            // Values come only from setBLEDialogResponse, so unboxing finds 0, 1 or -1.
            switch (bleDialogResponses.valueAt(i)) {
                case 0:
                    response = "Yes";
                    break;
                case 1:
                    response = "No";
                    break;
                default:
                    response = "None";
                    break;
            }
            json.addProperty(bleDialogResponses.keyAt(i), response);
        }

        json.addProperty("LockType", lock.getType().getIntType());
        json.addProperty("LocksInHouse", locksInHouse);

        boolean insecure = false;

        // States reached after connecting but before authorization ends report
        // BLEInsecureConnection as true. Any other state, or null, reports false.
        if (bleState != null) {
            switch (bleState) {
                case Connected_Discovering:
                case Connected_StartingInitializationTask:
                case Connected_ReadingDeviceInfo:
                case Connected_Subscribing:
                case Connected_Authorizing:
                case Connected_Authorized:
                    insecure = true;
                    break;
            }
        }

        json.addProperty("BLEInsecureConnection", insecure);
        // A null state is written as a JSON null, not left out.
        json.addProperty("BLELastKnownState", bleState != null ? bleState.name() : null);

        if (bleConnectionError != null) {
            json.addProperty("LastError", bleConnectionError.toString());
        }

        json.addProperty("ShowedForceUnlockPopUp", forceUnlockPopupShown);

        // AUTOCANCEL wins over any chosen action. With neither, USERCANCEL is reported, even when
        // ShowedForceUnlockPopUp is false.
        String action = "";
        if (forceUnlockAutoCancelled) {
            action = "AUTOCANCEL";
        } else if (forceUnlockAction != null) {
            action = forceUnlockAction.name();
        } else {
            action = "USERCANCEL";
        }

        json.addProperty("ForceUnlockPopUpAction", action);

        return json;
    }

    /**
     * Update the lock status
     * @param status
     */
    public void gotStatus(Lock.LockStatus status) {
        if (status != null) {
            lockStatus = status.name();
        }
    }

    /**
     * Invalidate this record.
     */
    public void invalidate() {
        valid = false;
    }

    /**
     * @return Whether this is valid or not.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * The operation attempt time starts if not set.
     *
     * @param action The action attempted.
     */
    public void operationAttempted(LockAction action) {
        // Any action other than LOCK or UNLOCK leaves operationType unchanged. After a second
        // connection the time stays 0, so later calls enter here again and can replace
        // operationType.
        if (operationAttemptTime == 0) {
            switch (action) {
                case LOCK:
                    operationType = "Lock";
                    break;
                case UNLOCK:
                    operationType = "Unlock";
                    break;
            }
            if (!connectedMoreThanOnce) {
                operationAttemptTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Log the result of the action, but only once.
     *
     * @param result The result string.
     */
    public void operationResult(String result) {
        // The first result string is kept. Its time is recorded once, and only if the lock
        // connected no more than once.
        if (operationResult == null) {
            operationResult = result;
        }
        if (operationResultTime == 0 && !connectedMoreThanOnce) {
            operationResultTime = System.currentTimeMillis();
        }
    }

    /**
     * Set the response for what the user did when shown one of these
     *
     * @param dialogType The type of dialog
     * @param action     The response from the user
     */
    public void setBLEDialogResponse(String dialogType, @Nullable DialogAction action) {
        // The 0, 1 and -1 codes are read back in getJson. A later call for the same dialog
        // replaces the earlier response.
        int response;
        if (action == null) {
            response = -1;
        } else {
            switch (action) {
                case POSITIVE:
                    response = 0;
                    break;
                case NEGATIVE:
                    response = 1;
                    break;
                default:
                    response = -1;
                    break;
            }
        }
        bleDialogResponses.put(dialogType, response);
    }

    /**
     * The user left this screen, store how
     *
     * @param exitMethod String containing the exit method
     */
    public void setExitMethod(String exitMethod) {
        this.exitMethod = exitMethod;
    }

    /**
     * Set the choice the user made (null if they canceled out)
     * and whether they were auto-cancelled
     */
    public void setForceUnlockPopupUserAction(@Nullable LockAction action, boolean autoCancelled) {
        forceUnlockAction = action;
        forceUnlockAutoCancelled = autoCancelled;
    }

    public void setForceUnlockSuccess(boolean success) {
        // do nothing here
    }

    /**
     * The user used the repair flow.
     */
    public void setHasUsedRepairFlow() {
        repairFlowUsed = true;
    }

    /**
     * Set that we showed the dialog
     *
     * @param dialogType The type of dialog
     */
    public void setShownBleDialog(String dialogType) {
        // Any string is accepted, and a new key adds a new JSON property.
        shownBleDialogs.put(dialogType, true);
    }

    public void setShownForceUnlockPopup() {
        forceUnlockPopupShown = true;
    }

    /**
     * A tap to connect happened, count it up if we have not made a connection.
     */
    public void tapToConnect() {
        // Taps stop counting at the first connection, so TapsToConnect counts the taps up to that
        // point.
        if (connectionMadeTime == 0) {
            tapCount++;
        }
    }

    /**
     * The user navigated away.
     */
    public void userNavigatedAway() {
        // Each call overwrites the time, so TotalTime runs to the last navigation away.
        navigatedAwayTime = System.currentTimeMillis();
    }
}
