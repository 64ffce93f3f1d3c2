/*
 * DBFlow adapter that maps LunaConfig objects to the LunaConfig table, with configKey as the
 * primary key. The Property constants name the columns for queries such as the one in
 * LunaConfig.getConfig. The SQL strings and bind methods must keep the same nine columns in the
 * same order, store booleans as 0/1 integers and keep the accessToken field under the
 * userAccessToken column. Reads go through loadFromCursor, and insert, update, delete and exists
 * all find the row by configKey alone.
 */
package com.bradalia.luna.system;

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

public final class LunaConfig_Table extends ModelAdapter<LunaConfig> {
  /**
   * Column references used to build typed queries; each string must match a column name in the
   * creation query.
   */
  public static final Property<String> configKey = new Property<String>(LunaConfig.class, "configKey");

  public static final Property<String> currentUserID = new Property<String>(LunaConfig.class, "currentUserID");

  /**
   * Backs the model's accessToken field; the column name and the field name differ.
   */
  public static final Property<String> userAccessToken = new Property<String>(LunaConfig.class, "userAccessToken");

  public static final Property<Long> databaseSyncTime = new Property<Long>(LunaConfig.class, "databaseSyncTime");

  public static final Property<String> favoriteHouseID = new Property<String>(LunaConfig.class, "favoriteHouseID");

  public static final Property<Boolean> autoUnlockDebugNotifications = new Property<Boolean>(LunaConfig.class, "autoUnlockDebugNotifications");

  public static final Property<Boolean> hasSyncedLockCapabilities = new Property<Boolean>(LunaConfig.class, "hasSyncedLockCapabilities");

  public static final Property<Boolean> vulcanDebugging = new Property<Boolean>(LunaConfig.class, "vulcanDebugging");

  public static final Property<Boolean> videoInNotificationEnabled = new Property<Boolean>(LunaConfig.class, "videoInNotificationEnabled");

