/*
 * Wraps a Paho MqttAsyncClient in RxJava types. connect, publish, reconnect and getStatus return
 * cold Completables or Singles, so each subscription makes a new client call. Messages on
 * subscribed topics reach observeMessages() only through MessageListener, which moves them onto
 * one worker thread and into messageSubject. The client-wide callback logs connection events and
 * reports lost connections to disconnectObserver. Channels subscribed before connect() completes
 * are left to the client to accept or reject, because this class does not track connection state
 * itself.
 */
package com.bradalia.luna.network.dataStream.mqtt

import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttMessageListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage as PahoMqttMessage
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MqttDriver(
        internal val pahoClient: MqttAsyncClient,
        internal val connectOptions: MqttConnectOptions,
        internal val disconnectObserver: (MqttDriver) -> Unit
) {

    /**
     * Replays the latest message to each new subscriber and then forwards later ones, so a late
     * observer still sees one message if any arrived.
     */
    internal val messageSubject = BehaviorProcessor.create<MqttMessage>()

    inner class MessageListener : IMqttActionListener, IMqttMessageListener {

        // A single thread keeps onNext calls serialized and in arrival order, as the processor
        // requires, and takes the work off Paho's callback thread.
        internal val subscribeExecutor: ExecutorService = Executors.newSingleThreadExecutor()!!

        override fun onFailure(token: IMqttToken?, exception: Throwable?) {
            LOG.error("Error subscribing to topics {}", token?.topics, exception)
        }

        override fun onSuccess(token: IMqttToken?) {
            LOG.debug("subscribed to topics: {}", token?.topics)
        }

        override fun messageArrived(channel: String, pahoMessage: PahoMqttMessage) {
          subscribeExecutor.submit {
            messageSubject.onNext(MqttMessage(channel, pahoMessage))
          }
        }
    }

    private val messageListener = MessageListener()

    init {
        // This callback's messageArrived is empty on purpose, because messages are delivered
        // through the per-topic listeners set in subscribeChannels.
        pahoClient.setCallback(object : MqttCallbackExtended {

            override fun connectComplete(reconnect: Boolean, serverURI: String) {
                LOG.debug("{}onnected to {}", if (reconnect) "Rec" else "C", serverURI)
            }

            override fun connectionLost(cause: Throwable?) {
                LOG.warn("MQTT: warning: lost connectivity: ", cause)
                // Passes the driver itself so the owner can decide how to recover, for example by
                // calling reconnect().
                disconnectObserver(this@MqttDriver)
            }

            override fun messageArrived(topic: String?, message: PahoMqttMessage) { }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {}
        })
    }

    fun subscribeChannels(channels: List<String>, listener: IMqttActionListener) {

        // Reports success with a null token, so callers such as addChannelAsync complete without
        // contacting the broker.
        if (channels.isEmpty()) {
            LOG.warn("Skipping subscribe because no channels provided")
            listener.onSuccess(null)
            return
        }

        // Builds parallel arrays of equal length, one slot per channel; for example ["a","b"]
        // gives topics ["a","b"], qos [2,2] and the shared messageListener twice.
        var topics = arrayOfNulls<String>(channels.size)
        var qos = IntArray(channels.size)
        var subscriptionCallbacks = arrayOfNulls<IMqttMessageListener?>(channels.size)
        var i = 0;
        for (channel in channels) {
            topics[i] = channel
            qos[i] = QOS
            subscriptionCallbacks[i] = messageListener
            i++
        }

        // listener receives the outcome of the subscribe request, while subscriptionCallbacks
        // receive the messages that arrive on each topic afterwards.
        pahoClient.subscribe(
                topics,
                qos,
                null,
                listener,
                subscriptionCallbacks)
    }

    fun addChannel(channels: List<String>) {
        // Passes messageListener as the action listener too, so the subscribe result is only
        // logged and not reported to the caller.
        subscribeChannels(channels, messageListener)
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    internal fun addChannelAsync(channels: List<String>): Completable {
        return Completable.create { emitter ->
            subscribeChannels(
                    channels,
                    object : IMqttActionListener {
                        override fun onSuccess(token: IMqttToken?) = emitter.onComplete()

                        // Assumes Paho always supplies an exception on failure; if it did not, the
                        // !! would throw inside the callback.
                        override fun onFailure(token: IMqttToken?, exception: Throwable?) =
                                emitter.onError(exception!!)
                    })
        }
    }

    fun connect(): Completable {
        return Completable.create { emitter ->
            pahoClient.connect(
                    connectOptions,
                    null,
                    object : IMqttActionListener {

                        override fun onSuccess(token: IMqttToken?) {
                            emitter.onComplete()
                        }

                        override fun onFailure(token: IMqttToken?, exception: Throwable) {
                            emitter.onError(exception)
                        }

                    })
        }
    }

    fun disconnect() {
        try {
            // Allows up to 10,000 ms for in-flight work to finish; if that fails while the client
            // is still connected, it forces a disconnect with 250 ms quiesce and 250 ms timeouts.
            pahoClient.disconnect(TimeUnit.SECONDS.toMillis(10), null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    LOG.debug("successfully disconnected")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    if (pahoClient.isConnected) {
                        pahoClient.disconnectForcibly(
                                TimeUnit.MILLISECONDS.toMillis(250),
                                TimeUnit.MILLISECONDS.toMillis(250)
                        )
                    }
                }
            })
        } catch (e: MqttException) {
            // Exceptions that the disconnect call throws immediately are logged at debug level and
            // not rethrown, so disconnect() never propagates an MqttException.
            LOG.debug("Error swallowed during disconnection : {}", e)
        }
    }

    /**
     * A failed ping emits false rather than an error, so this Single only errors if checkPing
     * itself throws. Paho pings only when the keep-alive is due; otherwise (no token) the
     * connection state answers.
     */
    fun getStatus(): Single<Boolean> {
        return Single.create { emitter ->
            pahoClient.checkPing(this, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    LOG.debug("pinged broker successfully")
                    emitter.onSuccess(true)
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    LOG.debug("pinging broker failed")
                    emitter.onSuccess(false)
                }
            }) ?: emitter.onSuccess(pahoClient.isConnected)
        }
    }

    fun observeMessages(): Flowable<MqttMessage> {
        // Exposed only as a Flowable, so callers can observe messages but cannot push into the
        // processor.
        return messageSubject
    }

    fun publish(channel: String, data: String): Completable {
        // Sends the payload as UTF-8 bytes with QoS 2 and the retained flag set, so the broker
        // keeps it as the topic's last message for future subscribers.
        return Completable.create { emitter ->
            pahoClient.publish(
                    channel,
                    data.toByteArray(),
                    QOS,
                    true, // retained
                    null,
                    object : IMqttActionListener {
                        override fun onSuccess(token: IMqttToken) {
                            LOG.debug("channel: {} \tID: {} \t publishing: {}",
                                    channel, token.messageId, data)
                            emitter.onComplete()
                        }

                        override fun onFailure(t: IMqttToken?, exception: Throwable) {
                            LOG.debug("channel: {} \t failed to publish: {}", channel, data)
                            emitter.onError(exception)
                        }
                    })
        }
    }

    fun reconnect(): Completable {
        // When the client is connected, it forces a disconnect (2500 ms quiesce and timeout) and
        // then calls Paho's reconnect(), which reuses the earlier connect options; otherwise it
        // runs a fresh connect().
        return Single.fromCallable {
            if (pahoClient.isConnected) {
                pahoClient.disconnectForcibly(
                        TimeUnit.MILLISECONDS.toMillis(2500),
                        TimeUnit.MILLISECONDS.toMillis(2500)
                )
                true
            } else {
                false
            }
        }
                .flatMapCompletable { disconnected ->
                    if (disconnected) {
                        // Completes as soon as reconnect() returns, which only starts the attempt;
                        // a reconnect in progress is reported later through connectComplete.
                        Completable.fromAction { pahoClient.reconnect() }
                    } else {
                        connect()
                    }
                }
                .doOnSubscribe(ReconnectStartConsumer)
    }

    /**
     * Runs at subscription time, before the connected check, so the log line appears even if
     * nothing is subscribed downstream yet.
     */
    private object ReconnectStartConsumer : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            LOG.debug("Beginning reconnection!")
        }
    }

    companion object {

        @JvmField
        val LOG: Logger = LoggerFactory.getLogger(MqttDriver::class.java)

        /**
         * QoS 2 is MQTT's exactly-once level, used for both subscribing and publishing.
         */
        const val QOS = 2
    }
}
