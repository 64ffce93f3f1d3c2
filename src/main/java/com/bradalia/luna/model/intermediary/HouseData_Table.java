/*
 * Maps HouseData, a houseID key plus a list of lock ids, to the HouseData table for DBFlow. The
 * list crosses the database boundary only through the adapter's listConverter: the binders turn a
 * non-null list into its stored text and loadFromCursor turns the text back into a list. The
 * lockIDs property reaches the same converter through the adapter instance FlowManager holds for
 * HouseData, so conditions on that column use the same encoding as stored rows.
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
 * Adapter of the HouseData table. Column order in ALL_COLUMN_PROPERTIES, the SQL strings and the bind
 * indexes must agree.
 */
public final class HouseData_Table extends ModelAdapter<HouseData> {
  public static final Property<String> houseID = new Property<String>(HouseData.class, "houseID");

  /**
   * The model field is a List while the column is TEXT. The static getter cannot see the instance
   * field, so it fetches this adapter from FlowManager and casts it, which throws
   * ClassCastException if HouseData is mapped to another adapter type.
   */
  public static final TypeConvertedProperty<String, List> lockIDs = new TypeConvertedProperty<String, List>(HouseData.class, "lockIDs", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((HouseData_Table) FlowManager.getInstanceAdapter(modelClass)).listConverter;
      }
    });

  /**
   * Two entries, matching the two placeholders of the INSERT and the first two of the UPDATE.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{houseID,lockIDs};

  /**
   * Joins the id lists with commas; an empty list is stored as NULL.
   */
  public final StringListConverter listConverter = new StringListConverter();

  public HouseData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<HouseData> getModelClass() {
    return HouseData.class;
  }

  @Override
  public final String getTableName() {
    return "`HouseData`";
  }

  @Override
  public final HouseData newInstance() {
    return new HouseData();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, HouseData model) {
    values.put("`houseID`", model.houseID);
    // Null lockIDs is put as null without calling the converter; any non-null list, even an empty
    // one, is converted.
    values.put("`lockIDs`", model.lockIDs != null ? listConverter.getDBValue(model.lockIDs) : null);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, HouseData model, int start) {
    // start shifts both indexes; with start 0, houseID is placeholder 1 and lockIDs placeholder 2.
    statement.bindStringOrNull(1 + start, model.houseID);
    statement.bindStringOrNull(2 + start, model.lockIDs != null ? listConverter.getDBValue(model.lockIDs) : null);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, HouseData model) {
    statement.bindStringOrNull(1, model.houseID);
    statement.bindStringOrNull(2, model.lockIDs != null ? listConverter.getDBValue(model.lockIDs) : null);
    // The third placeholder is the WHERE key, the same houseID bound at index 1.
    statement.bindStringOrNull(3, model.houseID);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, HouseData model) {
    statement.bindStringOrNull(1, model.houseID);
  }

  @Override
  public final boolean exists(HouseData model, DatabaseWrapper wrapper) {
    // Count query on the houseID clause; returns true when a matching row exists, which DBFlow
    // uses to pick update or insert on save.
    return SQLite.selectCountOf()
    .from(HouseData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(HouseData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(houseID.eq(model.houseID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // The columns after lockIDs are added by the migrations; nothing here reads or writes them.
    return "CREATE TABLE IF NOT EXISTS `HouseData`(`houseID` TEXT, `lockIDs` TEXT, `dominantColor` INTEGER, `darkVibrantColor` INTEGER, PRIMARY KEY(`houseID`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `HouseData`(`houseID`,`lockIDs`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `HouseData` SET `houseID`=?,`lockIDs`=? WHERE `houseID`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `HouseData` WHERE `houseID`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, HouseData model) {
    model.houseID = cursor.getStringOrDefault("houseID");
    // The stored text, null when the column is NULL or absent from the cursor, goes through
    // listConverter.getModelValue to rebuild the list.
    model.lockIDs = listConverter.getModelValue(cursor.getStringOrDefault("lockIDs"));
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoted and unquoted names both match; dominantColor and darkVibrantColor have no property
    // and so throw below.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`houseID`": {
        return houseID;
      }
      case "`lockIDs`": {
        return lockIDs;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
