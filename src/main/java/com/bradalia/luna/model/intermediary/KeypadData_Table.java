/*
 * Maps KeypadData to the KeypadData table for DBFlow, binding five fields to insert, update and
 * delete statements and reading them back by column name. Four columns are strings; createdAt is a
 * nullable Long stored as INTEGER, bound with bindNumberOrNull and read with an explicit index and
 * null check. keypadID is the primary key and alone forms every WHERE clause here.
 */
package com.bradalia.luna.model.intermediary;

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

/**
 * Adapter of the KeypadData table. Column order in ALL_COLUMN_PROPERTIES, the SQL strings and the bind
 * indexes must agree.
 */
public final class KeypadData_Table extends ModelAdapter<KeypadData> {
  public static final Property<String> keypadID = new Property<String>(KeypadData.class, "keypadID");

  public static final Property<String> lockID = new Property<String>(KeypadData.class, "lockID");

  /**
   * Nullable Long column; a null createdAt is stored as NULL, not zero.
   */
  public static final Property<Long> createdAt = new Property<Long>(KeypadData.class, "createdAt");

  public static final Property<String> serialNumber = new Property<String>(KeypadData.class, "serialNumber");

  public static final Property<String> currentFirmwareVersion = new Property<String>(KeypadData.class, "currentFirmwareVersion");

  /**
   * This order, with createdAt third and serialNumber before currentFirmwareVersion, is the order
   * of the INSERT and UPDATE lists and of bind indexes 1 to 5. The CREATE statement lists those
   * two string columns the other way round, which is harmless because every statement names its
   * columns.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{keypadID,lockID,createdAt,serialNumber,currentFirmwareVersion};

  public KeypadData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<KeypadData> getModelClass() {
    return KeypadData.class;
  }

  @Override
  public final String getTableName() {
    return "`KeypadData`";
  }

  @Override
  public final KeypadData newInstance() {
    return new KeypadData();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, KeypadData model) {
    values.put("`keypadID`", model.keypadID);
    values.put("`lockID`", model.lockID);
    // Put even when null, so the insert writes NULL rather than omitting the column.
    values.put("`createdAt`", model.createdAt);
    values.put("`serialNumber`", model.serialNumber);
    values.put("`currentFirmwareVersion`", model.currentFirmwareVersion);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, KeypadData model, int start) {
    // With start 0, the indexes run 1 to 5 in ALL_COLUMN_PROPERTIES order; a positive start shifts
    // all five.
    statement.bindStringOrNull(1 + start, model.keypadID);
    statement.bindStringOrNull(2 + start, model.lockID);
    statement.bindNumberOrNull(3 + start, model.createdAt);
    statement.bindStringOrNull(4 + start, model.serialNumber);
    statement.bindStringOrNull(5 + start, model.currentFirmwareVersion);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, KeypadData model) {
    statement.bindStringOrNull(1, model.keypadID);
    statement.bindStringOrNull(2, model.lockID);
    statement.bindNumberOrNull(3, model.createdAt);
    statement.bindStringOrNull(4, model.serialNumber);
    statement.bindStringOrNull(5, model.currentFirmwareVersion);
    // The sixth placeholder is the WHERE key, the same keypadID bound at index 1.
    statement.bindStringOrNull(6, model.keypadID);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, KeypadData model) {
    statement.bindStringOrNull(1, model.keypadID);
  }

  @Override
  public final boolean exists(KeypadData model, DatabaseWrapper wrapper) {
    // True when the COUNT query finds a row with this keypadID; DBFlow's save relies on it to
    // choose update or insert.
    return SQLite.selectCountOf()
    .from(KeypadData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(KeypadData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(keypadID.eq(model.keypadID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // The columns after serialNumber are added by the migrations; nothing here reads or writes them.
    return "CREATE TABLE IF NOT EXISTS `KeypadData`(`keypadID` TEXT, `lockID` TEXT, `createdAt` INTEGER, `currentFirmwareVersion` TEXT, `serialNumber` TEXT, `macAddress` TEXT, `batteryLevel` TEXT, `resetCode` TEXT, PRIMARY KEY(`keypadID`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `KeypadData`(`keypadID`,`lockID`,`createdAt`,`serialNumber`,`currentFirmwareVersion`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `KeypadData` SET `keypadID`=?,`lockID`=?,`createdAt`=?,`serialNumber`=?,`currentFirmwareVersion`=? WHERE `keypadID`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `KeypadData` WHERE `keypadID`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, KeypadData model) {
    model.keypadID = cursor.getStringOrDefault("keypadID");
    model.lockID = cursor.getStringOrDefault("lockID");
    // getColumnIndex returns -1 when the cursor lacks the column. Checking that and isNull first
    // means a missing column or a NULL value both leave createdAt null instead of reaching
    // getLong.
    int index_createdAt = cursor.getColumnIndex("createdAt");
    model.createdAt = index_createdAt != -1 && !cursor.isNull(index_createdAt) ? cursor.getLong(index_createdAt) : null;
    model.serialNumber = cursor.getStringOrDefault("serialNumber");
    model.currentFirmwareVersion = cursor.getStringOrDefault("currentFirmwareVersion");
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoted or unquoted names match; macAddress, batteryLevel and resetCode have no property and
    // throw below.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`keypadID`": {
        return keypadID;
      }
      case "`lockID`": {
        return lockID;
      }
      case "`createdAt`": {
        return createdAt;
      }
      case "`serialNumber`": {
        return serialNumber;
      }
      case "`currentFirmwareVersion`": {
        return currentFirmwareVersion;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
