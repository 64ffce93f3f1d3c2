/*
 * Creates, opens, checks and clears the SQLite store behind DeviceCapabilityDatabase, and hands
 * out its one shared DAO. createOpenHelper builds a RoomOpenHelper whose delegate creates the
 * table, drops it on a destructive migration, and on open compares the stored schema with the
 * eight expected columns. The invalidation tracker watches that same table, so observable DAO
 * queries run again after writes. The DAO is built lazily on first request, and clearAllTables
 * deletes every row and then compacts the file.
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

import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.database.dao.DeviceCapabilityDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database over the DeviceCapability table at schema version 1. The embedded lock and
 * doorbell capabilities are stored as columns of the same row.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceCapabilityDatabase_Impl extends DeviceCapabilityDatabase {
  // Volatile so that a DAO published inside the synchronized block in deviceCapabilityDao is seen
  // fully built by threads that read it without the lock.
  private volatile DeviceCapabilityDao _deviceCapabilityDao;

  @NonNull
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // The delegate's version 1 and the identity hash passed after it must agree with the hash that
    // createAllTables writes to room_master_table; Room checks the stored hash on open to detect a
    // schema that changed without a version bump.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column order and NOT NULL flags here must stay in step with onValidateSchema and with
        // the DAO's insert statement; deviceSerial is the primary key, so there is at most one row
        // per serial.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceCapability` (`deviceSerial` TEXT NOT NULL, `standalone` INTEGER NOT NULL, `webrtc` INTEGER NOT NULL, `numConcurrentBLE` INTEGER NOT NULL, `doorSense` INTEGER NOT NULL, `rtc` INTEGER NOT NULL, `zWave` INTEGER NOT NULL, `chime` INTEGER NOT NULL, PRIMARY KEY(`deviceSerial`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ffba587107cf081e93496ffd00f351d9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs only on a destructive migration; each registered callback is told after the table
        // is gone.
        _db.execSQL("DROP TABLE IF EXISTS `DeviceCapability`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts, so the tracker and the user
        // callbacks that follow already see the open database.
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
        // Removes full-text-search sync triggers before any migration runs; this schema declares
        // no FTS tables, so there is nothing to recreate afterwards.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @NonNull
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected table shape: deviceSerial is TEXT with primary-key position 1, and
        // the seven other columns are INTEGER NOT NULL with position 0, meaning not part of the
        // key.
        final HashMap<String, TableInfo.Column> _columnsDeviceCapability = new HashMap<String, TableInfo.Column>(8);
        _columnsDeviceCapability.put("deviceSerial", new TableInfo.Column("deviceSerial", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceCapability.put("standalone", new TableInfo.Column("standalone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceCapability.put("webrtc", new TableInfo.Column("webrtc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        for (String column : new String[] {"numConcurrentBLE", "doorSense", "rtc", "zWave", "chime"}) {
          _columnsDeviceCapability.put(column, new TableInfo.Column(column, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceCapability = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceCapability = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceCapability = new TableInfo("DeviceCapability", _columnsDeviceCapability, _foreignKeysDeviceCapability, _indicesDeviceCapability);
        final TableInfo _existingDeviceCapability = TableInfo.read(_db, "DeviceCapability");
        // Any difference in columns, types, nullability or key makes opening fail with both
        // descriptions in the message, rather than running queries against a schema the DAO does
        // not expect.
        if (!_infoDeviceCapability.equals(_existingDeviceCapability)) {
          return new RoomOpenHelper.ValidationResult(false, "DeviceCapability(com.bradalia.luna.model.capability.DeviceCapability).\n"
                  + " Expected:\n" + _infoDeviceCapability + "\n"
                  + " Found:\n" + _existingDeviceCapability);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ffba587107cf081e93496ffd00f351d9", "0b7a4e1f3b0c1d0e33e28e44d8e3c1b6");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The open helper comes from the factory the caller configured, so the actual SQLite backend
    // is chosen outside this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @NonNull
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the DeviceCapability table is observed; with no shadow tables or views, a write to that
    // table is what wakes LiveData and Flowable queries.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DeviceCapability");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because deleting rows and running VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DeviceCapability`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint and VACUUM run after the transaction has ended, even when the
      // delete failed; VACUUM is skipped while an outer transaction is still open, since SQLite
      // refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @NonNull
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters, so the list it returns is empty.
    _typeConvertersMap.put(DeviceCapabilityDao.class, DeviceCapabilityDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @NonNull
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  @Override
  public DeviceCapabilityDao deviceCapabilityDao() {
    // Double-checked creation: the common path reads the volatile field with no lock, and only the
    // first callers take the lock, where a second null check makes sure a single DAO is ever
    // built.
    if (_deviceCapabilityDao != null) {
      return _deviceCapabilityDao;
    } else {
      synchronized(this) {
        if(_deviceCapabilityDao == null) {
          _deviceCapabilityDao = new DeviceCapabilityDao_Impl(this);
        }
        return _deviceCapabilityDao;
      }
    }
  }
}
