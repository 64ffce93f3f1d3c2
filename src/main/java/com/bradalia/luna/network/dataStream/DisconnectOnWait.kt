/*
 * Disconnects the shared PubNub client as soon as waitAndReconnect starts waiting, leaving it down
 * until ReconnectAfterWait restores it.
 */
package com.bradalia.luna.network.dataStream

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class DisconnectOnWait : Consumer<Disposable> {
    override fun accept(t: Disposable) {
        RxPubnub.pubnub.disconnect()
        RxPubnub.LOG.debug("Starting to listen for network reconnection")
    }

    companion object {
        val instance = DisconnectOnWait()
    }
}
