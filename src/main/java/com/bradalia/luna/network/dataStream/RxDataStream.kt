package com.bradalia.luna.network.dataStream

import com.google.gson.JsonObject

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Implementations are bound per protocol through [DataStreamProtocol]; each channel is served by
 * the implementation matching its protocol.
 */
interface RxDataStream {
    /* Subscribing API */
    fun enable()
    fun disable()
    fun getChannel(channel: DataStreamChannel): Flowable<JsonObject>

    fun getChannel(channel: DataStreamChannel, forceReconnect: Boolean): Flowable<JsonObject>
    fun isChannelOnline(channel: DataStreamChannel): Single<Boolean>

    /* Publishing API */
    fun publish(channel: DataStreamChannel, data: JsonObject)
    fun publishRx(channel: DataStreamChannel, data: JsonObject): Completable

    /* Utility methods */

    /**
     * Put any/all channels into background mode.
     */
    fun onBackground()

    /**
     * Put any/all channels into foreground mode.
     */
    fun onForeground()
}
