/*
 * Maps PersistentUserData to the `PersistentUserData` table for DBFlow. Two properties name the
 * columns. The adapter binds a model's fields into insert, update and delete statements and reads
 * them back from a cursor. userID is the primary key, so exists, update and delete all find the
 * row by it. The boolean is stored as INTEGER 1 or 0.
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

public final class PersistentUserData_Table extends ModelAdapter<PersistentUserData> {
  public static final Property<String> userID = new Property<String>(PersistentUserData.class, "userID");

  public static final Property<Boolean> useAutoUnlock = new Property<Boolean>(PersistentUserData.class, "useAutoUnlock");

  /**
   * Order matches the column order in the insert statement and creation query: userID first, then
   * useAutoUnlock.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{userID,useAutoUnlock};

  public PersistentUserData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<PersistentUserData> getModelClass() {
    return PersistentUserData.class;
  }

  @Override
  public final String getTableName() {
    return "`PersistentUserData`";
  }

  @Override
  public final PersistentUserData newInstance() {
    return new PersistentUserData();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final boolean exists(PersistentUserData model, DatabaseWrapper wrapper) {
    // Counts rows matching the primary-key clause, so the result depends only on userID, not on
    // the stored flag.
    OperatorGroup clause = getPrimaryConditionClause(model);
    return SQLite.selectCountOf()
    .from(PersistentUserData.class)
    .where(clause)
    .hasData(wrapper );
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, PersistentUserData model,
      int start) {
    // Placeholders are offset by start. With start 0, userID fills placeholder 1 and useAutoUnlock
    // fills placeholder 2. true binds as 1 and false as 0.
    statement.bindStringOrNull(1 + start, model.userID);
    statement.bindLong(2 + start, model.useAutoUnlock ? 1L : 0L);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, PersistentUserData model) {
    statement.bindStringOrNull(1, model.userID);
    statement.bindLong(2, model.useAutoUnlock ? 1L : 0L);
    // The third placeholder is the WHERE key. userID is both set and matched with the same value,
    // so an update never moves a row to a different key.
    statement.bindStringOrNull(3, model.userID);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, PersistentUserData model) {
    statement.bindStringOrNull(1, model.userID);
  }

  @Override
  public final String getCreationQuery() {
    // The key column is TEXT rather than INTEGER, so SQLite still accepts NULL in it. A repeated
    // non-null userID fails the primary-key constraint instead of adding a row.
    return "CREATE TABLE IF NOT EXISTS `PersistentUserData`(`userID` TEXT, `useAutoUnlock` INTEGER, PRIMARY KEY(`userID`))";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, PersistentUserData model) {
    // Yields null when the userID column is absent or holds NULL.
    model.userID = cursor.getStringOrDefault("userID");
    int index_useAutoUnlock = cursor.getColumnIndex("useAutoUnlock");
    // A missing column (index -1) or a NULL value reads as false. Rows written before the column
    // existed therefore load with auto-unlock off.
    if (index_useAutoUnlock != -1 && !cursor.isNull(index_useAutoUnlock)) {
      model.useAutoUnlock = cursor.getBoolean(index_useAutoUnlock);
    } else {
      model.useAutoUnlock = false;
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(PersistentUserData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(userID.eq(model.userID));
    return clause;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, PersistentUserData model) {
    values.put("`userID`", model.userID);
    values.put("`useAutoUnlock`", model.useAutoUnlock ? 1 : 0);
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `PersistentUserData`(`userID`,`useAutoUnlock`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `PersistentUserData` SET `userID`=?,`useAutoUnlock`=? WHERE `userID`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `PersistentUserData` WHERE `userID`=?";
  }

  @Override
  public final Property getProperty(String columnName) {
    // Names arrive with or without backticks. quoteIfNeeded converts them to the quoted form the
    // cases use, so both userID and `userID` resolve.
    final String column = QueryBuilder.quoteIfNeeded(columnName);
    switch (column) {
      case "`userID`": {
        return userID;
      }
      case "`useAutoUnlock`": {
        return useAutoUnlock;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
