/*
 * Maps LockData objects to rows of the LockData SQLite table for DBFlow, turning each public field
 * into one column and back. Writes go through the insert and update statements, whose placeholders
 * the bind methods fill in the column order of ALL_COLUMN_PROPERTIES. Reads go through
 * loadFromCursor. Delete, update and exists all pick the row by LockID alone. The table holds more
 * columns than the model, and every statement here names its own columns, so updates leave the
 * extra columns as they were and inserts give them no value.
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
 * Adapter of the LockData table. Column order in ALL_COLUMN_PROPERTIES, the SQL strings and the bind
 * indexes must agree.
 */
public final class LockData_Table extends ModelAdapter<LockData> {
  /**
   * Column handles built from the field names; getPrimaryConditionClause and query builders use
   * them to refer to the columns.
   */
  public static final Property<String> LockID = new Property<String>(LockData.class, "LockID");

  public static final Property<String> SerialNumber = new Property<String>(LockData.class, "SerialNumber");

  /**
   * Stored as INTEGER, so it is bound with bindLong and read back with getIntOrDefault rather than
   * the string calls used for the other columns.
   */
  public static final Property<Integer> type = new Property<Integer>(LockData.class, "type");

  public static final Property<String> bridgeID = new Property<String>(LockData.class, "bridgeID");

  public static final Property<String> pubsubChannel = new Property<String>(LockData.class, "pubsubChannel");

  public static final Property<String> pubsubProtocol = new Property<String>(LockData.class, "pubsubProtocol");

  public static final Property<String> pubsubURL = new Property<String>(LockData.class, "pubsubURL");

  public static final Property<String> LockName = new Property<String>(LockData.class, "LockName");

  public static final Property<String> HouseID = new Property<String>(LockData.class, "HouseID");

  public static final Property<String> houseName = new Property<String>(LockData.class, "houseName");

  public static final Property<String> users = new Property<String>(LockData.class, "users");

