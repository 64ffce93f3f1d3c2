/*
 * Defines a Room database over five entity tables at schema version 6, with column types converted
 * through RoomTypeConverters. The companion holds one Migration for each step from version 1 to 6.
 * Each runs raw SQL that adds columns to windowActuatorSystem, except 2→3, which creates the
 * windowActuatorHubCapabilities table. Once registered with the builder, Room runs them in order,
 * so a version-1 file passes through all five. The columns they leave must match the entity
 * classes, because Room checks the schema after migrating.
 */
package com.bradalia.luna.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import unnamed.RoomTypeConverters
import unnamed.WindowActuatorDeviceEntity
import unnamed.WindowActuatorHubCapabilitiesEntity
import unnamed.WindowActuatorRemoteEntity
import unnamed.WindowActuatorRuleEntity
import unnamed.WindowActuatorSystemEntity

/**
 * The version must equal the highest end version among the migrations, 6 here. Raising it needs a
 * Migration starting at 6, or Room cannot open an existing version-6 file without a destructive
 * fallback.
 */
@Database(
    entities = [WindowActuatorSystemEntity::class, WindowActuatorRemoteEntity::class, WindowActuatorRuleEntity::class, WindowActuatorDeviceEntity::class, WindowActuatorHubCapabilitiesEntity::class],
    version = 6,
    exportSchema = true
)
/**
 * Declared at database level, so these converters apply to every entity and DAO of this database.
 */
@TypeConverters(RoomTypeConverters::class)
abstract class WindowActuatorDatabase : RoomDatabase() {
    companion object {

        @JvmField
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is given. The
                // DEFAULT '' fills every existing row, so old systems read back an empty timezone
                // and ruleIds.
                database.execSQL(
                    "ALTER TABLE windowActuatorSystem ADD COLUMN `timezone` TEXT NOT NULL DEFAULT ''"
                )
                database.execSQL(
                    "ALTER TABLE windowActuatorSystem ADD COLUMN `ruleIds` TEXT NOT NULL DEFAULT ''"
                )
            }
        }

        @JvmField
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS keeps the step from failing if the table is already there. The NOT
                // NULL integer columns need no defaults because a new table has no rows to fill.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS windowActuatorHubCapabilities " +
                        "(`serialNumber` TEXT NOT NULL, `deviceVersion` TEXT, `modelID` TEXT, `wifiFrequencies` TEXT NOT NULL DEFAULT '', `standAlone` INTEGER, `chipPrimary` TEXT, `chipSecondary` TEXT, `chipTertiary` TEXT, `regionIndex` INTEGER NOT NULL," +
                        "`algorithmTypeSupported` TEXT NOT NULL DEFAULT ''," +
                        "`actuatorNumberOfDevicesSupported` INTEGER NOT NULL," +
                        "`remoteNumberOfDevicesSupported` INTEGER NOT NULL," +
                        "PRIMARY KEY(`serialNumber`))"
                )
            }
        }

        @JvmField
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Unlike the 1→2 columns, these are nullable. Existing rows get '', but later
                // inserts may still store null, so the entity fields must be nullable to match.
                database.execSQL(
                    "ALTER TABLE windowActuatorSystem ADD COLUMN `pubSubChannel` TEXT DEFAULT ''"
                )
                database.execSQL(
                    "ALTER TABLE windowActuatorSystem ADD COLUMN `ratchet` TEXT DEFAULT ''"
                )
                database.execSQL(
                    "ALTER TABLE windowActuatorSystem ADD COLUMN `provisionKey` TEXT DEFAULT ''"
                )
            }
        }

        @JvmField
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Same pattern as 3→4: nullable text columns, with old rows set to ''.
                database.execSQL(
                    "ALTER TABLE windowActuatorSystem ADD COLUMN `messagingProtocol` TEXT DEFAULT ''"
                )
                database.execSQL(
                    "ALTER TABLE windowActuatorSystem ADD COLUMN `messagingURL` TEXT DEFAULT ''"
                )
            }
        }

        @JvmField
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A single nullable column; existing systems get '' for hubType.
                database.execSQL(
                    "ALTER TABLE windowActuatorSystem ADD COLUMN `hubType` TEXT DEFAULT ''"
                )
            }
        }

    }
}
