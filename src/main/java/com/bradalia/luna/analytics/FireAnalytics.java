/*
 * Static analytics helpers that each gather a few properties and log them under one of the Action
 * event names through the inherited logAnalytic. Most helpers build a fresh HashMap of string
 * values, so each call logs independently and shares no state with the others. One helper also
 * forwards the promo to ReviewAnalytics. reportVideoAvailability instead builds a Gson JSON tree
 * with the video event's age and submits it through WorkRequestSubmitter.
 */
package com.bradalia.luna.analytics;

import com.afollestad.materialdialogs.DialogAction;
import com.bradalia.ble2.proto.DoorState;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.promt.promo.Promo;
import com.bradalia.luna.scheduled.WorkRequestSubmitter;
import com.bradalia.luna.ui.animation.LockViewStateProvider;
import com.bradalia.luna.ui.main.house.TabMetadata;
import com.google.gson.JsonObject;

import analytics.base.core.logging.BaseAnalytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.json.JSONObject;

public class FireAnalytics extends BaseAnalytics {

    /**
     * Placeholder used in tab-change events when either tab is null.
     */
    public static final String UNKNOWN = "Unknown";

    /**
     * With SOURCE retention the annotation is dropped at compile time. Its string constants are
     * the event names passed to logAnalytic.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
        String ACTION_TAB_CHANGED = "tabChanged";
        String ACTION_DOOR_STATE = "doorState";
        String ACTION_BRIDGE_TOGGLE = "bridgeToggle";
        String ACTION_OPERATE_LOCK = "operateLock";
        String ACTION_LOCK_STATE = "lockState";
        String ACTION_NAVIGATION = "navigation";
        String ACTION_ON_PROMO_PRESSED = "onPromoPressed";
        String ACTION_PROMO_SHOWN = "actionPromoShown";
        String ACTION_REPAIR_STARTED = "repairStarted";
        String ACTION_REPAIR_BUSY_LOCK = "repairBusyLock";
        String ACTION_REPAIR_LOCK_FOUND = "actionRepairLockFound";
        String ACTION_REPAIR_NOT_BUSY_LOCK = "repairNotBusyLock";
        String ACTION_REPAIR_SUCCEEDED = "repairSucceeded";
        String ACTION_REPAIR_FAILED = "repairFailed";
        String ACTION_REPAIR_TRY_TO_CONNECT = "repairTryToConnect";
        String ACTION_REPAIR_TOGGLE_BLUETOOTH = "repairToggleBluetooth";
        String ACTION_REPAIR_REFRESH_PERIPHERAL_CACHE = "repairRefreshPeripheralCache";
        String ACTION_REPAIR_CLEAR_BLUETOOTH_CACHE = "repairClearBluetoothCache";
        String ACTION_REPAIR_SCAN_FOR_LOCK = "repairScanForLock";
        String ACTION_REPAIR_LOCK_NOT_SUPPORTED = "repairLockNotSupported";
        String ACTION_CONNECT_TO_STATUS_TIME = "ConnectToStatusTime";
        String ACTION_ACTIVITY = "activity";
        String ACTION_FRAGMENT = "fragment";
        String ACTION_DIALOG = "dialog";
        String ACTION_REPAIR_POPUP_SHOWN = "repairPopupShown";
        String ACTION_REPAIR_CONNECTING_POPUP_SHOWN = "repairConnectingPopupShown";
        String ACTION_REPAIR_NEXT_TO_DOOR_POPUP_SHOWN = "repairNextToDoorPopupShown";
        String ACTION_REPAIR_SCREEN_STARTED = "repairScreenStarted";
    }

    /**
     * Null tabs are logged as "Unknown" instead of failing, so the event is always sent with both
     * keys.
     */
    public static void trackHomeTabChange(TabMetadata currentTab, TabMetadata selectedTab) {
        String currentTabString = currentTab != null ? currentTab.getDesc() : UNKNOWN;
        String selectedTabString = selectedTab != null ? selectedTab.getDesc() : UNKNOWN;

        Map<String, String> map = new HashMap<>();
        map.put("currentTab", currentTabString);
        map.put("selectedTab", selectedTabString);
        logAnalytic(Action.ACTION_TAB_CHANGED, map);
    }

