/*
 * Lets DBFlow keep a JsonObject field in a text column. getDBValue serialises it to a JSON string
 * and getModelValue parses it back, both through one shared Gson instance.
 */
package com.bradalia.luna.database;

import com.bradalia.luna.constants.GsonSingleton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.annotation.TypeConverter;

@TypeConverter
public class StringJsonConverter extends com.raizlabs.android.dbflow.converter.TypeConverter<String, JsonObject> {

    public final static Gson gson = GsonSingleton.get();

    @Override
    public String getDBValue(JsonObject json) {
        return gson.toJson(json);
    }

    @Override
    public JsonObject getModelValue(String json) {
        return gson.fromJson(json, JsonObject.class);
    }
}
