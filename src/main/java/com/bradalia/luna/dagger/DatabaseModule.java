/*
 * Declares how the device capability Room database and its DAO are made. The database is opened
 * with write-ahead logging and the listed migrations. The DAO is taken from it and has its cache
 * initialised before anyone receives it. Both are singletons, so this work happens once per
 * component.
 */
package com.bradalia.luna.dagger;

import android.app.Application;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bradalia.luna.database.DeviceCapabilityDatabase;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class DatabaseModule {

    @Provides
    @Singleton
    public static DeviceCapabilityDatabase provideCapabilityDatabase(final Application application) {
        // The database file name is fixed. A schema change without a matching entry in
        // getMigrations() would make Room fail to open an existing database.
        return Room.databaseBuilder(application, DeviceCapabilityDatabase.class, "DeviceCapabilityDatabase")
                   .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
                   .addMigrations(DeviceCapabilityDatabase.Migrations.getMigrations())
                   .build();
    }

    @Provides
    @Singleton
    public static DeviceCapabilityDao provideDeviceCapabilityDao(final DeviceCapabilityDatabase database) {
        DeviceCapabilityDao dao = database.deviceCapabilityDao();
        // Runs before the DAO is returned, so every injected consumer gets a DAO on which
        // initCache has already run.
        dao.initCache();
        return dao;
    }
}
