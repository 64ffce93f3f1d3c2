/*
 * Maps PinData to the `PinData` SQLite table for DBFlow, with the column names, statement SQL,
 * value binding and cursor loading all in one fixed column order. Each column is a static Property
 * used to build queries; start and end are Joda DateTime values stored as INTEGER through the
 * DateTimeLongConverter, which the constructor looks up from the database holder. The static start
 * and end properties reach that converter by fetching this adapter instance from FlowManager. A
 * null slot is written as -1 and a missing slot is read back as -1. The id column is the primary
 * key, and updates, deletes and existence checks all match on it.
 */
package com.bradalia.luna.model.intermediary;

import android.content.ContentValues;

import com.bradalia.luna.database.DateTimeLongConverter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import org.joda.time.DateTime;

public final class PinData_Table extends ModelAdapter<PinData> {
  /**
   * Primary Key
   */
  public static final Property<String> id = new Property<>(PinData.class, "id");

  public static final Property<String> userID = new Property<>(PinData.class, "userID");

  public static final Property<String> code = new Property<>(PinData.class, "code");

  public static final Property<Integer> slot = new Property<>(PinData.class, "slot");

  public static final Property<String> lockID = new Property<>(PinData.class, "lockID");

  public static final Property<String> state = new Property<>(PinData.class, "state");

  public static final Property<String> phone = new Property<>(PinData.class, "phone");

  public static final Property<String> firstName = new Property<>(PinData.class, "firstName");

  public static final Property<String> lastName = new Property<>(PinData.class, "lastName");

  public static final Property<String> accessType = new Property<>(PinData.class, "accessType");