    /**
     * Neither state is null-checked, so a null argument throws before anything is logged.
     */
    public static void trackDoorState(DoorState currentState, DoorState selectedState) {
        Map<String, String> map = new HashMap<>();
        map.put("doorState", String.valueOf(currentState.name()));
        map.put("newState", String.valueOf(selectedState.name()));
        logAnalytic(Action.ACTION_DOOR_STATE, map);
    }

    public static void trackBridgeSwitch(boolean usingVenus) {
        Map<String, String> map = new HashMap<>();
        map.put("usingVenus", String.valueOf(usingVenus));
        logAnalytic(Action.ACTION_BRIDGE_TOGGLE, map);
    }

    /**
     * The map is returned after logging so the caller can reuse the same properties. The
     * "displayedLockStatus" key is left out entirely when the status is null, while the three
     * flags are always present as "true" or "false".
     */
    public static Map<String, String> operateLock(Lock.LockStatus displayedLockStatus, boolean hasBridge, boolean usingVenus,
                                                  boolean hasOpenBLConnection) {
        Map<String, String> map = new HashMap<>();
        if (displayedLockStatus != null)
            map.put("displayedLockStatus", String.valueOf(displayedLockStatus.name()));
        map.put("hasBridge", String.valueOf(hasBridge));
        map.put("usingVenus", String.valueOf(usingVenus));
        map.put("hasOpenBLConnection", String.valueOf(hasOpenBLConnection));
        logAnalytic(Action.ACTION_OPERATE_LOCK, map);
        return map;
    }

    public static void trackLockState(LockViewStateProvider.LockViewState currentState, LockViewStateProvider.LockViewState selectedState) {
        Map<String, String> map = new HashMap<>();
        map.put("lockState", String.valueOf(currentState.name()));
        map.put("newState", String.valueOf(selectedState.name()));
        logAnalytic(Action.ACTION_LOCK_STATE, map);
    }

    public static void trackNavigation(String screenName, String buttonName) {
        Map<String, String> map = new HashMap<>();
        map.put("currentScreen", screenName);
        map.put("pressedButton", buttonName);
        logAnalytic(Action.ACTION_NAVIGATION, map);
    }

    /**
     * Only the pressed button's action name goes into this event. The promo itself is then handed
     * to ReviewAnalytics, after logging.
     */
    public static void onPromoPressed(Promo promo, DialogAction dialogAction) {
        Map<String, String> map = new HashMap<>();
        map.put("promoButtonPresses", dialogAction.name());
        logAnalytic(Action.ACTION_ON_PROMO_PRESSED, map);
        ReviewAnalytics.onPromoPressed(promo);
    }

    /**
     * Records the promo by the key string of its promo key.
     */
    public static void promoShown(Promo promo) {
        Map<String, String> map = new HashMap<>();
        map.put("promo", promo.getPromoKey().key);
        logAnalytic(Action.ACTION_PROMO_SHOWN, map);
    }

