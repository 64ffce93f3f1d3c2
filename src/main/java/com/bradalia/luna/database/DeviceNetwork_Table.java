/*
 * Maps DeviceNetwork objects to and from the DeviceNetwork SQLite table for DBFlow, a table of
 * three text columns keyed by mac. The static Property fields feed both the column list and the
 * getProperty lookup. Each bind method fills the placeholders of one SQL string returned lower
 * down, so the order of its binds must match the column order in the insert, update and delete
 * queries. Finding, updating and deleting a row all go through the mac primary key, which
 * getPrimaryConditionClause turns into a WHERE condition.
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

public final class DeviceNetwork_Table extends ModelAdapter<DeviceNetwork> {
  public static final Property<String> mac = new Property<String>(DeviceNetwork.class, "mac");

  public static final Property<String> ssid = new Property<String>(DeviceNetwork.class, "ssid");

  public static final Property<String> deviceId = new Property<String>(DeviceNetwork.class, "deviceId");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{mac,ssid,deviceId};

  public DeviceNetwork_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final Class<DeviceNetwork> getModelClass() {
    return DeviceNetwork.class;
  }

  @Override
  public final Property getProperty(String columnName) {
    final String quotedName = QueryBuilder.quoteIfNeeded(columnName);
    // The name is quoted first, so both "mac" and "`mac`" match the cases below; any other name
    // throws, including a column that belongs to another table.
    switch(quotedName) {
      case "`mac`": {
        return mac;
      }
      case "`ssid`": {
        return ssid;
      }
      case "`deviceId`": {
        return deviceId;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement stmt, DeviceNetwork model) {
    // Only mac is bound because the delete query has a single placeholder, `mac`=?.
    stmt.bindStringOrNull(1, model.mac);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement stmt, DeviceNetwork model, int start) {
    // start shifts every index so these values can follow other parameters in the same statement;
    // with start 0, mac fills placeholder 1, ssid 2 and deviceId 3.
    stmt.bindStringOrNull(1 + start, model.mac);
    stmt.bindStringOrNull(2 + start, model.ssid);
    stmt.bindStringOrNull(3 + start, model.deviceId);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DeviceNetwork model) {
    // The keys carry backticks to match the quoted column names used in the SQL strings below.
    values.put("`mac`", model.mac);
    values.put("`ssid`", model.ssid);
    values.put("`deviceId`", model.deviceId);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement stmt, DeviceNetwork model) {
    stmt.bindStringOrNull(1, model.mac);
    stmt.bindStringOrNull(2, model.ssid);
    stmt.bindStringOrNull(3, model.deviceId);
    // The fourth placeholder is the WHERE `mac`=? clause, so it takes the same mac as the SET
    // part. The row is found by the mac the model holds now, so if mac is changed in memory, the
    // update looks for a row stored under the new value.
    stmt.bindStringOrNull(4, model.mac);
  }

  @Override
  public final boolean exists(DeviceNetwork model, DatabaseWrapper wrapper) {
    // Counts the rows whose mac equals the model's mac and reports whether that count is above
    // zero.
    return SQLite.selectCountOf()
    .from(DeviceNetwork.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(DeviceNetwork model) {
    final OperatorGroup clause = OperatorGroup.clause();
    clause.and(mac.eq(model.mac));
    return clause;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, DeviceNetwork model) {
    // If a column is missing from the cursor or holds NULL, the field gets the cursor's default
    // value instead of an error.
    model.mac = cursor.getStringOrDefault("mac");
    model.ssid = cursor.getStringOrDefault("ssid");
    model.deviceId = cursor.getStringOrDefault("deviceId");
  }

  @Override
  public final DeviceNetwork newInstance() {
    return new DeviceNetwork();
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `DeviceNetwork`(`mac`,`ssid`,`deviceId`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // mac is the primary key, so a second row with the same mac cannot be inserted; IF NOT EXISTS
    // lets this statement run again without error once the table exists.
    return "CREATE TABLE IF NOT EXISTS `DeviceNetwork`(`mac` TEXT, `ssid` TEXT, `deviceId` TEXT, PRIMARY KEY(`mac`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `DeviceNetwork` WHERE `mac`=?";
  }

  @Override
  public final String getTableName() {
    return "`DeviceNetwork`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `DeviceNetwork` SET `mac`=?,`ssid`=?,`deviceId`=? WHERE `mac`=?";
  }
}
