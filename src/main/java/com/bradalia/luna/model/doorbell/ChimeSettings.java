package com.bradalia.luna.model.doorbell;

import com.google.gson.JsonObject;

/**
 * A chime's settings as the server sends and takes them.
 */
public class ChimeSettings {
    public JsonObject settings;
}