    /**
     * Like the other repair helpers below, this sends only the lock type's enum name. A null lock
     * or type throws before logging.
     */
    public static void repairStarted(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_STARTED, map);
    }

    /**
     * Logged under the "repairLockNotSupported" event name.
     */
    public static void repairDoesNotSupportBusyLock(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_LOCK_NOT_SUPPORTED, map);
    }

    public static void repairBusyLock(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_BUSY_LOCK, map);
    }

    /**
     * Uses the event name "actionRepairLockFound".
     */
    public static void repairLockFound(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_LOCK_FOUND, map);
    }

    public static void repairNotBusyLock(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_NOT_BUSY_LOCK, map);
    }

    public static void repairSucceeded(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_SUCCEEDED, map);
    }

    public static void repairFailed(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_FAILED, map);
    }

    public static void repairTryToConnect(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_TRY_TO_CONNECT, map);
    }

    public static void repairTryToToggleBluetooth(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_TOGGLE_BLUETOOTH, map);
    }

    public static void repairTryToRefreshPeripheralCache(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_REFRESH_PERIPHERAL_CACHE, map);
    }

    public static void repairTryToClearBluetoothCache(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_CLEAR_BLUETOOTH_CACHE, map);
    }

    public static void repairTryToScanForLock(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_SCAN_FOR_LOCK, map);
    }

    /**
     * The elapsed time is stored as a decimal string under "diff". Any unit conversion is left to
     * the caller.
     */
    public static void connectedToFirstStatus(long ms) {
        Map<String, String> map = new HashMap<>();
        map.put("diff", String.valueOf(ms));
        logAnalytic(Action.ACTION_CONNECT_TO_STATUS_TIME, map);
    }

    public static void repairPopupShown(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_POPUP_SHOWN, map);
    }

    public static void repairConnectingPopupShown(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_CONNECTING_POPUP_SHOWN, map);
    }

    public static void repairNextToDoorPopupShown(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_NEXT_TO_DOOR_POPUP_SHOWN, map);
    }

    /**
     * Marks the repair screen opening, separately from the popups tracked by the helpers above.
     */
    public static void repairScreenStarted(Lock lock) {
        Map<String, String> map = new HashMap<>();
        map.put("lockType", lock.getType().name());
        logAnalytic(Action.ACTION_REPAIR_SCREEN_STARTED, map);
    }

    /**
     * The given name is logged as is under "name", with no null handling. The fragment and dialog
     * helpers below follow the same pattern.
     */
    public static void trackActivity(String activityName) {
        Map<String, String> map = new HashMap<>();
        map.put("name", activityName);
        logAnalytic(Action.ACTION_ACTIVITY, map);
    }

    public static void trackFragment(String fragmentName) {
        Map<String, String> map = new HashMap<>();
        map.put("name", fragmentName);
        logAnalytic(Action.ACTION_FRAGMENT, map);
    }

    public static void trackDialog(String dialogName) {
        Map<String, String> map = new HashMap<>();
        map.put("name", dialogName);
        logAnalytic(Action.ACTION_DIALOG, map);
    }

    /**
     * Unlike the other helpers, this takes an arbitrary event name and an org.json payload. It
     * passes both straight to the base class.
     */
    public static void trackReview(String event,JSONObject data) {
        BaseAnalytics.logAnalytic(event,data);
    }

    /**
     * Builds an event with the doorbell's ID and serial, the DVR ID and an availability label,
     * plus the event's age in several units. It submits the event in the background and returns
     * the same object.
     */
    public static JsonObject reportVideoAvailability(Doorbell bell, String dvrID, String availability, DateTime lastEventTime) {
        JsonObject output = new JsonObject();
        output.addProperty("event", "VideoEventAvailableToUser");
        JsonObject metrics = new JsonObject();
        metrics.addProperty("availability", availability);
        metrics.addProperty("dvrID", dvrID);
        metrics.addProperty("deviceID", bell.getID());
        metrics.addProperty("doorbellSN", bell.getSerial());

        JsonObject ageTags = new JsonObject();

        // Each unit is the total age truncated to whole units, not a remainder. For example, 90061
        // seconds gives 1501 minutes, 25 hours and 1 day. An event time in the future gives
        // negative values, which truncate toward zero (−90 s becomes −1 minute).
        long seconds = Seconds.secondsBetween(lastEventTime, DateTime.now()).getSeconds();
        long minutes = seconds/60;
        long hours = minutes/60;
        long days = hours/24;
        ageTags.addProperty("seconds", seconds);
        ageTags.addProperty("minutes", minutes);
        ageTags.addProperty("hours", hours);
        ageTags.addProperty("days", days);
        metrics.add("age", ageTags);

        output.add("videoEventMetrics", metrics);

        // The submitted object is the one returned, so a caller that changes it afterwards changes
        // the same instance.
        WorkRequestSubmitter.submit(output);
        return output;
    }


}
