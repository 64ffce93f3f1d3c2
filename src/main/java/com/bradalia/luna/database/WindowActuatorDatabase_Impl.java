/*
 * Supplies the concrete Room database for window actuator data: it creates five tables, checks an
 * existing file against the expected schema, and reports table changes to Room's invalidation
 * tracker. createOpenHelper wraps a RoomOpenHelper delegate that Room calls back into.
 * createAllTables builds a new file, dropAllTables clears it on a destructive migration,
 * onValidateSchema compares the live tables with the expected ones, and onOpen stores the database
 * and starts tracking. The same five table names recur in the create, drop, validation, tracker
 * and clear steps, so adding or renaming a table means changing every one of them.
 */
package com.bradalia.luna.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.HubTypeConverters;
import unnamed.HubTypeKey;
import unnamed.WindowActuatorTypeConverters;
import unnamed.WindowActuatorTypeKey;
import unnamed.RemoteTypeConverters;
import unnamed.RemoteTypeKey;
import unnamed.ActuatorTypeConverters;
import unnamed.ActuatorTypeKey;
import unnamed.SystemTypeConverters;
import unnamed.SystemTypeKey;

public final class WindowActuatorDatabase_Impl extends WindowActuatorDatabase {
  /**
   * Builds the open callback first, then hands it to the configured SQLite helper factory; Room's
   * schema handling therefore runs only through this callback.
   */
  @NonNull
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // The 6 is the schema version this delegate describes; RoomOpenHelper compares it with the
    // version stored in the file to choose between creating, migrating and simply opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes each statement do nothing for a table already present. Columns
        // declared NOT NULL DEFAULT '' receive an empty string when an insert omits them. ruleIds,
        // ownerIds, guestIds, invitedIds and invitedGuestIds are NOT NULL with no default, so
        // every insert must supply them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `windowActuatorSystem` (`systemId` TEXT NOT NULL, `houseId` TEXT NOT NULL DEFAULT '', `hubName` TEXT NOT NULL DEFAULT '', `serialNumber` TEXT NOT NULL DEFAULT '', `houseName` TEXT NOT NULL DEFAULT '', `locationId` TEXT DEFAULT '', `locationName` TEXT DEFAULT '', `timezone` TEXT NOT NULL DEFAULT '', `ruleIds` TEXT NOT NULL, `ownerIds` TEXT NOT NULL, `guestIds` TEXT NOT NULL, `invitedIds` TEXT NOT NULL, `invitedGuestIds` TEXT NOT NULL, `pubSubChannel` TEXT DEFAULT '', `ratchet` TEXT DEFAULT '', `provisionKey` TEXT DEFAULT '', `messagingProtocol` TEXT DEFAULT '', `messagingURL` TEXT DEFAULT '', `hubType` TEXT DEFAULT '', PRIMARY KEY(`systemId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `windowActuatorHub` (`hubId` TEXT NOT NULL, `serialNumber` TEXT NOT NULL DEFAULT '', `hubName` TEXT NOT NULL DEFAULT '', `locationId` TEXT DEFAULT '', `locationName` TEXT DEFAULT '', `systemId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`hubId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `windowActuatorRemote` (`remoteId` TEXT NOT NULL, `serialNumber` TEXT NOT NULL DEFAULT '', `remoteName` TEXT NOT NULL DEFAULT '', `locationId` TEXT DEFAULT '', `locationName` TEXT DEFAULT '', `systemId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`remoteId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `windowActuatorActuator` (`actuatorId` TEXT NOT NULL, `serialNumber` TEXT NOT NULL DEFAULT '', `actuatorName` TEXT NOT NULL DEFAULT '', `locationId` TEXT DEFAULT '', `locationName` TEXT DEFAULT '', `systemId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`actuatorId`))");
        // regionIndex and both device-count columns are NOT NULL with no default and must always
        // be given; standAlone is an INTEGER that may stay null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `windowActuatorHubCapabilities` (`serialNumber` TEXT NOT NULL, `deviceVersion` TEXT, `modelID` TEXT, `wifiFrequencies` TEXT NOT NULL DEFAULT '', `standAlone` INTEGER, `chipPrimary` TEXT, `chipSecondary` TEXT, `chipTertiary` TEXT, `regionIndex` INTEGER NOT NULL, `algorithmTypeSupported` TEXT NOT NULL DEFAULT '', `actuatorNumberOfDevicesSupported` INTEGER NOT NULL, `remoteNumberOfDevicesSupported` INTEGER NOT NULL, PRIMARY KEY(`serialNumber`))");
        // The master table holds a single row, which INSERT OR REPLACE overwrites instead of
        // duplicating on a repeat run.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must be the same string passed to RoomOpenHelper alongside the
        // delegate; if the two drift apart, an existing database is no longer recognised as
        // matching this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'feebe42affe4845d283678a0c1e4eab1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five entity tables are dropped; room_master_table stays, and createAllTables
        // later replaces its single row.
        _db.execSQL("DROP TABLE IF EXISTS `windowActuatorSystem`");
        _db.execSQL("DROP TABLE IF EXISTS `windowActuatorHub`");
        _db.execSQL("DROP TABLE IF EXISTS `windowActuatorRemote`");
        _db.execSQL("DROP TABLE IF EXISTS `windowActuatorActuator`");
        _db.execSQL("DROP TABLE IF EXISTS `windowActuatorHubCapabilities`");
        // mCallbacks may be null, hence the check; callbacks learn of the destructive migration
        // only after every table is gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Room runs this after createAllTables for a new file, so registered callbacks already
        // find the tables in place.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker started before any callback runs, so a
        // callback that queries the database works on a tracked, ready instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text-search sync triggers before migration SQL runs, so the
        // migration statements do not fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @NonNull
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column is given as name, SQLite type, not-null flag, primary-key position, default
        // SQL and origin; position 1 marks the one-column primary key, and 0 means the column is
        // outside the key. For example, houseId is NOT NULL DEFAULT '' in the CREATE text and so
        // is (true, 0, "''") here; if the two disagree, the comparison below fails.
        final HashMap<String, TableInfo.Column> _columnsWindowActuatorSystem = new HashMap<String, TableInfo.Column>(19);
        _columnsWindowActuatorSystem.put("systemId", new TableInfo.Column("systemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("houseId", new TableInfo.Column("houseId", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("hubName", new TableInfo.Column("hubName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("houseName", new TableInfo.Column("houseName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        // locationId and locationName are nullable (false) but still default to an empty string,
        // matching their CREATE clauses, which omit NOT NULL.
        _columnsWindowActuatorSystem.put("locationId", new TableInfo.Column("locationId", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("locationName", new TableInfo.Column("locationName", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("timezone", new TableInfo.Column("timezone", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        // The five id columns starting here are NOT NULL with a null default, matching CREATE
        // clauses that give them no DEFAULT.
        _columnsWindowActuatorSystem.put("ruleIds", new TableInfo.Column("ruleIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("ownerIds", new TableInfo.Column("ownerIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("guestIds", new TableInfo.Column("guestIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("invitedIds", new TableInfo.Column("invitedIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("invitedGuestIds", new TableInfo.Column("invitedGuestIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("pubSubChannel", new TableInfo.Column("pubSubChannel", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("ratchet", new TableInfo.Column("ratchet", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("provisionKey", new TableInfo.Column("provisionKey", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("messagingProtocol", new TableInfo.Column("messagingProtocol", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("messagingURL", new TableInfo.Column("messagingURL", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorSystem.put("hubType", new TableInfo.Column("hubType", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        // The empty sets state that the expected table has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysWindowActuatorSystem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWindowActuatorSystem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWindowActuatorSystem = new TableInfo("windowActuatorSystem", _columnsWindowActuatorSystem, _foreignKeysWindowActuatorSystem, _indicesWindowActuatorSystem);
        // TableInfo.read describes the live table and equals compares it with the expected one.
        // The first table that differs stops validation and returns false, with both descriptions
        // in the message for diagnosis.
        final TableInfo _existingWindowActuatorSystem = TableInfo.read(_db, "windowActuatorSystem");
        if (!_infoWindowActuatorSystem.equals(_existingWindowActuatorSystem)) {
          return new RoomOpenHelper.ValidationResult(false, "windowActuatorSystem(com.bradalia.luna.database.windowactuator.WindowActuatorSystemEntity).\n"
                  + " Expected:\n" + _infoWindowActuatorSystem + "\n"
                  + " Found:\n" + _existingWindowActuatorSystem);
        }
        // The hub, remote and actuator tables share one shape: a TEXT primary key, serialNumber, a
        // name, two nullable location columns and a NOT NULL systemId, with each non-key column
        // defaulting to an empty string.
        final HashMap<String, TableInfo.Column> _columnsWindowActuatorHub = new HashMap<String, TableInfo.Column>(6);
        _columnsWindowActuatorHub.put("hubId", new TableInfo.Column("hubId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHub.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHub.put("hubName", new TableInfo.Column("hubName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHub.put("locationId", new TableInfo.Column("locationId", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHub.put("locationName", new TableInfo.Column("locationName", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHub.put("systemId", new TableInfo.Column("systemId", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWindowActuatorHub = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWindowActuatorHub = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWindowActuatorHub = new TableInfo("windowActuatorHub", _columnsWindowActuatorHub, _foreignKeysWindowActuatorHub, _indicesWindowActuatorHub);
        final TableInfo _existingWindowActuatorHub = TableInfo.read(_db, "windowActuatorHub");
        if (!_infoWindowActuatorHub.equals(_existingWindowActuatorHub)) {
          return new RoomOpenHelper.ValidationResult(false, "windowActuatorHub(com.bradalia.luna.database.windowactuator.WindowActuatorHubEntity).\n"
                  + " Expected:\n" + _infoWindowActuatorHub + "\n"
                  + " Found:\n" + _existingWindowActuatorHub);
        }
        final HashMap<String, TableInfo.Column> _columnsWindowActuatorRemote = new HashMap<String, TableInfo.Column>(6);
        _columnsWindowActuatorRemote.put("remoteId", new TableInfo.Column("remoteId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorRemote.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorRemote.put("remoteName", new TableInfo.Column("remoteName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorRemote.put("locationId", new TableInfo.Column("locationId", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorRemote.put("locationName", new TableInfo.Column("locationName", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorRemote.put("systemId", new TableInfo.Column("systemId", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWindowActuatorRemote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWindowActuatorRemote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWindowActuatorRemote = new TableInfo("windowActuatorRemote", _columnsWindowActuatorRemote, _foreignKeysWindowActuatorRemote, _indicesWindowActuatorRemote);
        final TableInfo _existingWindowActuatorRemote = TableInfo.read(_db, "windowActuatorRemote");
        if (!_infoWindowActuatorRemote.equals(_existingWindowActuatorRemote)) {
          return new RoomOpenHelper.ValidationResult(false, "windowActuatorRemote(com.bradalia.luna.database.windowactuator.WindowActuatorRemoteEntity).\n"
                  + " Expected:\n" + _infoWindowActuatorRemote + "\n"
                  + " Found:\n" + _existingWindowActuatorRemote);
        }
        final HashMap<String, TableInfo.Column> _columnsWindowActuatorActuator = new HashMap<String, TableInfo.Column>(6);
        _columnsWindowActuatorActuator.put("actuatorId", new TableInfo.Column("actuatorId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorActuator.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorActuator.put("actuatorName", new TableInfo.Column("actuatorName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorActuator.put("locationId", new TableInfo.Column("locationId", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorActuator.put("locationName", new TableInfo.Column("locationName", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorActuator.put("systemId", new TableInfo.Column("systemId", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWindowActuatorActuator = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWindowActuatorActuator = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWindowActuatorActuator = new TableInfo("windowActuatorActuator", _columnsWindowActuatorActuator, _foreignKeysWindowActuatorActuator, _indicesWindowActuatorActuator);
        final TableInfo _existingWindowActuatorActuator = TableInfo.read(_db, "windowActuatorActuator");
        if (!_infoWindowActuatorActuator.equals(_existingWindowActuatorActuator)) {
          return new RoomOpenHelper.ValidationResult(false, "windowActuatorActuator(com.bradalia.luna.database.windowactuator.WindowActuatorActuatorEntity).\n"
                  + " Expected:\n" + _infoWindowActuatorActuator + "\n"
                  + " Found:\n" + _existingWindowActuatorActuator);
        }
        // The capabilities table is keyed by serialNumber alone. Changing a column between TEXT
        // and INTEGER in only one of the CREATE text and this map makes validation fail.
        final HashMap<String, TableInfo.Column> _columnsWindowActuatorHubCapabilities = new HashMap<String, TableInfo.Column>(12);
        _columnsWindowActuatorHubCapabilities.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHubCapabilities.put("deviceVersion", new TableInfo.Column("deviceVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHubCapabilities.put("modelID", new TableInfo.Column("modelID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHubCapabilities.put("wifiFrequencies", new TableInfo.Column("wifiFrequencies", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHubCapabilities.put("standAlone", new TableInfo.Column("standAlone", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHubCapabilities.put("chipPrimary", new TableInfo.Column("chipPrimary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHubCapabilities.put("chipSecondary", new TableInfo.Column("chipSecondary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHubCapabilities.put("chipTertiary", new TableInfo.Column("chipTertiary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHubCapabilities.put("regionIndex", new TableInfo.Column("regionIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHubCapabilities.put("algorithmTypeSupported", new TableInfo.Column("algorithmTypeSupported", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHubCapabilities.put("actuatorNumberOfDevicesSupported", new TableInfo.Column("actuatorNumberOfDevicesSupported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWindowActuatorHubCapabilities.put("remoteNumberOfDevicesSupported", new TableInfo.Column("remoteNumberOfDevicesSupported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWindowActuatorHubCapabilities = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWindowActuatorHubCapabilities = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWindowActuatorHubCapabilities = new TableInfo("windowActuatorHubCapabilities", _columnsWindowActuatorHubCapabilities, _foreignKeysWindowActuatorHubCapabilities, _indicesWindowActuatorHubCapabilities);
        final TableInfo _existingWindowActuatorHubCapabilities = TableInfo.read(_db, "windowActuatorHubCapabilities");
        if (!_infoWindowActuatorHubCapabilities.equals(_existingWindowActuatorHubCapabilities)) {
          return new RoomOpenHelper.ValidationResult(false, "windowActuatorHubCapabilities(com.bradalia.luna.database.windowactuator.WindowActuatorHubCapabilitiesEntity).\n"
                  + " Expected:\n" + _infoWindowActuatorHubCapabilities + "\n"
                  + " Found:\n" + _existingWindowActuatorHubCapabilities);
        }
        // Reached only when all five tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "feebe42affe4845d283678a0c1e4eab1", "1bfd61af4d515f89d052b41baddc7295");
    // The helper opens the file named in the configuration, with the RoomOpenHelper as its
    // callback; the factory taken from the configuration picks the concrete SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @NonNull
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no full-text shadow tables and no views, so the tracker watches exactly the five
    // tables named below, and writes to any other table cause no invalidation.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "windowActuatorSystem","windowActuatorHub","windowActuatorRemote","windowActuatorActuator","windowActuatorHubCapabilities");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the deletes, checkpoint and VACUUM below can
    // block for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETE statements share one transaction: either every table is emptied or, if a
      // statement throws, the rows are kept.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `windowActuatorSystem`");
      _db.execSQL("DELETE FROM `windowActuatorHub`");
      _db.execSQL("DELETE FROM `windowActuatorRemote`");
      _db.execSQL("DELETE FROM `windowActuatorActuator`");
      _db.execSQL("DELETE FROM `windowActuatorHubCapabilities`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The finally block runs even after a failed DELETE. endTransaction commits or rolls back,
      // then a full WAL checkpoint writes logged pages into the main file before any VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite does not allow VACUUM inside a transaction, so it is skipped while a caller still
      // holds an outer one, and the file is then left without compaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @NonNull
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each key class to the converter classes it needs; Room checks these lists against the
    // converters supplied when the database is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WindowActuatorTypeKey.class, WindowActuatorTypeConverters.getRequiredConverters());
    _typeConvertersMap.put(SystemTypeKey.class, SystemTypeConverters.getRequiredConverters());
    _typeConvertersMap.put(HubTypeKey.class, HubTypeConverters.getRequiredConverters());
    _typeConvertersMap.put(RemoteTypeKey.class, RemoteTypeConverters.getRequiredConverters());
    _typeConvertersMap.put(ActuatorTypeKey.class, ActuatorTypeConverters.getRequiredConverters());
    return _typeConvertersMap;
  }

  @NonNull
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns an empty set, because this schema declares no auto-migration specs and none have to
    // be supplied.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Returns a new empty list on each call, so no automatic migration steps are registered for
    // this version.
    return new ArrayList<Migration>();
  }
}
