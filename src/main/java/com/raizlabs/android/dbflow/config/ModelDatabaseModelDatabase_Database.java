/*
 * Registers the main model database: twelve table adapters and migrations keyed from 2 up to 48.
 * Several keys carry more than one migration, and all of them run during the single step to that
 * version. Key 44 has four, while 32, 26 and 17 have two each. The migrations at 47 and 39 take no
 * model class. Foreign-key support is switched on for this database.
 */
package com.raizlabs.android.dbflow.config;

import com.bradalia.luna.database.ModelDatabase;
import com.bradalia.luna.database.PersistentUserData;
import com.bradalia.luna.database.PersistentUserData_Table;
import com.bradalia.luna.model.intermediary.BridgeData;
import com.bradalia.luna.model.intermediary.BridgeData_Table;
import com.bradalia.luna.model.intermediary.ChimeData_Table;
import com.bradalia.luna.model.intermediary.DoorbellData;
import com.bradalia.luna.model.intermediary.DoorbellData_Table;
import com.bradalia.luna.model.intermediary.EventData_Table;
import com.bradalia.luna.model.intermediary.HouseData;
import com.bradalia.luna.model.intermediary.HouseData_Table;
import com.bradalia.luna.model.intermediary.KeypadData;
import com.bradalia.luna.model.intermediary.KeypadData_Table;
import com.bradalia.luna.model.intermediary.LockData;
import com.bradalia.luna.model.intermediary.LockData_Table;
import com.bradalia.luna.model.intermediary.PinData;
import com.bradalia.luna.model.intermediary.PinData_Table;
import com.bradalia.luna.model.intermediary.RuleData;
import com.bradalia.luna.model.intermediary.RuleData_Table;
import com.bradalia.luna.model.intermediary.StoryData;
import com.bradalia.luna.model.intermediary.StoryData_Table;
import com.bradalia.luna.model.intermediary.UserData;
import com.bradalia.luna.model.intermediary.UserData_Table;

