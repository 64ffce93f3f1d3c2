/*
 * Routes each channel call to the PubNub or MQTT client according to the channel's protocol, while
 * enable, disable and the foreground and background calls go to both clients. On construction it
 * registers a process lifecycle observer on the main thread. App start forwards onForeground at
 * once and cancels any pending timer. App stop schedules onBackground 10 seconds later on the
 * computation scheduler, so a restart within those 10 seconds cancels it.
 */
package com.bradalia.luna.network.dataStream

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.bradalia.luna.commons.annotation.ForegroundScope
import com.bradalia.luna.network.dataStream.DataStreamChannel.Protocol
import com.google.gson.JsonObject

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

@ForegroundScope
class RxDataStreamMediator @Inject constructor(
        @DataStreamProtocol(Protocol.PUBNUB)
        private val pubnubClient: RxDataStream,
        @DataStreamProtocol(Protocol.MQTT)
        private val mqttClient: RxDataStream
) : RxDataStream {
    /**
     * Any protocol other than MQTT goes to the PubNub client, so an added enum value would route
     * there too.
     */
    internal fun delegate(channel: DataStreamChannel) = when (channel.protocol) {
        Protocol.MQTT -> mqttClient
        else -> pubnubClient
    }

    /**
     * Clients are called PubNub first, then MQTT; an exception from the first stops the call to
     * the second.
     */
    override fun disable() = listOf(pubnubClient, mqttClient).forEach(RxDataStream::disable)

    override fun enable() = listOf(pubnubClient, mqttClient).forEach(RxDataStream::enable)

    override fun getChannel(channel: DataStreamChannel): Flowable<JsonObject> =
            delegate(channel).getChannel(channel)

    override fun isChannelOnline(channel: DataStreamChannel): Single<Boolean> = delegate(channel).isChannelOnline(channel)

    override fun onBackground() = listOf(pubnubClient, mqttClient).forEach(RxDataStream::onBackground)

    override fun onForeground() = listOf(pubnubClient, mqttClient).forEach(RxDataStream::onForeground)

    override fun publish(channel: DataStreamChannel, data: JsonObject) =
            delegate(channel).publish(channel, data)

    override fun publishRx(channel: DataStreamChannel, data: JsonObject): Completable =
            delegate(channel).publishRx(channel, data)

    override fun getChannel(channel: DataStreamChannel, forceReconnect: Boolean): Flowable<JsonObject> =
            delegate(channel).getChannel(channel, forceReconnect)

    /**
     * Holds the pending delayed onBackground task; it stays uninitialized until the first stop,
     * hence the isInitialized checks.
     */
    lateinit var backgroundTimer: Disposable

    init {
        // Adding the observer replays events up to the current state, so if the process is already
        // started, onStart fires at once and calls onForeground.
        onMainThread { ProcessLifecycleOwner.get().lifecycle.addObserver(
                object : DefaultLifecycleObserver {
                    override fun onStart(owner: LifecycleOwner) {
                        onForeground()

                        if (::backgroundTimer.isInitialized) {
                            backgroundTimer.dispose()
                        }
                    }

                    override fun onStop(owner: LifecycleOwner) {
                        if (::backgroundTimer.isInitialized) {
                            backgroundTimer.dispose()
                        }

                        // Disposing the earlier timer first keeps at most one pending; for
                        // example, a stop at t=0 then a start at t=4 cancels the task due at t=10.
                        backgroundTimer = Schedulers.computation()
                                .scheduleDirect(
                                        { this@RxDataStreamMediator.onBackground() },
                                        10,
                                        TimeUnit.SECONDS)
                    }
                }) }
    }

    /** The process lifecycle takes observers on the main thread only; a mediator built on a worker (an injected entry-code driver) registers from there. */
    private fun onMainThread(register: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) register() else Handler(Looper.getMainLooper()).post(register)
    }
}
