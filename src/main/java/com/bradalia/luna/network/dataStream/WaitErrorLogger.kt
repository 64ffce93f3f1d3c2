/*
 * Logs any error from waitAndReconnect's connectivity wait, which keeps it away from RxJava's
 * global error handler.
 */
package com.bradalia.luna.network.dataStream

import io.reactivex.functions.Consumer

class WaitErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        RxPubnub.LOG.error("Error waiting and resubscribing: ", error)
    }
    companion object {
        val instance = WaitErrorLogger()
    }
}
