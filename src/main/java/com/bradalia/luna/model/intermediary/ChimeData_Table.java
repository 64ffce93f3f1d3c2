/*
 * Maps ChimeData objects to rows of the ChimeData SQLite table for the DBFlow library. It supplies
 * column properties, the SQL text for create, insert, update and delete, and bind methods that
 * fill those statements from a model's four string fields in the same order. loadFromCursor turns
 * a result row back into a model. Single-row lookups go through getPrimaryConditionClause on
 * chimeID. doorbellID is a plain column, which DoorbellData uses to find or replace one doorbell's
 * chimes.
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
 * Adapter of the ChimeData table. Column order in ALL_COLUMN_PROPERTIES, the SQL strings and the bind
 * indexes must agree.
 */
public final class ChimeData_Table extends ModelAdapter<ChimeData> {
  public static final Property<String> chimeID = new Property<String>(ChimeData.class, "chimeID");

  /**
   * DoorbellData deletes and selects chimes through this property, so its column name must match
   * the one in the SQL strings.
   */
  public static final Property<String> doorbellID = new Property<String>(ChimeData.class, "doorbellID");

  public static final Property<String> name = new Property<String>(ChimeData.class, "name");

  public static final Property<String> serialNumber = new Property<String>(ChimeData.class, "serialNumber");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{chimeID,doorbellID,name,serialNumber};

  public ChimeData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ChimeData> getModelClass() {
    return ChimeData.class;
  }

  @Override
  public final String getTableName() {
    return "`ChimeData`";
  }

  @Override
  public final ChimeData newInstance() {
    return new ChimeData();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ChimeData model) {
    values.put("`chimeID`", model.chimeID);
    values.put("`doorbellID`", model.doorbellID);
    values.put("`name`", model.name);
    values.put("`serialNumber`", model.serialNumber);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ChimeData model, int start) {
    // start shifts all four indexes; with start 0 they fill the four placeholders of
    // getCompiledStatementQuery in column order.
    statement.bindStringOrNull(1 + start, model.chimeID);
    statement.bindStringOrNull(2 + start, model.doorbellID);
    statement.bindStringOrNull(3 + start, model.name);
    statement.bindStringOrNull(4 + start, model.serialNumber);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ChimeData model) {
    statement.bindStringOrNull(1, model.chimeID);
    statement.bindStringOrNull(2, model.doorbellID);
    statement.bindStringOrNull(3, model.name);
    statement.bindStringOrNull(4, model.serialNumber);
    // Index 5 fills the WHERE placeholder with the same chimeID bound to the SET at index 1, so
    // the update targets the model's own row and keeps its key.
    statement.bindStringOrNull(5, model.chimeID);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ChimeData model) {
    statement.bindStringOrNull(1, model.chimeID);
  }

  @Override
  public final boolean exists(ChimeData model, DatabaseWrapper wrapper) {
    // True when the count of rows carrying this model's chimeID is above zero.
    return SQLite.selectCountOf()
    .from(ChimeData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ChimeData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(chimeID.eq(model.chimeID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // chimeID is the primary key, so the table holds at most one row per chimeID.
    return "CREATE TABLE IF NOT EXISTS `ChimeData`(`chimeID` TEXT, `doorbellID` TEXT, `name` TEXT, `serialNumber` TEXT, PRIMARY KEY(`chimeID`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ChimeData`(`chimeID`,`doorbellID`,`name`,`serialNumber`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `ChimeData` SET `chimeID`=?,`doorbellID`=?,`name`=?,`serialNumber`=? WHERE `chimeID`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ChimeData` WHERE `chimeID`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ChimeData model) {
    // Each getStringOrDefault call reads a column by name and gives null when that column is
    // absent or NULL, so a partial projection leaves the other fields null.
    model.chimeID = cursor.getStringOrDefault("chimeID");
    model.doorbellID = cursor.getStringOrDefault("doorbellID");
    model.name = cursor.getStringOrDefault("name");
    model.serialNumber = cursor.getStringOrDefault("serialNumber");
  }

  @Override
  public final Property getProperty(String columnName) {
    // Accepts a column name with or without backticks. A name outside these four throws
    // IllegalArgumentException instead of returning null.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`chimeID`": {
        return chimeID;
      }
      case "`doorbellID`": {
        return doorbellID;
      }
      case "`name`": {
        return name;
      }
      case "`serialNumber`": {
        return serialNumber;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