public final class ModelDatabaseModelDatabase_Database extends DatabaseDefinition {
  public ModelDatabaseModelDatabase_Database(DatabaseHolder holder) {
    addModelAdapter(new BridgeData_Table(this), holder);
    addModelAdapter(new ChimeData_Table(this), holder);
    addModelAdapter(new DoorbellData_Table(this), holder);
    addModelAdapter(new EventData_Table(this), holder);
    addModelAdapter(new HouseData_Table(this), holder);
    addModelAdapter(new KeypadData_Table(this), holder);
    addModelAdapter(new LockData_Table(this), holder);
    addModelAdapter(new PersistentUserData_Table(this), holder);
    // PinData_Table is the only adapter constructed with the holder as well as this definition, in
    // addition to being registered in it.
    addModelAdapter(new PinData_Table(holder, this), holder);
    addModelAdapter(new RuleData_Table(this), holder);
    addModelAdapter(new StoryData_Table(this), holder);
    addModelAdapter(new UserData_Table(this), holder);
    // Top step, 48, matches getDatabaseVersion(). Nothing is registered for 46 or 43.
    addMigration(48, new ModelDatabase.DoorbellHouseNameMigration(DoorbellData.class));
    addMigration(47, new ModelDatabase.ClearLocksWithoutTypeOrSerial());
    addMigration(45, new ModelDatabase.DoorbellFeatures(DoorbellData.class));
    // Four migrations share key 44, two on DoorbellData and two on LockData. A database at 43 or
    // below runs all four when it passes 44.
    addMigration(44, new ModelDatabase.DoorbellMqttMigration1(DoorbellData.class));
    addMigration(44, new ModelDatabase.DoorbellMqttMigration2(DoorbellData.class));
    addMigration(44, new ModelDatabase.LockMqttMigration1(LockData.class));
    addMigration(44, new ModelDatabase.LockMqttMigration2(LockData.class));
    addMigration(42, new ModelDatabase.WebrtcSupportMigration(DoorbellData.class));
    addMigration(41, new ModelDatabase.LockDataMigration(LockData.class));
    addMigration(40, new ModelDatabase.PinCodeV2Migration(PinData.class));
    addMigration(39, new ModelDatabase.ClearLocksWithoutType());
    addMigration(38, new ModelDatabase.HyperbridgeBridgeMigration(BridgeData.class));
    addMigration(37, new ModelDatabase.PersistentUserSettingsMigration(PersistentUserData.class));
    addMigration(36, new ModelDatabase.AutoUnlockUserMigration(UserData.class));
    addMigration(35, new ModelDatabase.LockZWaveDSKMigration(LockData.class));
    addMigration(34, new ModelDatabase.LockZWaveMigration(LockData.class));
    addMigration(33, new ModelDatabase.LockGalileoMigration(LockData.class));
    // Key 32 holds two migrations on different tables, BridgeData and KeypadData.
    addMigration(32, new ModelDatabase.BridgeDataCreatedAtMigration(BridgeData.class));
    addMigration(32, new ModelDatabase.KeypadDataCreatedAtMigration(KeypadData.class));
    addMigration(31, new ModelDatabase.DoorbellDataMigration(DoorbellData.class));
    addMigration(30, new ModelDatabase.IVDoorbellCredMigration(DoorbellData.class));
    addMigration(29, new ModelDatabase.UserTokenMigration(UserData.class));
    addMigration(28, new ModelDatabase.ScheduledPinsMigration(PinData.class));
    addMigration(27, new ModelDatabase.ParamsToSetMigration(LockData.class));
    // Key 26 pairs a RuleData migration with a LockData one.
    addMigration(26, new ModelDatabase.Migration16(RuleData.class));
    addMigration(26, new ModelDatabase.Migration16_1(LockData.class));
    // There is no key 24, so going from 23 to 25 runs only EventTypeMigration.
    addMigration(25, new ModelDatabase.EventTypeMigration(StoryData.class));
    addMigration(23, new ModelDatabase.DarkVibrantColorMigration(HouseData.class));
    addMigration(22, new ModelDatabase.DominantColorMigration(HouseData.class));
    // Key 20 is empty, so a database at 19 reaching 21 runs only MACMigration.
    addMigration(21, new ModelDatabase.MACMigration(LockData.class));
    addMigration(19, new ModelDatabase.Migration18(KeypadData.class));
    addMigration(18, new ModelDatabase.UserNotificationsMigration(LockData.class));
    // Key 16 has no entry. Key 17 carries two migrations, on DoorbellData and on LockData.
    addMigration(17, new ModelDatabase.Migration17(DoorbellData.class));
    addMigration(17, new ModelDatabase.Migration17_2(LockData.class));
    addMigration(15, new ModelDatabase.Migration15(LockData.class));
    addMigration(14, new ModelDatabase.Migration14(DoorbellData.class));
    addMigration(13, new ModelDatabase.Migration13(UserData.class));
    // From here down, class numbers and keys diverge; for example, Migration9 sits at key 12. Read
    // the key, not the class name, to find a step's version.
    addMigration(12, new ModelDatabase.Migration9(PinData.class));
    addMigration(11, new ModelDatabase.Migration8(LockData.class));
    addMigration(10, new ModelDatabase.Migration7(UserData.class));
    addMigration(9, new ModelDatabase.Migration6(DoorbellData.class));
    addMigration(8, new ModelDatabase.Migration5(DoorbellData.class));
    addMigration(7, new ModelDatabase.Migration4(BridgeData.class));
    addMigration(6, new ModelDatabase.Migration3(KeypadData.class));
    addMigration(5, new ModelDatabase.Migration2(DoorbellData.class));
    // The lowest key is 2, and versions 3 and 4 have nothing registered. A database at 1 runs
    // Migration1, then Migration2 at 5.
    addMigration(2, new ModelDatabase.Migration1(LockData.class));
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return ModelDatabase.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    // With true, the framework turns on SQLite foreign-key enforcement each time this database is
    // opened, so constraints declared by these tables are checked.
    return true;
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
    // This is the on-disk file name. Renaming it would leave existing rows in a file that is no
    // longer opened.
    return "ModelDatabase";
  }

  @Override
  public final int getDatabaseVersion() {
    // Must stay at or above 48, the highest migration key.
    return 48;
  }
}
