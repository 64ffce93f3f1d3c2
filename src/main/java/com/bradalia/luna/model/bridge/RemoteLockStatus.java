package com.bradalia.luna.model.bridge;

import androidx.annotation.Nullable;

import com.bradalia.ble2.proto.DoorState;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.network.http.RemoteBridgeException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A lock's state as its bridge reports it: lock and door state from a status message on the
 * lock's channel or from the server, or an error. "Complete" marks a remote event, the lock's own
 * answer to a command, which may also carry the signal levels in its "info".
 */
public class RemoteLockStatus {

    public final String lockID;
    public Lock.LockStatus lockState = Lock.LockStatus.UNKNOWN;
    public DoorState doorState = DoorState.UNKNOWN;
    public final boolean complete;
    @Nullable
    public final RemoteBridgeException error;
    public int bleRSSI;
    public int wifiRSSI;
    public int wifiSNR;

    /** A status parsed from a message (null: nothing known yet). */
    public RemoteLockStatus(String lockID, @Nullable JsonObject object) {
        this(lockID, object, false);
    }

    public RemoteLockStatus(String lockID, @Nullable JsonObject object, boolean complete) {
        this.lockID = lockID;
        this.complete = complete;
        this.error = null;
        if (object == null) {
            return;
        }
        lockState = Lock.LockStatus.fromString(string(object, "status"));
        doorState = parseDoorState(string(object, "doorState"));
        JsonElement info = object.get("info");
        if (info != null && info.isJsonObject()) {
            JsonObject o = info.getAsJsonObject();
            bleRSSI = o.has("bleRSSI") ? o.get("bleRSSI").getAsInt() : 0;
            wifiRSSI = o.has("wifiRSSI") ? o.get("wifiRSSI").getAsInt() : 0;
            wifiSNR = o.has("wifiSNR") ? o.get("wifiSNR").getAsInt() : 0;
        }
    }

    /** The bridge reported an error: a client timeout (402) means the bridge can't be reached. */
    public RemoteLockStatus(String lockID, RemoteBridgeException error) {
        this.lockID = lockID;
        this.complete = false;
        this.error = error;
        lockState = error.code() == 402 ? Lock.LockStatus.FAILED_BRIDGE_ERROR_BRIDGE_UNAVAILABLE
                : Lock.LockStatus.FAILED_BRIDGE_ERROR_LOCK_COMMUNICATION_FAILURE;
    }

    /** A copy of another status, marked complete or not. */
    public RemoteLockStatus(RemoteLockStatus other, boolean complete) {
        this.lockID = other.lockID;
        this.complete = complete;
        this.error = other.error;
        lockState = other.lockState;
        doorState = other.doorState;
        bleRSSI = other.bleRSSI;
        wifiRSSI = other.wifiRSSI;
        wifiSNR = other.wifiSNR;
    }

    @Nullable
    static String string(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** "Closed", "closed" or "kAugDoorState_Closed"; UNKNOWN if none fits. */
    static DoorState parseDoorState(@Nullable String value) {
        if (value != null) {
            String name = value.substring(value.lastIndexOf('_') + 1);
            for (DoorState state : DoorState.values()) {
                if (state.value.equalsIgnoreCase(name)) {
                    return state;
                }
            }
        }
        return DoorState.UNKNOWN;
    }

    /** True once the lock is known to be locked or unlocked. */
    public boolean hasKnownState() {
        return lockState == Lock.LockStatus.LOCKED || lockState == Lock.LockStatus.UNLOCKED;
    }

    public boolean isComplete() {
        return complete;
    }

    @Nullable
    public RemoteBridgeException getError() {
        return error;
    }

    public Lock.LockStatus getLockState() {
        return lockState;
    }

    public void setLockState(Lock.LockStatus lockState) {
        this.lockState = lockState;
    }

    public DoorState getDoorState() {
        return doorState;
    }

    public void setDoorState(DoorState doorState) {
        this.doorState = doorState;
    }

    public int getBleRSSI() {
        return bleRSSI;
    }

    public int getWifiRSSI() {
        return wifiRSSI;
    }

    public int getWifiSNR() {
        return wifiSNR;
    }

    @Override
    public String toString() {
        return "RemoteLockStatus{" + lockID + " " + lockState + " " + doorState + (complete ? " complete" : "")
                + (error != null ? " error " + error.code() : "") + "}";
    }
}
