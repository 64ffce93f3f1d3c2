/*
 * Logs a debug line once an automatic reconnection has completed.
 */
package com.bradalia.luna.network.dataStream

import io.reactivex.functions.Action

object ReconnectedLogger : Action {
    override fun run() {
        RxMqtt.LOG.debug("reconnected")
    }
}
