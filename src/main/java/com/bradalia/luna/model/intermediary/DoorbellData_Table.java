/*
 * Maps the DoorbellData model to the SQLite table of the same name for DBFlow. DBFlow calls this
 * adapter to create the table, bind model fields to insert, update and delete statements, test for
 * a row by key and fill a model from a cursor. Nineteen columns are read and written in one fixed
 * order, shared by ALL_COLUMN_PROPERTIES, the INSERT and UPDATE strings and the bind indexes.
 * Three of them, users, invites and features, hold lists of strings that pass through the
 * adapter's single listConverter on the way in and out. doorbellID is the primary key and the only
 * column any WHERE clause here uses.
 */
package com.bradalia.luna.model.intermediary;

import android.content.ContentValues;

import com.bradalia.luna.database.StringListConverter;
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

import java.util.List;

/**
 * Adapter of the DoorbellData table. Column order in ALL_COLUMN_PROPERTIES, the SQL strings and the bind
 * indexes must agree.
 */
public final class DoorbellData_Table extends ModelAdapter<DoorbellData> {
  /**
   * Primary key column; getPrimaryConditionClause, the UPDATE and DELETE WHERE clauses and exists
   * all match on it alone.
   */
  public static final Property<String> doorbellID = new Property<String>(DoorbellData.class, "doorbellID");

  public static final Property<String> houseID = new Property<String>(DoorbellData.class, "houseID");

  public static final Property<String> serialNumber = new Property<String>(DoorbellData.class, "serialNumber");

  public static final Property<String> firmwareVersion = new Property<String>(DoorbellData.class, "firmwareVersion");

  public static final Property<String> bridgeID = new Property<String>(DoorbellData.class, "bridgeID");

  public static final Property<String> name = new Property<String>(DoorbellData.class, "name");

  public static final Property<String> lockID = new Property<String>(DoorbellData.class, "lockID");

  public static final Property<String> pubsubChannel = new Property<String>(DoorbellData.class, "pubsubChannel");

  public static final Property<String> pubsubProtocol = new Property<String>(DoorbellData.class, "pubsubProtocol");

  public static final Property<String> pubsubURL = new Property<String>(DoorbellData.class, "pubsubURL");

