/*
 * Runs on the first connectivity value that waitAndReconnect lets through; the Boolean is ignored,
 * and a disconnect comes before reconnect so the connection restarts.
 */
package com.bradalia.luna.network.dataStream

import io.reactivex.functions.Consumer

class ReconnectAfterWait : Consumer<Boolean> {
    override fun accept(isConnected: Boolean) {
        RxPubnub.LOG.debug("Reconnected! Refreshing pubnub")
        RxPubnub.pubnub.disconnect()
        RxPubnub.pubnub.reconnect()
    }

    companion object {
        val instance = ReconnectAfterWait()
    }
}
