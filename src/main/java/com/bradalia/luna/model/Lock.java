/*
 * Models one lock across three sources: the server's JSON (Lock(JsonObject)), its stored LockData
 * and KeypadData rows (Lock(LockData), writeToDB), and its live Bluetooth link. openBLConnection
 * asks the shared AugustBluetoothManager for a connection and attaches agentListener, and from
 * then on each lock or door change reaches subscribers as an emission of this same object on
 * stateUpdates. Commands reach the lock only through agent(), so they fail with a
 * BluetoothException until a connection is open. users gives each person's role, rules limit
 * guests by time, and hasAccess combines the two. Offline keys move between three sets, and
 * equality is by id alone.
 */
package com.bradalia.luna.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.util.Pair;

import com.bradalia.ble2.AugustBluetoothAgent;
import com.bradalia.ble2.AugustBluetoothConnection;
import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.ble2.LockAction;
import com.bradalia.ble2.LockActionResult;
import com.bradalia.ble2.LockInfo;
import com.bradalia.ble2.PeripheralInfoCache;
import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.GetConnectionException;
import com.bradalia.ble2.proto.DoorState;
import com.bradalia.ble2.proto.LockState;
import com.bradalia.ble2.proto.UnityHostLockInfo;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.GsonSingleton;
import com.bradalia.luna.model.capability.LockCapability;
import com.bradalia.luna.model.entrycode.EntryCode;
import com.bradalia.luna.model.intermediary.KeypadData;
import com.bradalia.luna.model.intermediary.KeypadData_Table;
import com.bradalia.luna.model.intermediary.LockData;
import com.bradalia.luna.model.intermediary.LockData_Table;
import com.bradalia.luna.model.schedule.Rule;
import com.bradalia.luna.network.dataStream.DataStreamChannel;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A lock of the user's account: from the server's lock info or from its stored LockData row, with
 * its Bluetooth side in the ble2 stack (LockInfo in the PeripheralInfoCache, connections through
 * AugustBluetoothManager).
 */
public class Lock extends AugDevice implements DataStreamChannel {

    /**
     * Compared against User.userRoleForLock by usersWithRole.
     */
    public enum Role {
        OWNER,
        GUEST
    }

    /**
     * openBLConnection sets CONNECTING, failureStatus gives the FAILED_* values and CANCELED, and
     * setLockState gives LOCKED or UNLOCKED. fromString yields only LOCKED, UNLOCKED or UNKNOWN.
     */
    public enum LockStatus {
        UNKNOWN,
        LOCKED,
        UNLOCKED,
        SECURE,
        LOCKING,
        UNLOCKING,
        PENDING_LOCKED,
        PENDING_UNLOCKED,
        PENDING_SECURE,
        CONNECTING,
        CONNECTED,
        AUTHORIZING,
        FETCHING_STATUS,
        CANCELED,
        AMBIGUOUS_POSITION,
        INTEGRATED_OTHER_SYSTEM,
        FAILED_BLUETOOTH_DISABLED,
        FAILED_BLUETOOTH_ERROR,
        FAILED_BLUETOOTH_OUT_OF_RANGE,
        FAILED_BRIDGE_ERROR_BRIDGE_UNAVAILABLE,
        FAILED_BRIDGE_ERROR_LOCK_UNAVAILABLE,
        FAILED_BRIDGE_ERROR_LOCK_DISCONNECTED,
        FAILED_BRIDGE_ERROR_LOCK_COMMUNICATION_FAILURE,
        FAILED_BRIDGE_ERROR_LOCK_FAILURE,
        FAILED_BRIDGE_ERROR_LOCK_JAMMED,
        FAILED_BRIDGE_ERROR_LOCK_LOW_BATTERY,
        FAILED_BRIDGE_ERROR_LOCK_OVERHEATED,
        FAILED_BRIDGE_ERROR_LOCK_POSITION_AMBIGUOUS,
        FAILED_GENERIC,
        FAILED_NOT_AUTHORIZED,
        NEEDS_KEY_EXCHANGE;

        /** The server's status word ("kAugLockState_Locked", "locked"...), UNKNOWN if none fits. */
        public static LockStatus fromString(@Nullable String status) {
            if (status == null) {
                return UNKNOWN;
            }
            String s = status.toLowerCase();
            // "unlocked" is tested first because it also ends in "locked":
            // "kAugLockState_Unlocked" gives UNLOCKED, "locked" gives LOCKED, and "jammed" gives
            // UNKNOWN.
            return s.endsWith("unlocked") ? UNLOCKED : s.endsWith("locked") ? LOCKED : UNKNOWN;
        }
    }

