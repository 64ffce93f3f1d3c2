/*
 * Maps StoryData to the StoryData table for DBFlow, with storyID as both the only column written
 * and the primary key. Insert, update, delete and exists each bind that one field, and reads fill
 * only storyID. An update therefore rewrites the key with its own value and leaves the flag and
 * userID columns of the row as they were.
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
 * Adapter of the StoryData table. Column order in ALL_COLUMN_PROPERTIES, the SQL strings and the bind
 * indexes must agree.
 */
public final class StoryData_Table extends ModelAdapter<StoryData> {
  public static final Property<String> storyID = new Property<String>(StoryData.class, "storyID");

  /**
   * A single property, so each bind uses position 1 (start + 1 on insert), plus position 2 for the
   * update's WHERE.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{storyID};

  public StoryData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<StoryData> getModelClass() {
    return StoryData.class;
  }

  @Override
  public final String getTableName() {
    return "`StoryData`";
  }

  @Override
  public final StoryData newInstance() {
    return new StoryData();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, StoryData model) {
    // Only the key is put; the other table columns are left alone.
    values.put("`storyID`", model.storyID);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, StoryData model, int start) {
    // The only value sits at start + 1.
    statement.bindStringOrNull(1 + start, model.storyID);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, StoryData model) {
    // Positions 1 and 2 both take storyID, filling SET and WHERE. The update finds the row by its
    // current key and writes that same key back, so no stored value changes.
    statement.bindStringOrNull(1, model.storyID);
    statement.bindStringOrNull(2, model.storyID);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, StoryData model) {
    statement.bindStringOrNull(1, model.storyID);
  }

  @Override
  public final boolean exists(StoryData model, DatabaseWrapper wrapper) {
    // True when a row with this storyID exists; DBFlow's save then updates instead of inserting.
    return SQLite.selectCountOf()
    .from(StoryData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(StoryData model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The key alone identifies the row.
    clause.and(storyID.eq(model.storyID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // The columns after storyID are added by the migrations; nothing here reads or writes them.
    return "CREATE TABLE IF NOT EXISTS `StoryData`(`storyID` TEXT, `hasDoorbellCallEvent` INTEGER, `hasDoorbellMotionEvent` INTEGER, `hasLockEvent` INTEGER, `isDateBreak` INTEGER, `userID` TEXT, PRIMARY KEY(`storyID`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // A new row gets only storyID; the event flags and userID get no value here.
    return "INSERT INTO `StoryData`(`storyID`) VALUES (?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // SET and WHERE both name storyID, which is why bindToUpdateStatement binds it twice.
    return "UPDATE `StoryData` SET `storyID`=? WHERE `storyID`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `StoryData` WHERE `storyID`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, StoryData model) {
    // A NULL or missing storyID reads back as null.
    model.storyID = cursor.getStringOrDefault("storyID");
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting lets storyID match with or without backticks.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`storyID`": {
        return storyID;
      }
      // The migrated columns such as userID have no property here, so looking them up throws.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