  /**
   * Index i in this array is placeholder i + 1 in the insert and update strings and in the bind
   * methods, so reordering one of them means reordering all of them.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{LockID,SerialNumber,type,bridgeID,pubsubChannel,pubsubProtocol,pubsubURL,LockName,HouseID,houseName,users};

  public LockData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LockData> getModelClass() {
    return LockData.class;
  }

  @Override
  public final String getTableName() {
    return "`LockData`";
  }

  @Override
  public final LockData newInstance() {
    return new LockData();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, LockData model) {
    // The keys carry the same backtick quoting as the SQL strings, so they name the same columns.
    values.put("`LockID`", model.LockID);
    values.put("`SerialNumber`", model.SerialNumber);
    values.put("`type`", model.type);
    values.put("`bridgeID`", model.bridgeID);
    values.put("`pubsubChannel`", model.pubsubChannel);
    values.put("`pubsubProtocol`", model.pubsubProtocol);
    values.put("`pubsubURL`", model.pubsubURL);
    values.put("`LockName`", model.LockName);
    values.put("`HouseID`", model.HouseID);
    values.put("`houseName`", model.houseName);
    values.put("`users`", model.users);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LockData model, int start) {
    // start shifts every position, so the eleven values take start + 1 to start + 11; with start
    // 0, LockID goes to 1 and users to 11, matching the order of the insert string.
    statement.bindStringOrNull(1 + start, model.LockID);
    statement.bindStringOrNull(2 + start, model.SerialNumber);
    // type is a primitive int, widened to long here, so it never binds as NULL; an unset type is
    // stored as 0.
    statement.bindLong(3 + start, model.type);
    statement.bindStringOrNull(4 + start, model.bridgeID);
    statement.bindStringOrNull(5 + start, model.pubsubChannel);
    statement.bindStringOrNull(6 + start, model.pubsubProtocol);
    statement.bindStringOrNull(7 + start, model.pubsubURL);
    statement.bindStringOrNull(8 + start, model.LockName);
    statement.bindStringOrNull(9 + start, model.HouseID);
    statement.bindStringOrNull(10 + start, model.houseName);
    statement.bindStringOrNull(11 + start, model.users);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, LockData model) {
    // Positions 1 to 11 fill the SET list in the same order as the insert.
    statement.bindStringOrNull(1, model.LockID);
    statement.bindStringOrNull(2, model.SerialNumber);
    statement.bindLong(3, model.type);
    statement.bindStringOrNull(4, model.bridgeID);
    statement.bindStringOrNull(5, model.pubsubChannel);
    statement.bindStringOrNull(6, model.pubsubProtocol);
    statement.bindStringOrNull(7, model.pubsubURL);
    statement.bindStringOrNull(8, model.LockName);
    statement.bindStringOrNull(9, model.HouseID);
    statement.bindStringOrNull(10, model.houseName);
    statement.bindStringOrNull(11, model.users);
    // Position 12 is the WHERE key, and it comes from the same field as position 1. An update
    // therefore always targets the row whose key the model holds now and rewrites that key with
    // itself, so it cannot move a row to a new LockID.
    statement.bindStringOrNull(12, model.LockID);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, LockData model) {
    // The delete string has a single placeholder, the key.
    statement.bindStringOrNull(1, model.LockID);
  }

  @Override
  public final boolean exists(LockData model, DatabaseWrapper wrapper) {
    // Counts rows whose LockID equals the model's, and hasData is true when there is at least one.
    // DBFlow's save uses this to choose between updating and inserting.
    return SQLite.selectCountOf()
    .from(LockData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LockData model) {
    // The key is the only condition, so the lookup is by LockID regardless of the other fields.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(LockID.eq(model.LockID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // Of the columns after users, added by the migrations, only houseName is read and written.
    return "CREATE TABLE IF NOT EXISTS `LockData`(`LockID` TEXT, `SerialNumber` TEXT, `type` INTEGER, `bridgeID` TEXT, `pubsubChannel` TEXT, `pubsubProtocol` TEXT, `pubsubURL` TEXT, `LockName` TEXT, `HouseID` TEXT, `users` TEXT, `sku` TEXT, `houseName` TEXT, `ruleIDs` TEXT, `pinIDs` TEXT, `invitedIDs` TEXT, `timezone` TEXT, `invitedGuestIDs` TEXT, `userNotifications` TEXT, `macAddress` TEXT, `parametersToSet` TEXT, `isGalileoBundle` INTEGER, `zwaveEnabled` INTEGER, `zwaveDSK` TEXT, `unityHostInfo` TEXT, PRIMARY KEY(`LockID`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Lists only the eleven model columns, in ALL_COLUMN_PROPERTIES order, so bind positions 1 to
    // 11 line up with the columns.
    return "INSERT INTO `LockData`(`LockID`,`SerialNumber`,`type`,`bridgeID`,`pubsubChannel`,`pubsubProtocol`,`pubsubURL`,`LockName`,`HouseID`,`houseName`,`users`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // SET names the eleven columns in insert order, then WHERE takes a twelfth placeholder for the
    // key.
    return "UPDATE `LockData` SET `LockID`=?,`SerialNumber`=?,`type`=?,`bridgeID`=?,`pubsubChannel`=?,`pubsubProtocol`=?,`pubsubURL`=?,`LockName`=?,`HouseID`=?,`houseName`=?,`users`=? WHERE `LockID`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `LockData` WHERE `LockID`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LockData model) {
    // A column that is NULL or absent from the cursor comes back as null for these string fields.
    model.LockID = cursor.getStringOrDefault("LockID");
    model.SerialNumber = cursor.getStringOrDefault("SerialNumber");
    // A NULL type reads back as 0, the same value a model has before its type is set.
    model.type = cursor.getIntOrDefault("type");
    model.bridgeID = cursor.getStringOrDefault("bridgeID");
    model.pubsubChannel = cursor.getStringOrDefault("pubsubChannel");
    model.pubsubProtocol = cursor.getStringOrDefault("pubsubProtocol");
    model.pubsubURL = cursor.getStringOrDefault("pubsubURL");
    model.LockName = cursor.getStringOrDefault("LockName");
    model.HouseID = cursor.getStringOrDefault("HouseID");
    model.houseName = cursor.getStringOrDefault("houseName");
    model.users = cursor.getStringOrDefault("users");
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets a caller pass either LockID or `LockID` and reach the same case.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`LockID`": {
        return LockID;
      }
      case "`SerialNumber`": {
        return SerialNumber;
      }
      case "`type`": {
        return type;
      }
      case "`bridgeID`": {
        return bridgeID;
      }
      case "`pubsubChannel`": {
        return pubsubChannel;
      }
      case "`pubsubProtocol`": {
        return pubsubProtocol;
      }
      case "`pubsubURL`": {
        return pubsubURL;
      }
      case "`LockName`": {
        return LockName;
      }
      case "`HouseID`": {
        return HouseID;
      }
      case "`houseName`": {
        return houseName;
      }
      case "`users`": {
        return users;
      }
      // Any other name ends here, including the migrated columns such as sku, which have no
      // property in this adapter.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
