/*
 * Maps RemoteLogModel entries to the RemoteLogModel table, whose key rowID is assigned by SQLite
 * through AUTOINCREMENT. An insert binds only timestamp and log. Afterwards updateAutoIncrement
 * copies the new id into the model, so later update, delete and exists calls can find the row by
 * rowID. Reads fill all three fields from a cursor.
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
 * Adapter of the RemoteLogModel table. Column order in ALL_COLUMN_PROPERTIES, the SQL strings and the bind
 * indexes must agree.
 */
public final class RemoteLogModel_Table extends ModelAdapter<RemoteLogModel> {
  /**
   * rowID is a long field, so it holds 0 on a model until an insert gives it an id.
   */
  public static final Property<Long> rowID = new Property<Long>(RemoteLogModel.class, "rowID");

  public static final Property<Long> timestamp = new Property<Long>(RemoteLogModel.class, "timestamp");

  public static final Property<String> log = new Property<String>(RemoteLogModel.class, "log");

  /**
   * rowID is listed first here but is left out of the insert string, so insert positions start at
   * timestamp.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{rowID,timestamp,log};

  public RemoteLogModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<RemoteLogModel> getModelClass() {
    return RemoteLogModel.class;
  }

  @Override
  public final String getTableName() {
    return "`RemoteLogModel`";
  }

  @Override
  public final RemoteLogModel newInstance() {
    return new RemoteLogModel();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, RemoteLogModel model) {
    // rowID is not put, so SQLite picks the key for the new row.
    values.put("`timestamp`", model.timestamp);
    values.put("`log`", model.log);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, RemoteLogModel model, int start) {
    // timestamp goes to start + 1 and log to start + 2; there is no placeholder for rowID.
    statement.bindLong(1 + start, model.timestamp);
    statement.bindStringOrNull(2 + start, model.log);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, RemoteLogModel model) {
    // Positions 1 to 3 fill SET and position 4 is the WHERE key. Both keys come from rowID, so an
    // update never changes a row's id.
    statement.bindLong(1, model.rowID);
    statement.bindLong(2, model.timestamp);
    statement.bindStringOrNull(3, model.log);
    statement.bindLong(4, model.rowID);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, RemoteLogModel model) {
    // A model whose rowID was never set binds 0 here.
    statement.bindLong(1, model.rowID);
  }

  @Override
  public final boolean exists(RemoteLogModel model, DatabaseWrapper wrapper) {
    // A model that was never inserted keeps rowID 0, and AUTOINCREMENT ids start at 1, so the
    // check answers false without running a query. For example, a fresh RemoteLogModel(json) gives
    // false, and a save inserts it.
    return model.rowID > 0 && SQLite.selectCountOf()
    .from(RemoteLogModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(RemoteLogModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(rowID.eq(model.rowID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row for a later insert.
    return "CREATE TABLE IF NOT EXISTS `RemoteLogModel`(`rowID` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER, `log` TEXT)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Two placeholders only, so bindToInsertStatement binds exactly timestamp and log.
    return "INSERT INTO `RemoteLogModel`(`timestamp`,`log`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `RemoteLogModel` SET `rowID`=?,`timestamp`=?,`log`=? WHERE `rowID`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `RemoteLogModel` WHERE `rowID`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, RemoteLogModel model) {
    model.rowID = cursor.getLongOrDefault("rowID");
    model.timestamp = cursor.getLongOrDefault("timestamp");
    model.log = cursor.getStringOrDefault("log");
  }

  /**
   * id is the key SQLite returned for the insert. Without this step the model would keep 0 and
   * could not be updated, deleted or found by exists.
   */
  @Override
  protected final void updateAutoIncrement(RemoteLogModel model, long id) {
    model.rowID = id;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets callers pass rowID with or without backticks.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`rowID`": {
        return rowID;
      }
      case "`timestamp`": {
        return timestamp;
      }
      case "`log`": {
        return log;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
