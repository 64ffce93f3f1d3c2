/*
 * Maps EventData rows, an eventID key and the event's raw text, to the EventData table for DBFlow.
 * It binds the two fields to insert, update and delete statements, checks for a row by key and
 * reads a row back by column name. Both columns are TEXT and are bound as strings or NULL, with no
 * conversion in either direction.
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
 * Adapter of the EventData table. Column order in ALL_COLUMN_PROPERTIES, the SQL strings and the bind
 * indexes must agree.
 */
public final class EventData_Table extends ModelAdapter<EventData> {
  /**
   * Primary key; the WHERE clauses of UPDATE, DELETE and exists compare only this column.
   */
  public static final Property<String> eventID = new Property<String>(EventData.class, "eventID");

  /**
   * Stored and read back verbatim; nothing here parses it.
   */
  public static final Property<String> rawData = new Property<String>(EventData.class, "rawData");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{eventID,rawData};

  public EventData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<EventData> getModelClass() {
    return EventData.class;
  }

  @Override
  public final String getTableName() {
    return "`EventData`";
  }

  @Override
  public final EventData newInstance() {
    return new EventData();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, EventData model) {
    values.put("`eventID`", model.eventID);
    values.put("`rawData`", model.rawData);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, EventData model, int start) {
    // With start 0, eventID binds at 1 and rawData at 2; a nonzero start shifts both by the same
    // amount, as the INSERT column list requires.
    statement.bindStringOrNull(1 + start, model.eventID);
    statement.bindStringOrNull(2 + start, model.rawData);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, EventData model) {
    statement.bindStringOrNull(1, model.eventID);
    statement.bindStringOrNull(2, model.rawData);
    // Index 3 is the WHERE key and repeats eventID, so an update rewrites the row under the key it
    // already has.
    statement.bindStringOrNull(3, model.eventID);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, EventData model) {
    statement.bindStringOrNull(1, model.eventID);
  }

  @Override
  public final boolean exists(EventData model, DatabaseWrapper wrapper) {
    // True when the COUNT query over rows with the model's eventID yields data; DBFlow uses this
    // on save to choose update over insert.
    return SQLite.selectCountOf()
    .from(EventData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(EventData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(eventID.eq(model.eventID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `EventData`(`eventID` TEXT, `rawData` TEXT, PRIMARY KEY(`eventID`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `EventData`(`eventID`,`rawData`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `EventData` SET `eventID`=?,`rawData`=? WHERE `eventID`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `EventData` WHERE `eventID`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, EventData model) {
    // Read by column name; a missing or NULL column leaves the field null.
    model.eventID = cursor.getStringOrDefault("eventID");
    model.rawData = cursor.getStringOrDefault("rawData");
  }

  @Override
  public final Property getProperty(String columnName) {
    // Accepts quoted or unquoted names; anything other than the two columns throws below.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`eventID`": {
        return eventID;
      }
      case "`rawData`": {
        return rawData;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
