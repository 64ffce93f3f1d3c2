package com.bradalia.luna.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.capability.DeviceCapability;

/**
 * Room database holding one {@link DeviceCapability} row per device serial.
 */
@Database(entities = {DeviceCapability.class}, version = 1)
public abstract class DeviceCapabilityDatabase extends RoomDatabase {

    public abstract DeviceCapabilityDao deviceCapabilityDao();

    public static class Migrations {
        /**
         * One migration per schema version step; version 1 is the first, so there are none yet.
         */
        public static Migration[] getMigrations() {
            return new Migration[]{};
        }
    }
}
