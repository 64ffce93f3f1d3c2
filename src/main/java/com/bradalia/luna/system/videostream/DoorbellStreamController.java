/*
 * Streams a doorbell's live video over one of two back ends. The constructor picks the back end
 * from the doorbell's WebRTC support and a forced-protocol feature value, and creates either a
 * VulcanController (WebRTC) or an IVStreamController (WelriRo); every later call is routed to that
 * one. The expected order is construct, initStream (which sets context and lifecycle), startStream
 * with an Events listener, then submitEndCallState and endStream, with tearDown last. Vulcan
 * callbacks arrive through the VulcanController.Events methods and are forwarded to the listener,
 * while WelriRo states come from a subscription made in startStream. Snapshot URLs from either
 * back end are merged into snapshotSubject, and each call step is reported both directly and as a
 * submitted work request.
 */
package com.bradalia.luna.system.videostream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bradalia.luna.analytics.LunaEvent;
import com.bradalia.luna.commons.libextensions.Opt;
import com.bradalia.luna.commons.model.AugDeviceType;
import com.bradalia.luna.constants.Prefs;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.User;
import com.bradalia.luna.model.doorbell.Telemetry;
import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.scheduled.WorkRequestSubmitter;
import com.bradalia.luna.system.videostream.welriro.IVStreamController;
import com.bradalia.luna.system.videostream.vulcan.VulcanController;
import com.bradalia.luna.ui.main.doorbell.TextureViewRenderer;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.rx.Rx;
import com.google.gson.JsonObject;
import com.uber.autodispose.CompletableSubscribeProxy;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webrtc.RTCStatsReport;

/**
 * Handle the logic around establishing and streaming video from a doorbell.
 */
public final class DoorbellStreamController implements VulcanController.Events {

    public static final Logger LOG = LoggerFactory.getLogger(DoorbellStreamController.class);
    
    public Doorbell doorbell;
    /**
     * Set to true by startStream and cleared by endStream. Together with streamStartTimeMillis it
     * lets submitEndCallState tell a failure apart from a user cancel.
     */
    public boolean streamRequested;
    /**
     * Wall-clock time of the last startStream, or 0 once endStream has run.
     */
    public long streamStartTimeMillis;
    public boolean webRtcEnabled; // new livestream API if true, else always use welriro
    /*
      Events instance is set in startStream() and is nulled out on endStream().
     */
    @Nullable public Events events;
    public Context context;
    public LifecycleOwner lifecycleOwner;
    /**
     * Null until initCallRecord runs; endStream ends the record and sets this back to null.
     */
    public VideoStreamCallRecord callRecord = null;
    /**
     * Heartbeat subscription for callRecord. endStream unsubscribes it but does not null it, so
     * the initCallRecord guard, which needs both fields non-null, still allows a new record after
     * endStream.
     */
    public Disposable callRecordDisposable = null;
    /**
     * A PublishSubject, so subscribers only see URLs emitted after they subscribe. After tearDown
     * completes it, later onNext calls have no effect.
     */
    public PublishSubject<String> snapshotSubject = PublishSubject.create();
    /**
     * Only onConnection emits into this, and it only ever emits STREAMING_VIDEO.
     */
    public PublishSubject<IVStreamController.IVStreamState> webRtcStreamState = PublishSubject.create();
    /**
     * Created only while webRtcEnabled is true; otherwise it stays null, so every method that
     * calls it directly works only on the WebRTC path.
     */
    public VulcanController vulcanController;
    /**
     * Created only while webRtcEnabled is false; it is null on the WebRTC path.
     */
    public IVStreamController ivStreamController;
    public User streamingUser;

    public DoorbellStreamController(Doorbell doorbell) {
        this.doorbell = doorbell;

        webRtcEnabled = this.doorbell.supportsWebRtc();
        if (!TextUtils.isEmpty(AppFeaturesModel.getForcedVideoProtocol())) {
            // A forced protocol can only switch WebRTC off, never on. Any non-empty value other
            // than "webrtc" selects WelriRo, and an empty value leaves the doorbell's own
            // support in charge.
            webRtcEnabled = webRtcEnabled && AppFeaturesModel.getForcedVideoProtocol().equals("webrtc");
        }

        // Exactly one controller is built. For example, a WebRTC-capable doorbell with the forced
        // protocol set to "welriro" ends up with webRtcEnabled false and gets an
        // IVStreamController.
        if (webRtcEnabled) {
            vulcanController = new VulcanController(this, this.doorbell);
        } else {
            ivStreamController = new IVStreamController(this.doorbell);
        }
    }

