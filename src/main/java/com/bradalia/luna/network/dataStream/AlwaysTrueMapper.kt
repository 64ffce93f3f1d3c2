/*
 * Maps any received message to true; isChannelOnline uses it once the echoed self-five probe
 * arrives.
 */
package com.bradalia.luna.network.dataStream

import com.google.gson.JsonObject
import io.reactivex.functions.Function

class AlwaysTrueMapper : Function<JsonObject, Boolean> {
    override fun apply(t: JsonObject): Boolean {
        return true
    }

    companion object {
        val instance = AlwaysTrueMapper()
    }
}
