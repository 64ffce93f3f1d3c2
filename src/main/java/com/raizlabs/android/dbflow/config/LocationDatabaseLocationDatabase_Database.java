/*
 * Registers the location database with the holder: four table adapters and migrations up to
 * version 14, the value getDatabaseVersion() reports. Key 4 holds two migrations, one on
 * DeviceLocation and one on UserLocation, and both run during the single step from 3 to 4.
 * i18nMigration is the only one built without a model class.
 */
package com.raizlabs.android.dbflow.config;

import com.bradalia.luna.database.DeviceLocation;
import com.bradalia.luna.database.DeviceLocation_Table;
import com.bradalia.luna.database.DeviceNetwork;
import com.bradalia.luna.database.DeviceNetwork_Table;
import com.bradalia.luna.database.LocationDatabase;
import com.bradalia.luna.database.LocationSettings;
import com.bradalia.luna.database.LocationSettings_Table;
import com.bradalia.luna.database.UserLocation;
import com.bradalia.luna.database.UserLocation_Table;

public final class LocationDatabaseLocationDatabase_Database extends DatabaseDefinition {
  public LocationDatabaseLocationDatabase_Database(DatabaseHolder holder) {
    addModelAdapter(new DeviceLocation_Table(this), holder);
    addModelAdapter(new DeviceNetwork_Table(this), holder);
    addModelAdapter(new LocationSettings_Table(this), holder);
    addModelAdapter(new UserLocation_Table(this), holder);
    // The highest key, 14, matches getDatabaseVersion(). From a stored version of 3, ten
    // migrations run: keys 4 (twice), 5, 6, and 9 through 14.
    addMigration(14, new LocationDatabase.i18nMigration());
    addMigration(13, new LocationDatabase.DeviceNetworkMigration(DeviceNetwork.class));
    addMigration(12, new LocationDatabase.DeviceLocationMigration(DeviceLocation.class));
    addMigration(11, new LocationDatabase.DeviceIDMigration(UserLocation.class));
    addMigration(10, new LocationDatabase.AutoUnlockNotificationsMigration(DeviceLocation.class));
    addMigration(9, new LocationDatabase.Migration9(LocationSettings.class));
    // Keys 7 and 8 have no entries, so a database at 6 or 7 goes straight to Migration9 at 9.
    addMigration(6, new LocationDatabase.AddWifiAndTransit(DeviceLocation.class));
    addMigration(5, new LocationDatabase.AddUploadTimestamp(DeviceLocation.class));
    addMigration(4, new LocationDatabase.Migration2(DeviceLocation.class));
    addMigration(4, new LocationDatabase.Migration3(UserLocation.class));
    addMigration(3, new LocationDatabase.Migration1(DeviceLocation.class));
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return LocationDatabase.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    // Foreign-key enforcement stays off for this file.
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final String getDatabaseName() {
    return "LocationDatabase";
  }

  @Override
  public final int getDatabaseVersion() {
    return 14;
  }
}
