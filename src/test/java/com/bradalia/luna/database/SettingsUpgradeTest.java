/*
 * Covers DBFlow upgrades of two files written by older app versions: AppSettingsDatabase at
 * version 72 and RemoteLogQueue at version 1. Each test first builds the old schema and rows with
 * raw SQLite through oldDatabase. It then calls open, which initialises FlowManager with a holder
 * naming just these two generated database definitions, so opening each file runs its migrations.
 * The assertions read the old rows through the model classes, then check the defaults of the new
 * columns and writes made after the upgrade.
 */
package com.bradalia.luna.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.model.intermediary.RemoteLogModel;
import com.bradalia.luna.model.intermediary.RemoteLogModel_Table;
import com.bradalia.luna.system.LunaConfig;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.config.AppSettingsDatabaseAppSettingsDatabase_Database;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.RemoteLogDatabaseRemoteLogDatabase_Database;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Files written by older app versions are upgraded in place, keeping their rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUpgradeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Statements run in the given order, so a CREATE must come before its INSERTs. The version is
     * stamped last and tells the upgrade which version to start from. The name gets .db appended,
     * matching the file DBFlow opens.
     */
    private void oldDatabase(String name, int version, String... sql) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name + ".db"), null);
        for (String statement : sql) {
            db.execSQL(statement);
        }
        db.setVersion(version);
        db.close();
    }

    private void open() {
        // The anonymous subclass's instance initializer runs the generated constructors with the
        // holder as this, so exactly these two databases are registered.
        FlowManager.init(context, new DatabaseHolder() {{
            new AppSettingsDatabaseAppSettingsDatabase_Database(this);
            new RemoteLogDatabaseRemoteLogDatabase_Database(this);
        }});
    }

    @Test
    public void settingsFromVersion72GainTheNewColumns() {
        // Creates the databases folder, since the old file is written before anything else has
        // made it.
        context.getDatabasePath("x").getParentFile().mkdirs();
        // The old LunaConfig table has no video-in-notification column and AppFeaturesModel has no
        // vulcan reconnect column. Only some columns of each single row are filled.
        oldDatabase("AppSettingsDatabase", 72,
                "CREATE TABLE `LunaConfig`(`configKey` TEXT, `currentUserID` TEXT, `userAccessToken` TEXT,"
                        + " `databaseSyncTime` INTEGER, `favoriteHouseID` TEXT, `autoUnlockDebugNotifications` INTEGER,"
                        + " `hasSyncedLockCapabilities` INTEGER, `vulcanDebugging` INTEGER, PRIMARY KEY(`configKey`))",
                "INSERT INTO `LunaConfig`(`configKey`, `userAccessToken`) VALUES ('com.bradalia.luna.database.luna_config', 'old-token')",
                "CREATE TABLE `AppFeaturesModel`(`id` TEXT, `group` TEXT, `forceWebRtcProtocol` TEXT, `tcpWakeupTimeout` INTEGER, PRIMARY KEY(`id`))",
                "INSERT INTO `AppFeaturesModel`(`id`, `group`, `tcpWakeupTimeout`) VALUES ('app.features', 'beta', 2500)");
        open();

        LunaConfig config = LunaConfig.getConfig();
        // The token stored before the upgrade is still read after it.
        assertEquals("old-token", config.getAccessToken());
        // The added column reads false at first. Setting it and re-reading the config shows the
        // new column can be written.
        assertFalse(config.isVideoInNotificationEnabled());
        config.setVideoInNotificationEnabled(true);
        assertTrue(LunaConfig.getConfig().isVideoInNotificationEnabled());

        assertEquals("beta", AppFeaturesModel.getGroupName());
        assertEquals(2500, AppFeaturesModel.getTcpWakeupTimeout());
        // The column exists after the upgrade but holds nothing for the old row, and the getter is
        // expected to give 3 in that case.
        assertEquals("an upgraded row has no value yet", 3, AppFeaturesModel.getVulcanReconnectAttempts());
    }

    @Test
    public void queuedLogsSurviveTheNewPrimaryKey() {
        context.getDatabasePath("x").getParentFile().mkdirs();
        // The version-1 table has no rowID column. Both queued rows must survive the table gaining
        // its new primary key.
        oldDatabase("RemoteLogQueue", 1,
                "CREATE TABLE `RemoteLogModel`(`timestamp` INTEGER, `log` TEXT)",
                "INSERT INTO `RemoteLogModel` VALUES (10, '{\"n\":1}'), (20, '{\"n\":2}')");
        open();
        JsonObject json = new JsonObject();
        json.addProperty("n", 3);
        // A row inserted after the upgrade is expected to take the id after the two migrated rows.
        new RemoteLogModel(json).insert();

        // Ascending rowID puts the migrated rows first, in insert order (timestamps 10 then 20),
        // followed by the new row with id 3.
        List<RemoteLogModel> logs = SQLite.select().from(RemoteLogModel.class)
                .orderBy(RemoteLogModel_Table.rowID, true).queryList();
        assertEquals(3, logs.size());
        assertEquals(20, logs.get(1).timestamp);
        assertEquals("{\"n\":3}", logs.get(2).log);
        assertEquals(3, logs.get(2).rowID);
    }
}
