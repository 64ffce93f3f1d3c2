package com.bradalia.luna.utils.gson.adapters

import androidx.compose.runtime.internal.StabilityInferred
import com.bradalia.luna.orchestra.util.model.impl.TimeWindowImpl
import com.bradalia.luna.orchestra.util.model.intf.TimeWindow
import java.lang.reflect.Type
import unnamed.GsonBuilderFactory
import unnamed.JsonDeserializationContext
import unnamed.JsonDeserializer
import unnamed.JsonElement

@StabilityInferred(parameters = 1)
class TimeWindowJsonDeserializer : JsonDeserializer<TimeWindow> {
    override fun deserialize(
        jsonElement: JsonElement?,
        type: Type?,
        jsonDeserializationContext: JsonDeserializationContext?
    ): TimeWindow? {
        if (jsonElement == null) return null
        // An interface cannot be built directly, so this decodes into TimeWindowImpl with a
        // separate Gson, then casts back to TimeWindow.
        return GsonBuilderFactory.getGson().fromJsonTree(jsonElement, TimeWindowImpl::class.java) as TimeWindow?
    }
}
