package com.bradalia.luna.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradalia.ble2.AugustBluetoothManager;
import com.bradalia.ble2.LockInfo;
import com.bradalia.ble2.PeripheralInfoCache;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.GsonSingleton;
import com.bradalia.luna.model.intermediary.LockData;
import com.bradalia.luna.model.intermediary.LockData_Table;
import com.bradalia.luna.network.dataStream.DataStreamChannel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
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

    public enum Role {
        OWNER,
        GUEST
    }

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
        FAILED_BRIDGE_ERROR_LOCK_POSITION_AMBIGUOUS;

        /** The server's status word ("kAugLockState_Locked", "locked"...), UNKNOWN if none fits. */
        public static LockStatus fromString(@Nullable String status) {
            if (status == null) {
                return UNKNOWN;
            }
            String s = status.toLowerCase();
            return s.endsWith("unlocked") ? UNLOCKED : s.endsWith("locked") ? LOCKED : UNKNOWN;
        }
    }

    /**
     * An offline key: the handshake key a lock keeps in one of its slots for a user.
     */
    public static class Key {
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
            return 31 * slot + key.hashCode();
        }
    }

    public String id;
    public String name;
    public String HouseID;
    public String HouseName;
    public String SerialNumber;
    public int type;
    public String timeZone;
    public Bridge bridge;
    public Keypad keypad;
    public String pubsubChannel;
    public String pubsubProtocol;
    public String pubsubURL;
    public Map<String, User.UserInfo> users = new HashMap<>();
    public transient LockStatus status = LockStatus.UNKNOWN;
    public transient Set<Key> createdKeys = new HashSet<>();
    public transient Set<Key> deletedKeys = new HashSet<>();

    public Lock() {
    }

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
            readUsers(JsonParser.parseString(data.users).getAsJsonObject());
        }
    }

    /** Built from the server's lock info (GET locks/{id}); its "users" name each user's role. */
    public Lock(JsonObject info) {
        id = string(info, "LockID");
        name = string(info, "LockName");
        HouseID = string(info, "HouseID");
        HouseName = string(info, "HouseName");
        SerialNumber = string(info, "SerialNumber");
        type = info.has("type") ? info.get("type").getAsInt() : 0;
        timeZone = string(info, "timeZone");
        pubsubChannel = string(info, "pubsubChannel");
        pubsubProtocol = string(info, "messagingProtocol");
        pubsubURL = string(info, "messagingURL");
        if (info.has("Bridge")) {
            bridge = GsonSingleton.get().fromJson(info.get("Bridge"), Bridge.class);
        }
        if (info.has("users")) {
            readUsers(info.getAsJsonObject("users"));
        }
    }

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
        for (LockData data : SQLite.select().from(LockData.class).queryList()) {
            locks.add(new Lock(data));
        }
        return locks;
    }

    public void writeToDB() {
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
    }

    public LockInfo.LockType getType() {
        return LockInfo.LockType.valueOf(type);
    }

    /** The lock's Bluetooth record (offline key and slot), made and cached on first use. */
    public LockInfo getLockInfo() {
        PeripheralInfoCache cache = PeripheralInfoCache.getInstance();
        LockInfo info = cache.getLockInfo(id);
        if (info == null) {
            info = new LockInfo(id);
            info.setSerialNumber(SerialNumber);
            cache.putPeripheralInfo(info);
        }
        return info;
    }

    public boolean hasHandshakeKeyFor() {
        return getLockInfo().getHandshakeKey() != null;
    }

    public AugustBluetoothManager.ConnectionOptions getConnectionOptions() {
        return new AugustBluetoothManager.ConnectionOptions(AugustBluetoothManager.GetConnectionOptions.LOCK, getType());
    }

    public boolean hasOpenBLConnection() {
        return AugustBluetoothManager.getInstance().getWeakConnection(id) != null;
    }

    public boolean hasBridge() {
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

    public String getLockTimezone() {
        return timeZone;
    }

    public LockStatus getLockStatus() {
        return status;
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
        return o instanceof Lock && id != null && id.equals(((Lock) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return name + " (ID:" + id + ")";
    }
}
