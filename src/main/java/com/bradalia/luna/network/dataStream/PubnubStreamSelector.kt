/*
 * Picks a holder's PublishProcessor for getChannel's flatMap; because the processor is hot, each
 * subscriber gets only messages emitted after it joins.
 */
package com.bradalia.luna.network.dataStream

import com.google.gson.JsonObject
import io.reactivex.functions.Function
import io.reactivex.processors.PublishProcessor

class PubnubStreamSelector : Function<RxPubnub.PubnubDataHolder, PublishProcessor<JsonObject>>{
    override fun apply(t: RxPubnub.PubnubDataHolder): PublishProcessor<JsonObject> {
        return t.stream
    }

    companion object {
        val instance = PubnubStreamSelector()
    }
}
