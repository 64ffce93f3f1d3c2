/*
 * Declares the database name and schema version 14, and holds the steps that upgrade older
 * databases to that version. Most steps are AlterTableMigration subclasses that add columns in
 * onPreMigrate to the DeviceLocation, UserLocation, LocationSettings or DeviceNetwork tables.
 * i18nMigration instead deletes every UserLocation row. None of these classes carries its own
 * version number, so each one only states the change it makes.
 */
package com.bradalia.luna.database;

import androidx.annotation.NonNull;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class LocationDatabase {
    public static final String NAME = "LocationDatabase";

    /**
     * When this number is raised, DBFlow runs the migrations registered for the versions between
     * the stored schema and this one.
     */
    public static final int VERSION = 14;

    public static class Migration1 extends AlterTableMigration<DeviceLocation> {
        public Migration1(Class<DeviceLocation> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // In rows that already exist, SQLite fills a newly added column with NULL.
            addColumn(SQLiteType.TEXT, "previousAction");
        }
    }

    public static class Migration2 extends AlterTableMigration<DeviceLocation> {
        public Migration2(Class<DeviceLocation> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "autoUnlockEnabled");
        }
    }

    public static class Migration3 extends AlterTableMigration<UserLocation> {
        public Migration3(Class<UserLocation> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "actionTaken");
        }
    }

    public static class AddUploadTimestamp extends AlterTableMigration<DeviceLocation> {
        public AddUploadTimestamp(Class<DeviceLocation> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "uploadTimestamp");
        }
    }

    public static class AddWifiAndTransit extends AlterTableMigration<DeviceLocation> {
        public AddWifiAndTransit(Class<DeviceLocation> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            // SQLite's ALTER TABLE adds one column at a time, so each of these three columns is
            // added by its own call.
            addColumn(SQLiteType.TEXT, "homeWiFiSSID");
            addColumn(SQLiteType.TEXT, "homeWiFiMAC");
            addColumn(SQLiteType.TEXT, "transitMode");
        }
    }

    public static class Migration9 extends AlterTableMigration<LocationSettings> {
        public Migration9(Class<LocationSettings> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            // Existing settings rows get NULL in this column, and LocationSettings_Table reads
            // that NULL back as 0 through getIntOrDefault.
            addColumn(SQLiteType.INTEGER, "failedReadingCount");
        }
    }

    public static class AutoUnlockNotificationsMigration extends AlterTableMigration<DeviceLocation> {
        public AutoUnlockNotificationsMigration(Class<DeviceLocation> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "statusNotificationsEnabled");
        }
    }

    public static class DeviceIDMigration extends AlterTableMigration<UserLocation> {
        public DeviceIDMigration(Class<UserLocation> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "deviceID");
        }
    }

    public static class DeviceLocationMigration extends AlterTableMigration<DeviceLocation> {
        public DeviceLocationMigration(Class<DeviceLocation> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "autoUnlockingUntilTimestamp");
            addColumn(SQLiteType.INTEGER, "exitedHomeTimestamp");
            addColumn(SQLiteType.TEXT, "houseId");
            // REAL stores previousDistance as a floating-point value, unlike the INTEGER
            // timestamps above.
            addColumn(SQLiteType.REAL, "previousDistance");
        }
    }

    public static class DeviceNetworkMigration extends AlterTableMigration<DeviceNetwork> {
        public DeviceNetworkMigration(Class<DeviceNetwork> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            // These are the same three columns that DeviceNetwork_Table's creation query declares.
            // SQLite rejects a column that already exists, so this step only works on a table that
            // does not have them yet.
            addColumn(SQLiteType.TEXT, "mac");
            addColumn(SQLiteType.TEXT, "ssid");
            addColumn(SQLiteType.TEXT, "deviceId");
        }
    }

    public static class i18nMigration extends BaseMigration {
        @Override
        public void migrate(@NonNull DatabaseWrapper database) {
            // Deletes every UserLocation row instead of changing columns, so any user locations
            // saved before this step are gone afterwards.
            SQLite.delete(UserLocation.class).execute(database);
        }
    }
}
