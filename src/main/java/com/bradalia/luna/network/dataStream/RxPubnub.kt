/*
 * Wraps one shared PubNub client as a reactive data stream, with a holder per channel that carries
 * a hot processor and a sequence counter, kept in a static map that outlives instances. Incoming
 * messages go from the SDK listener through handleMessage into the matching holder's processor,
 * which getChannel exposes as a Flowable. Outgoing messages go through publishRx, which runs
 * PublishAction on the io scheduler and retries once connectivity is reported again. Error
 * statuses make handleStatus disconnect and wait for the network before reconnecting, unless
 * disable() was called. isChannelOnline probes a channel by publishing a self-five message and
 * waiting two seconds for its echo.
 */
package com.bradalia.luna.network.dataStream

import android.annotation.SuppressLint
import androidx.collection.ArrayMap
import androidx.lifecycle.ProcessLifecycleOwner
import com.bradalia.luna.utils.rx.FlowableToSingle
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver
import com.bradalia.luna.utils.rx.Rx
import com.google.gson.JsonObject
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.enums.PNLogVerbosity
import com.pubnub.api.enums.PNOperationType
import com.pubnub.api.enums.PNReconnectionPolicy
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.JvmField
import org.slf4j.LoggerFactory

class RxPubnub(
        channels: List<DataStreamChannel>,
        private val connectivityObserver: NetworkConnectivityObserver
) : RxDataStream {


    companion object {

        @JvmField
        val LOG = LoggerFactory.getLogger(RxPubnub::class.java)

        /**
         * Static, so all instances and the helper classes share the latest client; each
         * construction replaces it.
         */
        lateinit var pubnub : PubNub

        /**
         * Shared by all instances and locked with synchronized(holders) inside this class; entries
         * are only ever added, so a holder's processor and counter survive re-construction.
         */
        val holders: MutableMap<String, PubnubDataHolder> = ArrayMap(4)

        /**
         * Number of leading channel characters written to the publish logs.
         */
        const val CHANNEL_STR_LEN = 10

        /**
         * Host[:port] of the PubNub service, reached over plain HTTP; null keeps the SDK's own
         * origin over TLS. Read by each construction.
         */
        @JvmField
        var origin: String? = null

        /**
         * Releases the old client before a new one takes the static field, so it is not left
         * running.
         */
        private fun destroyPrevious() {
            if (::pubnub.isInitialized) pubnub.destroy()
        }

    }

    /**
     * Per-channel state: the processor carrying received messages and the counter for outgoing
     * sequence numbers.
     */
    class PubnubDataHolder {

        internal val stream: PublishProcessor<JsonObject> = PublishProcessor.create()

        /**
         * getAndIncrement returns the value before adding one, so the first publish on a channel
         * gets 0 and the next gets 1.
         */
        private val sequence = AtomicLong(0)

        fun emitMessage(message: JsonObject) {
            stream.onNext(message)
        }

        fun getSequence(): Long {
            return sequence.getAndIncrement()
        }
    }

    init {
        val builder = PNConfiguration()
        builder.setPublishKey("YOUR_PUBNUB_PUBLISH_KEY")
        builder.setSubscribeKey("YOUR_PUBNUB_SUBSCRIBE_KEY")
        builder.setLogVerbosity(PNLogVerbosity.NONE)
        // With the SDK's own reconnection off, recovery depends on handleStatus and
        // waitAndReconnect.
        builder.setReconnectionPolicy(PNReconnectionPolicy.NONE)
        builder.setSecure(true)
        origin?.let { builder.setOrigin(it).setSecure(false) }
        destroyPrevious()
        pubnub = PubNub(builder)



        //convert to string list
        val channelStringList = mutableListOf<String>()
        channels.forEach {
            channelStringList.add(it.channel)
            val holder = PubnubDataHolder()
            // getOrPut keeps a holder made by an earlier instance, so its subscribers and sequence
            // carry on; the fresh holder is then discarded.
            synchronized(holders) { holders.getOrPut(it.channel) { holder } }
        }

        //set pubnub listener and subscribe
        pubnub.addListener(object : SubscribeCallback() {
            override fun message(pubNub: PubNub, pnMessage: PNMessageResult) {
                handleMessage(pnMessage)
            }

            override fun status(pubNub: PubNub, pnStatus: PNStatus?) {
                handleStatus(pnStatus)
            }

            override fun presence(pubnub: PubNub, pnPresence: PNPresenceEventResult) {}
        })
        // Subscribes to all configured channels in one call, after the listener is added so that
        // early messages reach handleMessage.
        pubnub.subscribe()
                .channels(channelStringList)
                .execute()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    internal fun handleMessage(result: PNMessageResult) {
        val json = result.message

        // Payloads that are not JSON objects, such as a bare string or array, are dropped.
        if (json == null || !json.isJsonObject) {
            return
        }

        val jsonObj = json.asJsonObject
        // Messages stamped origin luna, as PublishAction stamps them, are dropped unless they are
        // the self-five probe that isChannelOnline waits for; any other origin passes.
        if (jsonObj.has("origin")) {
            val origin = jsonObj["origin"].asString
            if (origin == "luna" && jsonObj["status"]?.asString != "self-five") {
                LOG.debug("filtered message with origin:{} status:{}", jsonObj["origin"], jsonObj["status"])
                return
            }
        }

        LOG.debug("Pubnub Message on channel: {} \nmessage: {}", result.channel, jsonObj)
        // Only the lookup is locked, not the emission; a message for a channel without a holder is
        // ignored.
        synchronized(holders) { holders[result.channel] }?.emitMessage(jsonObj)
    }

    /**
     * Set by disable() and cleared by enable() and onForeground(); while set, publishRx sends
     * nothing and error statuses start no reconnect wait.
     */
    private var disabled = false

    override fun disable() {
        pubnub.disconnect()
        disabled = true
    }

    override fun enable() {
        pubnub.reconnect()
        disabled = false
    }

    override fun getChannel(channel: DataStreamChannel): Flowable<JsonObject> = getChannel(channel, false)

    /**
     * Returns the channel's holder, creating it and subscribing the client to the channel on the
     * first request; the lock makes concurrent callers share one holder and one subscribe call.
     */
    internal fun getOrCreate(channel: String): PubnubDataHolder {
        return synchronized(holders) { holders.getOrPut(channel) {
            val holder = PubnubDataHolder()
            holders[channel] = holder

            //listen for more
            pubnub.subscribe()
                    .channels(listOf(channel))
                    .execute()
            holder
        } }
    }

    /**
     * The probe is published when the returned Single is subscribed, and its echo must pass
     * SelfFiveFilter within 2 seconds; a timeout or any other error becomes false, so the Single
     * never fails.
     */
    override fun isChannelOnline(channel: DataStreamChannel): Single<Boolean> {
        return getChannel(channel)
                .doOnSubscribe {
                    val test = JsonObject()
                    test.addProperty("status", "self-five")
                    test.addProperty("origin", "luna")
                    publish(channel, test)
                }
                .to(
                        FlowableToSingle(SelfFiveFilter.instance)
                )
                .timeout(2, TimeUnit.SECONDS)
                .map(AlwaysTrueMapper.instance)
                .onErrorReturn(AlwaysFalseMapper.instance)
    }

    override fun onBackground() {
        LOG.debug("background - tearing down connections")
        pubnub.disconnect()
        pubnub.destroy()
    }

    override fun onForeground() {
        LOG.debug("foreground - reestablishing connections connections")
        pubnub.reconnect()
        disabled = false
    }

    /**
     * Fire-and-forget: errors go to an empty consumer and are dropped, and the Disposable is not
     * kept.
     */
    @SuppressLint("CheckResult")
    override fun publish(channel: DataStreamChannel, data: JsonObject) {
        publishRx(channel, data)
                .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    override fun publishRx(channel: DataStreamChannel, data: JsonObject): Completable {

        // Returns an already completed Completable, so callers see success although nothing was
        // sent.
        if (disabled) {
            LOG.warn("Warning - client is force-disabled. Call enable()")
            return Completable.complete()
        }

        val channelStr = channel.channel

        LOG.debug("channel: {} - publishing message:\n{}", channelStr.substring(0, CHANNEL_STR_LEN), data)

        // Each resubscription from retryWhen reruns PublishAction, which stamps a new sequence
        // number, so an attempt that failed with 3 is retried with 4.
        val completable = Completable.fromAction(PublishAction(data, channelStr))
                .subscribeOn(Schedulers.io())
                .retryWhen { errors ->
                    errors.flatMap {
                        LOG.error("Error publishing on channel {} with seq: {}", channelStr.substring(0, CHANNEL_STR_LEN), data["sequence_number"], it)
                        // Each error is answered by the first connectivity value passing
                        // Rx.IDENTITY_PREDICATE, and that emission resubscribes the publish.
                        connectivityObserver.observe()
                                .filter(Rx.IDENTITY_PREDICATE)
                                .firstElement()
                                .toFlowable()
                    }
                }

        return completable
    }

    /**
     * Disconnects on subscribe, then reconnects on the first connectivity value passing
     * Rx.IDENTITY_PREDICATE; errors go to WaitErrorLogger.
     */
    internal fun waitAndReconnect() {
        connectivityObserver.observe()
                .doOnSubscribe(DisconnectOnWait.instance)
                .filter(Rx.IDENTITY_PREDICATE)
                .firstElement()
                .`as`(Rx.autoDispose(ProcessLifecycleOwner.get()))
                .subscribe(ReconnectAfterWait.instance, WaitErrorLogger.instance)
    }

    /**
     * subscribeOn runs getOrCreate and the subscribe-time reconnect on the main thread; flatMap
     * then switches to the holder's hot processor, so only messages that arrive afterwards are
     * delivered.
     */
    override fun getChannel(channel: DataStreamChannel, forceReconnect: Boolean): Flowable<JsonObject> {
        return Flowable.fromCallable { getOrCreate(channel.channel) }
                .doOnSubscribe(ReconnectOnSubscribe(forceReconnect))
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(PubnubStreamSelector.instance)
    }


    internal fun handleStatus(status: PNStatus?) {

        // The SDK callback may pass null; such a status is only logged.
        if (status == null) {
            LOG.error("Status is null?!")
            return
        }

        LOG.debug("Pubnub Status for channel: {} - Operation: {} \nStatus: {}",
                status.affectedChannels,
                status.operation,
                status.category)


        // An error status carrying a category, while not disabled, triggers a disconnect and a
        // reconnect once the network is up.
        if (status.category != null && status.isError && !disabled) {
            // The wait is bound to the process lifecycle, which is only observed on the main thread.
            AndroidSchedulers.mainThread().scheduleDirect { waitAndReconnect() }
        } else if (status.operation != null
                && (status.operation == PNOperationType.PNSubscribeOperation ||
                        status.operation == PNOperationType.PNUnsubscribeOperation)
                && !status.isError
        ) {
            // Successful subscribe or unsubscribe results are logged at warn level; other statuses
            // appear only in the debug log above.
            LOG.warn("Channels: {} - status update: {}", status.affectedChannels, status.category)
        }
    }
}
