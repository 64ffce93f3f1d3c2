/*
 * Maps UserLocation objects to and from the UserLocation table for DBFlow. It defines the column
 * properties used in queries and the SQL for create, insert, update and delete, and it binds model
 * fields to statement parameters in column order. Rows are keyed by timestamp alone, so updates,
 * deletes and existence checks all match on that column. The actionTaken column passes through an
 * EventStringConverter held by each adapter instance, which turns the event into text when binding
 * and back into an object when loading from a cursor.
 */
package com.bradalia.luna.database;

import android.content.ContentValues;

import com.bradalia.luna.database.UserLocation.EventString;
import com.bradalia.luna.database.UserLocation.EventStringConverter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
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

public final class UserLocation_Table extends ModelAdapter<UserLocation> {
  public static final Property<Long> timestamp = new Property<Long>(UserLocation.class, "timestamp");

  public static final Property<Double> longitude = new Property<Double>(UserLocation.class, "longitude");

  public static final Property<Double> latitude = new Property<Double>(UserLocation.class, "latitude");

  /**
   * The getter fetches the converter from the registered adapter for the model class. This way,
   * values compared in queries are converted by the same EventStringConverter that is used when
   * binding rows.
   */
  public static final TypeConvertedProperty<String, EventString> actionTaken = new TypeConvertedProperty<String, EventString>(UserLocation.class, "actionTaken", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return UserLocation_Table.getEventStringConverter((UserLocation_Table) FlowManager.getInstanceAdapter(modelClass));
      }
    });

  public static final Property<String> deviceID = new Property<String>(UserLocation.class, "deviceID");

  /**
   * This order matches the column order in the create, insert and update SQL and the parameter
   * indexes used by the bind methods.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{timestamp,longitude,latitude,actionTaken,deviceID};

  /**
   * One converter instance, used by every bind and load method of this adapter.
   */
  public final EventStringConverter eventStringConverter = new EventStringConverter();

  public UserLocation_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  public static EventStringConverter getEventStringConverter(UserLocation_Table table) {
    return table.eventStringConverter;
  }

  @Override
  public final Class<UserLocation> getModelClass() {
    return UserLocation.class;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, UserLocation model) {
    // Keys are backtick-quoted column names that match the table definition.
    values.put("`timestamp`", model.timestamp);
    values.put("`longitude`", model.longitude);
    values.put("`latitude`", model.latitude);
    EventString eventString = model.actionTaken;
    // A null event is stored as SQL NULL instead of being passed to the converter.
    values.put("`actionTaken`", eventString != null ? eventStringConverter.getDBValue(eventString) : null);
    values.put("`deviceID`", model.deviceID);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, UserLocation model, int start) {
    // start shifts every parameter index. With start 0, timestamp binds to parameter 1 and
    // deviceID to parameter 5, matching the five placeholders of the insert query.
    statement.bindLong(1 + start, model.timestamp);
    statement.bindDouble(2 + start, model.longitude);
    statement.bindDouble(3 + start, model.latitude);
    EventString eventString = model.actionTaken;
    statement.bindStringOrNull(4 + start, eventString != null ? eventStringConverter.getDBValue(eventString) : null);
    statement.bindStringOrNull(5 + start, model.deviceID);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, UserLocation model) {
    statement.bindLong(1, model.timestamp);
    statement.bindDouble(2, model.longitude);
    statement.bindDouble(3, model.latitude);
    EventString eventString = model.actionTaken;
    statement.bindStringOrNull(4, eventString != null ? eventStringConverter.getDBValue(eventString) : null);
    statement.bindStringOrNull(5, model.deviceID);
    // The sixth parameter fills the WHERE clause with the same timestamp used in the SET clause,
    // so the row is found by the model's current timestamp.
    statement.bindLong(6, model.timestamp);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, UserLocation model) {
    // Only the primary key is needed to select the row to delete.
    statement.bindLong(1, model.timestamp);
  }

  @Override
  public final String getCreationQuery() {
    // timestamp is the sole primary key, so a row is identified only by its millisecond value.
    return "CREATE TABLE IF NOT EXISTS `UserLocation`(`timestamp` INTEGER, `longitude` REAL, `latitude` REAL, `actionTaken` TEXT, `deviceID` TEXT, PRIMARY KEY(`timestamp`))";
  }

  @Override
  public final String getTableName() {
    return "`UserLocation`";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `UserLocation`(`timestamp`,`longitude`,`latitude`,`actionTaken`,`deviceID`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `UserLocation` WHERE `timestamp`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `UserLocation` SET `timestamp`=?,`longitude`=?,`latitude`=?,`actionTaken`=?,`deviceID`=? WHERE `timestamp`=?";
  }

  @Override
  public final UserLocation newInstance() {
    return new UserLocation();
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, UserLocation model) {
    // The OrDefault getters supply a default value when a column is absent or NULL, so loading
    // does not fail on partial cursors.
    model.timestamp = cursor.getLongOrDefault("timestamp");
    model.longitude = cursor.getDoubleOrDefault("longitude");
    model.latitude = cursor.getDoubleOrDefault("latitude");
    int index_actionTaken = cursor.getColumnIndex("actionTaken");
    // When the actionTaken column is missing or NULL, the value still goes through the converter,
    // with null as its input.
    if (index_actionTaken != -1 && !cursor.isNull(index_actionTaken)) {
      model.actionTaken = eventStringConverter.getModelValue(cursor.getString(index_actionTaken));
    } else {
      model.actionTaken = eventStringConverter.getModelValue(null);
    }
    model.deviceID = cursor.getStringOrDefault("deviceID");
  }

  @Override
  public final boolean exists(UserLocation model, DatabaseWrapper wrapper) {
    // Counts rows whose timestamp equals the model's and reports whether there are any.
    return SQLite.selectCountOf()
    .from(UserLocation.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UserLocation model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The clause has a single condition because timestamp is the only key column.
    clause.and(timestamp.eq(model.timestamp));
    return clause;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Bare names are quoted first, so both "timestamp" and "`timestamp`" reach the same case. A
    // name that matches no column throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`timestamp`": {
        return timestamp;
      }
      case "`longitude`": {
        return longitude;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`actionTaken`": {
        return actionTaken;
      }
      case "`deviceID`": {
        return deviceID;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
