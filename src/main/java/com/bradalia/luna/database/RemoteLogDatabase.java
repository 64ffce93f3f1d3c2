/*
 * Declares the remote-log queue database at version 2. Its migration rebuilds the `RemoteLogModel`
 * table with an autoincrement rowID key, since SQLite cannot add a primary key to an existing
 * table.
 */
package com.bradalia.luna.database;

import androidx.annotation.NonNull;

import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class RemoteLogDatabase {
    public static final String NAME = "RemoteLogQueue";
    public static final int VERSION = 2;

    /**
     * The four statements must run in this order. The copy needs both tables present, and the
     * rename only succeeds once the drop has freed the old name. Copied rows get new rowIDs
     * assigned by AUTOINCREMENT.
     */
    public static class PrimaryKeyMigration extends BaseMigration {

        @Override
        public void migrate(@NonNull DatabaseWrapper database) {
            // Create new table with primary key
            database.execSQL(
                    "CREATE TABLE `RemoteLogModel_new`(" +
                            "`rowID` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "`timestamp` INTEGER, " +
                            "`log` TEXT);"
            );
            // Move data to new table
            database.execSQL(
                    "INSERT INTO `RemoteLogModel_new`(`timestamp`,`log`) " +
                            "SELECT `timestamp`, `log` FROM `RemoteLogModel`"
            );
            // Drop old table
            database.execSQL(
                    "DROP TABLE `RemoteLogModel`"
            );
            // Rename new table to old name
            database.execSQL(
                    "ALTER TABLE `RemoteLogModel_new` RENAME TO `RemoteLogModel`"
            );
        }
    }
}
