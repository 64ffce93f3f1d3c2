/*
 * Connects to an MQTT broker and turns it into per-channel streams of JSON objects. The
 * constructor builds a Paho async client inside an MqttDriver and hands the driver a callback.
 * That callback reconnects and re-adds every known channel, but only when the client is not
 * force-disabled and the process is at least STARTED. onForeground connects, subscribes all
 * channels in channelMap and routes each incoming message to its StreamHolder. The holder parses
 * the message, drops the app's own echoes and emits the rest. Publishing stamps an origin and a
 * per-channel sequence number. Because disposables is lateinit, onForeground must run before
 * onBackground.
 */
package com.bradalia.luna.network.dataStream

import android.annotation.SuppressLint
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.bradalia.luna.network.dataStream.mqtt.ArrayMapMemoryPersistence
import com.bradalia.luna.network.dataStream.mqtt.MqttDriver
import com.bradalia.luna.network.dataStream.mqtt.MqttKeepAlive
import com.bradalia.luna.network.dataStream.mqtt.MqttMessage
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.processors.PublishProcessor
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class RxMqtt(
    brokerURI: String?,
    channels: List<DataStreamChannel>,
    private val gson: Gson,
    val connectivityObserver: NetworkConnectivityObserver
) : RxDataStream {

    /**
     * Entries are added only by streamFor. The constructor's channels list sets just the initial
     * capacity.
     */
    private val channelMap = HashMap<String, StreamHolder>(channels.size)

    private lateinit var driver: MqttDriver
    /**
     * Set by disable() and cleared by enable(). It stops publishRx from sending and keeps the
     * driver callback from reconnecting.
     */
    private var forceDisabled = false
    private lateinit var disposables: CompositeDisposable

    init {
        val persistence = ArrayMapMemoryPersistence()
        val keepAlive = MqttKeepAlive()
        val client = MqttAsyncClient(
            brokerURI ?: DEFAULT_BROKER,
            MqttAsyncClient.generateClientId(),
            persistence,
            keepAlive
        )
        val options = MqttConnectOptions().apply {
            isCleanSession = true
            // Paho's own reconnect is off, so reconnection happens only through the driver
            // callback below. The keep-alive interval is in seconds.
            isAutomaticReconnect = false
            keepAliveInterval = 30
        }
        // Reconnection waits for the first true value from the connectivity observer. If that
        // never arrives, no reconnect happens. The channel list is read when the reconnect
        // completes.
        driver = MqttDriver(client, options) {
            if (!forceDisabled && ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                connectivityObserver.observe().filter { it }.firstElement()
                    .flatMapCompletable { driver.reconnect().doOnComplete { driver.addChannel(channelMap.keys.toList()) } }
                    .subscribe(ReconnectedLogger, ReconnectErrorLogger)
            }
        }
    }

    fun streamFor(channel: String): StreamHolder =
        channelMap.getOrPut(channel) {
            val stream = StreamHolder(gson)
            channelMap[channel] = stream
            // While disconnected, the next connect subscribes every channel of the map.
            if (driver.pahoClient.isConnected) driver.addChannel(listOf(channel))
            stream
        }

    override fun getChannel(channel: DataStreamChannel): Flowable<JsonObject> = getChannel(channel, false)

    /**
     * Reports the driver's overall status, not anything about this channel. Both a 10-second
     * timeout and any other error become false.
     */
    override fun isChannelOnline(channel: DataStreamChannel): Single<Boolean> =
        driver.getStatus().timeout(10, TimeUnit.SECONDS).onErrorReturn(AlwaysFalse)

    @SuppressLint("CheckResult")
    override fun publish(channel: DataStreamChannel, data: JsonObject) {
        // Fire-and-forget: both completion and errors are discarded.
        publishRx(channel, data).subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    override fun publishRx(channel: DataStreamChannel, data: JsonObject): Completable =
        if (forceDisabled) {
            LOG.warn("Warning - client is force-disabled. Call enable()")
            Completable.complete()
        } else {
            val string = channel.channel

            // Add origin before publishing so we can filter out our own messages
            data.addProperty("origin", "luna")

            // Add the sequence number
            val stream = channelMap[string]
            // The caller's JsonObject is changed in place. Numbers run 0, 1, 2… per channel. If
            // the channel has no holder yet, the property is added as JSON null, and publishing
            // does not create a holder.
            data.addProperty("sequence_number", stream?.getSequence())
            driver.publish(string, data.toString())
        }

    override fun onForeground() {
        // Back before onBackground ran, the connection and its message subscription are still up
        // (a second connect would fail as already connected).
        if (::disposables.isInitialized && !disposables.isDisposed && driver.pahoClient.isConnected) return
        // Clears any leftover subscription before building a new one; this also covers a holder
        // that is still live while the client is disconnected.
        if (::disposables.isInitialized) disposables.dispose()
        disposables = CompositeDisposable()
        // Deferring makes addChannel run only after connect completes, using the keys present at
        // that moment. A message for an unknown channel creates its holder through streamFor.
        disposables += driver.connect().andThen(Flowable.defer(Callable {
            driver.addChannel(channelMap.keys.toList())
            driver.observeMessages()
        })).subscribe({ message ->
            val streamHolder = streamFor(message.channel)
            streamHolder.processMessage(message)
        }, ChannelErrorLogger)
    }

    /**
     * Throws if onForeground never ran, because disposables would still be uninitialised.
     */
    override fun onBackground() {
        driver.disconnect()
        disposables.dispose()
    }

    override fun enable() {
        forceDisabled = false
        // Errors from the reconnect are ignored.
        driver.reconnect().subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    override fun disable() {
        forceDisabled = true
        // The message subscription is left alive. A later onForeground sees the client
        // disconnected and rebuilds it.
        driver.disconnect()
    }

    /**
     * The PublishProcessor is hot, so subscribers get only messages that arrive after they
     * subscribe. With forceReconnect true, the subscription starts only after the reconnect
     * completes.
     */
    override fun getChannel(channel: DataStreamChannel, forceReconnect: Boolean): Flowable<JsonObject> =
        Single.just(forceReconnect)
            .flatMapCompletable { force -> if (force) driver.reconnect() else Completable.complete() }
            .andThen(Single.fromCallable { streamFor(channel.channel) })
            .flatMapPublisher { holder -> holder.stream }

    class StreamHolder(val gson: Gson) {
        val stream: PublishProcessor<JsonObject> = PublishProcessor.create()
        private val sequence = AtomicLong()

        fun getSequence() = sequence.getAndIncrement()

        fun processMessage(message: MqttMessage) {
            val json = gson.fromJson(message.payload, JsonObject::class.java)

            // Echo filter: {"origin":"luna"} is dropped. {"origin":"luna","status":"self-five"}
            // passes, and so does any other origin.
            if (json.has("origin") && json["origin"].asString == "luna" && json["status"]?.asString != "self-five") {
                // this is a message we sent
                LOG.debug("filtered message with origin:{} status:{}", json["origin"], json["status"])
                return
            }

            LOG.debug("channel: {} received message: {}", message.channel, json)
            stream.onNext(json)
        }
    }

    companion object {
        @JvmField
        val LOG: Logger = LoggerFactory.getLogger(RxMqtt::class.java)
        /**
         * Used when brokerURI is null.
         */
        const val DEFAULT_BROKER: String = "tcp://dev-mqtt.broker.example:1883"
    }
}
