/*
 * Maps LocationSettings objects to the LocationSettings SQLite table for DBFlow, with settingsKey
 * as the primary key. Strings are bound as text or NULL, the boolean is stored as an INTEGER 1 or
 * 0, and the counter is stored as an INTEGER; loadFromCursor turns these back into fields. Bind
 * positions must follow the column order of the SQL strings below. The update query takes
 * settingsKey twice, once in SET and once in WHERE.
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

public final class LocationSettings_Table extends ModelAdapter<LocationSettings> {
  public static final Property<String> settingsKey = new Property<String>(LocationSettings.class, "settingsKey");

  public static final Property<String> currentSSID = new Property<String>(LocationSettings.class, "currentSSID");

  /**
   * Declared as a Boolean property for building queries, although the column itself holds the
   * integers 1 and 0.
   */
  public static final Property<Boolean> waitingForWiFiDisconnect = new Property<Boolean>(LocationSettings.class, "waitingForWiFiDisconnect");

  public static final Property<Integer> failedReadingCount = new Property<Integer>(LocationSettings.class, "failedReadingCount");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{settingsKey,currentSSID,waitingForWiFiDisconnect,failedReadingCount};

  public LocationSettings_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final Class<LocationSettings> getModelClass() {
    return LocationSettings.class;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting the name first lets both plain and backtick-quoted names match; unknown names throw.
    final String quotedName = QueryBuilder.quoteIfNeeded(columnName);
    switch(quotedName) {
      case "`settingsKey`": {
        return settingsKey;
      }
      case "`currentSSID`": {
        return currentSSID;
      }
      case "`waitingForWiFiDisconnect`": {
        return waitingForWiFiDisconnect;
      }
      case "`failedReadingCount`": {
        return failedReadingCount;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement stmt, LocationSettings model) {
    // The delete query has one placeholder, the settingsKey in its WHERE clause.
    stmt.bindStringOrNull(1, model.settingsKey);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement stmt, LocationSettings model,
      int start) {
    stmt.bindStringOrNull(1 + start, model.settingsKey);
    stmt.bindStringOrNull(2 + start, model.currentSSID);
    // true is written as 1 and false as 0; with start 0 this value fills the third placeholder,
    // after settingsKey and currentSSID.
    stmt.bindLong(3 + start, model.waitingForWiFiDisconnect ? 1 : 0);
    stmt.bindLong(4 + start, model.failedReadingCount);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, LocationSettings model) {
    values.put("`settingsKey`", model.settingsKey);
    values.put("`currentSSID`", model.currentSSID);
    // ContentValues uses the same 1/0 encoding, so rows written by either path read back the same
    // way.
    values.put("`waitingForWiFiDisconnect`", model.waitingForWiFiDisconnect ? 1 : 0);
    values.put("`failedReadingCount`", model.failedReadingCount);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement stmt, LocationSettings model) {
    stmt.bindStringOrNull(1, model.settingsKey);
    stmt.bindStringOrNull(2, model.currentSSID);
    stmt.bindLong(3, model.waitingForWiFiDisconnect ? 1 : 0);
    stmt.bindLong(4, model.failedReadingCount);
    // The fifth placeholder is the WHERE settingsKey=? clause, so the update finds its row by the
    // key the model holds now.
    stmt.bindStringOrNull(5, model.settingsKey);
  }

  @Override
  public final boolean exists(LocationSettings model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(LocationSettings.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LocationSettings model) {
    final OperatorGroup clause = OperatorGroup.clause();
    // Every LocationSettings starts with the same key, so this condition selects the single
    // settings row that getSettings reads.
    clause.and(settingsKey.eq(model.settingsKey));
    return clause;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LocationSettings model) {
    model.settingsKey = cursor.getStringOrDefault("settingsKey");
    model.currentSSID = cursor.getStringOrDefault("currentSSID");
    // The index is looked up by hand so that a missing column (index -1) or a NULL value leaves
    // the flag false instead of failing.
    int index_waitingForWiFiDisconnect = cursor.getColumnIndex("waitingForWiFiDisconnect");
    if(index_waitingForWiFiDisconnect != -1 && !cursor.isNull(index_waitingForWiFiDisconnect)) {
      model.waitingForWiFiDisconnect = cursor.getBoolean(index_waitingForWiFiDisconnect);
    } else  {
      model.waitingForWiFiDisconnect = false;
    }
    // A NULL count, such as in rows that existed before Migration9 added the column, reads back as
    // 0.
    model.failedReadingCount = cursor.getIntOrDefault("failedReadingCount");
  }

  @Override
  public final LocationSettings newInstance() {
    return new LocationSettings();
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `LocationSettings`(`settingsKey`,`currentSSID`,`waitingForWiFiDisconnect`,`failedReadingCount`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Making settingsKey the primary key means only one row can hold "location.settings".
    return "CREATE TABLE IF NOT EXISTS `LocationSettings`(`settingsKey` TEXT, `currentSSID` TEXT, `waitingForWiFiDisconnect` INTEGER, `failedReadingCount` INTEGER, PRIMARY KEY(`settingsKey`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `LocationSettings` WHERE `settingsKey`=?";
  }

  @Override
  public final String getTableName() {
    return "`LocationSettings`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `LocationSettings` SET `settingsKey`=?,`currentSSID`=?,`waitingForWiFiDisconnect`=?,`failedReadingCount`=? WHERE `settingsKey`=?";
  }
}
