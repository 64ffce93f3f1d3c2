/*
 * Gson deserializer that maps JSON for the AccessRequest interface onto the concrete
 * AccessRequestImpl, so fields declared with the interface type can be read.
 */
package com.bradalia.luna.utils.gson.adapters

import androidx.compose.runtime.internal.StabilityInferred
import com.bradalia.luna.orchestra.util.model.impl.AccessRequestImpl
import com.bradalia.luna.orchestra.util.model.intf.AccessRequest
import java.lang.reflect.Type
import com.bradalia.luna.utils.gson.GsonBuilderFactory
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

@StabilityInferred(parameters = 1)
class AccessRequestJsonDeserializer : JsonDeserializer<AccessRequest> {
    override fun deserialize(
        jsonElement: JsonElement?,
        type: Type?,
        jsonDeserializationContext: JsonDeserializationContext?
    ): AccessRequest? {
        // A null element returns null, so the field stays unset rather than holding an empty
        // request.
        if (jsonElement == null) return null
        // Delegates to the shared Gson from GsonBuilderFactory, ignoring the given context and
        // type, and asks for the implementation class because Gson cannot instantiate the
        // interface.
        return GsonBuilderFactory.getGson().fromJson(jsonElement, AccessRequestImpl::class.java)
    }
}
