/*
 * Declares a Room database over six entity tables, with column conversions taken from Converters,
 * and exposes a DeviceDao and a SyncEventDao as its two accessors.
 */
package com.bradalia.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import unnamed.ActivityEntity
import unnamed.Converters
import unnamed.DeviceDao
import unnamed.DeviceEntity
import unnamed.LockEntity
import unnamed.SyncEventDao
import unnamed.SyncEventEntity
import unnamed.SyncStateEntity
import unnamed.UserEntity

@Database(
    entities = [DeviceEntity::class,
                LockEntity::class,
                SyncStateEntity::class,
                ActivityEntity::class,
                UserEntity::class,
                SyncEventEntity::class,
               ],
    version = PrimaryDatabase.SCHEMA_VERSION,
    exportSchema = true,
)
@TypeConverters(Converters::class)
abstract class PrimaryDatabase : RoomDatabase() {
    abstract fun getSyncStateDao(): DeviceDao
    abstract fun getSyncEventDao(): SyncEventDao

    companion object {
        /**
         * Used as the annotation's version, so it must stay a compile-time constant; Room refuses
         * to open a database whose schema changed without this number being raised.
         */
        const val SCHEMA_VERSION = 1
    }
}
