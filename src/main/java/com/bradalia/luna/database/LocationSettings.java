/*
 * Holds location-tracking state as a single DBFlow row keyed by the fixed settingsKey
 * "location.settings". getSettings loads that row, or returns a new default object that has not
 * been saved. Only the failed-reading counter methods save themselves; the SSID and Wi-Fi flag
 * setters change memory only, until the caller saves.
 */
package com.bradalia.luna.database;

import androidx.annotation.NonNull;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class LocationSettings extends BaseModel {
    public String currentSSID;
    public boolean waitingForWiFiDisconnect;
    public String settingsKey = "location.settings";
    public int failedReadingCount = 0;

    public void setCurrentSSID(String SSID) {
        currentSSID = SSID;
    }

    @NonNull
    public String getCurrentSSID() {
        // A null SSID is replaced in the field itself, not just in the return value, so a later
        // save stores the replacement too.
        if (currentSSID == null) {
            currentSSID = "";
        }
        return currentSSID;
    }

    public void setWaitingForWiFiDisconnect(boolean isWaitingForDisconnect) {
        waitingForWiFiDisconnect = isWaitingForDisconnect;
    }

    public boolean areWaitingForWifiDisconnect() {
        return waitingForWiFiDisconnect;
    }

    public int getFailedReadingCount() {
        return failedReadingCount;
    }

    public void incrementFailedReadingCount() {
        // Saves straight away so the count survives restarts; if the object came fresh from
        // getSettings, this first save inserts the row.
        failedReadingCount++;
        save();
    }

    public void clearFailedReadingCount() {
        failedReadingCount = 0;
        save();
    }

    public static LocationSettings getSettings() {
        LocationSettings settings = SQLite.select().from(LocationSettings.class).where(LocationSettings_Table.settingsKey.eq("location.settings")).querySingle();
        // A new object's settingsKey already equals the queried key, so saving it creates the very
        // row this query looks for.
        return settings != null ? settings : new LocationSettings();
    }
}
