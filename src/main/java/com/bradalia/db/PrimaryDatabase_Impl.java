/*
 * Defines the SQLite schema for six tables (house, image_info, lockCapabilities, users,
 * bridge_capabilities, bridge) and the database object that creates, validates, opens and clears
 * them. createOpenHelper wraps a RoomOpenHelper delegate in the configured open-helper factory,
 * and the delegate callbacks fire as the file is created, migrated and opened. Each CREATE
 * statement has to match, column by column, the TableInfo that onValidateSchema expects, or
 * opening an existing file reports a mismatch. Two DAO getters create their implementation lazily,
 * once per instance, with double-checked locking over volatile fields. clearAllTables empties
 * every table in one transaction.
 */
package com.bradalia.db;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.CacheDao;
import unnamed.CacheDao_Impl;
import unnamed.DeviceDao;
import unnamed.DeviceDao_Impl;
import unnamed.EntityDao;
import unnamed.EntityDao_Impl;
import unnamed.RecordDao;
import unnamed.RecordDao_Impl;
import unnamed.StoreDao;
import unnamed.StoreDao_Impl;
import unnamed.SyncEventDao;
import unnamed.UserDao_Impl;

/**
 * Concrete database class: it supplies the schema, the invalidation tracker, the DAO instances and
 * the converter map that the PrimaryDatabase base class asks for.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PrimaryDatabase_Impl extends PrimaryDatabase {
  // Stays null until the first call to getSyncStateDao. It is volatile so a thread that reads a
  // non-null value outside the lock also sees the fully constructed DeviceDao_Impl.
  public volatile DeviceDao deviceDao;

  // Holds the SyncEventDao that getSyncEventDao hands out, built from UserDao_Impl. It starts null
  // and follows the same volatile, lazy rule as deviceDao.
  public volatile SyncEventDao userDao;

  // Builds the helper that owns the SQLite file. Nothing here opens the database; the returned
  // helper opens it when a readable or writable database is first requested, and then runs the
  // callbacks below.
  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version. The first string after the delegate is the
    // same value that createAllTables writes into room_master_table, so RoomOpenHelper can compare
    // the stored value with the expected one when an existing file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs only on a brand-new file. house and bridge_capabilities declare foreign keys to
      // tables created after them. SQLite accepts this because it checks a foreign key when rows
      // are written, not when the table is declared.
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Only lockIds, userIds and doorbellIds may be NULL. imageInfoUrl must name an existing
        // image_info.url whenever foreign keys are enforced, which onOpen turns on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `house` (`houseId` TEXT NOT NULL, `imageInfoUrl` TEXT NOT NULL, `name` TEXT NOT NULL, `lockIds` TEXT, `userIds` TEXT, `doorbellIds` TEXT, `type` TEXT NOT NULL, PRIMARY KEY(`houseId`), FOREIGN KEY(`imageInfoUrl`) REFERENCES `image_info`(`url`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Indexes the foreign-key column. onValidateSchema expects this index, named
        // index_house_imageInfoUrl and ascending, so renaming it here without changing that check
        // makes validation fail.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_house_imageInfoUrl` ON `house` (`imageInfoUrl`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `image_info` (`url` TEXT NOT NULL, `secure_url` TEXT NOT NULL, `height` INTEGER NOT NULL, `width` INTEGER NOT NULL, `format` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `bytes` INTEGER DEFAULT NULL, `eTag` TEXT DEFAULT NULL, PRIMARY KEY(`url`))");
        // Boolean flags are stored as INTEGER with DEFAULT false or true, and text lists default
        // to ''. The default text is compared literally during validation, where doorSense expects
        // "false" and installInstructions expects "'{}'". Any change to a default must be made in
        // both places.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lockCapabilities` (`lockId` TEXT NOT NULL, `doorSense` INTEGER NOT NULL DEFAULT false, `supportsFastBridge` INTEGER NOT NULL DEFAULT true, `isFirsAugustLock` INTEGER NOT NULL DEFAULT false, `homeKit` INTEGER NOT NULL DEFAULT false, `hkSerialNumberRange` TEXT DEFAULT NULL, `chipSet` TEXT NOT NULL DEFAULT '', `hardwareProfiles` TEXT NOT NULL DEFAULT '', `integratedDeadbolt` INTEGER NOT NULL DEFAULT false, `led` INTEGER NOT NULL DEFAULT false, `lockPositionDetection` TEXT DEFAULT NULL, `hasMagnetometer` INTEGER NOT NULL DEFAULT false, `hasIntegratedWifi` INTEGER NOT NULL DEFAULT false, `hasQRCode` INTEGER NOT NULL DEFAULT false, `rtc` INTEGER NOT NULL DEFAULT false, `scheduledSmartAlerts` INTEGER NOT NULL DEFAULT false, `hasSpeaked` INTEGER NOT NULL DEFAULT false, `standalone` INTEGER NOT NULL DEFAULT false, `bluetooth` INTEGER NOT NULL DEFAULT true, `validAccessories` TEXT NOT NULL DEFAULT '', `wifiFrequencies` TEXT NOT NULL DEFAULT '', `zwave` INTEGER NOT NULL DEFAULT false, `batteryLifeMS` INTEGER NOT NULL, `insideLED` INTEGER NOT NULL DEFAULT false, `wrongCode` INTEGER NOT NULL DEFAULT false, `shutdownTime` INTEGER NOT NULL DEFAULT false, `volume` TEXT NOT NULL DEFAULT '', `oneTouch` INTEGER NOT NULL DEFAULT false, `hasModelNumber` INTEGER NOT NULL DEFAULT false, `hasSerialNumber` INTEGER NOT NULL DEFAULT false, `integratedKeypad` INTEGER NOT NULL DEFAULT false, `entryCodeSlots` INTEGER NOT NULL DEFAULT false, `manufacturer` TEXT DEFAULT NULL, `pinLength` INTEGER NOT NULL, `serialNumber` TEXT DEFAULT NULL, `pinSlotsMax` INTEGER NOT NULL, `pinSlotsMin` INTEGER NOT NULL, `supportsRFID` INTEGER NOT NULL DEFAULT false, `supportsRFIDLegacy` INTEGER NOT NULL DEFAULT false, `supportsRFIDCredential` INTEGER NOT NULL DEFAULT false, `supportsRFIDWithCode` INTEGER NOT NULL DEFAULT false, `supportsSecureMode` INTEGER NOT NULL DEFAULT false, `supportsSecureModeCodeDisable` INTEGER NOT NULL DEFAULT false, `supportsSecureModeMobileControl` INTEGER NOT NULL DEFAULT false, `supportedProtocols` TEXT NOT NULL DEFAULT '', `factoryResetRequiresBLEConnection` INTEGER NOT NULL DEFAULT false, `supportsFingerprintCredential` INTEGER NOT NULL DEFAULT false, `supportsIntegrationMode` INTEGER NOT NULL DEFAULT false, `supportsDeliveryMode` INTEGER NOT NULL DEFAULT false, `supportsLowBatteryAutoUnlock` INTEGER NOT NULL DEFAULT false, `hostLockRequiresAuthorization` INTEGER NOT NULL DEFAULT false, `autoUnlock` INTEGER NOT NULL DEFAULT false, `masterPinSlot` TEXT DEFAULT NULL, `installInstructions` TEXT NOT NULL DEFAULT '{}', `supportedPartners` TEXT NOT NULL DEFAULT '', `supportedModules` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`lockId`))");
        // Both image columns are NOT NULL foreign keys into image_info. A user row therefore needs
        // two image_info rows to exist when it is written, and a single url may serve as both.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`userId` TEXT NOT NULL, `originalImageInfoUrl` TEXT NOT NULL, `thumbnailImageInfoUrl` TEXT NOT NULL, `email` TEXT DEFAULT NULL, `phone` TEXT DEFAULT NULL, `firstName` TEXT NOT NULL DEFAULT '', `lastName` TEXT NOT NULL DEFAULT '', `locale` TEXT DEFAULT NULL, `optedIntoOrchestra` INTEGER NOT NULL DEFAULT false, `tokens` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`userId`), FOREIGN KEY(`originalImageInfoUrl`) REFERENCES `image_info`(`url`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`thumbnailImageInfoUrl`) REFERENCES `image_info`(`url`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_users_originalImageInfoUrl` ON `users` (`originalImageInfoUrl`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_users_thumbnailImageInfoUrl` ON `users` (`thumbnailImageInfoUrl`)");
        // bridgeId is both the primary key and a foreign key into bridge, so each bridge has at
        // most one capabilities row. None of the columns has a default, so every insert must
        // supply all eight.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bridge_capabilities` (`bridgeId` TEXT NOT NULL, `numberOfDevicesSupported` INTEGER NOT NULL, `setupTypeSupported` TEXT NOT NULL, `standAlone` INTEGER NOT NULL, `supportsQR` INTEGER NOT NULL, `rbsAuthMechanism` TEXT NOT NULL, `supportsBridgeNotFoundFactoryReset` INTEGER NOT NULL, `hasClientCertificate` INTEGER NOT NULL, PRIMARY KEY(`bridgeId`), FOREIGN KEY(`bridgeId`) REFERENCES `bridge`(`bridgeId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bridge` (`bridgeId` TEXT NOT NULL, `mfgBridgeId` TEXT NOT NULL, `locks` TEXT NOT NULL, `deviceModel` TEXT NOT NULL, `type` INTEGER NOT NULL, `appId` TEXT NOT NULL, `wifiMacAddress` TEXT NOT NULL, `appBrand` TEXT NOT NULL, `firmwareVersion` TEXT NOT NULL, `bridgeAuthToken` TEXT NOT NULL, `createAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `status` TEXT NOT NULL, `operative` INTEGER NOT NULL, `hyperBridge` INTEGER NOT NULL, PRIMARY KEY(`bridgeId`))");
        // Single-row bookkeeping table. Its one row, id 42, holds the schema identity that is
        // checked when an existing file is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row at id 42, even if this runs on a file where the
        // row already exists.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '81e37160449182292d41a3ad463514c6')");
      }

      // Called when a destructive migration throws away the old schema. The tables are dropped
      // first, and only then is each registered callback told through onDestructiveMigration.
      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `house`");
        _db.execSQL("DROP TABLE IF EXISTS `image_info`");
        _db.execSQL("DROP TABLE IF EXISTS `lockCapabilities`");
        _db.execSQL("DROP TABLE IF EXISTS `users`");
        _db.execSQL("DROP TABLE IF EXISTS `bridge_capabilities`");
        _db.execSQL("DROP TABLE IF EXISTS `bridge`");
        // mCallbacks may be null when no callbacks were registered, so each dispatch loop guards
        // against that.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Fires after createAllTables on a new file. It only forwards the event to each registered
      // callback, in list order.
      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the tracker built by createInvalidationTracker on this connection, so writes to
        // the six tables can be reported to observers.
        internalInitInvalidationTracker(_db);
        // User callbacks run last, after foreign keys and the tracker are already in place.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step and removes FTS sync triggers through DBUtil.
      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      // Compares the live schema with the expected one, table by table. It stops at the first
      // table whose columns, foreign keys or indices differ and returns false with both
      // descriptions. If all six match, it returns true.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase _db) {
        // The Column arguments are name, SQL type, not-null flag, primary-key position, default
        // text and origin. houseId has position 1 because it is the only key column, and every
        // non-key column has position 0.
        final HashMap<String, TableInfo.Column> _columnsHouse = new HashMap<String, TableInfo.Column>(7);
        _columnsHouse.put("houseId", new TableInfo.Column("houseId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHouse.put("imageInfoUrl", new TableInfo.Column("imageInfoUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHouse.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHouse.put("lockIds", new TableInfo.Column("lockIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHouse.put("userIds", new TableInfo.Column("userIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHouse.put("doorbellIds", new TableInfo.Column("doorbellIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHouse.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHouse = new HashSet<TableInfo.ForeignKey>(1);
        // Describes the house foreign key as referenced table, ON DELETE, ON UPDATE, local columns
        // and referenced columns. These must line up with the FOREIGN KEY clause in
        // createAllTables.
        _foreignKeysHouse.add(new TableInfo.ForeignKey("image_info", "NO ACTION", "NO ACTION", Arrays.asList("imageInfoUrl"), Arrays.asList("url")));
        final HashSet<TableInfo.Index> _indicesHouse = new HashSet<TableInfo.Index>(1);
        _indicesHouse.add(new TableInfo.Index("index_house_imageInfoUrl", false, Arrays.asList("imageInfoUrl"), Arrays.asList("ASC")));
        final TableInfo _infoHouse = new TableInfo("house", _columnsHouse, _foreignKeysHouse, _indicesHouse);
        // Reads the actual columns, foreign keys and indices of the table from the open database.
        // equals then compares that description with the expected one built just above.
        final TableInfo _existingHouse = TableInfo.read(_db, "house");
        if (!_infoHouse.equals(_existingHouse)) {
          // The failure text gives the table and entity names, then the expected description and
          // then the one found, to show what differs.
          return new RoomOpenHelper.ValidationResult(false, "house(com.bradalia.db.entities.HouseEntity).\n"
                  + " Expected:\n" + _infoHouse + "\n"
                  + " Found:\n" + _existingHouse);
        }
        final HashMap<String, TableInfo.Column> _columnsImageInfo = new HashMap<String, TableInfo.Column>(8);
        _columnsImageInfo.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageInfo.put("secure_url", new TableInfo.Column("secure_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageInfo.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageInfo.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageInfo.put("format", new TableInfo.Column("format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageInfo.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // A Java null default means the column has no DEFAULT clause. The string "NULL" means the
        // column was declared DEFAULT NULL. bytes and eTag use "NULL" because createAllTables
        // declares them with DEFAULT NULL.
        _columnsImageInfo.put("bytes", new TableInfo.Column("bytes", "INTEGER", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsImageInfo.put("eTag", new TableInfo.Column("eTag", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImageInfo = new TableInfo("image_info", _columnsImageInfo, _foreignKeysImageInfo, _indicesImageInfo);
        final TableInfo _existingImageInfo = TableInfo.read(_db, "image_info");
        if (!_infoImageInfo.equals(_existingImageInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "image_info(com.bradalia.db.entities.ImageInfoEntity).\n"
                  + " Expected:\n" + _infoImageInfo + "\n"
                  + " Found:\n" + _existingImageInfo);
        }
        // The initial capacity of 56 is the number of columns put into this map, from lockId
        // through supportedModules.
        final HashMap<String, TableInfo.Column> _columnsLockCapabilities = new HashMap<String, TableInfo.Column>(56);
        _columnsLockCapabilities.put("lockId", new TableInfo.Column("lockId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("doorSense", new TableInfo.Column("doorSense", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportsFastBridge", new TableInfo.Column("supportsFastBridge", "INTEGER", true, 0, "true", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("isFirsAugustLock", new TableInfo.Column("isFirsAugustLock", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("homeKit", new TableInfo.Column("homeKit", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("hkSerialNumberRange", new TableInfo.Column("hkSerialNumberRange", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        // Text defaults keep their SQL quotes. chipSet expects the three-character string "''",
        // which is how the empty-string default is written in the CREATE statement.
        _columnsLockCapabilities.put("chipSet", new TableInfo.Column("chipSet", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("hardwareProfiles", new TableInfo.Column("hardwareProfiles", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("integratedDeadbolt", new TableInfo.Column("integratedDeadbolt", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("led", new TableInfo.Column("led", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("lockPositionDetection", new TableInfo.Column("lockPositionDetection", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("hasMagnetometer", new TableInfo.Column("hasMagnetometer", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("hasIntegratedWifi", new TableInfo.Column("hasIntegratedWifi", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("hasQRCode", new TableInfo.Column("hasQRCode", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("rtc", new TableInfo.Column("rtc", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("scheduledSmartAlerts", new TableInfo.Column("scheduledSmartAlerts", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("hasSpeaked", new TableInfo.Column("hasSpeaked", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("standalone", new TableInfo.Column("standalone", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("bluetooth", new TableInfo.Column("bluetooth", "INTEGER", true, 0, "true", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("validAccessories", new TableInfo.Column("validAccessories", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("wifiFrequencies", new TableInfo.Column("wifiFrequencies", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("zwave", new TableInfo.Column("zwave", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        // batteryLifeMS, pinLength, pinSlotsMax and pinSlotsMin are NOT NULL with no default, so
        // any insert into lockCapabilities must supply them.
        _columnsLockCapabilities.put("batteryLifeMS", new TableInfo.Column("batteryLifeMS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("insideLED", new TableInfo.Column("insideLED", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("wrongCode", new TableInfo.Column("wrongCode", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("shutdownTime", new TableInfo.Column("shutdownTime", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("volume", new TableInfo.Column("volume", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("oneTouch", new TableInfo.Column("oneTouch", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("hasModelNumber", new TableInfo.Column("hasModelNumber", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("hasSerialNumber", new TableInfo.Column("hasSerialNumber", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("integratedKeypad", new TableInfo.Column("integratedKeypad", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("entryCodeSlots", new TableInfo.Column("entryCodeSlots", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("pinLength", new TableInfo.Column("pinLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("pinSlotsMax", new TableInfo.Column("pinSlotsMax", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("pinSlotsMin", new TableInfo.Column("pinSlotsMin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportsRFID", new TableInfo.Column("supportsRFID", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportsRFIDLegacy", new TableInfo.Column("supportsRFIDLegacy", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportsRFIDCredential", new TableInfo.Column("supportsRFIDCredential", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportsRFIDWithCode", new TableInfo.Column("supportsRFIDWithCode", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportsSecureMode", new TableInfo.Column("supportsSecureMode", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportsSecureModeCodeDisable", new TableInfo.Column("supportsSecureModeCodeDisable", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportsSecureModeMobileControl", new TableInfo.Column("supportsSecureModeMobileControl", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportedProtocols", new TableInfo.Column("supportedProtocols", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("factoryResetRequiresBLEConnection", new TableInfo.Column("factoryResetRequiresBLEConnection", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportsFingerprintCredential", new TableInfo.Column("supportsFingerprintCredential", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportsIntegrationMode", new TableInfo.Column("supportsIntegrationMode", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportsDeliveryMode", new TableInfo.Column("supportsDeliveryMode", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportsLowBatteryAutoUnlock", new TableInfo.Column("supportsLowBatteryAutoUnlock", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("hostLockRequiresAuthorization", new TableInfo.Column("hostLockRequiresAuthorization", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("autoUnlock", new TableInfo.Column("autoUnlock", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("masterPinSlot", new TableInfo.Column("masterPinSlot", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        // The expected default is the quoted literal '{}' from the CREATE statement, so the stored
        // default is a two-character text value, not an empty string.
        _columnsLockCapabilities.put("installInstructions", new TableInfo.Column("installInstructions", "TEXT", true, 0, "'{}'", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportedPartners", new TableInfo.Column("supportedPartners", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLockCapabilities.put("supportedModules", new TableInfo.Column("supportedModules", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLockCapabilities = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLockCapabilities = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLockCapabilities = new TableInfo("lockCapabilities", _columnsLockCapabilities, _foreignKeysLockCapabilities, _indicesLockCapabilities);
        final TableInfo _existingLockCapabilities = TableInfo.read(_db, "lockCapabilities");
        if (!_infoLockCapabilities.equals(_existingLockCapabilities)) {
          return new RoomOpenHelper.ValidationResult(false, "lockCapabilities(com.bradalia.db.entities.LockCapabilitiesEntity).\n"
                  + " Expected:\n" + _infoLockCapabilities + "\n"
                  + " Found:\n" + _existingLockCapabilities);
        }
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(10);
        _columnsUsers.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("originalImageInfoUrl", new TableInfo.Column("originalImageInfoUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("thumbnailImageInfoUrl", new TableInfo.Column("thumbnailImageInfoUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("email", new TableInfo.Column("email", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("firstName", new TableInfo.Column("firstName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("lastName", new TableInfo.Column("lastName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("locale", new TableInfo.Column("locale", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("optedIntoOrchestra", new TableInfo.Column("optedIntoOrchestra", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("tokens", new TableInfo.Column("tokens", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        // The two foreign keys point at the same table and column but come from different local
        // columns, so the set keeps both as separate entries.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysUsers.add(new TableInfo.ForeignKey("image_info", "NO ACTION", "NO ACTION", Arrays.asList("originalImageInfoUrl"), Arrays.asList("url")));
        _foreignKeysUsers.add(new TableInfo.ForeignKey("image_info", "NO ACTION", "NO ACTION", Arrays.asList("thumbnailImageInfoUrl"), Arrays.asList("url")));
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(2);
        // One ascending, non-unique index for each image foreign-key column, matching the two
        // CREATE INDEX statements.
        _indicesUsers.add(new TableInfo.Index("index_users_originalImageInfoUrl", false, Arrays.asList("originalImageInfoUrl"), Arrays.asList("ASC")));
        _indicesUsers.add(new TableInfo.Index("index_users_thumbnailImageInfoUrl", false, Arrays.asList("thumbnailImageInfoUrl"), Arrays.asList("ASC")));
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final TableInfo _existingUsers = TableInfo.read(_db, "users");
        if (!_infoUsers.equals(_existingUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "users(com.bradalia.db.entities.UserEntity).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        // Unlike lockCapabilities, none of these columns carries a default, so every column is
        // built with a null default.
        final HashMap<String, TableInfo.Column> _columnsBridgeCapabilities = new HashMap<String, TableInfo.Column>(8);
        _columnsBridgeCapabilities.put("bridgeId", new TableInfo.Column("bridgeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridgeCapabilities.put("numberOfDevicesSupported", new TableInfo.Column("numberOfDevicesSupported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridgeCapabilities.put("setupTypeSupported", new TableInfo.Column("setupTypeSupported", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridgeCapabilities.put("standAlone", new TableInfo.Column("standAlone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridgeCapabilities.put("supportsQR", new TableInfo.Column("supportsQR", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridgeCapabilities.put("rbsAuthMechanism", new TableInfo.Column("rbsAuthMechanism", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridgeCapabilities.put("supportsBridgeNotFoundFactoryReset", new TableInfo.Column("supportsBridgeNotFoundFactoryReset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridgeCapabilities.put("hasClientCertificate", new TableInfo.Column("hasClientCertificate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBridgeCapabilities = new HashSet<TableInfo.ForeignKey>(1);
        // The local and referenced columns are both bridgeId. This key makes each
        // bridge_capabilities row depend on a bridge row with the same id.
        _foreignKeysBridgeCapabilities.add(new TableInfo.ForeignKey("bridge", "NO ACTION", "NO ACTION", Arrays.asList("bridgeId"), Arrays.asList("bridgeId")));
        final HashSet<TableInfo.Index> _indicesBridgeCapabilities = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBridgeCapabilities = new TableInfo("bridge_capabilities", _columnsBridgeCapabilities, _foreignKeysBridgeCapabilities, _indicesBridgeCapabilities);
        final TableInfo _existingBridgeCapabilities = TableInfo.read(_db, "bridge_capabilities");
        if (!_infoBridgeCapabilities.equals(_existingBridgeCapabilities)) {
          return new RoomOpenHelper.ValidationResult(false, "bridge_capabilities(com.bradalia.db.entities.BridgeCapabilitiesEntity).\n"
                  + " Expected:\n" + _infoBridgeCapabilities + "\n"
                  + " Found:\n" + _existingBridgeCapabilities);
        }
        // The initial capacity of 15 is the number of columns in the bridge table.
        final HashMap<String, TableInfo.Column> _columnsBridge = new HashMap<String, TableInfo.Column>(15);
        _columnsBridge.put("bridgeId", new TableInfo.Column("bridgeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("mfgBridgeId", new TableInfo.Column("mfgBridgeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("locks", new TableInfo.Column("locks", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("deviceModel", new TableInfo.Column("deviceModel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("appId", new TableInfo.Column("appId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("wifiMacAddress", new TableInfo.Column("wifiMacAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("appBrand", new TableInfo.Column("appBrand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("firmwareVersion", new TableInfo.Column("firmwareVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("bridgeAuthToken", new TableInfo.Column("bridgeAuthToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("createAt", new TableInfo.Column("createAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("operative", new TableInfo.Column("operative", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBridge.put("hyperBridge", new TableInfo.Column("hyperBridge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBridge = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBridge = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBridge = new TableInfo("bridge", _columnsBridge, _foreignKeysBridge, _indicesBridge);
        final TableInfo _existingBridge = TableInfo.read(_db, "bridge");
        if (!_infoBridge.equals(_existingBridge)) {
          return new RoomOpenHelper.ValidationResult(false, "bridge(com.bradalia.db.entities.BridgeEntity).\n"
                  + " Expected:\n" + _infoBridge + "\n"
                  + " Found:\n" + _existingBridge);
        }
        // Reached only when all six tables matched. A null message goes with a valid result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "81e37160449182292d41a3ad463514c6", "1dea8b1f75e7fc60a637529cf6e0968c");
    // The database file name comes from the caller's configuration, and the callback is the
    // RoomOpenHelper built above, so the create, open and migrate events reach the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The caller's factory decides the concrete SQLite helper. This method only hands it the
    // configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists every table whose changes observers can watch. The map of shadow tables and the map of
  // views to tables are both empty.
  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The table names must match the CREATE statements exactly. A table left out here would still
    // be written, but its changes would never reach observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "house","image_info","lockCapabilities","users","bridge_capabilities","bridge");
  }

  // Deletes every row but keeps the schema. Callers must be off the main thread, because the first
  // call enforces that.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // The writable database is fetched before the transaction begins, so the finally block can
    // still use it for the checkpoint and VACUUM.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Defers foreign-key checks until commit. Without it, deleting image_info while users rows
      // still point at it would fail at once. With it, the check runs at commit, when all six
      // tables are empty.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `house`");
      _db.execSQL("DELETE FROM `image_info`");
      _db.execSQL("DELETE FROM `lockCapabilities`");
      _db.execSQL("DELETE FROM `users`");
      _db.execSQL("DELETE FROM `bridge_capabilities`");
      _db.execSQL("DELETE FROM `bridge`");
      // Marks the transaction for commit. If any DELETE throws, this is skipped and endTransaction
      // rolls all the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in finally, so the connection is not left inside a transaction when a
      // DELETE fails.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint. The query returns a cursor, which is closed at
      // once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. The check skips it while an outer transaction is
      // still open, because endTransaction only closes the nested level.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the unlocked read is the fast path once the field is set. The second
  // null check inside the lock stops two threads that both saw null from building two instances.
  @Override
  public DeviceDao getSyncStateDao() {
    if (deviceDao != null) {
      return deviceDao;
    } else {
      synchronized(this) {
        if(deviceDao == null) {
          deviceDao = new DeviceDao_Impl(this);
        }
        return deviceDao;
      }
    }
  }

  // Same lazy pattern as getSyncStateDao. The SyncEventDao it returns is a UserDao_Impl, created
  // at most once for this database instance.
  @Override
  public SyncEventDao getSyncEventDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new UserDao_Impl(this);
        }
        return userDao;
      }
    }
  }

  // No automatic migrations are declared, so a new, empty list is returned whatever specs the
  // caller passes in.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // No automatic migration needs a spec class, so the returned set is always empty.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Maps each DAO class to the type converters its implementation requires.
  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // A new map is built on each call. Each key is a DAO interface and each value comes from the
    // static getRequiredConverters of the matching implementation class.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DeviceDao.class, DeviceDao_Impl.getRequiredConverters());
    // SyncEventDao is paired with UserDao_Impl, the same class that getSyncEventDao creates, so
    // the converters listed are the ones that instance uses.
    _typeConvertersMap.put(SyncEventDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EntityDao.class, EntityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RecordDao.class, RecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CacheDao.class, CacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StoreDao.class, StoreDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
