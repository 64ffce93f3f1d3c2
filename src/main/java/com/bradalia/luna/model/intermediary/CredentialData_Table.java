/*
 * Maps CredentialData objects to the `CredentialData` table. Static column properties name each
 * column for building queries, the bind methods fill the placeholders of the insert, update and
 * delete statements, and loadFromCursor copies a result row back into the model's fields.
 * ALL_COLUMN_PROPERTIES, the CREATE, INSERT and UPDATE strings, the bind and load methods and
 * getProperty all use the same seventeen columns in the same order, so a new field must be added
 * to each in step. DateTime values pass through a DateTimeLongConverter taken from the registry in
 * the constructor and are stored as INTEGER, and booleans are stored as 1 or 0.
 */
package com.bradalia.luna.model.intermediary;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.FlowManager;

import org.joda.time.DateTime;

import unnamed.BoundStatement;
import unnamed.ColumnProperty;
import unnamed.ColumnReference;
import unnamed.ConditionGroup;
import unnamed.ConvertedColumnProperty;
import unnamed.DatabaseConfig;
import unnamed.DatabaseConnection;
import unnamed.DatabaseRegistry;
import unnamed.DateTimeLongConverter;
import unnamed.ModelCursor;
import unnamed.ModelTableAdapter;
import unnamed.QueryQuoting;
import unnamed.SqlQueries;
import unnamed.ValueTypeConverter;

public final class CredentialData_Table extends ModelTableAdapter<CredentialData>  {
  public static final ColumnProperty<String> id = new ColumnProperty<String>(CredentialData.class, "id");

  public static final ColumnProperty<String> userID = new ColumnProperty<String>(CredentialData.class, "userID");

  public static final ColumnProperty<String> type = new ColumnProperty<String>(CredentialData.class, "type");

  public static final ColumnProperty<String> pin = new ColumnProperty<String>(CredentialData.class, "pin");

  public static final ColumnProperty<Integer> slot = new ColumnProperty<Integer>(CredentialData.class, "slot");

  public static final ColumnProperty<String> lockID = new ColumnProperty<String>(CredentialData.class, "lockID");

  public static final ColumnProperty<String> state = new ColumnProperty<String>(CredentialData.class, "state");

  public static final ColumnProperty<String> phone = new ColumnProperty<String>(CredentialData.class, "phone");

  public static final ColumnProperty<String> firstName = new ColumnProperty<String>(CredentialData.class, "firstName");

  public static final ColumnProperty<String> lastName = new ColumnProperty<String>(CredentialData.class, "lastName");

  public static final ColumnProperty<String> accessType = new ColumnProperty<String>(CredentialData.class, "accessType");

  /**
   * The provider casts the object FlowManager.g returns for the model class to this adapter and
   * reads its DateTime converter, so the column works only when that lookup yields a
   * CredentialData_Table.
   */
  public static final ConvertedColumnProperty<Long, DateTime> start = new ConvertedColumnProperty<Long, DateTime>(CredentialData.class, "start", true,
      new ConvertedColumnProperty.ConverterProvider() {
    @Override
    public final ValueTypeConverter getTypeConverter(
        Class<?> modelClass) {
      return CredentialData_Table.getDateTimeConverter((CredentialData_Table) FlowManager.g(modelClass));
    }
  });

  /**
   * Same converter lookup as start, for the end column.
   */
  public static final ConvertedColumnProperty<Long, DateTime> end = new ConvertedColumnProperty<Long, DateTime>(CredentialData.class, "end", true,
      new ConvertedColumnProperty.ConverterProvider() {
    @Override
    public final ValueTypeConverter getTypeConverter(
        Class<?> modelClass) {
      return CredentialData_Table.getDateTimeConverter((CredentialData_Table) FlowManager.g(modelClass));
    }
  });

  public static final ColumnProperty<String> accessRecurrence = new ColumnProperty<String>(CredentialData.class, "accessRecurrence");

  public static final ColumnProperty<Boolean> hasRFID2FACode = new ColumnProperty<Boolean>(CredentialData.class, "hasRFID2FACode");

  public static final ColumnProperty<Boolean> unverified = new ColumnProperty<Boolean>(CredentialData.class, "unverified");

