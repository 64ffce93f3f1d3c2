/*
 * Gson serializer that turns an AccessRequestCommand into a JSON tree.
 */
package com.bradalia.luna.utils.gson.adapters

import androidx.compose.runtime.internal.StabilityInferred
import java.lang.reflect.Type
import com.bradalia.luna.orchestra.v1.data.AccessRequestCommand
import com.bradalia.luna.utils.gson.GsonBuilderFactory
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

@StabilityInferred(parameters = 1)
class AccessRequestCommandJsonSerializer : JsonSerializer<AccessRequestCommand> {
    override fun serialize(
        src: AccessRequestCommand?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?,
    ): JsonElement {
        // The work goes to the Gson from GsonBuilderFactory, not the given context. typeOfSrc is
        // ignored, so the tree follows the runtime class of src, and a null src becomes JsonNull.
        return GsonBuilderFactory.getGson().toJsonTree(src)
    }
}