    /**
     * An offline key: the handshake key a lock keeps in one of its slots for a user.
     */
    public static class Key {
        /**
         * Two keys are equal when their slot and key string match, whatever their userID, so the
         * sets hold at most one entry per slot and key string. key must not be null, or equals and
         * hashCode throw.
         */
        public final String key;
        public final int slot;
        public final String userID;

        public Key(String key, int slot, String userID) {
            this.key = key;
            this.slot = slot;
            this.userID = userID;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).slot == slot && key.equals(((Key) o).key);
        }

        @Override
        public int hashCode() {
            // Uses the same two parts as equals, so equal keys share a hash.
            return 31 * slot + key.hashCode();
        }
    }

    public String id;
    public String name;
    public String HouseID;
    public String HouseName;
    public String SerialNumber;
    /**
     * The numeric LockInfo.LockType that getType converts with valueOf.
     */
    public int type;
    /**
     * A time-zone id read only from the server's JSON; Lock(LockData) leaves it null, so
     * getLockTimezone uses the device's zone until update fills it.
     */
    public String timeZone;
    public Bridge bridge;
    public Keypad keypad;
    public String pubsubChannel;
    public String pubsubProtocol;
    public String pubsubURL;
    /**
     * User id to role info, filled by readUsers and stored as JSON by writeToDB.
     */
    public Map<String, User.UserInfo> users = new HashMap<>();
    /**
     * transient keeps these runtime-only fields out of Java serialization, and by default out of
     * Gson.
     */
    public transient LockStatus status = LockStatus.UNKNOWN;
    public transient Set<Key> createdKeys = new HashSet<>();
    public transient Set<Key> deletedKeys = new HashSet<>();
    /**
     * Not replaced by update, unlike createdKeys and deletedKeys.
     */
    public transient Set<Key> loadedKeys = new HashSet<>();
    /** Parameter name to the value the server wants written to the lock. */
    public Map<String, Long> parametersToSet = new HashMap<>();
    /** Rules limiting a guest's access, by user id; a guest without rules may enter any time. */
    public transient Map<String, List<Rule>> rules = new HashMap<>();
    /** Battery level from 0 to 1, -1 when not known. */
    public float battery = -1;
    public String firmwareVersion;
    public LockCapability capabilities;
    /**
     * Set by agentListener. It stays UNKNOWN until a connected lock reports a door state.
     */
    public transient DoorState doorState = DoorState.UNKNOWN;
    /**
     * The error from the last connection attempt. It is null after a success and Canceled after
     * closeBLConnection drops a waiting attempt.
     */
    public transient AugustBluetoothManager.GetConnectionError bluetoothConnectionError;
    /**
     * Set to true when authorization fails while a handshake key is stored. This class never sets
     * it back to false.
     */
    private transient boolean offlineKeyFailure;
    /**
     * Non-null from the moment openBLConnection starts a request until closeBLConnection. The same
     * object is handed to releaseConnection, so it identifies the request to the manager.
     */
    private transient AugustBluetoothManager.GetConnectionCallback connectionCallback;
    /** The codes this app has put on the lock, by their user's identifier. */
    private transient Map<String, EntryCode> entryCodes = new HashMap<>();
    /**
     * A BehaviorProcessor replays its latest value, which starts as this lock, so each new
     * subscriber gets the lock at once. Every emission is the same object, and subscribers read
     * its fields.
     */
    private final transient BehaviorProcessor<Lock> stateUpdates = BehaviorProcessor.createDefault(this);
    /** Follows the lock and door state the connected lock reports. */
    private final transient AugustBluetoothAgent.Listener agentListener = new AugustBluetoothAgent.Listener() {
        @Override
        public void onDisconnected(AugustBluetoothAgent connection) {
            // A disconnect changes no field. Subscribers only get a nudge to recheck
            // hasOpenBLConnection.
            stateUpdates.onNext(Lock.this);
        }

        @Override
        public void onLockStateChanged(LockState newState) {
            setLockState(newState);
        }

        @Override
        public void onDoorStateChanged(DoorState newState) {
            doorState = newState;
            stateUpdates.onNext(Lock.this);
        }

        @Override
        public void onDoorAndLockStateChanged(DoorState newDoorState, LockState newLockState) {
            // The door state is set before setLockState emits, so one emission carries both
            // changes.
            doorState = newDoorState;
            setLockState(newLockState);
        }
    };

    public Lock() {
    }

    /**
     * Rebuilds a lock from its row and also runs a KeypadData query for this id. The bridge gets
     * only its id, and battery, firmware, capabilities and timeZone keep their defaults.
     */
    public Lock(LockData data) {
        id = data.LockID;
        name = data.LockName;
        HouseID = data.HouseID;
        HouseName = data.houseName;
        SerialNumber = data.SerialNumber;
        type = data.type;
        pubsubChannel = data.pubsubChannel;
        pubsubProtocol = data.pubsubProtocol;
        pubsubURL = data.pubsubURL;
        if (data.bridgeID != null) {
            bridge = new Bridge();
            bridge._id = data.bridgeID;
        }
        if (data.users != null) {
            // The users column holds the JSON that writeToDB wrote from the users map. A value
            // that is not a JSON object makes getAsJsonObject throw.
            readUsers(JsonParser.parseString(data.users).getAsJsonObject());
        }
        KeypadData keypadData = SQLite.select().from(KeypadData.class).where(KeypadData_Table.lockID.eq(id)).querySingle();
        if (keypadData != null) {
            keypad = new Keypad();
            keypad._id = keypadData.keypadID;
            keypad.lockID = id;
            keypad.serialNumber = keypadData.serialNumber;
            keypad.currentFirmwareVersion = keypadData.currentFirmwareVersion;
        }
    }

    /** Built from the server's lock info (GET locks/{id}); its "users" name each user's role. */
    public Lock(JsonObject info) {
        // Missing or JSON-null keys become null through string().
        id = string(info, "LockID");
        name = string(info, "LockName");
        HouseID = string(info, "HouseID");
        HouseName = string(info, "HouseName");
        SerialNumber = string(info, "SerialNumber");
        // type is 0 and battery is -1 when the key is absent.
        type = info.has("type") ? info.get("type").getAsInt() : 0;
        timeZone = string(info, "timeZone");
        pubsubChannel = string(info, "pubsubChannel");
        // The protocol and URL come from keys whose names differ from the fields:
        // "messagingProtocol" and "messagingURL".
        pubsubProtocol = string(info, "messagingProtocol");
        pubsubURL = string(info, "messagingURL");
        if (info.has("Bridge")) {
            bridge = GsonSingleton.get().fromJson(info.get("Bridge"), Bridge.class);
        }
        if (info.has("users")) {
            readUsers(info.getAsJsonObject("users"));
        }
        battery = info.has("battery") ? info.get("battery").getAsFloat() : -1;
        firmwareVersion = string(info, "currentFirmwareVersion");
        if (info.has("keypad")) {
            keypad = GsonSingleton.get().fromJson(info.get("keypad"), Keypad.class);
        }
        if (info.has("capabilities")) {
            capabilities = GsonSingleton.get().fromJson(info.get("capabilities"), LockCapability.class);
        }
        if (info.has("parametersToSet")) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds a Map of
            // String to Long.
            parametersToSet = GsonSingleton.get().fromJson(info.get("parametersToSet"), new TypeToken<Map<String, Long>>() {}.getType());
        }
    }

    /** Takes over what the server now says of this lock. */
    public void update(Lock other) {
        name = other.name;
        HouseID = other.HouseID;
        HouseName = other.HouseName;
        SerialNumber = other.SerialNumber;
        type = other.type;
        timeZone = other.timeZone;
        bridge = other.bridge;
        keypad = other.keypad;
        users = other.users;
        createdKeys = other.createdKeys;
        deletedKeys = other.deletedKeys;
        parametersToSet = other.parametersToSet;
        battery = other.battery;
        firmwareVersion = other.firmwareVersion;
    }

    /**
     * The JSON key is the user id, and it is written into UserInfo.UserID. A repeated key replaces
     * the earlier entry.
     */
    private void readUsers(JsonObject all) {
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            User.UserInfo user = GsonSingleton.get().fromJson(e.getValue(), User.UserInfo.class);
            user.UserID = e.getKey();
            users.put(e.getKey(), user);
        }
    }

    @Nullable
    static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    @Nullable
    public static Lock getFromDB(String id) {
        LockData data = SQLite.select().from(LockData.class).where(LockData_Table.LockID.eq(id)).querySingle();
        return data == null ? null : new Lock(data);
    }

    @NonNull
    public static List<Lock> getAll() {
        List<Lock> locks = new ArrayList<>();
        // Each row builds a Lock, which runs its own KeypadData query.
        for (LockData data : SQLite.select().from(LockData.class).queryList()) {
            locks.add(new Lock(data));
        }
        return locks;
    }

    /** The ids of the rules limiting this lock's guests. */
    public List<String> getRuleIDs() {
        // The order follows the HashMap and is unspecified, and an id shared by two users appears
        // twice.
        List<String> ids = new ArrayList<>();
        for (List<Rule> userRules : rules.values()) {
            for (Rule rule : userRules) {
                ids.add(rule.ruleID);
            }
        }
        return ids;
    }

    /** The stored locks with these ids, in their order. */
    @NonNull
    public static List<Lock> getAll(List<String> ids) {
        // Ids with no stored row are skipped. A repeated id gives two separate Lock objects, which
        // are equal by id.
        List<Lock> locks = new ArrayList<>();
        for (String id : ids) {
            Lock lock = getFromDB(id);
            if (lock != null) {
                locks.add(lock);
            }
        }
        return locks;
    }

    public void writeToDB() {
        // LockData(this) is filled first, and the fields below are then set on it explicitly. The
        // bridge id is stored only when hasBridge holds.
        LockData data = new LockData(this);
        data.SerialNumber = SerialNumber;
        data.type = type;
        data.bridgeID = hasBridge() ? bridge.getID() : null;
        data.pubsubChannel = pubsubChannel;
        data.pubsubProtocol = pubsubProtocol;
        data.pubsubURL = pubsubURL;
        data.LockName = name;
        data.HouseID = HouseID;
        data.houseName = HouseName;
        data.users = GsonSingleton.get().toJson(users);
        data.save();
        // The old keypad rows are deleted before saving, so a lock whose keypad is gone ends up
        // with none. At most one row is written back.
        Delete.table(KeypadData.class, KeypadData_Table.lockID.eq(id));
        if (keypad != null) {
            KeypadData keypadData = new KeypadData();
            keypadData.keypadID = keypad.getID();
            keypadData.lockID = id;
            keypadData.serialNumber = keypad.getSerialNumber();
            keypadData.currentFirmwareVersion = keypad.currentFirmwareVersion;
            keypadData.save();
        }
    }

    public LockInfo.LockType getType() {
        return LockInfo.LockType.valueOf(type);
    }

    /** The lock's Bluetooth record (offline key and slot), made and cached on first use. */
    public LockInfo getLockInfo() {
        // The record is cached per id in the process-wide PeripheralInfoCache. The serial number
        // is set only when the record is first created, so later changes to SerialNumber do not
        // reach it.
        PeripheralInfoCache cache = PeripheralInfoCache.getInstance();
        LockInfo info = cache.getLockInfo(id);
        if (info == null) {
            info = new LockInfo(id);
            info.setSerialNumber(SerialNumber);
            cache.putPeripheralInfo(info);
        }
        return info;
    }

    /** The stored offline key is the signed-in user's. */
    public boolean hasHandshakeKeyFor(@Nullable User user) {
        // The cached key belongs to the lock record and not to a user, so it counts only for the
        // signed-in user.
        return user != null && user.equals(User.currentUser()) && getLockInfo().getHandshakeKey() != null;
    }

    public AugustBluetoothManager.ConnectionOptions getConnectionOptions() {
        return new AugustBluetoothManager.ConnectionOptions(AugustBluetoothManager.GetConnectionOptions.LOCK, getType());
    }

    public boolean hasOpenBLConnection() {
        // True only while the manager holds a live agent for this id, whoever asked for it.
        return AugustBluetoothManager.getInstance().getWeakConnection(id) != null;
    }

    public boolean hasBridge() {
        // A bridge object without an id, for example one Gson read with no _id, counts as no
        // bridge.
        return bridge != null && bridge.getID() != null;
    }

    public Bridge getBridge() {
        return bridge;
    }

    public boolean hasKeypad() {
        return keypad != null;
    }

    public Keypad getKeypad() {
        return keypad;
    }

    public boolean hasOwner(@Nullable User user) {
        return user != null && user.owns(this);
    }

    public String getHouseID() {
        return HouseID;
    }

    public String getHouseName() {
        return HouseName;
    }

    public DateTimeZone getLockTimezone() {
        // forID throws IllegalArgumentException for an id Joda-Time does not know, while
        // "America/New_York" works.
        return timeZone == null ? DateTimeZone.getDefault() : DateTimeZone.forID(timeZone);
    }

    public DoorState getDoorState() {
        return doorState;
    }

    public float getBattery() {
        return battery;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setBridge(@Nullable Bridge bridge) {
        this.bridge = bridge;
    }

    public Map<String, Long> getParametersToSet() {
        return parametersToSet;
    }

    public void clearParameterToSet(String name) {
        parametersToSet.remove(name);
    }

    /** The offline key lists: 0 created (to write), 1 loaded, 2 deleted (to erase). */
    private Set<Key> keys(int list) {
        // 0 selects createdKeys and 1 selects loadedKeys; any other number, such as 2 or -1,
        // selects deletedKeys.
        return list == 0 ? createdKeys : list == 1 ? loadedKeys : deletedKeys;
    }

    public void removeKey(Key key, int list) {
        keys(list).remove(key);
    }

    /**
     * The key is added to the target set even when it was not in the source set. For example,
     * moveKey(k, 0, 1) moves a written key from created to loaded.
     */
    public void moveKey(Key key, int from, int to) {
        keys(from).remove(key);
        keys(to).add(key);
    }

    // Users and access

    public boolean isGuest(@Nullable User user) {
        return user != null && user.isGuestForLock(this);
    }

    public Set<User> getOwners() {
        return usersWithRole(Role.OWNER);
    }

    public Set<User> getGuests() {
        return usersWithRole(Role.GUEST);
    }

    /**
     * Builds a fresh User from each entry. Users with no role for this lock end up in neither set,
     * and the set relies on User equality.
     */
    private Set<User> usersWithRole(Role role) {
        Set<User> found = new HashSet<>();
        for (User.UserInfo info : users.values()) {
            User user = new User(info);
            if (user.userRoleForLock(this) == role) {
                found.add(user);
            }
        }
        return found;
    }

    @NonNull
    public List<Rule> getRulesForUser(User user) {
        // Rules are keyed by getBestIdentifier, so user must not be null. The stored list itself
        // is returned, not a copy.
        List<Rule> userRules = rules.get(user.getBestIdentifier());
        return userRules == null ? Collections.emptyList() : userRules;
    }

    /** Owners and guests without rules always; other guests while one of their rules is running. */
    public boolean hasAccess(@Nullable User user) {
        // No role means no access. Owners and guests with no rules always have access. Otherwise
        // one rule must have started, that is, have a null next access date or one that is not in
        // the future, and must also not have ended.
        if (user == null || user.userRoleForLock(this) == null) {
            return false;
        }
        if (user.owns(this) || getRulesForUser(user).isEmpty()) {
            return true;
        }
        for (Rule rule : getRulesForUser(user)) {
            DateTime start = rule.getNextAccessDate();
            // Example: a rule whose next access is 10:00 and whose end is 12:00 allows access at
            // 11:00, but not at 9:00 because the start is after now.
            if ((start == null || !start.isAfterNow()) && (rule.getEndTime() == null || rule.getEndTime().isAfterNow())) {
                return true;
            }
        }
        return false;
    }

    /** The user's rule whose access begins soonest, or null. */
    @Nullable
    public Rule getNextRuleForUser(User user) {
        Rule next = null;
        for (Rule rule : getRulesForUser(user)) {
            DateTime start = rule.getNextAccessDate();
            // Only future starts count. isBefore is strict, so on equal starts the first rule
            // found is kept. next's date is read again through getNextAccessDate on each
            // comparison.
            if (start != null && start.isAfterNow() && (next == null || start.isBefore(next.getNextAccessDate()))) {
                next = rule;
            }
        }
        return next;
    }

    public Single<Boolean> removeUserFromLock(User user) {
        // Any response becomes true, and request errors pass through as errors.
        return AugustAPIRestAdapter.getAugustAPI().removeUserFromLock(user.getBestIdentifier(), id).map(o -> true);
    }

    /** Fetches the lock's info from the server again (and stores it), takes it over and returns this lock, so its Bluetooth state stays. */
    public Single<Lock> updateLockInfo() {
        // Returning this lock and not latest keeps the listener, stateUpdates and the connection
        // tied to the object that callers already hold. No emission is made on stateUpdates.
        return AugustAPIClient.getLock(id).map(latest -> {
            update(latest);
            return this;
        });
    }

    public Single<Boolean> updateHostLockInfo(UnityHostLockInfo hostLockInfo) {
        JsonObject info = new JsonObject();
        info.add("hostLockInfo", GsonSingleton.get().toJsonTree(hostLockInfo));
        return AugustAPIRestAdapter.getAugustAPI().updateLockInfo(id, info).map(o -> true);
    }

    // Bluetooth, through the ble2 stack

    /**
     * Asks AugustBluetoothManager for a connection to this lock; emits the lock when it is made or
     * has failed (getBluetoothConnectionError, and a FAILED_* or CANCELED status on lockStateUpdates
     * too) and when its state changes. closeBLConnection releases it. A null user stands for the
     * signed-in user.
     */
    public Flowable<Lock> openBLConnection(@Nullable User user) {
        // stateUpdates.skip(1) drops the replayed current lock, so the first item a subscriber
        // sees is an actual outcome. Each subscription runs the create block again, which sends a
        // new getConnection request and replaces connectionCallback. A success arrives through the
        // emitter, and a failure through stateUpdates with a FAILED_* or CANCELED status. The
        // stream never completes on its own.
        return stateUpdates.skip(1).mergeWith(Flowable.<Lock>create(emitter -> {
            status = LockStatus.CONNECTING;
            connectionCallback = (connection, error) -> {
                bluetoothConnectionError = error;
                // A null user means the signed-in user. The key check separates a rejected stored
                // key from other authorization failures.
                if (error == AugustBluetoothManager.GetConnectionError.AuthorizationFailed && hasHandshakeKeyFor(user != null ? user : User.currentUser())) {
                    offlineKeyFailure = true;
                }
                // The listener is attached whenever the connection is an agent, even if an error
                // came with it.
                if (connection instanceof AugustBluetoothAgent) {
                    ((AugustBluetoothAgent) connection).addListener(agentListener);
                    sendGetLockStatusRx().subscribe((state, e) -> { });
                }
                if (error == null) {
                    emitter.onNext(this);
                } else {
                    // Only failures set status here. A success leaves it as CONNECTING until the
                    // lock reports a state.
                    status = failureStatus(error);
                    stateUpdates.onNext(this);
                }
            };
            AugustBluetoothManager.getInstance().getConnection(id, getConnectionOptions(), connectionCallback);
        }, BackpressureStrategy.LATEST));
    }

    /**
     * BluetoothManagerState reads the manager's state at this moment: disabled Bluetooth gives
     * FAILED_BLUETOOTH_DISABLED and anything else gives FAILED_BLUETOOTH_ERROR. Errors with no
     * case of their own also give FAILED_BLUETOOTH_ERROR.
     */
    private static LockStatus failureStatus(AugustBluetoothManager.GetConnectionError error) {
        switch (error) {
            case OutOfRange:
                return LockStatus.FAILED_BLUETOOTH_OUT_OF_RANGE;
            case AuthorizationFailed:
                return LockStatus.FAILED_NOT_AUTHORIZED;
            case BluetoothManagerState:
                return AugustBluetoothManager.getInstance().getState() == AugustBluetoothManager.State.BluetoothDisabled
                        ? LockStatus.FAILED_BLUETOOTH_DISABLED : LockStatus.FAILED_BLUETOOTH_ERROR;
            case Canceled:
                return LockStatus.CANCELED;
            default:
                return LockStatus.FAILED_BLUETOOTH_ERROR;
        }
    }

    /** The first outcome of openBLConnection: the lock when connected, else a GetConnectionException. */
    public Single<Lock> getBluetoothConnectionOnce(@Nullable User user) {
        // firstOrError takes the first item from either branch. Example: out of range sets
        // FAILED_BLUETOOTH_OUT_OF_RANGE and emits with no open connection, so the result is a
        // GetConnectionException(OutOfRange). Taking the first item does not release anything, so
        // callers still call closeBLConnection.
        return openBLConnection(user).firstOrError()
                .flatMap(lock -> hasOpenBLConnection() ? Single.just(lock) : Single.error(new GetConnectionException(bluetoothConnectionError)));
    }

    /**
     * Does nothing unless a request is held. The callback is kept in a local variable because the
     * Canceled call below runs after the field is cleared.
     */
    public void closeBLConnection() {
        if (connectionCallback != null) {
            AugustBluetoothManager.GetConnectionCallback released = connectionCallback;
            AugustBluetoothManager.getInstance().releaseConnection(id, connectionCallback);
            connectionCallback = null;
            // A released attempt is never answered by the manager: one still waiting hears Canceled here
            if (status == LockStatus.CONNECTING && !hasOpenBLConnection()) {
                // Example: closing during CONNECTING sets bluetoothConnectionError to Canceled and
                // status to CANCELED, then emits, so getBluetoothConnectionOnce fails with
                // GetConnectionException(Canceled).
                released.onGetConnectionFinished(null, AugustBluetoothManager.GetConnectionError.Canceled);
            }
        }
    }

    /** Releases the connection, which is dropped after delayMs unless taken again. */
    public void closeBLConnection(long delayMs) {
        if (connectionCallback != null) {
            AugustBluetoothManager.GetConnectionCallback released = connectionCallback;
            // The delay is cast to int, so values above Integer.MAX_VALUE wrap around.
            AugustBluetoothManager.getInstance().releaseConnection(id, connectionCallback, (int) delayMs);
            connectionCallback = null;
            // A released attempt is never answered by the manager: its waiter hears Canceled here
            if (!hasOpenBLConnection()) {
                released.onGetConnectionFinished(null, AugustBluetoothManager.GetConnectionError.Canceled);
            }
        }
    }

    public AugustBluetoothManager.GetConnectionError getBluetoothConnectionError() {
        return bluetoothConnectionError;
    }

    public boolean hadOfflineKeyFailure() {
        return offlineKeyFailure;
    }

    /** The lock each time its Bluetooth lock or door state changes. */
    public Flowable<Lock> lockStateUpdates() {
        // Replays the current lock first, then emits on each state change and on each connection
        // failure.
        return stateUpdates;
    }

    private void setLockState(LockState state) {
        // Lock states other than Locked and Unlocked keep the current status but still emit.
        status = state == LockState.Locked ? LockStatus.LOCKED : state == LockState.Unlocked ? LockStatus.UNLOCKED : status;
        stateUpdates.onNext(this);
    }

    private AugustBluetoothAgent agent() throws BluetoothException {
        // Looks up the manager's current agent on each call. Without one it throws, and the
        // commands built on it fail at subscription.
        AugustBluetoothAgent agent = AugustBluetoothManager.getInstance().getWeakConnection(id);
        if (agent == null) {
            throw new BluetoothException("No Bluetooth connection to lock %s", id);
        }
        return agent;
    }

    /**
     * Lets ble() wrap callback-style agent calls. A BluetoothException thrown by send becomes the
     * Single's error.
     */
    private interface BleCommand {
        void send(AugustBluetoothAgent agent, AugustBluetoothConnection.ResponseCallback callback) throws BluetoothException;
    }

    /** Sends a command on the open connection; its response, or its error. */
    private Single<JSONObject> ble(BleCommand command) {
        // agent() runs at subscription, so a missing connection surfaces as onError. tryOnError
        // avoids an undeliverable error once the subscriber has disposed.
        return Single.create(emitter -> command.send(agent(), (response, e) -> {
            if (e != null) {
                emitter.tryOnError(e);
            } else {
                emitter.onSuccess(response);
            }
        }));
    }

    public Single<LockActionResult> sendLockActionRx(LockAction action) {
        // A FAILED result still arrives as onSuccess, so callers must check result.result. Any
        // other result sets the local state, LOCKED for LOCK and UNLOCKED for every other action,
        // and emits on stateUpdates.
        return Single.create(emitter -> agent().sendLockAction(action, (lockAction, result) -> {
            if (!LockActionResult.ResultType.FAILED.equals(result.result)) {
                setLockState(lockAction == LockAction.LOCK ? LockState.Locked : LockState.Unlocked);
            }
            emitter.onSuccess(result);
        }));
    }

    public Single<LockState> sendGetLockStatusRx() {
        // The call blocks, so it runs on the io scheduler. String.valueOf turns a null reply into
        // "null" before parsing, and the result does not change status.
        return Single.fromCallable(() -> LockState.fromString(String.valueOf(agent().sendGetStatusAndWait("LOCK_STATE"))))
                .subscribeOn(Schedulers.io());
    }

    /** The auto-lock setting: instant lock on or off, and the seconds after unlocking. */
    public Single<Pair<Boolean, Integer>> getAutoLockDurationRx() {
        // Example: a payload of instantEnabled false and secondsAfterUnlock 30 gives Pair(false,
        // 30). A missing field throws JSONException, which fails the Single.
        return ble((agent, callback) -> agent.sendGetAutoLockDuration(callback)).map(response -> {
            JSONObject payload = response.getJSONObject("payload");
            return Pair.create(payload.getBoolean("instantEnabled"), payload.getInt("secondsAfterUnlock"));
        });
    }

    public Single<Integer> sendGetNumUnreadLockEvents() {
        // A reply that is not a Number fails with ClassCastException, and a null reply fails with
        // NullPointerException.
        return Single.fromCallable(() -> ((Number) agent().sendGetStatusAndWait("LOCK_EVENTS_UNREAD")).intValue())
                .subscribeOn(Schedulers.io());
    }

    public Single<JSONObject> sendGetLockLog() {
        return Single.fromCallable(() -> agent().sendGetLockEventAndWait()).subscribeOn(Schedulers.io());
    }

    public Completable sendSetNewEntryCode(EntryCode code) {
        // The code is recorded only after the lock confirms it, under its user's best identifier,
        // and replaces any earlier code of that user.
        return ble((agent, callback) -> agent.sendSetCommitKeycode(code.getCode(), code.getSlot(), callback))
                .doOnSuccess(r -> entryCodes.put(new User(code.getUser()).getBestIdentifier(), code)).ignoreElement();
    }

    public Completable removeEntryCode(EntryCode code) {
        // The local entry is dropped only after the lock confirms the removal.
        return ble((agent, callback) -> agent.sendClearKeyCode(code.getCode(), code.getSlot(), callback))
                .doOnSuccess(r -> entryCodes.remove(new User(code.getUser()).getBestIdentifier())).ignoreElement();
    }

    /** The user's code on the lock, or null. */
    @Nullable
    public EntryCode getEntryCode(User user) {
        return entryCodes.get(user.getBestIdentifier());
    }

    /** Clears every PIN on the lock, and with alsoOnServer the server's list too. */
    public Single<Boolean> clearPinCodesRx(boolean alsoOnServer) {
        // The server is contacted only after the lock has been cleared, so a Bluetooth failure
        // skips the server call. The result is true or an error, never false.
        Completable cleared = ble((agent, callback) -> agent.sendClearAllKeyCodes(callback)).ignoreElement();
        if (alsoOnServer) {
            cleared = cleared.andThen(AugustAPIRestAdapter.getAugustAPI().clearAllPins(id));
        }
        return cleared.toSingleDefault(true);
    }

    /** The Unity module's master PIN (slot 1) and its slot. */
    public Single<Pair<String, Integer>> sendGetUnityMasterKeyCode() {
        // Slot 1 is requested, and the slot in the reply is returned as well.
        return ble((agent, callback) -> agent.sendGetUnityKeyCode(1, callback)).map(response -> {
            JSONObject payload = response.getJSONObject("payload");
            return Pair.create(payload.getString("pin"), payload.getInt("slot"));
        });
    }

    public Single<UnityHostLockInfo> sendGetUnityHostLockInfo() {
        return Single.fromCallable(() -> new UnityHostLockInfo(agent().sendGetUnityHostLockInfoAndWait())).subscribeOn(Schedulers.io());
    }

    /** Factory-resets the lock, a Unity module's host lock first. */
    public Completable sendCompleteFactoryResetToLock() {
        // Nothing is sent until subscription. For a module, the host is reset first, and a failure
        // there stops the lock reset.
        Completable reset = ble((agent, callback) -> agent.sendFactoryReset(callback)).ignoreElement();
        return getType().isModule() ? ble((agent, callback) -> agent.sendUnityHostFactoryReset(callback)).ignoreElement().andThen(reset) : reset;
    }

    /**
     * Factory-resets the lock over Bluetooth when useBle (a module's host lock too with
     * resetHostHardware); emits whether the lock itself was reset.
     */
    public Single<Boolean> sendBleFactoryReset(boolean useBle, boolean resetHostHardware) {
        // Without Bluetooth, the result is false and the lock is not contacted. Otherwise it is
        // true or an error. Example: a non-module lock with resetHostHardware set gets only the
        // lock reset.
        if (!useBle) {
            return Single.just(false);
        }
        Completable reset = ble((agent, callback) -> agent.sendFactoryReset(callback)).ignoreElement();
        if (resetHostHardware && getType().isModule()) {
            reset = ble((agent, callback) -> agent.sendUnityHostFactoryReset(callback)).ignoreElement().andThen(reset);
        }
        return reset.toSingleDefault(true);
    }

    /** The state the connected lock last reported (kept by its agent, so every copy sees it), else the stored one. */
    public LockStatus getLockStatus() {
        // Reads the static instance field directly, so nothing is created when no manager exists.
        // With no manager, no agent or an agent state other than Locked or Unlocked, status is
        // returned.
        AugustBluetoothAgent agent = AugustBluetoothManager.instance != null ? AugustBluetoothManager.instance.getWeakConnection(id) : null;
        LockState state = agent != null ? agent.getRecentLockState() : null;
        return state == LockState.Locked ? LockStatus.LOCKED : state == LockState.Unlocked ? LockStatus.UNLOCKED : status;
    }

    public Set<Key> getCreatedKeys() {
        return createdKeys;
    }

    public Set<Key> getDeletedKeys() {
        return deletedKeys;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public void setID(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getSerial() {
        return SerialNumber;
    }

    @Override
    public void setSerial(String serial) {
        SerialNumber = serial;
    }

    @Override
    public AugDeviceType getDeviceType() {
        return AugDeviceType.LOCK;
    }

    @Override
    public String getChannel() {
        // The pubsub fields serve as this lock's data-stream channel, protocol and URL.
        return pubsubChannel;
    }

    @NonNull
    @Override
    public Protocol getProtocol() {
        return Protocol.fromString(pubsubProtocol);
    }

    @Nullable
    @Override
    public String getProtocolURL() {
        return pubsubURL;
    }

    @Override
    public boolean equals(Object o) {
        // A lock whose id is null equals no lock, itself included.
        return o instanceof Lock && id != null && id.equals(((Lock) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Example: name "Front Door" and id "abc" give "Front Door (ID:abc)".
        return name + " (ID:" + id + ")";
    }
}
