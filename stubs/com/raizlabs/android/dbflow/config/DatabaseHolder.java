package com.raizlabs.android.dbflow.config;

// Stand-in for DBFlow 4, written for this project: knows the type converters and, for each model
// class, its adapter and database. GeneratedDatabaseHolder fills it.

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseHolder {
    protected final Map<Class<?>, TypeConverter> typeConverters = new ConcurrentHashMap<>();
    final Map<Class<?>, ModelAdapter<?>> adapters = new ConcurrentHashMap<>();
    final Map<Class<?>, DatabaseDefinition> databaseForTable = new ConcurrentHashMap<>();
    final Set<DatabaseDefinition> databases = new LinkedHashSet<>();

    public TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return typeConverters.get(clazz);
    }

    void putModelAdapter(DatabaseDefinition database, ModelAdapter<?> adapter) {
        databases.add(database);
        adapters.put(adapter.getModelClass(), adapter);
        databaseForTable.put(adapter.getModelClass(), database);
    }
}
