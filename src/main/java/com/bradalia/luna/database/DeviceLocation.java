package com.bradalia.luna.database;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradalia.luna.model.Lock;
import com.bradalia.luna.utils.AugustUtils;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DBFlow model with at most one row per deviceID, the primary key in DeviceLocation_Table. Holds
 * geofence and auto-unlock state.
 */
public class DeviceLocation extends BaseModel {

    static final Logger LOGGER = LoggerFactory.getLogger(DeviceLocation.class);

    public static final long NO_VALUE = -1;

    /*
     * Automatic Unlock
     */

    /** Actions */

    public static final String ACTION_LEFT = "wentOut";
    public static final String ACTION_ENTERED = "cameHome";

    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }

    /*
     * Columns
     */

    /** The device ID of which this location relates to */
    public String deviceID;

    /** The house this device is in */
    public String houseID;

    /** Latitude value */
    public double latitude;

    /** Longitude value */
    public double longitude;

    /** Previous {@link Action} */
    public String previousAction;

    /** Previous last known distance from location */
    public double previousDistance;

    /** Whether auto-unlock is enabled */
    public boolean autoUnlockEnabled;

    /** Time of the last upload */
    public long uploadTimestamp;

    /** Time until which auto-unlock stays active */
    public long autoUnlockUntilTime;

    /** Time the device last left home */
    public long exitedHomeTimestamp;

    /**
     * homeWiFiMAC and transitMode have no accessors. The table adapter reads and writes them as
     * fields.
     */
    public String homeWiFiSSID;
    public String homeWiFiMAC;

    public String transitMode;

    /** Whether status notifications are enabled */
    public boolean statusNotificationsEnabled;

    /*
     * Reading
     */

    /**
     * Get a list of all stored device locations.
     */
    @NonNull
    public static List<DeviceLocation> getAll() {
        return SQLite.select().from(DeviceLocation.class).queryList();
    }

    @NonNull
    public static List<DeviceLocation> getAllAutoUnlockEnabled() {
        return SQLite.select().from(DeviceLocation.class)
                .where(DeviceLocation_Table.autoUnlockEnabled.eq(true))
                .queryList();
    }

    @NonNull
    public static List<DeviceLocation> getAllInHouse(String houseID) {
        // A null or empty houseID skips the query and returns an immutable empty list, so callers
        // must not add to it.
        if (!TextUtils.isEmpty(houseID)) {
            return SQLite.select().from(DeviceLocation.class)
                    .where(DeviceLocation_Table.houseID.eq(houseID))
                    .queryList();
        }

        return Collections.emptyList();
    }

    /**
     * Checks if auto unlock for any device is enabled.
     *
     * @return true if auto unlock is enabled for any device, false otherwise.
     */
    public static boolean isAutoUnlockSetUpForAnyDevice() {
        List<DeviceLocation> deviceList =
                SQLite.select()
                        .from(DeviceLocation.class)
                        .where(DeviceLocation_Table.autoUnlockEnabled.is(true))
                        .queryList();
        return !deviceList.isEmpty();
    }

    /**
     * Calculates the distance from all stored {@link DeviceLocation}s and returns the nearest, if
     * any.
     *
     * @param latitude - where from to calculate distance
     * @param longitude - where from to calculate distance
     * @return A non-null nearest location, or {@code null} if none is stored
     */
    @Nullable
    public static DeviceLocation nearest(double latitude, double longitude) {
        // Narrows to float before measuring. Near 45 degrees a float step is about 3.8e-6 degrees,
        // roughly 0.4 m of latitude.
        return nearest((float) latitude, (float) longitude);
    }

    @Nullable
    public static DeviceLocation nearest(float latitude, float longitude) {
        DeviceLocation nearest = null;
        // Starting at MAX_VALUE lets the first row always win. An empty table leaves nearest null.
        float nearestDistance = Float.MAX_VALUE;
        List<DeviceLocation> all = getAll();
        // Scans every stored row. Rows still at 0,0 (no known location) are compared too.
        for (DeviceLocation location : all) {
            float distance = AugustUtils.distance((float) location.getLatitude(),
                    (float) location.getLongitude(), latitude, longitude);

            // Strict less-than, so on equal distances the row returned first by the query is kept.
            if (distance < nearestDistance) {
                nearest = location;
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    /**
     * Calculates the distance from all stored {@link DeviceLocation}s and returns the nearest, if
     * any.
     *
     * @param location - from where to calculate distance
     * @return A non-null nearest location, or {@code null} if none is stored
     */
    @Nullable
    public static DeviceLocation nearest(Location location) {
        // location must be non-null.
        return nearest(location.getLatitude(), location.getLongitude());
    }

    /**
     * Find the stored location of a device.
     *
     * @param deviceID - ID of the device to read auto unlock from
     * @return - null if no device location with that ID found
     */
    @Nullable
    public static DeviceLocation ofDevice(String deviceID) {
        // deviceID is the primary key, so at most one row matches. No match returns null.
        return SQLite.select()
                .from(DeviceLocation.class)
                .where(DeviceLocation_Table.deviceID.eq(deviceID))
                .querySingle();
    }

    @NonNull
    public static List<DeviceLocation> getAllAutoUnlockEnabled(SQLOperator... conditions) {
        // The caller's conditions form the where clause. The auto-unlock filter is always ANDed
        // on.
        return SQLite.select().from(DeviceLocation.class)
                .where(conditions)
                .and(DeviceLocation_Table.autoUnlockEnabled.eq(true))
                .queryList();
    }

    /*
     * Writing
     */

    public DeviceLocation() {}

    /**
     * Only deviceID is set. Other fields keep Java defaults (0, false, null) until assigned.
     */
    public DeviceLocation(Lock lock) {
        deviceID = lock.getID();
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getHouseID() {
        return houseID;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setHouseID(String houseID) {
        this.houseID = houseID;
    }

    public double getPreviousDistance() {
        return previousDistance;
    }

    @NonNull
    public String getPreviousAction() {
        // A null action reads as ACTION_LEFT and is written back to the field, so the next save
        // stores it.
        if (previousAction == null) {
            previousAction = ACTION_LEFT;
        }
        return previousAction;
    }

    public void setPreviousAction(String previousAction) {
        // previousAction must be non-null, because equals is called on it.
        if (previousAction.equals(ACTION_ENTERED)) {
            setPreviousDistance(0); // if we entered the fence, this distance should be 0
        }

        this.previousAction = previousAction;
    }

    public void setPreviousDistance(double previousDistance) {
        this.previousDistance = previousDistance;
    }

    public boolean hasAutoUnlockEnabled() {
        return autoUnlockEnabled;
    }

    public void enableAutoUnlock(boolean autoUnlockEnabled) {
        this.autoUnlockEnabled = autoUnlockEnabled;
    }

    public boolean hasKnownLocation() {
        // Exactly 0,0 counts as unknown because unset doubles default to 0. A real fix at 0,0
        // would also read as unknown.
        return latitude != 0 || longitude != 0;
    }

    public long getLastUploadTime() {
        return uploadTimestamp;
    }

    public void setUploadTime(long timeMS) {
        this.uploadTimestamp = timeMS;
    }

    public void setAutoUnlockUntilTime(long timeMS) {
        autoUnlockUntilTime = timeMS;
    }

    public long getAutoUnlockUntilTime() {
        return autoUnlockUntilTime;
    }

    public void setExitedHomeTimestamp(long timeMS) {
        exitedHomeTimestamp = timeMS;
    }

    public long getExitedHomeTimestamp() {
        return exitedHomeTimestamp;
    }

    public void setHomeWiFiSSID(String ssid) {
        homeWiFiSSID = ssid;
    }

    public String getHomeWiFiSSID() {
        return homeWiFiSSID;
    }

    public void setStatusNotificationsEnabled(boolean enabled) {
        statusNotificationsEnabled = enabled;
    }

    public boolean hasNotificationsEnabled() {
        return statusNotificationsEnabled;
    }
}
