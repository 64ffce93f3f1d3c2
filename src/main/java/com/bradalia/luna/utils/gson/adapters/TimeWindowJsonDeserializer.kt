/*
 * Gson deserializer that reads JSON for the TimeWindow interface into a concrete TimeWindowImpl,
 * so fields typed by the interface can be filled.
 */
package com.bradalia.luna.utils.gson.adapters

import androidx.compose.runtime.internal.StabilityInferred
import com.bradalia.luna.orchestra.util.model.impl.TimeWindowImpl
import com.bradalia.luna.orchestra.util.model.intf.TimeWindow
import java.lang.reflect.Type
import com.bradalia.luna.utils.gson.GsonBuilderFactory
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

@StabilityInferred(parameters = 1)
class TimeWindowJsonDeserializer : JsonDeserializer<TimeWindow> {
    override fun deserialize(
        jsonElement: JsonElement?,
        type: Type?,
        jsonDeserializationContext: JsonDeserializationContext?
    ): TimeWindow? {
        // A null element returns null, leaving no time window.
        if (jsonElement == null) return null
        // Delegates to the Gson from GsonBuilderFactory with the implementation class. The cast
        // only widens the TimeWindowImpl result to the nullable interface type this method
        // returns.
        return GsonBuilderFactory.getGson().fromJson(jsonElement, TimeWindowImpl::class.java) as TimeWindow?
    }
}
