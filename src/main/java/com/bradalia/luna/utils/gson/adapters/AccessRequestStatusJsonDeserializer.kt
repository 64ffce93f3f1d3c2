/*
 * Gson deserializer that wraps a JSON value's text in an AccessRequestStatus without any nested
 * Gson call.
 */
package com.bradalia.luna.utils.gson.adapters

import androidx.compose.runtime.internal.StabilityInferred
import com.bradalia.luna.orchestra.util.model.impl.AccessRequestStatus
import java.lang.reflect.Type
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

@StabilityInferred(parameters = 1)
class AccessRequestStatusJsonDeserializer : JsonDeserializer<AccessRequestStatus> {
    override fun deserialize(
        jsonElement: JsonElement?,
        type: Type?,
        jsonDeserializationContext: JsonDeserializationContext?
    ): AccessRequestStatus {
        // A null element falls back to AccessRequestStatus.EMPTY, so the result is never null. A
        // non-primitive element may throw from getAsString instead of producing a status.
        return jsonElement?.let { AccessRequestStatus(it.getAsString()) } ?: AccessRequestStatus.EMPTY
    }
}
