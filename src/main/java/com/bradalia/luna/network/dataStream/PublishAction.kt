/*
 * Publishes one message with a blocking call, after stamping the caller's own object with origin
 * luna and the channel's next sequence number; each retry from publishRx reruns it and takes a
 * fresh number.
 */
package com.bradalia.luna.network.dataStream

import com.google.gson.JsonObject
import io.reactivex.functions.Action

class PublishAction(private val data: JsonObject, private val channel: String) : Action {
    override fun run() {
        data.addProperty("origin", "luna")
        data.addProperty("sequence_number", RxPubnub.holders[channel]?.getSequence())
        RxPubnub.pubnub.publish()
                .channel(channel)
                .message(data)
                .usePOST(true)
                .sync()
        RxPubnub.LOG.debug("Publish on channel {} with seq:{} successful!", channel, data["sequence_number"])
    }
}
