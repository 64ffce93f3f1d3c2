/*
 * Maps BridgeData objects to rows of the BridgeData SQLite table for the DBFlow library. Static
 * properties name the columns, and the bind methods fill the insert, update and delete statements
 * whose SQL the query methods return. loadFromCursor fills a model back from a query result. Rows
 * are matched by bridgeID alone through getPrimaryConditionClause, which exists also uses. Only
 * three columns are read or written; any other column the table has is left as the database holds
 * it.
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
 * Adapter of the BridgeData table. Column order in ALL_COLUMN_PROPERTIES, the SQL strings and the bind
 * indexes must agree.
 */
public final class BridgeData_Table extends ModelAdapter<BridgeData> {
  public static final Property<String> bridgeID = new Property<String>(BridgeData.class, "bridgeID");

  public static final Property<String> deviceModel = new Property<String>(BridgeData.class, "deviceModel");

  public static final Property<Long> createdAt = new Property<Long>(BridgeData.class, "createdAt");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{bridgeID,deviceModel,createdAt};

  public BridgeData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BridgeData> getModelClass() {
    return BridgeData.class;
  }

  @Override
  public final String getTableName() {
    return "`BridgeData`";
  }

  @Override
  public final BridgeData newInstance() {
    return new BridgeData();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, BridgeData model) {
    values.put("`bridgeID`", model.bridgeID);
    values.put("`deviceModel`", model.deviceModel);
    // A null createdAt goes into the values as SQL NULL, not as 0.
    values.put("`createdAt`", model.createdAt);
  }

  /**
   * start shifts every index, so bridgeID goes to 1 + start; with start 0 the three values fill
   * the three placeholders of getCompiledStatementQuery in column order.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BridgeData model, int start) {
    statement.bindStringOrNull(1 + start, model.bridgeID);
    statement.bindStringOrNull(2 + start, model.deviceModel);
    statement.bindNumberOrNull(3 + start, model.createdAt);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, BridgeData model) {
    statement.bindStringOrNull(1, model.bridgeID);
    statement.bindStringOrNull(2, model.deviceModel);
    statement.bindNumberOrNull(3, model.createdAt);
    // Index 4 is the WHERE placeholder of getUpdateStatementQuery. Because the same bridgeID is
    // bound to both the SET and the WHERE, an update rewrites the row with that id and leaves its
    // key unchanged.
    statement.bindStringOrNull(4, model.bridgeID);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, BridgeData model) {
    statement.bindStringOrNull(1, model.bridgeID);
  }

  @Override
  public final boolean exists(BridgeData model, DatabaseWrapper wrapper) {
    // Counts the rows that match the key clause; hasData is true when that count is above zero.
    return SQLite.selectCountOf()
    .from(BridgeData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BridgeData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(bridgeID.eq(model.bridgeID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // The columns after createdAt are added by the migrations; nothing here reads or writes them.
    return "CREATE TABLE IF NOT EXISTS `BridgeData`(`bridgeID` TEXT, `deviceModel` TEXT, `createdAt` INTEGER, `hyperbridge` INTEGER, PRIMARY KEY(`bridgeID`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `BridgeData`(`bridgeID`,`deviceModel`,`createdAt`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `BridgeData` SET `bridgeID`=?,`deviceModel`=?,`createdAt`=? WHERE `bridgeID`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `BridgeData` WHERE `bridgeID`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, BridgeData model) {
    model.bridgeID = cursor.getStringOrDefault("bridgeID");
    model.deviceModel = cursor.getStringOrDefault("deviceModel");
    int index_createdAt = cursor.getColumnIndex("createdAt");
    // getColumnIndex gives -1 when the result has no createdAt column, and getLong would read a
    // NULL as 0, so both cases leave the field null. For example, a row stored with NULL createdAt
    // loads as null rather than 0L.
    model.createdAt = index_createdAt != -1 && !cursor.isNull(index_createdAt) ? cursor.getLong(index_createdAt) : null;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both "deviceModel" and "`deviceModel`" reach the same case. Any other
    // name, including a column that only the creation query lists, throws
    // IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`bridgeID`": {
        return bridgeID;
      }
      case "`deviceModel`": {
        return deviceModel;
      }
      case "`createdAt`": {
        return createdAt;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
