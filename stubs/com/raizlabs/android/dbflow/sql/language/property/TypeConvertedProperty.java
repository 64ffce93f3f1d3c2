package com.raizlabs.android.dbflow.sql.language.property;

// Stand-in for DBFlow 4, written for this project: a column whose model values pass through a
// TypeConverter before they are compared.

import com.raizlabs.android.dbflow.converter.TypeConverter;

public class TypeConvertedProperty<DB, Model> extends Property<Model> {

    public interface TypeConverterGetter {
        TypeConverter getTypeConverter(Class<?> modelClass);
    }

    private final boolean convertToDB;
    private final TypeConverterGetter getter;

    public TypeConvertedProperty(Class<?> table, String columnName, boolean convertToDB,
                                 TypeConverterGetter getter) {
        super(table, columnName);
        this.convertToDB = convertToDB;
        this.getter = getter;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object toDB(Model value) {
        if (!convertToDB || value == null) {
            return value;
        }
        return getter.getTypeConverter(getTable()).getDBValue(value);
    }
}
