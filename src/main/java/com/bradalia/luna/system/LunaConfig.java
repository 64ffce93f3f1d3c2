/*
 * Persists a single-row app configuration with DBFlow. getConfig loads the row keyed by
 * CONFIG_KEY, or returns a fresh unsaved object if there is none. Most setters write a field and
 * then call save, which goes through the asynchronous model path. LunaConfig_Table maps the public
 * fields to columns and decides how they are read and written.
 */
package com.bradalia.luna.system;

import androidx.annotation.Nullable;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import lombok.Getter;
import lombok.Setter;

import org.joda.time.Instant;

public class LunaConfig extends BaseModel {

    private final static String CONFIG_KEY = "com.bradalia.luna.database.luna_config";

    /**
     * configKey is the primary key and every instance starts with CONFIG_KEY, so at most one row
     * is stored. If none exists yet, the returned defaults (null strings, false flags, sync time
     * 0) are written only once some setter calls save.
     */
    public static LunaConfig getConfig() {
        LunaConfig first = SQLite.select().from(LunaConfig.class).where(LunaConfig_Table.configKey.eq(CONFIG_KEY)).querySingle();
        if(first == null) {
            first = new LunaConfig();
        }
        return first;
    }

    /**
     * Primary key value; keeping it at CONFIG_KEY is what lets getConfig find the saved row again.
     */
    public String configKey = CONFIG_KEY;
    /**
     * Stored in the userAccessToken column, not in a column named accessToken.
     */
    @Getter
    public String accessToken;
    /**
     * Epoch milliseconds of the last sync; 0 means never synced.
     */
    public long databaseSyncTime;
    @Getter
    public String favoriteHouseID;
    public boolean autoUnlockDebugNotifications;
    public boolean hasSyncedLockCapabilities;
    @Getter
    public boolean vulcanDebugging;
    @Getter
    public boolean videoInNotificationEnabled;


    /**
     * The Lombok setter only assigns and does not save, unlike most setters here, so a later save
     * call is needed to persist the value.
     */
    @Getter
    @Setter
    public String currentUserID;

    public boolean hasSyncedLockCapabilities() {
        return hasSyncedLockCapabilities;
    }

    /**
     * Only assigns the field; a separate save call is needed to persist it.
     */
    public void setSyncedLockCapabilities(boolean hasSyncedLockCapabilities) {
        this.hasSyncedLockCapabilities = hasSyncedLockCapabilities;
    }

    public boolean isDebuggingAutoUnlock() {
        return autoUnlockDebugNotifications;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        save();
    }

    @Nullable
    public Instant getLastDatabaseSyncTime() {
        // Example: a config loaded before any sync holds 0 and yields null; after
        // setDatabaseSynced it holds the current millis and yields that Instant.
        if (databaseSyncTime == 0) {
            return null;
        }
        return new Instant(databaseSyncTime);
    }

    /**
     * Every save, including those inside the setters, goes through async(), so the write is handed
     * off rather than done inline and callers do not wait for it.
     */
    @Override
    public boolean save() {
        return this.async().save();
    }

    public void setDatabaseSynced() {
        databaseSyncTime = Instant.now().getMillis();
        save();
    }


    public void saveFavoriteHouse(String remoteHouseId) {
        favoriteHouseID = remoteHouseId;
        save();
    }
    public void saveAutoUnlockDebug(boolean isAutoUnlockDebugEnabled) {
        this.autoUnlockDebugNotifications = isAutoUnlockDebugEnabled;
        save();
    }

    public void saveVulcanDebugging(boolean isVulcanDebuggingEnabled) {
        this.vulcanDebugging = isVulcanDebuggingEnabled;
        save();
    }
    public void setVideoInNotificationEnabled(boolean videoInNotificationEnabled) {
        this.videoInNotificationEnabled = videoInNotificationEnabled;
        save();
    }
}
