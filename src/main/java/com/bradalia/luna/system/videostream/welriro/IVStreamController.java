/*
 * Keeps one doorbell's video stream running. The constructor starts the shared SDK setup and the
 * credential fetch, asks the device to wake, and listens on the doorbell's message channel; that
 * listener caches proxy details from "awake" messages and routes snapshot, hangup and call-user
 * messages. startVideoStream records the view and stream type and calls startStreamSession, which
 * waits for dependencies, credentials and proxy info, builds an RtspClient, and publishes its
 * statuses as IVStreamState values on streamStateSubject. Stream errors and watcher reconnect
 * signals go through restartVideoStream, which tears down, waits for fresh proxy info and starts
 * again. onStop schedules endVideoStream after 10 seconds and onStart cancels it.
 */
package com.bradalia.luna.system.videostream.welriro;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bradalia.welriro.WelriroSDKInit;
import com.bradalia.luna.Injector;
import com.bradalia.luna.Luna;
import com.bradalia.luna.commons.libextensions.Opt;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.notifications.LunaGcmListenerService;
import com.bradalia.luna.system.videostream.DoorbellStreamController;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;
import com.bradalia.luna.ui.setup.common.DevicePresenceMonitor;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.rx.FlowableToSingle;
import com.bradalia.luna.utils.rx.RetryWithDelay;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welriro.IVVideoPlayer.IVZoomTextureView;

import dagger.Lazy;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-doorbell controller for the Welriro video stream. Building one injects it, starts SDK
 * and credential setup, requests a wakeup and subscribes to the doorbell's channel. It observes a
 * lifecycle so the stream follows the screen's start and stop.
 */
public class IVStreamController implements DefaultLifecycleObserver {

    public static final Logger log = LoggerFactory.getLogger(IVStreamController.class);

    /**
     * States published to stream observers. Only startStreamSession's status mapping and
     * restartVideoStream's RESTARTING_VIDEO emit on the subject; PREPARING_DEPENDENCIES is only
     * reported to IVStreamMetrics.
     */
    public enum IVStreamState {
        PREPARING_DEPENDENCIES,
        IDLE,
        OPEN_PROXY_CONNECTION,
        AWAITING_FIRST_VIDEO_FRAME,
        STREAMING_VIDEO,
        RESTARTING_VIDEO,
        ENDING
    }

    /**
     * Static, so every controller shares it: it is null until the first prepareDependencies call,
     * which creates it and completes it when SDK init finishes, so later controllers wait on that
     * init instead of running it again.
     */
    public static CompletableSubject dependenciesSubject = null;

    public Doorbell doorbell;
    /**
     * Latest proxy details from an "awake" message or waitForProxyInfo; cleared on "sleep" so a
     * stale proxy isn't reused, and replaced by restartVideoStream.
     */
    public DoorbellProxyInfo proxyInfo = null;
    /**
     * Cached by fetchCallCredentials and reused until its expiresAt has passed.
     */
    public AugustAPIClient.DoorbellCallCredentials callCredentials = null;
    /**
     * Carries snapshot image URLs parsed from channel messages; completed and nulled by
     * destroyConnection, recreated on demand by observeSnapshotUpdates.
     */
    public PublishSubject<String> snapshotSubject = PublishSubject.create();
    /**
     * Completed and nulled by endVideoStream and destroyConnection, and recreated by
     * startStreamWatcher or observeVideoStream, so each new session gets a fresh subject.
     */
    public PublishSubject<IVStreamState> streamStateSubject = PublishSubject.create();
    /**
     * Created per session in startStreamWatcher; it receives every distinct RTSP status and the
     * player timestamps, and its reconnect signal triggers restartVideoStream.
     */
    public IVStreamWatcher streamWatcher;

    /**
     * Set once by attachLifecycle and cleared by endVideoStream; startVideoStream reads its state
     * to decide whether to start at once.
     */
    public Lifecycle lifecycle;

