package com.bradalia.luna.network.dataStream

import io.reactivex.functions.Consumer

/** logger for channel receive errors */
object ChannelErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        RxMqtt.LOG.error("Error on a channel!", t)
    }
}
