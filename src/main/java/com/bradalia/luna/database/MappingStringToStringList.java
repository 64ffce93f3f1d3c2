/*
 * Converts a Map to a JSON string and back, so that a map-typed model field can be stored in a
 * single TEXT column; both directions use the shared Gson instance from GsonSingleton.
 */
package com.bradalia.luna.database;

import com.bradalia.luna.constants.GsonSingleton;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.Map;

public class MappingStringToStringList extends TypeConverter<String, Map> {

    public static final Gson gson = GsonSingleton.get();

    @Override
    public String getDBValue(Map model) {
        return gson.toJson(model);
    }

    @Override
    public Map getModelValue(String data) {
        // The Map is read without element types, so values come back as Gson's default types; for
        // example, a stored 5 reads back as the Double 5.0.
        return gson.fromJson(data, Map.class);
    }
}