    public RtspClient rtspClient = null;
    /**
     * Holds the startStreamSession chain; restart and end dispose it before stopping the client,
     * so old statuses stop arriving.
     */
    public Disposable startSubscription = null;
    /**
     * Holds the current restart chain; a new restart disposes it so only one runs at a time.
     */
    public Disposable restartSubscription = null;
    /**
     * Captured in the wakeup chain's doOnSubscribe, because subscribing with a CompletableObserver
     * returns no Disposable.
     */
    public Disposable wakeupSubscription;
    /**
     * Listens to the current watcher's reconnect signal; replaced per session and disposed on
     * restart.
     */
    public Disposable reconnectSubscription = null;

    /**
     * Resolved on the first requestDeviceWakeup, which the constructor makes.
     */
    @Inject
    public Lazy<DevicePresenceMonitor> presenceMonitor;

    /**
     * Must be injected before the constructor subscribes to the doorbell's channel.
     */
    @Inject
    public RxDataStreamMediator dataStreamMediator;

    /**
     * startVideoStream stores the view and stream type so a later startStreamSession from onStart
     * or a restart can reuse them; endVideoStream clears both.
     */
    public IVZoomTextureView textureView;
    public DoorbellStreamController.StreamType streamType;

    /**
     * Blocks a second concurrent session: startStreamWatcher sets it, and endVideoStream and the
     * restart teardown clear it so the next startStreamSession can open a new one.
     */
    public boolean sessionActive = false;
    /**
     * Pending delayed stop from onStop; onStart and endVideoStream dispose it.
     */
    public Disposable stopTimerSubscription = null;

    /**
     * The channel listener from the constructor; it is final and disposed only by
     * destroyConnection, so a controller cannot listen again after that.
     */
    public final Disposable eventSubscription;

