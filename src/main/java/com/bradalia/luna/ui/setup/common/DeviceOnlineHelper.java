/*
 * Decides whether a bridge or doorbell has come online by racing several reactive signals and
 * folding the outcome into a Single<Boolean>. The constructor injects the data-stream mediator
 * before storing the channel. Each observe method then reads that channel's messages, pings the
 * device, or polls the device model every 5 seconds. The two wait methods combine these with
 * Maybe.ambArray, so the first source to signal decides the result and the others are disposed.
 * Timeouts, errors and sources that end without a value all become false rather than an error.
 */
package com.bradalia.luna.ui.setup.common;

import android.text.TextUtils;

import com.bradalia.luna.Injector;
import com.bradalia.luna.database.dao.DeviceCapabilityDao;
import com.bradalia.luna.model.Bridge;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.network.dataStream.DataStreamChannel;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.rx.FlowableToSingle;
import com.bradalia.luna.utils.rx.Rx;
import com.google.gson.JsonElement;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceOnlineHelper {
    public static final Logger logger = LoggerFactory.getLogger(DeviceOnlineHelper.class);

    @Inject public RxDataStreamMediator mDataStream;
    @Inject public DeviceCapabilityDao capabilityDao;

    public final DataStreamChannel mChannel;

    /**
     * Maps whatever a source emits to true, so every source races as a Boolean.
     */
    public static final Function<Object, Boolean> returnTrue = o -> true;
    /**
     * Maps any error, timeouts included, to false.
     */
    public static final Function<Throwable, Boolean> returnFalse = throwable -> false;

    public DeviceOnlineHelper(DataStreamChannel channel) {
        // Injection runs first because the observe methods subscribe through the injected
        // mediator.
        Injector.get().inject(this);
        mChannel = channel;
    }

    public Single<Boolean> waitForBridgeOnline(Bridge bridge) {
        // If the channel stream ends without a match before a firmware version appears, ambArray
        // ends empty and toSingle(false) yields false. If there is no signal within 60 seconds the
        // chain times out, and onErrorReturn also maps that to false.
        return Maybe.ambArray(observeBridgeOnlineEvent(), observeBridgeFirmwareVersion(bridge))
                .timeout(1, TimeUnit.MINUTES)
                .onErrorReturn(returnFalse)
                .toSingle(false)
                .doOnSuccess(isOnline -> logger.debug("Bridge {}", isOnline ? "online" : "offline"));
    }

    public Single<Boolean> waitForDoorbellOnline(boolean wakeupCommand) {
        logger.debug("Beginning Doorbell Online logic");
        // The channel passed to the constructor must be a Doorbell, or this cast throws
        // ClassCastException before anything is subscribed.
        Doorbell mars = (Doorbell)mChannel;
        final Maybe<Boolean> result;
        // With a wakeup command the firmware poll is left out of the race.
        if (wakeupCommand) {
            result = Maybe.ambArray(observeDoorbellCallStatus(), observeDoorbellWakeup(mars));
        } else {
            result = Maybe.ambArray(observeDoorbellCallStatus(), observeDoorbellFirmwareVersion(mars), observeDoorbellWakeup(mars));
        }

        // An empty result makes toSingle() fail with NoSuchElementException. onErrorReturn turns
        // that into false, just like the 130-second timeout.
        return result.doOnSubscribe(disposable -> logger.debug("Beginning Doorbell Online logic"))
                .filter(Rx.IDENTITY_PREDICATE)
                .toSingle()
                .timeout(130, TimeUnit.SECONDS)
                .onErrorReturn(returnFalse)
                .doOnSuccess(isOnline -> logger.debug("Doorbell {}", isOnline ? "online" : "offline"));
    }

    //**** Below are implementations used by waitForBridgeOnline and waitForDoorbellOnline ****
    public final Maybe<Boolean> observeBridgeOnlineEvent() {
        return mDataStream.getChannel(mChannel)
                .filter(result -> {
                    boolean isBridgeOnline = AugustUtils.jsonHas(result, "status", "associated_bridge_online");
                    if (isBridgeOnline) {
                        logger.debug("Bridge came online! - pubnub told us");
                    }
                    return isBridgeOnline;
                })
                .firstElement()
                .map(returnTrue);
    }

    public final Maybe<Boolean> observeDoorbellFirmwareVersion(Doorbell mars) {
        // The first poll runs 5 seconds after subscription, and ticks continue until a refreshed
        // model has a firmware version or the Maybe is disposed.
        return Flowable.interval(5, TimeUnit.SECONDS)
                .flatMapSingle(t -> mars.updateDoorbellInfo().onErrorResumeNext(throwable -> {
                    logger.error("Error while refreshing DBC info", throwable);
                    return Single.never();
                }))
                .filter(intermediaryMars -> {
                    // TextUtils.isEmpty treats null and "" alike, so either one keeps polling.
                    final boolean hasVersion = !TextUtils.isEmpty(intermediaryMars.getFirmwareVersion());
                    logger.debug("Mars Firmware is {}", hasVersion ? intermediaryMars.getFirmwareVersion() : "empty");
                    return hasVersion;
                })
                .firstElement()
                .map(returnTrue)
                .doOnSuccess(isOnline -> logger.debug("Doorbell came online - DBC firmware told us!"));
    }

    public final Maybe<Boolean> observeDoorbellWakeup(Doorbell mars) {
        // The resource is a task that publishes PING_PAYLOAD 2 seconds after subscription and then
        // every 5 seconds. safeUnsubscribe stops it when a reply arrives, an error occurs or the
        // caller disposes. Because the eager flag is true, the pings stop before the result goes
        // downstream.
        return Single.using(
                () -> Schedulers.computation().schedulePeriodicallyDirect(
                        () -> mDataStream.publish(mars, DevicePresenceMonitor.PING_PAYLOAD),
                        2,
                        5,
                        TimeUnit.SECONDS)
                ,
                ignored ->
                        mDataStream.getChannel(mChannel)
                                .to(new FlowableToSingle<>(jsonObject -> {
                                    // Only a message whose origin is present and equals "doorbell"
                                    // ends the wait. Messages without origin are skipped.
                                    final JsonElement origin = jsonObject.get("origin");
                                    return origin != null && origin.getAsString().equals("doorbell");
                                }))
                ,
                AugustUtils::safeUnsubscribe
                ,
                true
        )
                .toMaybe()
                .doOnSuccess(o -> logger.debug("Doorbell came online - Wakeup/Awake told us!"))
                .map(returnTrue);
    }

    /**
     * Like the doorbell poll, a failed getBridgeInfo becomes never(), so that tick yields nothing
     * while later ticks keep polling and the race continues.
     */
    public final Maybe<Boolean> observeBridgeFirmwareVersion(Bridge bridge) {
        return Flowable.interval(5, TimeUnit.SECONDS)
                .flatMapSingle( t -> bridge.getBridgeInfo().onErrorResumeNext(throwable -> {
                    logger.error("Error while refreshing bridge info", throwable);
                    return Single.never();
                }))
                .filter(result -> {
                    final boolean hasVersion = !TextUtils.isEmpty(result.firmVer);
                    logger.debug("Bridge Firmware is {}", hasVersion ? result.firmVer : "empty");
                    return hasVersion;
                })
                .firstElement()
                .map(returnTrue);
    }

    public final Maybe<Boolean> observeDoorbellCallStatus() {
        // Either status value counts as online, and the first match completes the Maybe.
        return mDataStream.getChannel(mChannel)
                .filter(aVoid -> AugustUtils.jsonHas(aVoid, "status", "doorbell_call_status_online", "doorbell_back_online"))
                .firstElement()
                .doOnSuccess(jsonObject -> logger.debug("Doorbell came online - pubnub told us!"))
                .map(returnTrue);
    }
}