  public static final ColumnProperty<String> callingUserID = new ColumnProperty<String>(CredentialData.class, "callingUserID");

  /**
   * Set once in the constructor and shared by every bind and load method that handles start or
   * end.
   */
  private final DateTimeLongConverter global_typeConverterDateTimeLongConverter;

  /**
   * Static so the anonymous converter providers of start and end, which hold no adapter of their
   * own, can read the converter from the adapter they are given.
   */
  public static DateTimeLongConverter getDateTimeConverter(CredentialData_Table adapter) {
    return adapter.global_typeConverterDateTimeLongConverter;
  }

  /**
   * The order matches the column order of the CREATE, INSERT and UPDATE strings and of bind
   * indexes 1 to 17.
   */
  public static final ColumnReference[] ALL_COLUMN_PROPERTIES = new ColumnReference[]{id,userID,type,pin,slot,lockID,state,phone,firstName,lastName,accessType,start,end,accessRecurrence,hasRFID2FACode,unverified,callingUserID};

  @Override
  public final Class<CredentialData> getModelClass() {
    return CredentialData.class;
  }

  @Override
  public final String getTableName() {
    return "`CredentialData`";
  }

  public CredentialData_Table(DatabaseRegistry holder,
      DatabaseConfig databaseDefinition) {
    super(databaseDefinition);
    // The registry's converter for DateTime is cast, so it must be a DateTimeLongConverter or
    // construction throws ClassCastException.
    global_typeConverterDateTimeLongConverter = (DateTimeLongConverter)holder.getTypeConverterForClass(DateTime.class);
  }

  @Override
  public final String getCreationQuery() {
    // id is the only primary key. start and end are INTEGER because the converter turns a DateTime
    // into a Long, and the two flags are INTEGER columns holding 1 or 0.
    return "CREATE TABLE IF NOT EXISTS `CredentialData`(`id` TEXT, `userID` TEXT, `type` TEXT, `pin` TEXT, `slot` INTEGER, `lockID` TEXT, `state` TEXT, `phone` TEXT, `firstName` TEXT, `lastName` TEXT, `accessType` TEXT, `start` INTEGER, `end` INTEGER, `accessRecurrence` TEXT, `hasRFID2FACode` INTEGER, `unverified` INTEGER, `callingUserID` TEXT, PRIMARY KEY(`id`))";
  }

  /**
   * Placeholder numbers are the column positions shifted by start: with start 0, id binds to 1 and
   * callingUserID to 17, matching getCompiledStatementQuery.
   */
  @Override
  public final void bindToInsertStatement(BoundStatement statement, CredentialData model,
      int start) {
    statement.bindStringOrNull(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.userID);
    statement.bindStringOrNull(3 + start, model.type);
    statement.bindStringOrNull(4 + start, model.pin);
    // A null slot is written as -1 rather than NULL. loadFromCursor reads slot with a default of
    // -1, so a credential saved with no slot comes back with slot -1, not null.
    if (model.slot != null) {
      statement.bindInteger(5 + start, model.slot);
    } else {
      statement.bindLong(5 + start, -1L);
    }
    statement.bindStringOrNull(6 + start, model.lockID);
    statement.bindStringOrNull(7 + start, model.state);
    statement.bindStringOrNull(8 + start, model.phone);
    statement.bindStringOrNull(9 + start, model.firstName);
    statement.bindStringOrNull(10 + start, model.lastName);
    statement.bindStringOrNull(11 + start, model.accessType);
    DateTime dateTime2 = model.start;
    // A null DateTime is bound as SQL NULL; otherwise the Long from the converter is stored.
    statement.bindNumberOrNull(12 + start, dateTime2 != null ? global_typeConverterDateTimeLongConverter.getDBValue(dateTime2) : null);
    DateTime dateTime3 = model.end;
    statement.bindNumberOrNull(13 + start, dateTime3 != null ? global_typeConverterDateTimeLongConverter.getDBValue(dateTime3) : null);
    statement.bindStringOrNull(14 + start, model.accessRecurrence);
    statement.bindLong(15 + start, model.hasRFID2FACode ? 1L : 0L);
    statement.bindLong(16 + start, model.unverified ? 1L : 0L);
    statement.bindStringOrNull(17 + start, model.callingUserID);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, CredentialData model) {
    values.put("`id`", model.id);
    values.put("`userID`", model.userID);
    values.put("`type`", model.type);
    values.put("`pin`", model.pin);
    // Uses the same -1 for a null slot as bindToInsertStatement, so both insert paths store
    // identical rows.
    values.put("`slot`", Integer.valueOf(model.slot != null ? model.slot.intValue() : -1));
    values.put("`lockID`", model.lockID);
    values.put("`state`", model.state);
    values.put("`phone`", model.phone);
    values.put("`firstName`", model.firstName);
    values.put("`lastName`", model.lastName);
    values.put("`accessType`", model.accessType);
    DateTime dateTime2 = model.start;
    values.put("`start`", dateTime2 != null ? global_typeConverterDateTimeLongConverter.getDBValue(dateTime2) : null);
    DateTime dateTime3 = model.end;
    values.put("`end`", dateTime3 != null ? global_typeConverterDateTimeLongConverter.getDBValue(dateTime3) : null);
    values.put("`accessRecurrence`", model.accessRecurrence);
    // Flags are stored as Integer 1 or 0 to fit the INTEGER columns.
    values.put("`hasRFID2FACode`", Integer.valueOf(model.hasRFID2FACode ? 1 : 0));
    values.put("`unverified`", Integer.valueOf(model.unverified ? 1 : 0));
    values.put("`callingUserID`", model.callingUserID);
  }

