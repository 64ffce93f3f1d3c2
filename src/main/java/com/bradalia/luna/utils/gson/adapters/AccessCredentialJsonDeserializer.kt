/*
 * Gson deserializer that turns JSON meant for the AccessCredential interface into a concrete
 * AccessCredentialImpl, so Gson can fill fields typed by the interface.
 */
package com.bradalia.luna.utils.gson.adapters

import androidx.compose.runtime.internal.StabilityInferred
import com.bradalia.luna.orchestra.util.model.impl.AccessCredentialImpl
import com.bradalia.luna.orchestra.util.model.intf.AccessCredential
import java.lang.reflect.Type
import com.bradalia.luna.utils.gson.GsonBuilderFactory
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

@StabilityInferred(parameters = 1)
class AccessCredentialJsonDeserializer : JsonDeserializer<AccessCredential> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): AccessCredential? {
        // A null element gives null instead of an object.
        if (json == null) return null
        // Parsing uses the Gson from GsonBuilderFactory, not the passed context, and targets the
        // implementation class because Gson's reflection cannot create an interface.
        return GsonBuilderFactory.getGson().fromJson(json, AccessCredentialImpl::class.java)
    }
}