  /**
   * The model holds a List while the column holds TEXT; the true flag asks DBFlow to run operands
   * of comparisons such as eq through the converter before binding them.
   */
  public static final TypeConvertedProperty<String, List> users = new TypeConvertedProperty<String, List>(DoorbellData.class, "users", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        // A static field cannot reach the instance converter, so the getter looks up the adapter
        // FlowManager registered for the model class and casts it to this type; the cast throws
        // ClassCastException if that class is mapped to another adapter type.
        return ((DoorbellData_Table) FlowManager.getInstanceAdapter(modelClass)).listConverter;
      }
    });

  /**
   * Same lookup as users, so users and invites share one converter per adapter instance.
   */
  public static final TypeConvertedProperty<String, List> invites = new TypeConvertedProperty<String, List>(DoorbellData.class, "invites", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((DoorbellData_Table) FlowManager.getInstanceAdapter(modelClass)).listConverter;
      }
    });

  public static final Property<String> settingsRaw = new Property<String>(DoorbellData.class, "settingsRaw");

  public static final Property<String> userSettingsRaw = new Property<String>(DoorbellData.class, "userSettingsRaw");

  public static final Property<String> recentImageURL = new Property<String>(DoorbellData.class, "recentImageURL");

  public static final Property<String> recentImageTimestamp = new Property<String>(DoorbellData.class, "recentImageTimestamp");

  public static final Property<String> welriroDeviceID = new Property<String>(DoorbellData.class, "welriroDeviceID");

  /**
   * Third list column, again resolved through the registered adapter's listConverter.
   */
  public static final TypeConvertedProperty<String, List> features = new TypeConvertedProperty<String, List>(DoorbellData.class, "features", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((DoorbellData_Table) FlowManager.getInstanceAdapter(modelClass)).listConverter;
      }
    });

  public static final Property<String> houseName = new Property<String>(DoorbellData.class, "houseName");

  /**
   * Entry n here is bind index n in the insert and update binders and column n in the INSERT list;
   * for example houseName is 19th and binds at 19 (plus start for inserts). webrtc, although
   * created, has no entry.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{doorbellID,houseID,serialNumber,firmwareVersion,bridgeID,name,lockID,pubsubChannel,pubsubProtocol,pubsubURL,users,invites,settingsRaw,userSettingsRaw,recentImageURL,recentImageTimestamp,welriroDeviceID,features,houseName};

  /**
   * Joins the id lists with commas; an empty list is stored as NULL.
   */
  public final StringListConverter listConverter = new StringListConverter();

  /**
   * The definition passed in links this adapter to the database that owns the table; each instance
   * creates its own listConverter.
   */
  public DoorbellData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<DoorbellData> getModelClass() {
    return DoorbellData.class;
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted so the name can be placed straight into generated SQL.
    return "`DoorbellData`";
  }

  @Override
  public final DoorbellData newInstance() {
    return new DoorbellData();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DoorbellData model) {
    // ContentValues keys carry the same backticks as the SQL strings; every column is put even
    // when its value is null, so an insert through these values writes NULL rather than leaving
    // the column out.
    values.put("`doorbellID`", model.doorbellID);
    values.put("`houseID`", model.houseID);
    values.put("`serialNumber`", model.serialNumber);
    values.put("`firmwareVersion`", model.firmwareVersion);
    values.put("`bridgeID`", model.bridgeID);
    values.put("`name`", model.name);
    values.put("`lockID`", model.lockID);
    values.put("`pubsubChannel`", model.pubsubChannel);
    values.put("`pubsubProtocol`", model.pubsubProtocol);
    values.put("`pubsubURL`", model.pubsubURL);
    // A null list is put as null without calling the converter; a non-null list, empty or not,
    // goes to listConverter.getDBValue, whose result decides what is stored.
    values.put("`users`", model.users != null ? listConverter.getDBValue(model.users) : null);
    values.put("`invites`", model.invites != null ? listConverter.getDBValue(model.invites) : null);
    values.put("`settingsRaw`", model.settingsRaw);
    values.put("`userSettingsRaw`", model.userSettingsRaw);
    values.put("`recentImageURL`", model.recentImageURL);
    values.put("`recentImageTimestamp`", model.recentImageTimestamp);
    values.put("`welriroDeviceID`", model.welriroDeviceID);
    values.put("`features`", model.features != null ? listConverter.getDBValue(model.features) : null);
    values.put("`houseName`", model.houseName);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DoorbellData model, int start) {
    // Bind indexes are 1-based and shifted by start: with start 0, doorbellID binds at 1 and
    // houseName at 19, and with start 19 they move to 20 and 38. The order must match the column
    // list in getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.doorbellID);
    statement.bindStringOrNull(2 + start, model.houseID);
    statement.bindStringOrNull(3 + start, model.serialNumber);
    statement.bindStringOrNull(4 + start, model.firmwareVersion);
    statement.bindStringOrNull(5 + start, model.bridgeID);
    statement.bindStringOrNull(6 + start, model.name);
    statement.bindStringOrNull(7 + start, model.lockID);
    statement.bindStringOrNull(8 + start, model.pubsubChannel);
    statement.bindStringOrNull(9 + start, model.pubsubProtocol);
    statement.bindStringOrNull(10 + start, model.pubsubURL);
    // Same null rule as the ContentValues path: a null list binds NULL directly and only a
    // non-null list is converted.
    statement.bindStringOrNull(11 + start, model.users != null ? listConverter.getDBValue(model.users) : null);
    statement.bindStringOrNull(12 + start, model.invites != null ? listConverter.getDBValue(model.invites) : null);
    statement.bindStringOrNull(13 + start, model.settingsRaw);
    statement.bindStringOrNull(14 + start, model.userSettingsRaw);
    statement.bindStringOrNull(15 + start, model.recentImageURL);
    statement.bindStringOrNull(16 + start, model.recentImageTimestamp);
    statement.bindStringOrNull(17 + start, model.welriroDeviceID);
    statement.bindStringOrNull(18 + start, model.features != null ? listConverter.getDBValue(model.features) : null);
    statement.bindStringOrNull(19 + start, model.houseName);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, DoorbellData model) {
    // Indexes 1 to 19 fill the SET list of getUpdateStatementQuery in the same order as the
    // insert.
    statement.bindStringOrNull(1, model.doorbellID);
    statement.bindStringOrNull(2, model.houseID);
    statement.bindStringOrNull(3, model.serialNumber);
    statement.bindStringOrNull(4, model.firmwareVersion);
    statement.bindStringOrNull(5, model.bridgeID);
    statement.bindStringOrNull(6, model.name);
    statement.bindStringOrNull(7, model.lockID);
    statement.bindStringOrNull(8, model.pubsubChannel);
    statement.bindStringOrNull(9, model.pubsubProtocol);
    statement.bindStringOrNull(10, model.pubsubURL);
    statement.bindStringOrNull(11, model.users != null ? listConverter.getDBValue(model.users) : null);
    statement.bindStringOrNull(12, model.invites != null ? listConverter.getDBValue(model.invites) : null);
    statement.bindStringOrNull(13, model.settingsRaw);
    statement.bindStringOrNull(14, model.userSettingsRaw);
    statement.bindStringOrNull(15, model.recentImageURL);
    statement.bindStringOrNull(16, model.recentImageTimestamp);
    statement.bindStringOrNull(17, model.welriroDeviceID);
    statement.bindStringOrNull(18, model.features != null ? listConverter.getDBValue(model.features) : null);
    statement.bindStringOrNull(19, model.houseName);
    // Index 20 is the WHERE placeholder; it takes the same doorbellID bound to the SET clause at
    // index 1, so an update finds the row by its current key and never moves it to another key.
    statement.bindStringOrNull(20, model.doorbellID);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, DoorbellData model) {
    // The key is the only placeholder in getDeleteStatementQuery.
    statement.bindStringOrNull(1, model.doorbellID);
  }

  @Override
  public final boolean exists(DoorbellData model, DatabaseWrapper wrapper) {
    // Runs a SELECT COUNT over rows matching the primary-key clause and returns whether it yields
    // data; DBFlow's save relies on this to choose between update and insert.
    return SQLite.selectCountOf()
    .from(DoorbellData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(DoorbellData model) {
    // Single-term clause because the key is one column, doorbellID equal to the model's value.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(doorbellID.eq(model.doorbellID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // The columns after features are added by the migrations; of them only houseName is read and written.
    return "CREATE TABLE IF NOT EXISTS `DoorbellData`(`doorbellID` TEXT, `houseID` TEXT, `serialNumber` TEXT, `firmwareVersion` TEXT, `bridgeID` TEXT, `name` TEXT, `lockID` TEXT, `pubsubChannel` TEXT, `pubsubProtocol` TEXT, `pubsubURL` TEXT, `users` TEXT, `invites` TEXT, `settingsRaw` TEXT, `userSettingsRaw` TEXT, `recentImageURL` TEXT, `recentImageTimestamp` TEXT, `welriroDeviceID` TEXT, `features` TEXT, `webrtc` INTEGER, `houseName` TEXT, PRIMARY KEY(`doorbellID`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Nineteen placeholders, one per entry of ALL_COLUMN_PROPERTIES; webrtc is not in the list, so
    // new rows get NULL there, since the CREATE statement gives that column no default.
    return "INSERT INTO `DoorbellData`(`doorbellID`,`houseID`,`serialNumber`,`firmwareVersion`,`bridgeID`,`name`,`lockID`,`pubsubChannel`,`pubsubProtocol`,`pubsubURL`,`users`,`invites`,`settingsRaw`,`userSettingsRaw`,`recentImageURL`,`recentImageTimestamp`,`welriroDeviceID`,`features`,`houseName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Twenty placeholders, nineteen SET values and then the key in the WHERE clause, matching
    // bindToUpdateStatement's indexes 1 to 20.
    return "UPDATE `DoorbellData` SET `doorbellID`=?,`houseID`=?,`serialNumber`=?,`firmwareVersion`=?,`bridgeID`=?,`name`=?,`lockID`=?,`pubsubChannel`=?,`pubsubProtocol`=?,`pubsubURL`=?,`users`=?,`invites`=?,`settingsRaw`=?,`userSettingsRaw`=?,`recentImageURL`=?,`recentImageTimestamp`=?,`welriroDeviceID`=?,`features`=?,`houseName`=? WHERE `doorbellID`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `DoorbellData` WHERE `doorbellID`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, DoorbellData model) {
    // Columns are looked up by name, not position, so the cursor's column order does not matter.
    // getStringOrDefault yields null both when the column is NULL and when the cursor lacks it, so
    // a partial projection loads without error.
    model.doorbellID = cursor.getStringOrDefault("doorbellID");
    model.houseID = cursor.getStringOrDefault("houseID");
    model.serialNumber = cursor.getStringOrDefault("serialNumber");
    model.firmwareVersion = cursor.getStringOrDefault("firmwareVersion");
    model.bridgeID = cursor.getStringOrDefault("bridgeID");
    model.name = cursor.getStringOrDefault("name");
    model.lockID = cursor.getStringOrDefault("lockID");
    model.pubsubChannel = cursor.getStringOrDefault("pubsubChannel");
    model.pubsubProtocol = cursor.getStringOrDefault("pubsubProtocol");
    model.pubsubURL = cursor.getStringOrDefault("pubsubURL");
    // The raw text, possibly null, is handed to listConverter.getModelValue; what a null or empty
    // string becomes depends on that converter.
    model.users = listConverter.getModelValue(cursor.getStringOrDefault("users"));
    model.invites = listConverter.getModelValue(cursor.getStringOrDefault("invites"));
    model.settingsRaw = cursor.getStringOrDefault("settingsRaw");
    model.userSettingsRaw = cursor.getStringOrDefault("userSettingsRaw");
    model.recentImageURL = cursor.getStringOrDefault("recentImageURL");
    model.recentImageTimestamp = cursor.getStringOrDefault("recentImageTimestamp");
    model.welriroDeviceID = cursor.getStringOrDefault("welriroDeviceID");
    model.features = listConverter.getModelValue(cursor.getStringOrDefault("features"));
    model.houseName = cursor.getStringOrDefault("houseName");
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded adds backticks unless the name already has them, so "houseName" and
    // "`houseName`" reach the same case.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`doorbellID`": {
        return doorbellID;
      }
      case "`houseID`": {
        return houseID;
      }
      case "`serialNumber`": {
        return serialNumber;
      }
      case "`firmwareVersion`": {
        return firmwareVersion;
      }
      case "`bridgeID`": {
        return bridgeID;
      }
      case "`name`": {
        return name;
      }
      case "`lockID`": {
        return lockID;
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
      case "`users`": {
        return users;
      }
      case "`invites`": {
        return invites;
      }
      case "`settingsRaw`": {
        return settingsRaw;
      }
      case "`userSettingsRaw`": {
        return userSettingsRaw;
      }
      case "`recentImageURL`": {
        return recentImageURL;
      }
      case "`recentImageTimestamp`": {
        return recentImageTimestamp;
      }
      case "`welriroDeviceID`": {
        return welriroDeviceID;
      }
      case "`features`": {
        return features;
      }
      case "`houseName`": {
        return houseName;
      }
      default: {
        // Any name outside the nineteen columns, webrtc included, lands here and throws.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
