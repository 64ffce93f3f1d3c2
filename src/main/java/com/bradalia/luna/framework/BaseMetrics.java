package com.bradalia.luna.framework;

import com.google.gson.JsonObject;

/**
 * Interface for defining a base JSON object for metric info.
 */
public interface BaseMetrics {
    /**
     * Creates and prepares JsonObject metric info.
     *
     * @return JsonObject containing the prepared metric info.
     */
    JsonObject json();
}
