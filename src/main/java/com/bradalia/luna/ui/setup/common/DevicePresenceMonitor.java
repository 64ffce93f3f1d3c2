/*
 * Checks and changes a doorbell's presence over the data-stream channel and the HTTP API.
 * isDiagnosticStatusOnline reads a server-side diagnostic status, and observePresence repeatedly
 * pings and waits for a pong. requestWakeup can send a TCP wakeup through the API and then publish
 * a wakeup payload on the channel. PING_PAYLOAD is a shared static message that DeviceOnlineHelper
 * also publishes.
 */
package com.bradalia.luna.ui.setup.common;

import androidx.arch.core.util.Function;

import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.network.dataStream.RxDataStream;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.rx.FlowableToSingle;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Helper class to support sending wakeups and pings to devices, as well as getting presence changes
 */
public class DevicePresenceMonitor {
    public static final Logger logger = LoggerFactory.getLogger(DevicePresenceMonitor.class);

    /**
     * Built once in the static block and published as is, so adding properties here changes every
     * ping sent.
     */
    public static final JsonObject PING_PAYLOAD = new JsonObject();

    static {
        PING_PAYLOAD.addProperty("status", "doorbell_ping");
    }

    public final RxDataStream dataStream;

    @Inject
    public DevicePresenceMonitor(RxDataStreamMediator dataStream) {
        this.dataStream = dataStream;
    }

    public Single<Boolean> isDiagnosticStatusOnline(String houseId) {
        // Errors from the diagnostics request are not caught and reach the subscriber. A response
        // without status gives false, and any status other than "doorbell_offline" gives true.
        return AugustAPIClient.getDoorbellDiagnostics(houseId).flatMap(response -> {
            logger.debug("diagnostics response {}", response.toString());
            if (response.has("status")) {
                final JsonElement status = response.get("status");
                return status != null && !"doorbell_offline".equals(status.getAsString())
                        ? Single.just(true) : Single.just(false);
            } else {
                return Single.just(false);
            }
        });
    }

    /**
     * Regularly pings the device and emits whether a pong payload came back in time.
     *
     * @param doorbell Device to ping
     * @return Observable of the device's presence, repeated every 10 seconds
     */
    public Observable<Boolean> observePresence(Doorbell doorbell) {
        // Publishing in doOnSubscribe sends the ping only once the subscriber is attached to the
        // channel. If no pong arrives within 3 seconds the result is false rather than an error,
        // so the repeat keeps running. Each 10-second wait starts after the previous check ends,
        // so checks come 10 to 13 seconds apart, and each resubscription sends a new ping.
        return this.dataStream.getChannel(doorbell)
                .doOnSubscribe(disposable -> this.dataStream.publish(doorbell, PING_PAYLOAD))
                .to(new FlowableToSingle<>(jsonObject -> AugustUtils.jsonHas(jsonObject, "status", "doorbell_pong")))
                .timeout(3, TimeUnit.SECONDS)
                .map(aVoid -> true)
                .onErrorReturnItem(false)
                .repeatWhen(completed -> completed.concatMap(o -> Flowable.timer(10, TimeUnit.SECONDS)))
                .toObservable();
    }

    public Completable requestWakeup(Doorbell doorbell, boolean waitForAwake, boolean useTcp) {
        // Passes an identity function, so the wakeup payload carries only the status property.
        return requestWakeup(doorbell, waitForAwake, useTcp, jsonObject -> jsonObject);
    }

    /**
     * Checks doorbell TCP connection, and sends appropriate wakeup signal.
     *
     * @param doorbell          Device to wake up
     * @param waitForAwakeOnTcp Should this command wait for an Awake payload after publishing the wakeup payload
     * @param useTcp            should try to wake via TCP instead of pubnub
     * @return RxJava Completable, success once the wakeup is acknowledged or sent
     */
    public Completable requestWakeup(Doorbell doorbell, boolean waitForAwakeOnTcp, boolean useTcp, final Function<JsonObject, JsonObject> extraPayloadCreation) {
        final Completable wakeupCommandCompletable;
        // The TCP path needs both conditions. Without TCP support, or with useTcp false, no API
        // call is made and the command step completes at once.
        if (doorbell.supportsTcpWakeup() && useTcp) {
            final Single<Response<Void>> wakeupRequestSingle = AugustAPIClient.sendTcpWakeup(doorbell);
            // A 200 response completes at once, and a 202 waits for an "alive" status message
            // under its own timeout. Any other code, such as 404, fails with HttpException. The
            // outer timeout starts at subscription and also bounds the HTTP call.
            wakeupCommandCompletable = wakeupRequestSingle.flatMapCompletable(response -> {
                int code = response.code();
                switch (code) {
                    case 200:
                        return Completable.complete();
                    case 202:
                        return dataStream.getChannel(doorbell)
                                .to(new FlowableToSingle<>(jsonObject -> AugustUtils.jsonHas(jsonObject, "status", "alive")))
                                .ignoreElement()
                                .timeout(AppFeaturesModel.getTcpWakeupTimeout(), TimeUnit.MILLISECONDS);
                    default:
                        return Completable.error(new HttpException(response));
                }
            }).timeout(AppFeaturesModel.getTcpWakeupTimeout(), TimeUnit.MILLISECONDS);
        } else {
            wakeupCommandCompletable = Completable.complete();
        }

        if (doorbell.supportsTcpWakeup() && useTcp) {
            // Subscribes to the channel with the flag set to the inverse of its online state, and
            // take(0) then cancels and completes at once. In this TCP branch no wakeup payload is
            // published and waitForAwakeOnTcp is not read.
            return dataStream.isChannelOnline(doorbell)
                    .flatMapCompletable(aBoolean -> dataStream.getChannel(doorbell, !aBoolean).take(0).ignoreElements())
                    .andThen(Completable.defer(() -> wakeupCommandCompletable));
        } else {
            return dataStream.isChannelOnline(doorbell)
                    .flatMapCompletable(aBoolean -> dataStream.getChannel(doorbell, !aBoolean).take(0).ignoreElements())
                    .andThen(Completable.defer(() -> wakeupCommandCompletable))
                    .andThen(Single.fromCallable(() -> {
                        final JsonObject extraPayload = extraPayloadCreation.apply(new JsonObject());
                        // Added after the caller's function runs, so it overwrites any status that
                        // function set.
                        extraPayload.addProperty("status", "wakeup");
                        return extraPayload;
                    }))
                    .flatMapCompletable(payload -> {
                        logger.debug("doorbell channel payload: {} - for {}", payload.toString(), doorbell.getName());
                        // The wait subscribes first and publishes on subscribe so the awake reply
                        // is not missed. It fails if no reply arrives within the TCP wakeup
                        // timeout.
                        if (waitForAwakeOnTcp) {
                            return dataStream.getChannel(doorbell)
                                    .doOnSubscribe(disposable -> dataStream.publish(doorbell, payload))
                                    .to(new FlowableToSingle<>(jsonObject -> AugustUtils.jsonHas(jsonObject, "status", "awake")))
                                    .ignoreElement()
                                    .timeout(AppFeaturesModel.getTcpWakeupTimeout(), TimeUnit.MILLISECONDS);
                        } else {
                            // Without waiting, completion reflects only the publish itself.
                            return dataStream.publishRx(doorbell, payload);
                        }
                    });
        }
    }
}
