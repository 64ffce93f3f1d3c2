package com.bradalia.luna.network.http;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads values out of a server answer that may lack them: a missing or null member reads as 0,
 * null, or an empty helper, so paths can be chained.
 */
public class JsonHelper {
    @Nullable
    public final JsonObject json;

    public JsonHelper(@Nullable JsonObject json) {
        this.json = json;
    }

    @Nullable
    public JsonElement get(String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? null : value;
    }

    public float getFloat(String key) {
        JsonElement value = get(key);
        return value == null ? 0 : value.getAsFloat();
    }

    @Nullable
    public String getString(String key) {
        JsonElement value = get(key);
        return value == null ? null : value.getAsString();
    }

    public JsonHelper getJsonObjectAsHelper(String key) {
        JsonElement value = get(key);
        return new JsonHelper(value != null && value.isJsonObject() ? value.getAsJsonObject() : null);
    }
}
