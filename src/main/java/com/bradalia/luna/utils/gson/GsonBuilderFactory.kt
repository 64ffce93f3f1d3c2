/*
 * Builds one shared Gson that turns server JSON into the access-request model interfaces and
 * status through their own deserializers, and writes and reads Joda DateTime as ISO 8601 text;
 * getGson returns that instance to every caller.
 */
package com.bradalia.luna.utils.gson

import com.bradalia.luna.orchestra.util.model.impl.AccessRequestStatus
import com.bradalia.luna.orchestra.util.model.intf.AccessCredential
import com.bradalia.luna.orchestra.util.model.intf.AccessRequest
import com.bradalia.luna.orchestra.util.model.intf.ProviderBranding
import com.bradalia.luna.orchestra.util.model.intf.ServiceProvider
import com.bradalia.luna.orchestra.util.model.intf.TimeWindow
import com.bradalia.luna.utils.gson.adapters.AccessCredentialJsonDeserializer
import com.bradalia.luna.utils.gson.adapters.AccessRequestJsonDeserializer
import com.bradalia.luna.utils.gson.adapters.AccessRequestStatusJsonDeserializer
import com.bradalia.luna.utils.gson.adapters.ProviderBrandingJsonDeserializer
import com.bradalia.luna.utils.gson.adapters.ServiceProviderJsonDeserializer
import com.bradalia.luna.utils.gson.adapters.TimeWindowJsonDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import org.joda.time.DateTime

/** The Gson of the access-request models: their interfaces, statuses and ISO dates. */
object GsonBuilderFactory {
    /**
     * by lazy builds on first use and, by default, synchronizes that build, so callers on several
     * threads still share one Gson.
     */
    private val built: Gson by lazy {
        // The two DateTime registrations each cover one direction: toString writes ISO 8601 with
        // the zone offset, and DateTime.parse reads that text back, including the offset.
        GsonBuilder()
            .registerTypeAdapter(AccessRequest::class.java, AccessRequestJsonDeserializer())
            .registerTypeAdapter(AccessCredential::class.java, AccessCredentialJsonDeserializer())
            .registerTypeAdapter(ServiceProvider::class.java, ServiceProviderJsonDeserializer())
            .registerTypeAdapter(ProviderBranding::class.java, ProviderBrandingJsonDeserializer())
            .registerTypeAdapter(TimeWindow::class.java, TimeWindowJsonDeserializer())
            .registerTypeAdapter(AccessRequestStatus::class.java, AccessRequestStatusJsonDeserializer())
            .registerTypeAdapter(DateTime::class.java, JsonDeserializer { json, _, _ -> DateTime.parse(json.asString) })
            .registerTypeAdapter(DateTime::class.java, JsonSerializer<DateTime> { src, _, _ -> JsonPrimitive(src.toString()) })
            .create()
    }

    /**
     * JvmStatic lets Java call it as GsonBuilderFactory.getGson().
     */
    @JvmStatic
    fun getGson(): Gson = built
}
