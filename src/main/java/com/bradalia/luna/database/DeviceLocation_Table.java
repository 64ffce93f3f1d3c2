/*
 * Maps DeviceLocation objects to rows of the DeviceLocation SQLite table and back, for DBFlow's
 * ModelAdapter. The static Property constants name each column for typed queries, such as the
 * where clauses in DeviceLocation, and ALL_COLUMN_PROPERTIES lists them in column order. The SQL
 * strings and the bind methods share one fixed column order, with deviceID first and
 * statusNotificationsEnabled fourteenth, so the placeholder positions line up. loadFromCursor
 * fills a model from newInstance by column name, and deviceID alone identifies a row for update,
 * delete and exists.
 */
package com.bradalia.luna.database;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class DeviceLocation_Table extends ModelAdapter<DeviceLocation> {
  /**
   * The device ID of which this location relates to
   */
  public static final Property<String> deviceID = new Property<>(DeviceLocation.class, "deviceID");

  /**
   * The house this device is in
   */
  public static final Property<String> houseID = new Property<>(DeviceLocation.class, "houseID");

  /**
   * Latitude value
   */
  public static final Property<Double> latitude = new Property<>(DeviceLocation.class, "latitude");

  /**
   * Longitude value
   */
  public static final Property<Double> longitude = new Property<>(DeviceLocation.class, "longitude");

  /**
   * Previous {@link DeviceLocation.Action}
   */
  public static final Property<String> previousAction = new Property<>(DeviceLocation.class, "previousAction");

  /**
   * Previous last known distance from location
   */
  public static final Property<Double> previousDistance = new Property<>(DeviceLocation.class, "previousDistance");

  /**
   * Whether auto-unlock is enabled
   */
  public static final Property<Boolean> autoUnlockEnabled = new Property<>(DeviceLocation.class, "autoUnlockEnabled");

  /**
   * Time of the last upload
   */
  public static final Property<Long> uploadTimestamp = new Property<>(DeviceLocation.class, "uploadTimestamp");

  /**
   * Time until which auto-unlock stays active
   */
  public static final Property<Long> autoUnlockingUntilTimestamp = new Property<>(DeviceLocation.class, "autoUnlockingUntilTimestamp");

  /**
   * Time the device last left home
   */
  public static final Property<Long> exitedHomeTimestamp = new Property<>(DeviceLocation.class, "exitedHomeTimestamp");

  public static final Property<String> homeWiFiSSID = new Property<>(DeviceLocation.class, "homeWiFiSSID");

  /**
   * DeviceLocation has no getters for homeWiFiMAC and transitMode, so the bind methods below read
   * these public fields directly.
   */
  public static final Property<String> homeWiFiMAC = new Property<>(DeviceLocation.class, "homeWiFiMAC");

  public static final Property<String> transitMode = new Property<>(DeviceLocation.class, "transitMode");

  /**
   * Stored as INTEGER 1 or 0, as autoUnlockEnabled is; loadFromCursor reads a NULL or absent value
   * as false.
   */
  public static final Property<Boolean> statusNotificationsEnabled = new Property<>(DeviceLocation.class, "statusNotificationsEnabled");

  /**
   * Order matches every SQL string below. Adding a column means changing this array, the CREATE,
   * INSERT and UPDATE strings, each bind method, getProperty and loadFromCursor together.
   */
  public final static IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{deviceID, houseID, latitude, longitude, previousAction, previousDistance, autoUnlockEnabled, uploadTimestamp, autoUnlockingUntilTimestamp, exitedHomeTimestamp, homeWiFiSSID, homeWiFiMAC, transitMode, statusNotificationsEnabled};

  public DeviceLocation_Table(DatabaseDefinition database) {
    super(database);
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final Class<DeviceLocation> getModelClass() {
    return DeviceLocation.class;
  }

  @Override
  public final String getTableName() {
    return "`DeviceLocation`";
  }

  @Override
  public final String getCreationQuery() {
    // deviceID is the primary key, so there is at most one row per device. Doubles map to REAL,
    // and longs and booleans map to INTEGER. IF NOT EXISTS lets the statement run against an
    // existing table without error.
    return "CREATE TABLE IF NOT EXISTS `DeviceLocation`(`deviceID` TEXT, `houseID` TEXT, `latitude` REAL, `longitude` REAL, `previousAction` TEXT, `previousDistance` REAL, `autoUnlockEnabled` INTEGER, `uploadTimestamp` INTEGER, `autoUnlockingUntilTimestamp` INTEGER, `exitedHomeTimestamp` INTEGER, `homeWiFiSSID` TEXT, `homeWiFiMAC` TEXT, `transitMode` TEXT, `statusNotificationsEnabled` INTEGER, PRIMARY KEY(`deviceID`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Fourteen placeholders, one per column in ALL_COLUMN_PROPERTIES order, filled by
    // bindToInsertStatement.
    return "INSERT INTO `DeviceLocation`(`deviceID`,`houseID`,`latitude`,`longitude`,`previousAction`,`previousDistance`,`autoUnlockEnabled`,`uploadTimestamp`,`autoUnlockingUntilTimestamp`,`exitedHomeTimestamp`,`homeWiFiSSID`,`homeWiFiMAC`,`transitMode`,`statusNotificationsEnabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The fifteenth placeholder is the WHERE key. bindToUpdateStatement fills it with the model's
    // current deviceID, so the row updated is the one keyed by the ID the model holds now.
    return "UPDATE `DeviceLocation` SET `deviceID`=?,`houseID`=?,`latitude`=?,`longitude`=?,`previousAction`=?,`previousDistance`=?,`autoUnlockEnabled`=?,`uploadTimestamp`=?,`autoUnlockingUntilTimestamp`=?,`exitedHomeTimestamp`=?,`homeWiFiSSID`=?,`homeWiFiMAC`=?,`transitMode`=?,`statusNotificationsEnabled`=? WHERE `deviceID`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // The single placeholder is filled by bindToDeleteStatement with the model's deviceID.
    return "DELETE FROM `DeviceLocation` WHERE `deviceID`=?";
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, DeviceLocation model) {
    statement.bindStringOrNull(1, model.getDeviceID());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DeviceLocation model,
      int start) {
    // Positions are offset by start: with start 0 the columns fill placeholders 1 to 14 of the
    // INSERT string, and a nonzero start shifts all fourteen together.
    statement.bindStringOrNull(1 + start, model.getDeviceID());
    statement.bindStringOrNull(2 + start, model.getHouseID());
    statement.bindDouble(3 + start, model.getLatitude());
    statement.bindDouble(4 + start, model.getLongitude());
    // Reads the raw field rather than getPreviousAction(), so a null action is stored as NULL
    // instead of being replaced by ACTION_LEFT.
    statement.bindStringOrNull(5 + start, model.previousAction);
    statement.bindDouble(6 + start, model.getPreviousDistance());
    // Booleans become 1L or 0L to match the INTEGER column; for example, auto-unlock on stores 1.
    statement.bindLong(7 + start, model.hasAutoUnlockEnabled() ? 1L : 0L);
    statement.bindLong(8 + start, model.getLastUploadTime());
    // The model's autoUnlockUntilTime goes into the column named autoUnlockingUntilTimestamp.
    statement.bindLong(9 + start, model.getAutoUnlockUntilTime());
    statement.bindLong(10 + start, model.getExitedHomeTimestamp());
    statement.bindStringOrNull(11 + start, model.getHomeWiFiSSID());
    statement.bindStringOrNull(12 + start, model.homeWiFiMAC);
    statement.bindStringOrNull(13 + start, model.transitMode);
    statement.bindLong(14 + start, model.hasNotificationsEnabled() ? 1L : 0L);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, DeviceLocation model) {
    // The same fourteen columns as the insert, but at fixed positions 1 to 14 with no offset.
    statement.bindStringOrNull(1, model.getDeviceID());
    statement.bindStringOrNull(2, model.getHouseID());
    statement.bindDouble(3, model.getLatitude());
    statement.bindDouble(4, model.getLongitude());
    statement.bindStringOrNull(5, model.previousAction);
    statement.bindDouble(6, model.getPreviousDistance());
    statement.bindLong(7, model.hasAutoUnlockEnabled() ? 1L : 0L);
    statement.bindLong(8, model.getLastUploadTime());
    statement.bindLong(9, model.getAutoUnlockUntilTime());
    statement.bindLong(10, model.getExitedHomeTimestamp());
    statement.bindStringOrNull(11, model.getHomeWiFiSSID());
    statement.bindStringOrNull(12, model.homeWiFiMAC);
    statement.bindStringOrNull(13, model.transitMode);
    statement.bindLong(14, model.hasNotificationsEnabled() ? 1L : 0L);
    // Fills the WHERE placeholder with the same value as position 1, so this update never moves a
    // row to a different key.
    statement.bindStringOrNull(15, model.getDeviceID());
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DeviceLocation model) {
    // Keys carry backticks to match the quoted column names. Values mirror the insert binding,
    // including 1 or 0 for booleans and the raw fields for previousAction, homeWiFiMAC and
    // transitMode.
    values.put("`deviceID`", model.getDeviceID());
    values.put("`houseID`", model.getHouseID());
    values.put("`latitude`", model.getLatitude());
    values.put("`longitude`", model.getLongitude());
    values.put("`previousAction`", model.previousAction);
    values.put("`previousDistance`", model.getPreviousDistance());
    values.put("`autoUnlockEnabled`", model.hasAutoUnlockEnabled() ? 1 : 0);
    values.put("`uploadTimestamp`", model.getLastUploadTime());
    values.put("`autoUnlockingUntilTimestamp`", model.getAutoUnlockUntilTime());
    values.put("`exitedHomeTimestamp`", model.getExitedHomeTimestamp());
    values.put("`homeWiFiSSID`", model.getHomeWiFiSSID());
    values.put("`homeWiFiMAC`", model.homeWiFiMAC);
    values.put("`transitMode`", model.transitMode);
    values.put("`statusNotificationsEnabled`", model.hasNotificationsEnabled() ? 1 : 0);
  }

  @Override
  public final boolean exists(DeviceLocation model, DatabaseWrapper wrapper) {
    // Counts rows whose deviceID matches the model and reports whether any exist, running through
    // the given wrapper.
    return SQLite.selectCountOf()
    .from(DeviceLocation.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(DeviceLocation model) {
    // The only key condition is deviceID equality, matching the PRIMARY KEY in the creation query.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(deviceID.eq(model.getDeviceID()));
    return clause;
  }

  @Override
  public final Property getProperty(String name) {
    // Normalises the name to its backticked form, so a caller may pass latitude or `latitude` and
    // reach the same case.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`deviceID`": {
        return deviceID;
      }
      case "`houseID`": {
        return houseID;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`longitude`": {
        return longitude;
      }
      case "`previousAction`": {
        return previousAction;
      }
      case "`previousDistance`": {
        return previousDistance;
      }
      case "`autoUnlockEnabled`": {
        return autoUnlockEnabled;
      }
      case "`uploadTimestamp`": {
        return uploadTimestamp;
      }
      case "`autoUnlockingUntilTimestamp`": {
        return autoUnlockingUntilTimestamp;
      }
      case "`exitedHomeTimestamp`": {
        return exitedHomeTimestamp;
      }
      case "`homeWiFiSSID`": {
        return homeWiFiSSID;
      }
      case "`homeWiFiMAC`": {
        return homeWiFiMAC;
      }
      case "`transitMode`": {
        return transitMode;
      }
      case "`statusNotificationsEnabled`": {
        return statusNotificationsEnabled;
      }
      default: {
        // Any name that is not one of the fourteen columns ends here, such as a column of another
        // table.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, DeviceLocation model) {
    model.deviceID = cursor.getStringOrDefault("deviceID");
    model.houseID = cursor.getStringOrDefault("houseID");
    model.latitude = cursor.getDoubleOrDefault("latitude");
    model.longitude = cursor.getDoubleOrDefault("longitude");
    // The raw value goes into the field; if it is null, getPreviousAction() later substitutes
    // ACTION_LEFT.
    model.previousAction = cursor.getStringOrDefault("previousAction");
    model.previousDistance = cursor.getDoubleOrDefault("previousDistance");
    // getColumnIndex returns -1 when the cursor lacks the column. That case and a NULL value both
    // leave auto-unlock false rather than failing the load.
    int index_autoUnlockEnabled = cursor.getColumnIndex("autoUnlockEnabled");
    if (index_autoUnlockEnabled != -1 && !cursor.isNull(index_autoUnlockEnabled)) {
      model.autoUnlockEnabled = cursor.getBoolean(index_autoUnlockEnabled);
    } else {
      model.autoUnlockEnabled = false;
    }
    // Timestamps fall back to the explicit 0L default when the column is absent or NULL.
    model.uploadTimestamp = cursor.getLongOrDefault("uploadTimestamp", 0L);
    // Column autoUnlockingUntilTimestamp feeds the field autoUnlockUntilTime. The names differ, so
    // renaming either one means changing both sides.
    model.autoUnlockUntilTime = cursor.getLongOrDefault("autoUnlockingUntilTimestamp", 0L);
    model.exitedHomeTimestamp = cursor.getLongOrDefault("exitedHomeTimestamp", 0L);
    model.homeWiFiSSID = cursor.getStringOrDefault("homeWiFiSSID");
    model.homeWiFiMAC = cursor.getStringOrDefault("homeWiFiMAC");
    model.transitMode = cursor.getStringOrDefault("transitMode");
    // Same -1 or NULL check as auto-unlock, so a row without this value reads as notifications
    // off.
    int index_statusNotificationsEnabled = cursor.getColumnIndex("statusNotificationsEnabled");
    if (index_statusNotificationsEnabled != -1 && !cursor.isNull(index_statusNotificationsEnabled)) {
      model.statusNotificationsEnabled = cursor.getBoolean(index_statusNotificationsEnabled);
    } else {
      model.statusNotificationsEnabled = false;
    }
  }

  @Override
  public final DeviceLocation newInstance() {
    // Uses the no-argument constructor, leaving deviceID null until loadFromCursor fills it.
    return new DeviceLocation();
  }
}
