/*
 * Maps UserData to the UserData table for DBFlow: userID is the primary key and info holds the
 * user details as JSON text. Insert and update write only these two columns, so ruleIDs,
 * lockRules, tokens and usedAutoUnlock get no value on insert and keep their values on update.
 * Delete, update and exists find the row by userID alone.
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
 * Adapter of the UserData table. Column order in ALL_COLUMN_PROPERTIES, the SQL strings and the bind
 * indexes must agree.
 */
public final class UserData_Table extends ModelAdapter<UserData> {
  public static final Property<String> userID = new Property<String>(UserData.class, "userID");

  public static final Property<String> info = new Property<String>(UserData.class, "info");

  /**
   * Index i here is placeholder i + 1 in the insert string and in the bind methods, so userID
   * comes first and info second everywhere.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{userID,info};

  public UserData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<UserData> getModelClass() {
    return UserData.class;
  }

  @Override
  public final String getTableName() {
    return "`UserData`";
  }

  @Override
  public final UserData newInstance() {
    return new UserData();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, UserData model) {
    // Keys are quoted as in the SQL strings so they name the same columns.
    values.put("`userID`", model.userID);
    values.put("`info`", model.info);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, UserData model, int start) {
    // userID goes to start + 1 and info to start + 2.
    statement.bindStringOrNull(1 + start, model.userID);
    statement.bindStringOrNull(2 + start, model.info);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, UserData model) {
    // Positions 1 and 2 fill SET. Position 3 is the WHERE key, taken from userID again, so an
    // update matches by the current key and can change info but not the key.
    statement.bindStringOrNull(1, model.userID);
    statement.bindStringOrNull(2, model.info);
    statement.bindStringOrNull(3, model.userID);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, UserData model) {
    // The delete string's single placeholder is the key.
    statement.bindStringOrNull(1, model.userID);
  }

  @Override
  public final boolean exists(UserData model, DatabaseWrapper wrapper) {
    // True when a row with this userID exists; DBFlow's save then updates it instead of inserting.
    return SQLite.selectCountOf()
    .from(UserData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UserData model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only the key is compared, so two UserData objects with the same userID address the same row.
    clause.and(userID.eq(model.userID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // The columns after info are added by the migrations; nothing here reads or writes them.
    return "CREATE TABLE IF NOT EXISTS `UserData`(`userID` TEXT, `info` TEXT, `ruleIDs` TEXT, `lockRules` TEXT, `tokens` TEXT, `usedAutoUnlock` INTEGER, PRIMARY KEY(`userID`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Two placeholders, userID then info, matching the bind order.
    return "INSERT INTO `UserData`(`userID`,`info`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The WHERE placeholder is the third value bound by bindToUpdateStatement.
    return "UPDATE `UserData` SET `userID`=?,`info`=? WHERE `userID`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `UserData` WHERE `userID`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, UserData model) {
    // Both fields read back as null when their column is NULL or absent from the cursor.
    model.userID = cursor.getStringOrDefault("userID");
    model.info = cursor.getStringOrDefault("info");
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting lets callers pass column names with or without backticks.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`userID`": {
        return userID;
      }
      case "`info`": {
        return info;
      }
      // Migrated columns such as tokens have no property here, so asking for them throws.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