    public IVStreamController(Doorbell doorbell) {
        this.doorbell = doorbell;

        // Injection must come first, since the setup, wakeup and channel subscription below use
        // the injected fields.
        Injector.get().inject(this);

        //ensure dependencies are configured
        prepareDependencies()
                .subscribe(AugustAPIClient.getDefaultCompletableObserver());

        //trigger a wakeup
        requestDeviceWakeup(true);

        // Each channel message is dispatched on its "status" string; a message without one is
        // logged and dropped, and unknown statuses are ignored.
        eventSubscription = dataStreamMediator.getChannel(doorbell)
            .subscribe(message -> {
                JsonElement statusElement = message.get("status");

                if(statusElement == null) {
                    log.warn("Received a message on a doorbell channel with status == null, {}", message);
                    return;
                }

                String status = statusElement.getAsString();

                switch(status) {

                    case "doorbell_pong":
                        IVStreamMetrics.setPongReceived();
                        break;

                    case "awake":
                        log.debug("got PubNub message about: {}", status);

                        // Parsed before the watcher check so the new and cached proxies can be
                        // compared.
                        DoorbellProxyInfo newProxyInfo = new DoorbellProxyInfo(message);

                        //cancel wakeup requests
                        cancelWakeupRequests();

                        //if we have a stream watcher and proxyinfo already and are updating proxyinfo, handle that
                        if(streamWatcher != null && proxyInfo != null && !proxyInfo.isSameProxy(newProxyInfo)) {
                            //notify stream watcher that proxyinfo changed completely
                            streamWatcher.notifyProxyUpdate(proxyInfo);
                        }

                        // Cached even when identical, which refreshes the timestamp; the watcher
                        // is told only when session, proxy IP or device IP differ, and it receives
                        // the previous info.
                        proxyInfo = newProxyInfo;

                        break;

                    case "awake_no_proxy":
                        IVStreamMetrics.setAwakeNoProxyReceived();
                        break;

                    case "hangup":
                        log.debug("got PubNub message about: {}", status);

                        // A hangup clears the streaming user on the shared doorbell controller.
                        Injector.get().doorbellStreamServices().getController(doorbell).setStreamingUser(null);

                        break;

                    case "initiate":
                    case "respond":
                        log.debug("got PubNub message about: {}", status);

                        //set current streaming user
                        User streamUser;
                        // The user comes from data.userID; an unknown ID becomes a placeholder
                        // "Another User", and a message without data or userID changes nothing.
                        // For "respond", a notification is posted only when the answering user is
                        // not the current user.
                        if(message.has("data")) {
                            JsonObject payload = message.getAsJsonObject("data");
                            if(payload.has("userID")) {
                                String userID = payload.get("userID").getAsString();
                                streamUser = doorbell.getUser(userID);
                                if (streamUser == null) {
                                    streamUser = new User("Another", "User");
                                }
                                Injector.get().doorbellStreamServices().getController(doorbell).setStreamingUser(streamUser);

                                if (Objects.equals(status, "respond")) {
                                    if (!Objects.equals(streamUser.getUserID(), User.currentUser().getUserID())) {
                                        LunaGcmListenerService.postOtherUserAnswered(streamUser, doorbell);
                                    }
                                }
                            }
                        }
                        break;

                    case "imagecapture":
                    case "doorbell_motion_detected":
                        log.debug("got PubNub message about: {}", status);

                        // Both snapshot statuses carry an image that is parsed the same way.
                        parseSnapshotImage(message);

                        break;

                    case "sleep":
                    case "doorbell_call_status_online":
                    case "doorbell_back_online":

                        log.debug("got PubNub message about: {}", status);

                        //on sleep, clear cached proxy info so we don't accidentally use an old one
                        if(statusElement.getAsString().equals("sleep")) {
                            // Sleep drops the cached proxy so waitForProxyInfo waits for a fresh
                            // "awake", and restarts wakeups on the 7-second repeat; the two online
                            // statuses use the 10-second repeat.
                            proxyInfo = null;
                            //BUT immediately start another wakeup request
                            requestDeviceWakeup(true);
                        } else {
                            requestDeviceWakeup(false);
                        }

                        break;

                    default:

                }
            }, AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }

    /**
     * Allowed once until endVideoStream clears the field; a second call throws
     * IllegalArgumentException after logging the lifecycle already held.
     */
    public void attachLifecycle(@NonNull LifecycleOwner owner) {
        if(lifecycle != null) {
            log.error("Error - lifecycle owner already set! {}", lifecycle);
            throw new IllegalArgumentException("Error - lifecycle owner already set! ");
        }

        lifecycle = owner.getLifecycle();
        lifecycle.addObserver(this);
    }

    /**
     * Stops wakeups, the channel listener and reconnect handling, and completes both subjects so
     * remaining observers finish; the session itself is ended by endVideoStream.
     */
    public void destroyConnection() {
        AugustUtils.safeUnsubscribe(wakeupSubscription, eventSubscription, reconnectSubscription);

        //if we have listeners still, notify
        if(snapshotSubject != null) {
            snapshotSubject.onComplete();
            snapshotSubject = null;
        }

        if(streamStateSubject != null) {
            streamStateSubject.onComplete();
            streamStateSubject = null;
        }
    }

    /**
     * Disposes the timer, start and restart chains first so nothing restarts the client, then
     * destroys the watcher, completes the state subject and stops RTSP. Removing the lifecycle
     * observer keeps onStart from restarting the stream. The wakelock is released in finally, even
     * if a teardown step throws.
     */
    public void endVideoStream() {
        log.debug("ending video stream");
        IVStreamMetrics.endSession();

        sessionActive = false;

        try {
            //clear everything
            AugustUtils.safeUnsubscribe(stopTimerSubscription, startSubscription, restartSubscription);

            if (streamWatcher != null) {
                streamWatcher.destroy();
            }

            if(streamStateSubject != null) {
                streamStateSubject.onComplete();
            }

            if (rtspClient != null) {
                rtspClient.stopStreaming();
            }

            if(lifecycle != null) {
                lifecycle.removeObserver(this);
            }

            streamStateSubject = null;
            rtspClient = null;
            lifecycle = null;

            streamWatcher = null;
            streamType = null;
            textureView = null;
        } finally {
            DoorbellStreamServices.releaseWakelock();
        }
    }

    /**
     * Completes when the SDK is initialised and call credentials are available. The first caller
     * creates the shared subject and runs WelriroSDKInit.init; later callers get the subject.
     * Credentials are fetched on every call and zipped in, so both must succeed.
     */
    public final Completable prepareDependencies() {
        Completable dependencies = dependenciesSubject;

        //the SDK is initialized once; later calls wait on the shared subject
        if(dependencies == null) {
            dependenciesSubject = CompletableSubject.create();
            // Only this first chain runs init; completing the subject as a side effect lets later
            // callers, subscribed to the subject, complete with it.
            dependencies = WelriroSDKInit.init(Luna.getApp()).doOnComplete(() -> dependenciesSubject.onComplete());
        }

        // Single.just(true) turns the completable into a value so it can be zipped with the
        // credentials; both values are then discarded by toCompletable.
        return dependencies
                .andThen(Single.just(true))

                .zipWith(fetchCallCredentials(), (initSuccess, credentials) -> true)

                .doOnSuccess(initSuccess -> log.debug("IV Dependencies prepared"))

                .toCompletable();
    }

    /**
     * Called from startStreamSession's doOnSubscribe. Makes sure a state subject exists, swaps the
     * reconnect subscription to a fresh IVStreamWatcher and marks the session active; clearing
     * rtspClient first keeps an earlier session's client from being reused.
     */
    public final void startStreamWatcher() {
        //don't allow 2 concurrent streaming sessions
        if(sessionActive) {
            return;
        }

        rtspClient = null;

        if(streamStateSubject == null) {
            streamStateSubject = PublishSubject.create();
        }

        AugustUtils.safeUnsubscribe(reconnectSubscription);
        streamWatcher = new IVStreamWatcher();
        // When the signal's proxy info is null, restartVideoStream asks the doorbell to reconnect
        // instead of reusing a proxy.
        reconnectSubscription = streamWatcher.observeReconnectSignal().subscribe(signal -> {
            DoorbellProxyInfo newProxyInfo = signal.getProxyInfo();
            restartVideoStream(newProxyInfo);
        });

        sessionActive = true;
    }

    public final void cancelWakeupRequests() {
        AugustUtils.safeUnsubscribe(wakeupSubscription);
    }

    /**
     * Created on demand, so observers can subscribe before any snapshot or after destroyConnection
     * nulled the old one.
     */
    public Observable<String> observeSnapshotUpdates() {
        if(snapshotSubject == null) {
            snapshotSubject = PublishSubject.create();
        }

        return snapshotSubject;
    }

    /**
     * Hidden so callers can only observe. Because the subject is replaced per session, observers
     * of an ended session stay on the completed one.
     */
    public Observable<IVStreamState> observeVideoStream() {
        if(streamStateSubject == null) {
            streamStateSubject = PublishSubject.create();
        }

        return streamStateSubject.hide();
    }

    /**
     * Cancels a pending delayed stop. If the state subject still has observers, the earlier stream
     * is taken as still running and nothing starts; otherwise a new session starts.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        log.warn("lifecycle: onStart!");
        AugustUtils.safeUnsubscribe(stopTimerSubscription);

        if(streamStateSubject != null && streamStateSubject.hasObservers()) {
            log.debug("stream already observed -- ignoring onStart");
        } else {
            startStreamSession();
        }
    }

    /**
     * A stop shorter than 10 seconds keeps the stream, because onStart disposes this timer before
     * it fires.
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        log.warn("lifecycle: onStop!");

        //end the stream after a short delay
        AugustUtils.safeUnsubscribe(stopTimerSubscription);
        // Completable.timer runs on the computation scheduler by default, so endVideoStream is
        // moved back to the main thread.
        stopTimerSubscription = Completable.timer(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::endVideoStream);
    }

    /**
     * No-op unless a session is active. This chain tears down, waits for proxy info and then
     * waits 3 seconds. It then starts a new session.
     */
    public void restartVideoStream(DoorbellProxyInfo newProxyInfo) {
        // No restart without a subject to report on, as after endVideoStream nulled it.
        if(streamStateSubject == null) {
            return;
        }

        if(!sessionActive) {
            return;
        }

        // A newer restart replaces one still in flight.
        AugustUtils.safeUnsubscribe(restartSubscription);

        // Step 1 on the main thread: disposing the session and reconnect handling first keeps the
        // old client's error statuses from starting more restarts. Clearing sessionActive last
        // lets the next startStreamSession open a new session. Steps 2 and 3 then wait for a fresh
        // "awake" and 3 more seconds before startStreamSession, which takes the just-cached proxy.
        restartSubscription = Completable.fromAction(() -> {
            log.debug("restart step 1 - destroy");
            AugustUtils.safeUnsubscribe(startSubscription);
            AugustUtils.safeUnsubscribe(reconnectSubscription);

            streamStateSubject.onNext(IVStreamState.RESTARTING_VIDEO);
            IVStreamMetrics.incrementRestart();

            //stop the doorbell stream
            if(rtspClient != null) {
                rtspClient.stopStreaming();
            }

            if(streamWatcher != null) {
                streamWatcher.destroy();
            }

            //null everything out
            streamWatcher = null;
            rtspClient = null;
            proxyInfo = newProxyInfo;

            //try a reconnect!
            if(proxyInfo == null) {
                log.warn("sending reconnect message");
                // Either way, the next step calls waitForProxyInfo(false), which ignores the
                // cache, requests a wakeup and waits for a new "awake" message.
                Injector.get().doorbellStreamServices().publish(doorbell, "reconnect");
            } else {
                log.debug("won't send reconnect; just waiting for cached proxy info");
            }

            //now ready to start a new session
            sessionActive = false;

        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .doOnEvent(throwable -> log.debug("restart step 2 proxy"))
        .andThen(Single.defer(() -> waitForProxyInfo(false)))
        .doOnSuccess(info -> log.debug("restart step 2b proxy: {}", info))

        .doOnSuccess(proxyInfo -> log.debug("restart step 3 - wait"))

        //wait before continuing
        .flatMap((proxyInfo) -> Single.timer(3, TimeUnit.SECONDS))

        .observeOn(AndroidSchedulers.mainThread())

        .subscribe(timerValue -> startStreamSession(),
                AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR
        );
    }

    /**
     * Without an attached lifecycle, or when it is already started, the session starts now;
     * otherwise onStart starts it. The returned stream keeps only the latest state when the
     * consumer lags.
     */
    public Flowable<IVStreamState> startVideoStream(DoorbellStreamController.StreamType streamType, IVZoomTextureView textureView) {
        this.streamType = streamType;
        this.textureView = textureView;

        if(lifecycle == null || lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            startStreamSession();
        }

        return observeVideoStream()
                .hide()
                .toFlowable(BackpressureStrategy.LATEST)
                .doOnNext((state) -> log.debug("new subject state: {}", state));
    }


    /**
     * Opt wraps the cache because fromCallable cannot emit null; the cache is read on each
     * subscription. Unexpired credentials skip the request, failures are retried through
     * RetryWithDelay, and every success, cached or fetched, is written back and reported to
     * metrics.
     */
    public final Single<AugustAPIClient.DoorbellCallCredentials> fetchCallCredentials() {
        return Single.fromCallable(() -> Opt.of(callCredentials))
            .flatMap(credentialsOpt -> {
                if(credentialsOpt.isPresent() && credentialsOpt.get().expiresAt.isAfterNow()) {
                    return Single.just(credentialsOpt.get());
                } else {
                    return AugustAPIClient.getDoorbellSessionInfo(doorbell);
                }
            })
            .retryWhen(new RetryWithDelay(20, 2, TimeUnit.SECONDS))
            .doOnSuccess((sessionInfo) -> {
                callCredentials = sessionInfo;
                IVStreamMetrics.setDoorbellCallCredentialsReceived();
            });
    }

    /**
     * Checks once whether the channel is online, then opens it with the negated status as second
     * argument.
     */
    public final Flowable<JsonObject> observeChannelMessages() {
        return dataStreamMediator.isChannelOnline(doorbell)
                .flatMapPublisher( onlineStatus -> dataStreamMediator.getChannel(doorbell, !onlineStatus));
    }


    /**
     * Replaces any earlier wakeup loop with one that asks the presence monitor for a wakeup and
     * repeats after each completion: every 7 seconds when shortMemory is true, otherwise every 10.
     * It runs until cancelWakeupRequests, a newer request or destroyConnection disposes
     * wakeupSubscription.
     */
    public final void requestDeviceWakeup(boolean shortMemory) {
        //cancel anything that has come before the latest wakeup request
        AugustUtils.safeUnsubscribe(wakeupSubscription);

        presenceMonitor.get().requestWakeup(doorbell, false, false)
                .doOnSubscribe(subscription -> wakeupSubscription = subscription)
                .repeatWhen(flowable -> flowable.concatMap((emission) -> {
                    //repeat every 7 or 10 seconds
                    int timerDelaySeconds = shortMemory ? 7 : 10;

                    return Flowable.timer(timerDelaySeconds, TimeUnit.SECONDS);
                }))
                .subscribe(AugustAPIClient.getDefaultCompletableObserver());
    }


    /**
     * Looks in data.cloudinaryResult, else data.image, and emits secure_url if present, else url;
     * for example an image with both emits only secure_url. Any other shape is logged as an error
     * and nothing is emitted.
     */
    public final void parseSnapshotImage(final JsonObject originalData) {
        if (originalData.has("data")) {
            JsonObject data = originalData.getAsJsonObject("data");

            JsonObject image = null;

            if (data.has("cloudinaryResult")) {
                image = data.getAsJsonObject("cloudinaryResult");
            } else if (data.has("image")) {
                image = data.getAsJsonObject("image");
            }

            if (image != null) {
                if (image.has("secure_url")) {
                    String theurl = image.get("secure_url").getAsString();
                    snapshotSubject.onNext(theurl);
                    return;
                } else if(image.has("url")) {
                    String theurl = image.get("url").getAsString();
                    snapshotSubject.onNext(theurl);
                    return;
                }
            }
        }

        log.error("error - parsing Image Snapshot failed! - {}", originalData);
    }


    /**
     * On subscribe it opens the watcher session and stops wakeup requests. After dependencies it
     * waits for credentials and proxy info together (cache preferred), then on the main thread
     * builds the RtspClient, feeds its timestamps to the watcher and streams into textureView.
     * Each distinct RTSP status goes to the watcher, then is mapped and published; the restart
     * step logs only appear when a restart chain exists.
     */
    public final void startStreamSession() {
        log.debug("starting stream!");

        startSubscription = prepareDependencies()
                .doOnSubscribe(restartSubscription -> {
                    log.debug("begin streaming - onsubscribe");
                    IVStreamMetrics.startSession(doorbell, streamType);
                    IVStreamMetrics.setStreamState(IVStreamState.PREPARING_DEPENDENCIES);
                    startStreamWatcher();
                    cancelWakeupRequests();
                })
                .doOnTerminate(() -> {
                    if(restartSubscription != null) {
                        log.debug("restart step 4 dependencies");
                    }
                })
                .andThen(Single.defer(() -> Single.zip(fetchCallCredentials(),
                        waitForProxyInfo(true),
                        Pair::create))
                )
                .doOnSuccess(sessionInfo -> {
                    if(restartSubscription != null) {
                        log.debug("restart step 5 session info: {}", sessionInfo.toString());
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .map(sessionInfo -> {
                    log.debug("doorbell session credentials: {}", sessionInfo.first.toString());
                    log.debug("proxy info: {}", sessionInfo.second);

                    // The client gets the credentials here; the proxy comes from the proxyInfo
                    // field when streaming starts, which waitForProxyInfo has just returned or
                    // set.
                    rtspClient = new RtspClient(doorbell, sessionInfo.first);
                    streamWatcher.setTimestampObservable(rtspClient.observePlayerTimestamp());

                    return rtspClient;
                })
                .doOnSuccess((rtsp) -> {
                    if(restartSubscription != null) {
                        log.debug("restart step 6 rtspclient init");
                    }
                })
                .doOnSuccess((rtsp) -> {
                    if (streamType == DoorbellStreamController.StreamType.LIVE_STREAM) {
                        // Only live streams start a call record on the doorbell controller.
                        Injector.get().doorbellStreamServices().getController(doorbell).initCallRecord(streamType);
                    }
                })
                .flatMapObservable(rxClient -> rxClient.startStreaming(textureView, proxyInfo).distinctUntilChanged())
                .doOnNext((status) -> {
                    if(restartSubscription != null) {
                        log.debug("restart step 7 waiting for real frames: {}", status);
                    }
                })
                .doOnNext(state -> streamWatcher.onStateChanged(state))
                .map(rtspStatus -> {
                    log.debug("RTSP Client update: {}", rtspStatus);
                    // For example INIT maps to OPEN_PROXY_CONNECTION and STREAMING to
                    // STREAMING_VIDEO. An error schedules a restart that later disposes this
                    // chain; STREAM_CLOSED restarts the 7-second wakeup loop that this session's
                    // start had cancelled.
                    switch(rtspStatus) {
                        case INIT:
                        case STARTING_PROXY:
                            return IVStreamState.OPEN_PROXY_CONNECTION;

                        case AWAITING_FRAMES:
                        case START_STREAMING:
                        case STREAM_OPENED:
                        case OPENING_STREAM:
                        case PROXY_STARTED:
                            return IVStreamState.AWAITING_FIRST_VIDEO_FRAME;

                        case STREAMING:
                            return IVStreamState.STREAMING_VIDEO;

                        case PROXY_ERROR:
                        case STREAM_ERROR:
                            restartVideoStream(null);
                            return IVStreamState.RESTARTING_VIDEO;

                        case STREAM_CLOSED:
                            //kick off another wakeup manually - end and wait to get an update
                            requestDeviceWakeup(true);
                            return IVStreamState.ENDING;

                        default:
                            return IVStreamState.IDLE;
                    }
                })
                .doOnNext((newStreamState)-> {
                    // Published to both the subject and metrics, so observers and session metrics
                    // see the same state.
                    streamStateSubject.onNext(newStreamState);
                    IVStreamMetrics.setStreamState(newStreamState);
                })
                .subscribe(
                    newStreamState -> {},
                    AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR
        );
    }

    /**
     * The cache is checked when called, not on subscription, which is why callers wrap this in
     * Single.defer. Otherwise it subscribes to the channel, starts the 7-second wakeup loop on
     * subscribe, and resolves on a message whose status is "awake", caching it as proxyInfo.
     * Either way the awake is recorded in metrics.
     */
    public final Single<DoorbellProxyInfo> waitForProxyInfo(boolean preferCached) {
        log.debug("waiting for proxy info");
        if(preferCached && proxyInfo != null) {
            log.debug("using cached proxy info");

            IVStreamMetrics.setAwakeReceived(proxyInfo);
            return Single.just(proxyInfo);
        }

        return observeChannelMessages()
                .doOnSubscribe(subscription -> requestDeviceWakeup(true))
                .to(new FlowableToSingle<>(message -> AugustUtils.jsonHas(message, "status", "awake")))
                .map(responseMsg -> {
                    proxyInfo = new DoorbellProxyInfo(responseMsg);
                    return proxyInfo;
                })
                .doOnSuccess(info -> {
                    log.debug("Got proxy info: {}", info);
                    IVStreamMetrics.setAwakeReceived(info);
                });
    }

    /**
     * Proxy details from the "proxy" object of an "awake" message; absent keys leave their fields
     * null.
     */
    public static class DoorbellProxyInfo {

        public String session;
        public String proxyIP;
        public String deviceIP;

        //store internal timestamp
        public long timestamp;

        /**
         * Without a proxy object every field stays null and timestamp stays 0; the timestamp is
         * the parse time, not a value from the message.
         */
        public DoorbellProxyInfo(JsonObject updateJson) {
            if (updateJson.has("proxy")) {
                JsonObject proxy = updateJson.getAsJsonObject("proxy");
                if (proxy.has("deviceIP")) {
                    deviceIP = proxy.get("deviceIP").getAsString();
                }

                if (proxy.has("proxyIP")) {
                    proxyIP = proxy.get("proxyIP").getAsString();
                }

                if (proxy.has("session")) {
                    session = proxy.get("session").getAsString();
                }

                timestamp = System.currentTimeMillis();
            }
        }

        /**
         * Compares session, proxy IP and device IP with nulls equal to nulls and ignores
         * timestamp, so two parses of the same message match.
         */
        public boolean isSameProxy(DoorbellProxyInfo other) {
            return Objects.equals(session, other.session) &&
                    Objects.equals(proxyIP, other.proxyIP) &&
                    Objects.equals(deviceIP, other.deviceIP);
        }

        @Override
        public String toString() {
            return "DoorbellProxyInfo{" +
                    "session='" + session + '\'' +
                    ", proxyIP='" + proxyIP + '\'' +
                    ", deviceIP='" + deviceIP + '\'' +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }
}
