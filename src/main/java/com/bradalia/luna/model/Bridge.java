/*
 * Models a Wi-Fi bridge as an AugDevice: its id, name and serial go through the AugDevice
 * accessors, while its model, firmware, online state and hyperBridge flag come from the API.
 * getFromDB rebuilds only the id and the model from a stored BridgeData row, and getBridgeInfo
 * then fills in the rest from the server by changing this same object. BridgeOperation turns a
 * Bluetooth lock action into the operation asked of the bridge.
 */
package com.bradalia.luna.model;

import androidx.annotation.Nullable;

import com.bradalia.ble2.LockAction;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.model.intermediary.BridgeData;
import com.bradalia.luna.model.intermediary.BridgeData_Table;
import com.bradalia.luna.network.http.AugustAPIRestAdapter;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.Single;

/**
 * The Wi-Fi bridge that operates a lock remotely.
 */
public class Bridge extends AugDevice {
    /**
     * Lock fills these fields from its "Bridge" JSON with Gson, which by default matches field
     * names, so renaming a field changes what is read.
     */
    public String _id;
    public String deviceModel;
    public boolean hyperBridge;
    public String firmVer;
    public String serialNumber;
    public boolean online;
    public String name;

    /** The bridge models: VENUS is the Connect bridge, MARS the doorbell acting as bridge. */
    public enum Model {
        VENUS,
        MARS
    }

    @Override
    public String getID() {
        return _id;
    }

    @Override
    public void setID(String id) {
        _id = id;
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
        return serialNumber;
    }

    @Override
    public void setSerial(String serial) {
        serialNumber = serial;
    }

    @Override
    public AugDeviceType getDeviceType() {
        return AugDeviceType.BRIDGE;
    }

    public boolean isHyperbridgeEnabled() {
        return hyperBridge;
    }

    /** The model from deviceModel ("mars..." for doorbells), VENUS otherwise. */
    public Model getModel() {
        // Matching ignores case and needs only the prefix: "Mars2" becomes "mars2" and gives MARS,
        // while null or any other model gives VENUS.
        return deviceModel != null && deviceModel.toLowerCase(java.util.Locale.US).startsWith("mars") ? Model.MARS : Model.VENUS;
    }

    @Nullable
    public static Bridge getFromDB(String id) {
        BridgeData data = SQLite.select().from(BridgeData.class).where(BridgeData_Table.bridgeID.eq(id)).querySingle();
        if (data == null) {
            return null;
        }
        // Only the id and the model come from the row, so the name, serial, firmware and flags
        // keep their defaults (null or false) until getBridgeInfo runs.
        Bridge bridge = new Bridge();
        bridge._id = data.bridgeID;
        bridge.deviceModel = data.deviceModel;
        return bridge;
    }

    /** Refreshes firmware, serial, model and online state from GET bridges/{id}. */
    public Single<Bridge> getBridgeInfo() {
        // map changes this object and emits it, so every holder of the reference sees the new
        // values. A key that is absent, or null for the string fields, keeps the previous value,
        // and nothing is written to the database.
        return AugustAPIRestAdapter.getAugustAPI().getBridgeInfo(_id).map(info -> {
            firmVer = string(info, "firmwareVersion", firmVer);
            serialNumber = string(info, "serialNumber", serialNumber);
            deviceModel = string(info, "deviceModel", deviceModel);
            // Only the presence of the key is checked here: an explicit JSON null reaches
            // getAsBoolean, which throws and fails the Single.
            online = info.has("online") ? info.get("online").getAsBoolean() : online;
            hyperBridge = info.has("hyperBridge") ? info.get("hyperBridge").getAsBoolean() : hyperBridge;
            return this;
        });
    }

    public boolean isOnline() {
        return online;
    }

    public Single<Boolean> isBridgeOnlineRx() {
        // Each call makes a new request and also updates the cached online field.
        return getBridgeInfo().map(bridge -> bridge.online);
    }

    private static String string(JsonObject o, String name, String fallback) {
        // Returns the fallback when the key is missing or holds JSON null. Any other value is read
        // as a string.
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : fallback;
    }

    /** What the bridge is asked to do to its lock; the name in lower case is the API's command. */
    public enum BridgeOperation {
        STATUS,
        LOCK,
        UNLOCK;

        public String getCommand() {
            // The name in lower case, for example STATUS gives "status".
            return name().toLowerCase(java.util.Locale.US);
        }

        public static BridgeOperation toBridgeOperation(LockAction action) {
            // Every action other than LockAction.LOCK, including null, maps to UNLOCK. STATUS is
            // never produced here.
            return action == LockAction.LOCK ? LOCK : UNLOCK;
        }
    }
}