  /**
   * The getter casts the adapter that FlowManager registers for the model class to PinData_Table
   * to reach its instance converter, since a static field cannot hold the per-instance converter.
   */
  public static final TypeConvertedProperty<Long, DateTime> start = new TypeConvertedProperty<Long, DateTime>(PinData.class, "start", true,
      new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      return ((PinData_Table) FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateTimeLongConverter;
    }
  });

  public static final TypeConvertedProperty<Long, DateTime> end = new TypeConvertedProperty<Long, DateTime>(PinData.class, "end", true,
      new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      return ((PinData_Table) FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateTimeLongConverter;
    }
  });

  public static final Property<String> accessRecurrence = new Property<>(PinData.class, "accessRecurrence");

  /**
   * Same order as the CREATE TABLE columns and the INSERT placeholders.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, userID, code, slot, lockID, state, phone, firstName, lastName, accessType, start, end, accessRecurrence};

  /**
   * Converts DateTime to a Long for storage and back; it is null if the holder has no converter
   * registered for DateTime.
   */
  public final DateTimeLongConverter global_typeConverterDateTimeLongConverter;

  public PinData_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    TypeConverter global_typeConverter;

    global_typeConverter = holder.getTypeConverterForClass(DateTime.class);
    if (global_typeConverter != null) {
      global_typeConverterDateTimeLongConverter = (DateTimeLongConverter) global_typeConverter;
    } else {
      global_typeConverterDateTimeLongConverter = null;
    }
  }

  @Override
  public final Class<PinData> getModelClass() {
    return PinData.class;
  }

  @Override
  public final String getTableName() {
    return "`PinData`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getCreationQuery() {
    // id is a TEXT primary key, and start and end are INTEGER columns that hold the converter's
    // Long values.
    return "CREATE TABLE IF NOT EXISTS `PinData`(`id` TEXT, `userID` TEXT, `code` TEXT, `slot` INTEGER, `lockID` TEXT, `state` TEXT, `phone` TEXT, `firstName` TEXT, `lastName` TEXT, `accessType` TEXT, `start` INTEGER, `end` INTEGER, `accessRecurrence` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final PinData newInstance() {
    return new PinData();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, PinData model) {
    // Null fields are stored as SQL NULL, with slot as the exception below.
    values.put("`id`", model.id != null ? model.id : null);
    values.put("`userID`", model.userID != null ? model.userID : null);
    values.put("`code`", model.code != null ? model.code : null);
    Integer modelSlot = model.slot;
    // A null slot becomes -1, the same "no slot" value that EntryCode.hasSlot uses.
    values.put("`slot`", modelSlot != null ? modelSlot : -1);
    values.put("`lockID`", model.lockID != null ? model.lockID : null);
    values.put("`state`", model.state != null ? model.state : null);
    values.put("`phone`", model.phone != null ? model.phone : null);
    values.put("`firstName`", model.firstName != null ? model.firstName : null);
    values.put("`lastName`", model.lastName != null ? model.lastName : null);
    values.put("`accessType`", model.accessType != null ? model.accessType : null);
    // Only non-null dates go through the converter; a null DateTime is stored as NULL.
    values.put("`start`", model.start != null ? global_typeConverterDateTimeLongConverter.getDBValue(model.start) : null);
    values.put("`end`", model.end != null ? global_typeConverterDateTimeLongConverter.getDBValue(model.end) : null);
    values.put("`accessRecurrence`", model.accessRecurrence != null ? model.accessRecurrence : null);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, PinData model, int start) {
    // Positions are counted from the given offset; with start = 0, id goes to placeholder 1 and
    // accessRecurrence to placeholder 13, in the order of getCompiledStatementQuery.
    statement.bindStringOrNull(start + 1, model.id);
    statement.bindStringOrNull(start + 2, model.userID);
    statement.bindStringOrNull(start + 3, model.code);
    Integer modelSlot = model.slot;
    if (modelSlot != null) {
      statement.bindNumber(start + 4, modelSlot);
    } else {
      // As with the ContentValues path, a null slot is stored as -1.
      statement.bindLong(start + 4, -1);
    }
    statement.bindStringOrNull(start + 5, model.lockID);
    statement.bindStringOrNull(start + 6, model.state);
    statement.bindStringOrNull(start + 7, model.phone);
    statement.bindStringOrNull(start + 8, model.firstName);
    statement.bindStringOrNull(start + 9, model.lastName);
    statement.bindStringOrNull(start + 10, model.accessType);
    DateTime modelstart = model.start;
    statement.bindNumberOrNull(start + 11, modelstart != null ? global_typeConverterDateTimeLongConverter.getDBValue(modelstart) : null);
    DateTime modelend = model.end;
    statement.bindNumberOrNull(start + 12, modelend != null ? global_typeConverterDateTimeLongConverter.getDBValue(modelend) : null);
    statement.bindStringOrNull(start + 13, model.accessRecurrence);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, PinData model) {
    // The first 13 placeholders are the SET columns in table order.
    statement.bindStringOrNull(1, model.id);
    statement.bindStringOrNull(2, model.userID);
    statement.bindStringOrNull(3, model.code);
    Integer modelSlot = model.slot;
    if (modelSlot != null) {
      statement.bindNumber(4, modelSlot);
    } else {
      statement.bindLong(4, -1);
    }
    statement.bindStringOrNull(5, model.lockID);
    statement.bindStringOrNull(6, model.state);
    statement.bindStringOrNull(7, model.phone);
    statement.bindStringOrNull(8, model.firstName);
    statement.bindStringOrNull(9, model.lastName);
    statement.bindStringOrNull(10, model.accessType);
    DateTime modelstart = model.start;
    statement.bindNumberOrNull(11, modelstart != null ? global_typeConverterDateTimeLongConverter.getDBValue(modelstart) : null);
    DateTime modelend = model.end;
    statement.bindNumberOrNull(12, modelend != null ? global_typeConverterDateTimeLongConverter.getDBValue(modelend) : null);
    statement.bindStringOrNull(13, model.accessRecurrence);
    // Placeholder 14 is the WHERE `id`=? of getUpdateStatementQuery, so the row is matched by the
    // id the model currently holds.
    statement.bindStringOrNull(14, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, PinData model) {
    // The delete matches on the primary key alone.
    statement.bindStringOrNull(1, model.id);
  }

  @Override
  public final boolean exists(PinData model, DatabaseWrapper wrapper) {
    // Counts rows matching the primary-key clause; a row is taken to exist when that count query
    // returns data.
    return SQLite.selectCountOf()
    .from(PinData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(PinData model) {
    // The primary key is the single column id, so the clause is one equality.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `PinData`(`id`,`userID`,`code`,`slot`,`lockID`,`state`,`phone`,`firstName`,`lastName`,`accessType`,`start`,`end`,`accessRecurrence`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `PinData` SET `id`=?,`userID`=?,`code`=?,`slot`=?,`lockID`=?,`state`=?,`phone`=?,`firstName`=?,`lastName`=?,`accessType`=?,`start`=?,`end`=?,`accessRecurrence`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `PinData` WHERE `id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, PinData model) {
    // Columns that are missing or NULL in the cursor leave the string fields null.
    model.id = cursor.getStringOrDefault("id");
    model.userID = cursor.getStringOrDefault("userID");
    model.code = cursor.getStringOrDefault("code");
    // A missing or NULL slot is read as -1, the same value that is written for a null slot.
    model.slot = cursor.getIntOrDefault("slot", -1);
    model.lockID = cursor.getStringOrDefault("lockID");
    model.state = cursor.getStringOrDefault("state");
    model.phone = cursor.getStringOrDefault("phone");
    model.firstName = cursor.getStringOrDefault("firstName");
    model.lastName = cursor.getStringOrDefault("lastName");
    model.accessType = cursor.getStringOrDefault("accessType");
    int index_start = cursor.getColumnIndex("start");
    // The Long is converted only when the column exists and is not NULL; otherwise the converter
    // is given null, and its result becomes the field value.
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
    model.accessRecurrence = cursor.getStringOrDefault("accessRecurrence");
  }

  @Override
  public final Property getProperty(String columnName) {
    // Names are quoted first so that both `id` and id match the cases below.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`userID`": {
        return userID;
      }
      case "`code`": {
        return code;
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
      // Any name that is not one of the 13 columns throws instead of returning null.
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