  /**
   * Binds all seventeen SET values with no offset, then binds id again as the 18th for the WHERE
   * clause of getUpdateStatementQuery.
   */
  @Override
  public final void bindToUpdateStatement(BoundStatement statement,
      CredentialData model) {
    statement.bindStringOrNull(1, model.id);
    statement.bindStringOrNull(2, model.userID);
    statement.bindStringOrNull(3, model.type);
    statement.bindStringOrNull(4, model.pin);
    if (model.slot != null) {
      statement.bindInteger(5, model.slot);
    } else {
      statement.bindLong(5, -1L);
    }
    statement.bindStringOrNull(6, model.lockID);
    statement.bindStringOrNull(7, model.state);
    statement.bindStringOrNull(8, model.phone);
    statement.bindStringOrNull(9, model.firstName);
    statement.bindStringOrNull(10, model.lastName);
    statement.bindStringOrNull(11, model.accessType);
    DateTime dateTime2 = model.start;
    statement.bindNumberOrNull(12, dateTime2 != null ? global_typeConverterDateTimeLongConverter.getDBValue(dateTime2) : null);
    DateTime dateTime3 = model.end;
    statement.bindNumberOrNull(13, dateTime3 != null ? global_typeConverterDateTimeLongConverter.getDBValue(dateTime3) : null);
    statement.bindStringOrNull(14, model.accessRecurrence);
    statement.bindLong(15, model.hasRFID2FACode ? 1L : 0L);
    statement.bindLong(16, model.unverified ? 1L : 0L);
    statement.bindStringOrNull(17, model.callingUserID);
    // The same id is used in SET and WHERE, so an update never moves a row to a new id. It only
    // rewrites the row whose id equals the model's.
    statement.bindStringOrNull(18, model.id);
  }

