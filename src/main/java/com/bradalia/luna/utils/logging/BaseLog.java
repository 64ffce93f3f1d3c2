/*
 * Contract for log entries that can render themselves as a Gson JsonObject.
 */
package com.bradalia.luna.utils.logging;

import com.google.gson.JsonObject;

public interface BaseLog {

    JsonObject toJson();
}
