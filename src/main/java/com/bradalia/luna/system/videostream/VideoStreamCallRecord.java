/*
 * Tracks the server-side record of one doorbell video call through starting it, keeping it alive
 * with heartbeats, and ending it. For live streams, startCallRecord creates a record with a random
 * call ID and waits for the doorbell to confirm that ID on the data stream before answering; other
 * stream types answer straight away. A successful answer sets the answered state and starts a
 * five-second heartbeat whose responses are re-emitted through observeHeartbeat. endCallRecord
 * reports a hangup or a decline depending on that state and stops the heartbeat.
 */
package com.bradalia.luna.system.videostream;

import android.annotation.SuppressLint;

import com.bradalia.luna.Injector;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.videostream.welriro.IVStreamMetrics;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.rx.FlowableToSingle;
import com.bradalia.luna.utils.rx.RetryWithDelay;
import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.HttpException;

public class VideoStreamCallRecord {
    private static final Logger logger = LoggerFactory.getLogger(VideoStreamCallRecord.class);
    private Doorbell doorbell;
    //0 = not started, 1 = answered
    private int callState;
    private DoorbellStreamController.StreamType streamType;

    @Inject
    RxDataStreamMediator mediator;
    private String callId = null;
    /**
     * Set to null after a successful end, from which point observeHeartbeat returns null.
     */
    private PublishSubject<Object> heartbeatSubject = PublishSubject.create();
    /**
     * Holds the latest call-initiated message so that waitForInitiation can publish it again when
     * it retries.
     */
    private BehaviorSubject<JsonObject> callInitiatedSubject = BehaviorSubject.create();
    private Disposable heartbeatSubscription;

    public @interface CallRecordAction {
        String HEARTBEAT = "heartbeat";
        String HANGUP = "hangup";
        String RESPOND = "respond";
        String DECLINE = "decline";
        String INITIATE = "initiate";
        String INITIATED = "doorbell_call_initiated";
    }

    public VideoStreamCallRecord(Doorbell doorbell, DoorbellStreamController.StreamType type) {
        Injector.get().inject(this);
        this.doorbell = doorbell;
        this.streamType = type;
        callState = 0;
    }

    static String generateCallId() {
        // 130 random bits written in base 32 give at most 26 characters (130 / 5); leading zero
        // bits make the string shorter.
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    @SuppressLint("CheckResult")
    public void endCallRecord() {
        logger.debug("ending call record!");
        // An answered call (state 1) is reported as a hangup, an unanswered one as a decline.
        AugustAPIClient.endVideoStream(doorbell, callState == 1 ? CallRecordAction.HANGUP : CallRecordAction.DECLINE)
                .onErrorResumeNext(e -> {
                    // A 404 is treated as already ended, so the end request completes instead of
                    // being retried.
                    if (e instanceof HttpException && ((HttpException) e).code() == 404) {
                        return Completable.complete();
                    }
                    return Completable.error(e);
                })
                .retryWhen(new RetryWithDelay(10, 1, TimeUnit.SECONDS))
                .doFinally(() -> AugustUtils.safeUnsubscribe(heartbeatSubscription))
                .subscribe(() -> {
                    // The heartbeat subject completes only after the end request succeeds;
                    // heartbeats stop whether it succeeds or fails.
                    if (heartbeatSubject != null) {
                        heartbeatSubject.onComplete();
                        heartbeatSubject = null;
                    }
                    AugustUtils.safeUnsubscribe(heartbeatSubscription);
                }, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }

    public Observable<?> observeHeartbeat() {
        return heartbeatSubject;
    }

    public Completable startCallRecord() {
        // callState is read when this method is called, not when the returned Completable is
        // subscribed.
        return Single.just(callState)
                .flatMapCompletable(state -> {
                    // Starting again after a successful answer fails with
                    // IllegalArgumentException, which reaches the subscriber as an error.
                    if (state != 0) {
                        throw new IllegalArgumentException(String.format("cannot start a record for %s, already started!", doorbell.getID()));
                    }
                    if (streamType == DoorbellStreamController.StreamType.LIVE_STREAM) {
                        logger.debug("creating call record");
                        // Listening starts before the record request, so an initiated message that
                        // arrives early is still caught; the first match is cached in
                        // callInitiatedSubject.
                        Disposable callInitRegistration = mediator.getChannel(doorbell)
                                .to(new FlowableToSingle<>(status -> AugustUtils.jsonHas(status, "status", CallRecordAction.INITIATED)))
                                .subscribe(callInitiatedSubject::onNext, error -> logger.error("error listing for call-initiated pubnub"));
                        // callId is assigned here, before the request goes out, so
                        // waitForInitiation can compare the confirmation against it.
                        return AugustAPIClient.makeCallRecord(doorbell, callId = generateCallId())
                                .flatMapCompletable(record -> waitForInitiation())
                                //Notify the IV SDK what our call ID is
                                .doOnComplete(() -> IVStreamMetrics.setCallID(callId))
                                .doFinally(() -> AugustUtils.safeUnsubscribe(callInitRegistration));
                    } else {
                        return Completable.complete();
                    }
                })
                .andThen(Single.defer(() -> AugustAPIClient.answerVideoStream(doorbell)))
                .doOnSuccess(t -> {
                    // Set only after the answer succeeds, which makes endCallRecord send a hangup
                    // instead of a decline.
                    callState = 1;
                    logger.debug("answered call");
                    startHeartbeat();
                })
                .ignoreElement();
    }

    @SuppressLint("CheckResult")
    private void startHeartbeat() {
        // The first beat fires at once, then every 5 seconds (at 0, 5, 10 seconds and so on).
        Observable.interval(0, 5, TimeUnit.SECONDS)
                .doOnSubscribe(d -> {
                    // The disposable is kept so that endCallRecord can stop the beats.
                    heartbeatSubscription = d;
                    logger.debug("beginning heartbeat");
                })
                .flatMapSingle(i -> AugustAPIClient.sendVideoStreamHeartbeat(doorbell))
                .doOnNext(heartbeatSubject::onNext)
                .subscribeWith(AugustAPIClient.getDefaultObserver());
    }

    private Completable waitForInitiation() {
        // Tells the first subscription apart from the resubscriptions that retryWhen causes.
        AtomicBoolean first = new AtomicBoolean(true);
        return mediator.getChannel(doorbell)
                .doOnSubscribe(s -> {
                    // On each retry the cached initiated message is published back on the channel;
                    // the first subscription publishes nothing.
                    if (!first.get()) {
                        if(!callInitiatedSubject.hasValue()) {
                            logger.error("Error - we don't have a value in the CallInitiated cache; must have missed it :(");
                        }
                        mediator.publish(doorbell, callInitiatedSubject.getValue());
                    } else {
                        first.set(false);
                    }
                })
                .to(new FlowableToSingle<>(status -> {
                    // Any message whose status is not initiate is skipped.
                    if (!AugustUtils.jsonHas(status, "status", CallRecordAction.INITIATE)) {
                        return false;
                    }
                    String confirmedId = status.get("callID").getAsString();
                    logger.debug("Received Call Record ID: {}", confirmedId);
                    // Matches only the ID sent by makeCallRecord; an initiate for any other call
                    // keeps the wait going.
                    return callId != null && Objects.equals(confirmedId, callId);
                }))
                .ignoreElement()
                .timeout(3, TimeUnit.SECONDS)
                .retryWhen(new RetryWithDelay(3, 0, TimeUnit.SECONDS));
    }
}