  @Override
  public final void bindToDeleteStatement(BoundStatement statement, CredentialData model) {
    // Only the primary key is bound, matching the single placeholder of getDeleteStatementQuery.
    statement.bindStringOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(ModelCursor cursor, CredentialData model) {
    model.id = cursor.getStringOrNull("id");
    model.userID = cursor.getStringOrNull("userID");
    model.type = cursor.getStringOrNull("type");
    model.pin = cursor.getStringOrNull("pin");
    model.slot = cursor.getIntOrDefault("slot", -1);
    model.lockID = cursor.getStringOrNull("lockID");
    model.state = cursor.getStringOrNull("state");
    model.phone = cursor.getStringOrNull("phone");
    model.firstName = cursor.getStringOrNull("firstName");
    model.lastName = cursor.getStringOrNull("lastName");
    model.accessType = cursor.getStringOrNull("accessType");
    // A start column that is absent (index -1) or NULL still goes through the converter with null,
    // so start then holds whatever getModelValue(null) returns.
    int index_start = cursor.getColumnIndex("start");
    if (index_start != -1 && !cursor.isNull(index_start)) {
      model.start = global_typeConverterDateTimeLongConverter.getModelValue(cursor.getLong(index_start));
    } else {
      model.start = global_typeConverterDateTimeLongConverter.getModelValue(null);
    }
    int index_end = cursor.getColumnIndex("end");
    if (index_end != -1 && !cursor.isNull(index_end)) {
      model.end = global_typeConverterDateTimeLongConverter.getModelValue(cursor.getLong(index_end));
    } else {
      model.end = global_typeConverterDateTimeLongConverter.getModelValue(null);
    }
    model.accessRecurrence = cursor.getStringOrNull("accessRecurrence");
    // Absent or NULL flag columns load as false, matching the false that the CredentialData
    // constructor keeps for missing flags.
    int index_hasRFID2FACode = cursor.getColumnIndex("hasRFID2FACode");
    if (index_hasRFID2FACode != -1 && !cursor.isNull(index_hasRFID2FACode)) {
      model.hasRFID2FACode = cursor.getBoolean(index_hasRFID2FACode);
    } else {
      model.hasRFID2FACode = false;
    }
    int index_unverified = cursor.getColumnIndex("unverified");
    if (index_unverified != -1 && !cursor.isNull(index_unverified)) {
      model.unverified = cursor.getBoolean(index_unverified);
    } else {
      model.unverified = false;
    }
    model.callingUserID = cursor.getStringOrNull("callingUserID");
  }

  @Override
  public final boolean exists(CredentialData model, DatabaseConnection wrapper) {
    // Counts the rows whose id equals the model's id, using getPrimaryConditionClause, and reports
    // whether any exist.
    return SqlQueries.selectCount().from(CredentialData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
      CredentialData model) {
    ConditionGroup clause = ConditionGroup.create();
    clause.and(id.equalTo(model.id));
    return clause;
  }

  @Override
  public final ColumnProperty getProperty(String columnName) {
    // Names are quoted first because every case label carries backticks. A name that matches no
    // label, such as one from another table, reaches the default case and throws.
    columnName = QueryQuoting.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`userID`": {
        return userID;
      }
      case "`type`": {
        return type;
      }
      case "`pin`": {
        return pin;
      }
      case "`slot`": {
        return slot;
      }
      case "`lockID`": {
        return lockID;
      }
      case "`state`": {
        return state;
      }
      case "`phone`": {
        return phone;
      }
      case "`firstName`": {
        return firstName;
      }
      case "`lastName`": {
        return lastName;
      }
      case "`accessType`": {
        return accessType;
      }
      case "`start`": {
        return start;
      }
      case "`end`": {
        return end;
      }
      case "`accessRecurrence`": {
        return accessRecurrence;
      }
      case "`hasRFID2FACode`": {
        return hasRFID2FACode;
      }
      case "`unverified`": {
        return unverified;
      }
      case "`callingUserID`": {
        return callingUserID;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Placeholders 1 to 17 follow ALL_COLUMN_PROPERTIES, and the 18th is the WHERE id, as bound in
    // bindToUpdateStatement.
    return "UPDATE `CredentialData` SET `id`=?,`userID`=?,`type`=?,`pin`=?,`slot`=?,`lockID`=?,`state`=?,`phone`=?,`firstName`=?,`lastName`=?,`accessType`=?,`start`=?,`end`=?,`accessRecurrence`=?,`hasRFID2FACode`=?,`unverified`=?,`callingUserID`=? WHERE `id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Seventeen placeholders, in the same order as bindToInsertStatement and bindToInsertValues.
    return "INSERT INTO `CredentialData`(`id`,`userID`,`type`,`pin`,`slot`,`lockID`,`state`,`phone`,`firstName`,`lastName`,`accessType`,`start`,`end`,`accessRecurrence`,`hasRFID2FACode`,`unverified`,`callingUserID`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `CredentialData` WHERE `id`=?";
  }

  @Override
  public final ColumnReference[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final CredentialData newInstance() {
    // Uses the no-argument constructor, which skips the checks of the credential constructor and
    // leaves every field at its default until it is filled.
    return new CredentialData();
  }
}