    public void attachLifecycle(LifecycleOwner owner) {
        lifecycleOwner = owner;
        // Only the WelriRo controller takes the lifecycle; the WebRTC path ignores it here.
        if (!webRtcEnabled) {
            ivStreamController.attachLifecycle(lifecycleOwner);
        }
    }

    /**
     * Builds a one-line device and network summary, such as "Mnfctr: M Mdl: D WiFi Carrier: C",
     * and logs it as a "Video Failure" attribute on a Vulcan event. It reads context, so
     * initStream must have run first.
     */
    public final void logDeviceNetworkInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("Mnfctr: ");
        builder.append(Build.MANUFACTURER);
        builder.append(" Mdl: ");
        builder.append(Build.MODEL);

        // Get current network info
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        if (cm != null) {
            Network n = cm.getActiveNetwork();
            if (n != null) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(n);
                if (nc != null) {
                    // The checks run in order, so a network that reports both WiFi and VPN
                    // transports is logged as WiFi.
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        builder.append(" WiFi");
                    } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        builder.append(" Cellular");
                    } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        builder.append(" VPN");
                    }
                }
            }
        }

        // Get current carrier info
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        if (tm != null) {
            String carrier = tm.getNetworkOperatorName();
            // The carrier part is left out entirely when the operator name is null or empty.
            if (!TextUtils.isEmpty(carrier)) {
                builder.append(" Carrier: ");
                builder.append(carrier);
            }
        }

        String s = builder.toString();
        new LunaEvent("Vulcan").putCustomAttribute("Video Failure", s).logThis();
    }

    /**
     * Don't forget to call this function for live streaming to note call end step.
     */
    public void endStream() {
        // Clearing these makes a later submitEndCallState fall through to "User Cancel", so call
        // submitEndCallState before endStream.
        streamRequested = false;
        streamStartTimeMillis = 0;
        // With the listener cleared, Vulcan callbacks that arrive after this point are dropped by
        // their null checks.
        events = null;

        // WelriRo has no session id, so 0 is reported for it.
        long sessionId = 0;
        if (webRtcEnabled) {
            sessionId = vulcanController.getVulcanSessionId();
        }
        DoorbellStreamMetrics.submitCallStep("Closing", doorbell, sessionId);
        WorkRequestSubmitter.submit(DoorbellStreamMetrics.with("Closing", doorbell, sessionId, context).build());

        if (webRtcEnabled) {
            vulcanController.shutDown();
        } else {
            ivStreamController.endVideoStream();
            // The "Closed" step is submitted here only for WelriRo.
            DoorbellStreamMetrics.submitCallStep("Closed", doorbell, null);
            WorkRequestSubmitter.submit(DoorbellStreamMetrics.with("Closed", doorbell, 0, context).build());
        }

        // Ends the record only if one exists; callRecordDisposable is released separately below.
        if (callRecord != null) {
            callRecord.endCallRecord();
            callRecord = null;
        }


        AugustUtils.safeUnsubscribe(callRecordDisposable);
    }

    public User getStreamingUser() {
        return streamingUser;
    }

    public void getVulcanStats(long sessionId) {
        vulcanController.getRTCStats(sessionId);
    }

    /**
     * Starts a call record and its heartbeat, unless one is already running.
     * @param action button push or live video
     */
    public void initCallRecord(StreamType action) {
        // Ignores the call only when both the record and its subscription are present.
        if (callRecord != null && callRecordDisposable != null) {
            LOG.error("We already have a call record - ignoring this");
            return;
        }
        callRecord = new VideoStreamCallRecord(doorbell, action);
        // startCallRecord must complete before the heartbeat is observed. Each heartbeat item just
        // logs, and errors go to the shared default handler.
        callRecordDisposable = callRecord.startCallRecord()
                .andThen(callRecord.observeHeartbeat())
                .subscribe(v -> LOG.debug("Ongoing call"), AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }

    /**
     * Sets the doorbell, context and lifecycle for the stream and prepares the active controller.
     */
    public void initStream(Doorbell doorbell, Context context, LifecycleOwner ownerLifecycle) {
        this.doorbell = doorbell;
        this.context = context;
        this.lifecycleOwner = ownerLifecycle;

        // "Unknown" is the first call step reported for a stream, before any controller work.
        DoorbellStreamMetrics.submitCallStep("Unknown", this.doorbell, null);
        WorkRequestSubmitter.submit(DoorbellStreamMetrics.with("Unknown", this.doorbell, 0, this.context).build());

        if (webRtcEnabled) {
            // Builds the Vulcan controller here if the constructor did not, and records that late
            // creation as an error event.
            if (vulcanController == null) {
                vulcanController = new VulcanController(this, this.doorbell);
                new LunaEvent("Vulcan").putCustomAttribute("Error", "Late Controller initialization").logThis();
            }
            vulcanController.initPeerFactory(this.context);
        } else {
            new LunaEvent("WelriRo").putCustomAttribute("Stream", "Step 1: Intent").logThis();
            // Forwards WelriRo snapshot URLs into snapshotSubject on the main thread. The
            // subscription is disposed when the lifecycle owner reaches ON_DESTROY.
            ivStreamController.observeSnapshotUpdates()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(Rx.autoDispose(this.lifecycleOwner, Lifecycle.Event.ON_DESTROY))
                    .subscribe(imageUrl -> snapshotSubject.onNext(imageUrl),
                            throwable -> LOG.error("Error updating snapshot", throwable));
        }
    }

    public boolean isStreamRequested() {
        return streamRequested;
    }

    public Observable<String> observeSnapshotUpdates() {
        // concat subscribes to its sources one after another: the cached recent-image URL (dropped
        // when Opt reports no value), then the URL from a fresh doorbell update, then live
        // snapshots. snapshotSubject is therefore subscribed only after the update completes, and
        // URLs pushed before then are not seen.
        return Observable.concat(
                Observable.fromCallable(() -> Opt.of(doorbell.getRecentImage().url))
                        .filter(Opt::isPresent)
                        .map(Opt::get),
                doorbell.updateDoorbellInfo()
                        .map(db -> db.getRecentImage().url)
                        .toObservable(),
                snapshotSubject
        );
    }

    /** On WebRTC the stream's one state is STREAMING_VIDEO, once the peer connection is up. */
    public Observable<IVStreamController.IVStreamState> observeVideoStream() {
        // hide() hands out the WebRTC state subject without exposing its onNext to callers.
        return webRtcEnabled ? webRtcStreamState.hide() : ivStreamController.observeVideoStream();
    }

    @Override
    public void onConnection() {
        // The state is emitted before the listener is notified, and it is emitted even when no
        // listener is set.
        webRtcStreamState.onNext(IVStreamController.IVStreamState.STREAMING_VIDEO);
        if (events != null) {
            events.onStreamStarted();
        }
    }

    @Override
    public void onConnectionClosed() {
        // Each forwarding callback checks events because endStream sets it to null while the
        // connection may still report.
        if (events != null) {
            events.onStreamEnded();
        }
    }

    @Override
    public void onCustomEvent(String eventName) {
        if (events != null) {
            events.onCustomStreamEvent(eventName);
        }
    }

    @Override
    public void onDebugMessage(String debugMessage) {
        if (events != null) {
            events.onDebugMessage(debugMessage);
        }
    }

    @Override
    public void onError(String message, boolean isCriticalError) {
        if (events != null) {
            events.onError(message, isCriticalError);
        }
    }

    @Override
    public void onRTCStats(RTCStatsReport report) {
        if (events != null) {
            events.onStats(report);
        }
    }

    @Override
    public void onReady() {
        // Places the call as soon as the Vulcan controller is ready, whether or not a listener is
        // set.
        vulcanController.callDoorbell();
    }

    @Override
    public void onReconnecting() {
        if (events != null) {
            events.onRebuildingStream();
        }
    }

    @Override
    public void onSnapshot(JsonObject snapshotsData) {
        // Accepts payloads shaped like {"data":{"image":{"url":"u"}}}, which emits "u".
        if (!snapshotsData.has("data")) {
            LOG.error("error - parsing Image Snapshot failed! " + snapshotsData);
            return;
        }

        JsonObject data = snapshotsData.getAsJsonObject("data");
        JsonObject imageObject = null;
        // cloudinaryResult takes precedence over image when both are present.
        if (data.has("cloudinaryResult")) {
            imageObject = data.getAsJsonObject("cloudinaryResult");
        } else if (data.has("image")) {
            imageObject = data.getAsJsonObject("image");
        }

        if (imageObject != null) {
            // Inside the chosen object, secure_url takes precedence over url. If neither key is
            // found, the failure is logged below together with the whole payload.
            if (imageObject.has("secure_url")) {
                String imageUrl = imageObject.get("secure_url").getAsString();
                snapshotSubject.onNext(imageUrl);
                return;
            } else if (imageObject.has("url")) {
                String imageUrl = imageObject.get("url").getAsString();
                snapshotSubject.onNext(imageUrl);
                return;
            }
        }

        LOG.error("error - parsing Image Snapshot failed! " + snapshotsData);
    }

    /**
     * Valid only on the WebRTC path, where vulcanController exists.
     */
    public void reconnect(String sdp) {
        vulcanController.checkForReconnect(sdp);
    }

    public void sendAggressiveWakeUp(LifecycleOwner lifecycleOwner) {
        // The response is only logged and always treated as success. The whole request is bounded
        // by the feature-configured timeout in milliseconds and runs on the io scheduler.
        CompletableSubscribeProxy proxy = AugustAPIClient.sendTcpWakeup(doorbell)
                .flatMapCompletable(response -> {
                    LOG.debug("aggressive TCP wakeup response: {} for {}", response.code(), doorbell.getName());
                    // always complete and ignore results
                    return Completable.complete();
                })
                .timeout(AppFeaturesModel.getTcpWakeupTimeout(), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .as(Rx.autoDispose(lifecycleOwner));

        // Bound to the lifecycleOwner parameter rather than the field. Errors, including a
        // timeout, go to the default observer.
        proxy.subscribe(AugustAPIClient.getDefaultCompletableObserver());
    }

    public void setStreamingUser(User streamingUser) {
        this.streamingUser = streamingUser;
    }

    /**
     * Starts streaming video to the given renderer.
     * @param streamType button pushed or live stream
     * @param remoteRenderer to display video
     * @param events interface to callback for {@link Events#onStreamEnded()} and {@link Events#onStreamStarted()}
     */
    public void startStream(
            StreamType streamType,
            TextureViewRenderer remoteRenderer,
            Events events) {
        // The listener is stored before any connection starts, so early Vulcan callbacks can reach
        // it.
        this.events = events;

        DoorbellStreamMetrics.submitCallStep("Initialized", this.doorbell, null);
        WorkRequestSubmitter.submit(DoorbellStreamMetrics.with("Initialized", this.doorbell, 0, this.context).build());

        // The total-calls counter is bumped on every start, whichever back end is used.
        Prefs.incrementTotalDoorbellCalls(doorbell);
        streamRequested = true;
        // This start time feeds the 5000 ms failure threshold in submitEndCallState.
        streamStartTimeMillis = System.currentTimeMillis();
        if (webRtcEnabled) {
            vulcanController.startPeerConnection(remoteRenderer);
        } else {
            DoorbellStreamMetrics.submitCallStep("Preparing", this.doorbell, null);
            WorkRequestSubmitter.submit(DoorbellStreamMetrics.with("Preparing", this.doorbell, 0, this.context).build());
            new LunaEvent("WelriRo").putCustomAttribute("Stream", "Step 2: Requested").logThis();
            // distinctUntilChanged drops only repeated identical states. Moving between different
            // preparing states still reports again, so IDLE then PREPARING_DEPENDENCIES then
            // AWAITING_FIRST_VIDEO_FRAME submits "Prepared" three times.
            ivStreamController.startVideoStream(streamType, remoteRenderer)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(Rx.autoDispose(lifecycleOwner))
                    .subscribe(ivStreamState -> {
                        LOG.debug("Received state: " + ivStreamState);
                        switch (ivStreamState) {
                            case AWAITING_FIRST_VIDEO_FRAME:
                            case OPEN_PROXY_CONNECTION:
                            case IDLE:
                            case PREPARING_DEPENDENCIES:
                                DoorbellStreamMetrics.submitCallStep("Prepared", this.doorbell, null);
                                WorkRequestSubmitter.submit(DoorbellStreamMetrics.with("Prepared", this.doorbell, 0, this.context).build());
                                new LunaEvent("WelriRo").putCustomAttribute("Stream", "Step 2.5: Awaiting First Frame").logThis();
                                break;
                            case RESTARTING_VIDEO:
                                // Inside this lambda, events is the captured method parameter, not
                                // the field. Clearing the field in endStream therefore does not
                                // stop these calls.
                                if (events != null) {
                                    events.onRebuildingStream();
                                }
                                break;
                            case STREAMING_VIDEO:
                                if (events != null) {
                                    events.onStreamStarted();
                                }
                                DoorbellStreamMetrics.submitCallStep("Streaming", this.doorbell, null);
                                WorkRequestSubmitter.submit(DoorbellStreamMetrics.with("Streaming", this.doorbell, 0, this.context).build());
                                new LunaEvent("WelriRo").putCustomAttribute("Stream", "Step 3: Streaming").logThis();
                                break;
                            default:
                                break;
                        }
                    }, throwable -> LOG.error("Error in IV stream connection state ", throwable));
        }
    }

    /**
     * Picks one end status, checked in this order: "Success" if isSuccessful, else "Audio Success"
     * if isAudioSuccess, else "Failure" if a stream was requested at least 5000 ms ago, else "User
     * Cancel". For example, with both flags false, 3000 ms after startStream the status is "User
     * Cancel"; at 6000 ms it is "Failure".
     */
    public void submitEndCallState(boolean isSuccessful, boolean isAudioSuccess) {
        long sessionId = 0;
        if (webRtcEnabled) {
            sessionId = vulcanController.getVulcanSessionId();
        }

        String endCallStatus = "Success";
        if (isSuccessful) {
            DoorbellStreamMetrics.submitCallEnd(endCallStatus, doorbell, sessionId);
            WorkRequestSubmitter.submit(DoorbellStreamMetrics.callEndMetrics(endCallStatus, doorbell, sessionId).build());
            LOG.debug("Ending Call Status: {}", endCallStatus);
            if (webRtcEnabled) {
                new LunaEvent("Vulcan").putCustomAttribute("EndCallStatus", endCallStatus).logThis();
                // For WebRTC, the successful-operation count only grows when the controller
                // reports fewer than two attempts. The WelriRo path always counts success.
                if (vulcanController.getNumAttempts() < 2) {
                    Prefs.incrementSuccessfulDeviceOperations(AugDeviceType.DOORBELL, doorbell);
                }
            } else {
                Prefs.incrementSuccessfulDeviceOperations(AugDeviceType.DOORBELL, doorbell);
            }
        } else if (isAudioSuccess) {
            endCallStatus = "Audio Success";
            DoorbellStreamMetrics.submitCallEnd(endCallStatus, doorbell, sessionId);
            WorkRequestSubmitter.submit(DoorbellStreamMetrics.callEndMetrics(endCallStatus, doorbell, sessionId).build());
            LOG.debug("Ending Call Status: {}", endCallStatus);
            if (webRtcEnabled) {
                new LunaEvent("Vulcan").putCustomAttribute("EndCallStatus", endCallStatus).logThis();
                // Network details are logged only for audio-only successes on WebRTC.
                logDeviceNetworkInfo();
            }
        } else if (streamRequested && System.currentTimeMillis() - streamStartTimeMillis >= 5000) {
            endCallStatus = "Failure";
            DoorbellStreamMetrics.submitCallEnd(endCallStatus, doorbell, sessionId);
            WorkRequestSubmitter.submit(DoorbellStreamMetrics.callEndMetrics(endCallStatus, doorbell, sessionId).build());
            LOG.debug("Ending Call Status: {}", endCallStatus);
            if (webRtcEnabled) {
                new LunaEvent("Vulcan").putCustomAttribute("EndCallStatus", endCallStatus).logThis();
            }
        } else {
            endCallStatus = "User Cancel";
            DoorbellStreamMetrics.submitCallEnd(endCallStatus, doorbell, sessionId);
            WorkRequestSubmitter.submit(DoorbellStreamMetrics.callEndMetrics(endCallStatus, doorbell, sessionId).build());
            LOG.debug("Ending Call Status: {}", endCallStatus);
            if (webRtcEnabled) {
                new LunaEvent("Vulcan").putCustomAttribute("EndCallStatus", endCallStatus).logThis();
            }
        }
    }

    public void submitWatchLiveFunnelStep(
            @DoorbellStreamMetrics.WatchLiveFunnelState String state,
            @Nullable Telemetry telemetry,
            long timeQueuedMillis) {
        // WelriRo has no session id, so 0 is reported for it here too.
        long sessionId = 0;
        if (webRtcEnabled) {
            sessionId = vulcanController.getVulcanSessionId();
        }
        DoorbellStreamMetrics.submitWatchLiveFunnel(state, doorbell, sessionId, timeQueuedMillis, telemetry);
        WorkRequestSubmitter.submit(DoorbellStreamMetrics.watchLiveFunnelMetrics(doorbell, sessionId, state, timeQueuedMillis, telemetry).build());
    }

    /**
     * All three times share one clock. queitMillis 1000, incomingMillis 3500 and connectedMillis
     * 5000 give 2500 ms and 4000 ms, sent to the work request as 2.5 and 4.0 seconds.
     */
    public void submitWatchLiveWait(long queitMillis, long incomingMillis, long connectedMillis) {
        long sessionId = 0;
        if (webRtcEnabled) {
            sessionId = vulcanController.getVulcanSessionId();
        }
        long timeToIncomingCall = incomingMillis - queitMillis; //in millis
        long timeToConnectedCall = connectedMillis - queitMillis;
        DoorbellStreamMetrics.submitWatchLiveExperience(timeToIncomingCall, timeToConnectedCall, doorbell, sessionId);
        WorkRequestSubmitter.submit(DoorbellStreamMetrics.watchLiveExperienceMetrics(doorbell, sessionId, timeToIncomingCall / 1000.0F, timeToConnectedCall / 1000.0F).build());
    }

    public void toggleIncomingSound(boolean muteAudio) {
        // Valid only on the WebRTC path. The flag is passed through unchanged.
        vulcanController.toggleIncomingSound(muteAudio);
    }

    public void toggleOutgoingSound(boolean muteAudio) {
        // Unlike toggleIncomingSound, the flag is inverted here: muteAudio true passes false to
        // the controller.
        vulcanController.toggleOutgoingSound(!muteAudio);
    }

    /**
     * Call last. After snapshotSubject completes, a new observeSnapshotUpdates subscription ends
     * right after its first two sources.
     */
    public void tearDown() {
        if (webRtcEnabled) {
            vulcanController.destroyConnection();
        } else {
            ivStreamController.destroyConnection();
        }
        snapshotSubject.onComplete();
    }

    /**
     * On WelriRo, only onStreamStarted and onRebuildingStream are called, from the startStream
     * subscription. The other callbacks come only from the Vulcan path.
     */
    public interface Events {
        void onStreamEnded();
        void onStreamStarted();
        void onRebuildingStream();
        void onError(String msg, boolean critical);
        void onStats(RTCStatsReport report);
        void onDebugMessage(String message);

        void onCustomStreamEvent(String action);
    }

    public enum StreamType {
        LIVE_STREAM, // Live video start
        BUTTON_PUSH; // Live video in response to a button push

        /**
         * Key under which a StreamType value is passed between components.
         */
        public static final String EXTRA_TYPE = "extra.streamType";

        /**
         * 0 maps to LIVE_STREAM and every other value maps to BUTTON_PUSH, including out-of-range
         * values such as -1 or 5, since the range annotation is not checked at run time.
         */
        public static StreamType from(@IntRange(from = 0, to = 1) int ordinal) {
            if (ordinal == 0) {
                return LIVE_STREAM;
            } else {
                return BUTTON_PUSH;
            }
        }
    }
}
