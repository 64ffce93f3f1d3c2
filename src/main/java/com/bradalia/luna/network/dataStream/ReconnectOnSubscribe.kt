/*
 * When forceReconnect is set, restarts the shared client's connection as getChannel is subscribed;
 * otherwise subscribing leaves the connection as it is.
 */
package com.bradalia.luna.network.dataStream

import io.reactivex.functions.Consumer
import org.reactivestreams.Subscription

class ReconnectOnSubscribe(private val forceReconnect: Boolean) : Consumer<Subscription> {
    override fun accept(subscription: Subscription) {
        if (forceReconnect) {
            RxPubnub.pubnub.disconnect()
            RxPubnub.pubnub.reconnect()
        }
    }
}
