/*
 * Logs any reconnection failure as an error through the shared RxMqtt logger.
 */
package com.bradalia.luna.network.dataStream

import io.reactivex.functions.Consumer

object ReconnectErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        RxMqtt.LOG.error("Error reconnecting", t)
    }
}