  /**
   * The order matches the column list of the insert and update statements and bind positions 1 to
   * 9.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{configKey,currentUserID,userAccessToken,databaseSyncTime,favoriteHouseID,autoUnlockDebugNotifications,hasSyncedLockCapabilities,vulcanDebugging,videoInNotificationEnabled};

  public LunaConfig_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LunaConfig> getModelClass() {
    return LunaConfig.class;
  }

  @Override
  public final String getTableName() {
    return "`LunaConfig`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Nine placeholders in column order, filled by bindToInsertStatement.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `LunaConfig`(`configKey`,`currentUserID`,`userAccessToken`,`databaseSyncTime`,`favoriteHouseID`,`autoUnlockDebugNotifications`,`hasSyncedLockCapabilities`,`vulcanDebugging`,`videoInNotificationEnabled`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Ten placeholders: nine for the new values and a last one for the WHERE key, bound at position
   * 10 by bindToUpdateStatement. configKey is also in the SET list, so an update writes the
   * model's key into the row it matched.
   */
  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `LunaConfig` SET `configKey`=?,`currentUserID`=?,`userAccessToken`=?,`databaseSyncTime`=?,`favoriteHouseID`=?,`autoUnlockDebugNotifications`=?,`hasSyncedLockCapabilities`=?,`vulcanDebugging`=?,`videoInNotificationEnabled`=? WHERE `configKey`=?";
  }

  /**
   * One placeholder, filled with the model's configKey by bindToDeleteStatement.
   */
  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `LunaConfig` WHERE `configKey`=?";
  }

  /**
   * Booleans and the sync time are stored as INTEGER. The PRIMARY KEY on configKey allows one row
   * per key, which keeps LunaConfig to a single row under CONFIG_KEY.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `LunaConfig`(`configKey` TEXT, `currentUserID` TEXT, `userAccessToken` TEXT, `databaseSyncTime` INTEGER, `favoriteHouseID` TEXT, `autoUnlockDebugNotifications` INTEGER, `hasSyncedLockCapabilities` INTEGER, `vulcanDebugging` INTEGER, `videoInNotificationEnabled` INTEGER, PRIMARY KEY(`configKey`))";
  }

  /**
   * start shifts every position, so the same binding can fill a statement whose placeholders do
   * not begin at 1. With start 0, configKey goes to position 1 and videoInNotificationEnabled to
   * 9. Null strings are bound as SQL NULL, and booleans as 1 or 0.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement databaseStatement, LunaConfig model,
      int start) {
    databaseStatement.bindStringOrNull(1 + start, model.configKey);
    databaseStatement.bindStringOrNull(2 + start, model.currentUserID);
    databaseStatement.bindStringOrNull(3 + start, model.accessToken);
    databaseStatement.bindLong(4 + start, model.databaseSyncTime);
    databaseStatement.bindStringOrNull(5 + start, model.favoriteHouseID);
    databaseStatement.bindLong(6 + start, model.autoUnlockDebugNotifications ? 1L : 0L);
    databaseStatement.bindLong(7 + start, model.hasSyncedLockCapabilities ? 1L : 0L);
    databaseStatement.bindLong(8 + start, model.vulcanDebugging ? 1L : 0L);
    databaseStatement.bindLong(9 + start, model.videoInNotificationEnabled ? 1L : 0L);
  }

  /**
   * Positions 1 to 9 set the new values. Position 10 binds configKey again for the WHERE clause,
   * so the row matched is the one with the model's current key.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement databaseStatement, LunaConfig model) {
    databaseStatement.bindStringOrNull(1, model.configKey);
    databaseStatement.bindStringOrNull(2, model.currentUserID);
    databaseStatement.bindStringOrNull(3, model.accessToken);
    databaseStatement.bindLong(4, model.databaseSyncTime);
    databaseStatement.bindStringOrNull(5, model.favoriteHouseID);
    databaseStatement.bindLong(6, model.autoUnlockDebugNotifications ? 1L : 0L);
    databaseStatement.bindLong(7, model.hasSyncedLockCapabilities ? 1L : 0L);
    databaseStatement.bindLong(8, model.vulcanDebugging ? 1L : 0L);
    databaseStatement.bindLong(9, model.videoInNotificationEnabled ? 1L : 0L);
    databaseStatement.bindStringOrNull(10, model.configKey);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement databaseStatement, LunaConfig model) {
    databaseStatement.bindStringOrNull(1, model.configKey);
  }

  /**
   * The ContentValues keys are the backtick-quoted column names, and booleans are stored as 1/0
   * ints, the same encoding as the statement bindings.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, LunaConfig model) {
    values.put("`configKey`", model.configKey);
    values.put("`currentUserID`", model.currentUserID);
    values.put("`userAccessToken`", model.accessToken);
    values.put("`databaseSyncTime`", model.databaseSyncTime);
    values.put("`favoriteHouseID`", model.favoriteHouseID);
    values.put("`autoUnlockDebugNotifications`", model.autoUnlockDebugNotifications ? 1 : 0);
    values.put("`hasSyncedLockCapabilities`", model.hasSyncedLockCapabilities ? 1 : 0);
    values.put("`vulcanDebugging`", model.vulcanDebugging ? 1 : 0);
    values.put("`videoInNotificationEnabled`", model.videoInNotificationEnabled ? 1 : 0);
  }

  /**
   * Strings and the sync time fall back to the cursor's defaults when their column is absent or
   * null. Each boolean is read only if its column exists (index not -1) and is non-null; otherwise
   * it is set to false, so a row with NULL in vulcanDebugging loads as false.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, LunaConfig model) {
    model.configKey = cursor.getStringOrDefault("configKey");
    model.currentUserID = cursor.getStringOrDefault("currentUserID");
    model.accessToken = cursor.getStringOrDefault("userAccessToken");
    model.databaseSyncTime = cursor.getLongOrDefault("databaseSyncTime");
    model.favoriteHouseID = cursor.getStringOrDefault("favoriteHouseID");
    int index_autoUnlockDebugNotifications = cursor.getColumnIndex("autoUnlockDebugNotifications");
    if (index_autoUnlockDebugNotifications != -1 && !cursor.isNull(index_autoUnlockDebugNotifications)) {
      model.autoUnlockDebugNotifications = cursor.getBoolean(index_autoUnlockDebugNotifications);
    } else {
      model.autoUnlockDebugNotifications = false;
    }
    int index_hasSyncedLockCapabilities = cursor.getColumnIndex("hasSyncedLockCapabilities");
    if (index_hasSyncedLockCapabilities != -1 && !cursor.isNull(index_hasSyncedLockCapabilities)) {
      model.hasSyncedLockCapabilities = cursor.getBoolean(index_hasSyncedLockCapabilities);
    } else {
      model.hasSyncedLockCapabilities = false;
    }
    int index_vulcanDebugging = cursor.getColumnIndex("vulcanDebugging");
    if (index_vulcanDebugging != -1 && !cursor.isNull(index_vulcanDebugging)) {
      model.vulcanDebugging = cursor.getBoolean(index_vulcanDebugging);
    } else {
      model.vulcanDebugging = false;
    }
    int index_videoInNotificationEnabled = cursor.getColumnIndex("videoInNotificationEnabled");
    if (index_videoInNotificationEnabled != -1 && !cursor.isNull(index_videoInNotificationEnabled)) {
      model.videoInNotificationEnabled = cursor.getBoolean(index_videoInNotificationEnabled);
    } else {
      model.videoInNotificationEnabled = false;
    }
  }

  /**
   * Runs a count query with the primary-key clause, so the answer depends only on whether a row
   * with the model's configKey is stored.
   */
  @Override
  public final boolean exists(LunaConfig model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(LunaConfig.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Only configKey identifies a row; the other field values play no part in lookups, updates or
   * deletes.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(LunaConfig model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(configKey.eq(model.configKey));
    return clause;
  }

  /**
   * The name is first brought to its backtick-quoted form, so plain and quoted names both match.
   * For example, favoriteHouseID becomes `favoriteHouseID` and returns that property. Any name
   * outside the nine columns, including accessToken, throws IllegalArgumentException.
   */
  @Override
  public final Property getProperty(String name) {
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`configKey`": {
        return configKey;
      }
      case "`currentUserID`": {
        return currentUserID;
      }
      case "`userAccessToken`": {
        return userAccessToken;
      }
      case "`databaseSyncTime`": {
        return databaseSyncTime;
      }
      case "`favoriteHouseID`": {
        return favoriteHouseID;
      }
      case "`autoUnlockDebugNotifications`": {
        return autoUnlockDebugNotifications;
      }
      case "`hasSyncedLockCapabilities`": {
        return hasSyncedLockCapabilities;
      }
      case "`vulcanDebugging`": {
        return vulcanDebugging;
      }
      case "`videoInNotificationEnabled`": {
        return videoInNotificationEnabled;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Creates an empty model whose configKey starts as CONFIG_KEY through the field initializer.
   */
  @Override
  public final LunaConfig newInstance() {
    return new LunaConfig();
  }
}
