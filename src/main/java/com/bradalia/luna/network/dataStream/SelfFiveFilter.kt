/*
 * Matches messages whose status is self-five, the probe that isChannelOnline publishes and that
 * handleMessage lets through despite its luna origin.
 */
package com.bradalia.luna.network.dataStream

import com.google.gson.JsonObject
import io.reactivex.functions.Predicate

class SelfFiveFilter : Predicate<JsonObject> {

    override fun test(json: JsonObject): Boolean {

        if(json.has("status")) {
            val status = json["status"].asString
            if(status == "self-five") {
                return true
            }
        }

        return false
    }

    companion object {
        val instance = SelfFiveFilter()
    }
}
