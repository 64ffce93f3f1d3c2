package com.bradalia.luna.network.dataStream

import com.bradalia.luna.network.dataStream.DataStreamChannel.Protocol
import javax.inject.Qualifier

/**
 * Annotates a [RxDataStream] implementation with the corresponding protocol [DataStreamChannel.Protocol] for qualification when
 * obtaining an injected dependency.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class DataStreamProtocol(val value: Protocol = Protocol.PUBNUB)
