/*
 * Maps RuleData to the RuleData table for DBFlow, using ruleID as both the single column it writes
 * and the primary key. Insert, update, delete and exists each bind that one field. As a result, an
 * update rewrites the key with its own value and leaves every other column of the row as it was.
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
 * Adapter of the RuleData table. Column order in ALL_COLUMN_PROPERTIES, the SQL strings and the bind
 * indexes must agree.
 */
public final class RuleData_Table extends ModelAdapter<RuleData> {
  public static final Property<String> ruleID = new Property<String>(RuleData.class, "ruleID");

  /**
   * One property, so every bind uses position 1, or start + 1 on insert, plus a second position
   * for the update's WHERE.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{ruleID};

  public RuleData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<RuleData> getModelClass() {
    return RuleData.class;
  }

  @Override
  public final String getTableName() {
    return "`RuleData`";
  }

  @Override
  public final RuleData newInstance() {
    return new RuleData();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, RuleData model) {
    // Only the key goes into the values; the other table columns are not touched.
    values.put("`ruleID`", model.ruleID);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, RuleData model, int start) {
    // The single value sits at start + 1.
    statement.bindStringOrNull(1 + start, model.ruleID);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, RuleData model) {
    // SET and WHERE both take ruleID, so an update matches the row by its current key and changes
    // nothing in it.
    statement.bindStringOrNull(1, model.ruleID);
    statement.bindStringOrNull(2, model.ruleID);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, RuleData model) {
    statement.bindStringOrNull(1, model.ruleID);
  }

  @Override
  public final boolean exists(RuleData model, DatabaseWrapper wrapper) {
    // True when a row with this ruleID exists; DBFlow's save then updates instead of inserting.
    return SQLite.selectCountOf()
    .from(RuleData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(RuleData model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The key alone picks the row.
    clause.and(ruleID.eq(model.ruleID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // The columns after ruleID are added by the migrations; nothing here reads or writes them.
    return "CREATE TABLE IF NOT EXISTS `RuleData`(`ruleID` TEXT, `timezone` TEXT, `endDate` TEXT, PRIMARY KEY(`ruleID`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // A row inserted here gets only ruleID; timezone and endDate receive no value from this
    // adapter.
    return "INSERT INTO `RuleData`(`ruleID`) VALUES (?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `RuleData` SET `ruleID`=? WHERE `ruleID`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `RuleData` WHERE `ruleID`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, RuleData model) {
    // A NULL or absent ruleID reads back as null.
    model.ruleID = cursor.getStringOrDefault("ruleID");
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting lets ruleID match with or without backticks.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`ruleID`": {
        return ruleID;
      }
      // timezone and endDate have no property here, so asking for them throws.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
