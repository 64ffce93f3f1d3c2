/*
 * Relays WebRTC signaling for one doorbell over its data-stream channel. Incoming JSON messages
 * are sorted by their "status" field and passed to an Events callback. Outgoing wakeups, offers,
 * answers and ICE candidates are built as JSON and published with an "origin" tag, which the
 * receiving side uses to drop this app's own echoes. The channel subscription and every send run
 * as tasks on one single-thread executor, so they execute in the order they were submitted. A
 * repeating wakeup timer asks the presence monitor to wake the doorbell until an "awake" or
 * "webrtcup" message cancels it, and close() disposes both subscriptions and shuts the executor
 * down.
 */
package com.bradalia.luna.system.videostream.vulcan;

import android.text.TextUtils;

import com.bradalia.luna.Injector;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.User;
import com.bradalia.luna.network.dataStream.RxDataStreamMediator;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.system.notifications.LunaGcmListenerService;
import com.bradalia.luna.system.videostream.DoorbellStreamServices;
import com.bradalia.luna.ui.setup.common.DevicePresenceMonitor;
import com.bradalia.luna.utils.AugustUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dagger.Lazy;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public final class SignalingClient {

    /**
     * Single worker thread that runs connect and all send tasks one at a time, so published
     * messages leave in the order the methods were called.
     */
    public ExecutorService executor;

    /**
     * Handle to the periodic wakeup timer; each call to startWakeupTimer stores a new handle and
     * cancelWakeupTimer disposes it.
     */
    public Disposable wakeupTimerSubscription;
    /**
     * Subscription to the doorbell's data-stream channel, created in connect and disposed only by
     * close.
     */
    public Disposable wakeupSubscription;

    public Events events;
    public Doorbell doorbell;
    @Inject public RxDataStreamMediator dataStream;
    @Inject public Lazy<DoorbellStreamServices> doorbellStreamServices;
    @Inject public DevicePresenceMonitor presenceMonitor;

    /**
     * Callbacks raised by connect: one per recognised incoming status, plus onChannelOpen once the
     * subscription is made and onError when there is no data stream or the stream fails.
     */
    public interface Events {
        void onAck(int tid);
        void onChannelOpen();
        void onRemoteIceCandidate(final IceCandidate candidate);
        void onRemoteSdp(final JsonObject message, final SessionDescription.Type type);
        void onRemoteError(final JsonObject error);
        void onError(final String description);
        void onCustomEvent(final String name);
        void onSnapshotUpdate(JsonObject snap);
    }

    /**
     * Dependencies are injected before the executor is created, so dataStream and presenceMonitor
     * are already set when the first task runs.
     */
    public SignalingClient(Events events, final Doorbell doorbell) {
        this.events = events;
        this.doorbell = doorbell;
        Injector.get().inject(this);
        this.executor = Executors.newSingleThreadExecutor();
    }

    public void connect() {
        // The shutdown check runs inside the task because shutdown() still lets queued tasks run;
        // a connect queued just before close() returns here without subscribing.
        executor.execute(() -> {
            if (executor.isShutdown()) {
                return;
            }
            if (dataStream == null) {
                events.onError("No Data Stream");
                return;
            }
            // Starts the 7-second wakeup timer before subscribing, so wakeup requests continue
            // until the doorbell reports "awake" or "webrtcup".
            startWakeupTimer(true);

            wakeupSubscription = dataStream.getChannel(doorbell).subscribe(
                    json -> {
                        // Messages without a status field are ignored.
                        JsonElement param = json.get("status");
                        if (param == null) {
                            return;
                        }

                        String type = param.getAsString();
                        String origin = null;
                        if (json.has("origin")) {
                            origin = json.get("origin").getAsString();
                        }
                        if (TextUtils.equals(origin,"luna") || TextUtils.equals(origin,"iOS") ) {
                            return; // ignore any echoed messages from this or another iOS device
                        }
                        // Any status not listed below, including "wakeup" and "doorbell_pong", is
                        // accepted and ignored.
                        switch (type) {
                            case "offer":
                                events.onRemoteSdp(json, SessionDescription.Type.OFFER);
                                break;
                            case "answer":
                                events.onRemoteSdp(json, SessionDescription.Type.ANSWER);
                                break;
                            case "wakeup":
                                break;
                            case "trickle":
                                // Each element of the trickle array becomes one IceCandidate, and
                                // each is delivered with its own onRemoteIceCandidate call, in
                                // array order.
                                JsonArray candidates = json.getAsJsonArray("candidates");
                                if (candidates.size() > 0) {
                                    for (JsonElement candidateElement : candidates) {
                                        JsonObject candidate = candidateElement.getAsJsonObject();
                                        String sdpMid = candidate.get("sdpMid").getAsString();
                                        int sdpMLineIndex = candidate.get("sdpMLineIndex").getAsInt();
                                        String sdp = candidate.get("candidate").getAsString();
                                        IceCandidate rc = new IceCandidate(sdpMid, sdpMLineIndex, sdp);
                                        events.onRemoteIceCandidate(rc);
                                    }
                                }
                                break;
                            case "ack":
                                // An ack is reported only when it carries a transaction id; the id
                                // lets the listener match the ack to the send that used the same
                                // tid.
                                if (json.has("tid")) {
                                    int tid = json.get("tid").getAsInt();
                                    events.onAck(tid);
                                }
                                break;
                            case "error":
                                events.onRemoteError(json);
                                break;
                            // Both "awake" and "webrtcup" mean the doorbell is reachable, so the
                            // repeating wakeup requests stop.
                            case "awake":
                                cancelWakeupTimer();
                                break;
                            case "webrtcup":
                                cancelWakeupTimer();
                                break;
                            case "sleep": {
                                // A doorbell going back to sleep restarts wakeups at the 7-second
                                // interval.
                                startWakeupTimer(true);
                                break;
                            }
                            case "doorbell_pong": // ack from doorbell ping not currently used
                                break;
                            case "doorbell_back_online":
                            case "doorbell_call_status_online": {
                                // Online notices restart the timer at the slower 10-second
                                // interval instead.
                                startWakeupTimer(false);
                                break;
                            }
                            case "doorbell_motion_detected":
                            // Motion and image-capture messages both pass the whole message to
                            // onSnapshotUpdate.
                            case "imagecapture":
                                events.onSnapshotUpdate(json);
                                break;
                            case "initiate":
                            case "respond": {
                                // a stream related initiate or response has come across the mediated channel. check that it isnt from myself
                                // and set the appropriate streaming user
                                String userID = null;
                                if (json.has("data")) {
                                    JsonObject data = json.getAsJsonObject("data");
                                    if (data.has("userID")) {
                                        userID = data.get("userID").getAsString();
                                        // An id unknown to this doorbell gets a placeholder user
                                        // so that later calls on the streaming user have a
                                        // non-null object.
                                        User user = doorbell.getUser(userID);
                                        if (user == null) {
                                            user = new User("Another", "User");   // avoid NPE in other code
                                        }
                                        doorbellStreamServices.get().getController(doorbell).setStreamingUser(user);

                                        // did another user answer?
                                        if (!Objects.equals(user.getUserID(), User.currentUser().getUserID())) {
                                            LunaGcmListenerService.postOtherUserAnswered(user, doorbell);
                                            events.onCustomEvent("DOORBELL_CALL_ANSWERED");
                                        }
                                    }
                                }
                                break;
                            }
                            case "hangup": {
                                // Hangup clears the streaming user that an initiate or respond
                                // message set on the same controller.
                                doorbellStreamServices.get().getController(doorbell).setStreamingUser(null);
                                break;
                            }
                        }
                    },
                    throwable -> events.onError(throwable.getMessage()));

            // Runs right after subscribe returns, before any message has arrived, so it marks the
            // moment the subscription exists, not that the doorbell replied.
            events.onChannelOpen();
        });
    }

    /**
     * Disposes any running timer first, so at most one timer exists per client. Otherwise it
     * requests a wakeup every 7 seconds when quick, else every 10. Observable.interval emits only
     * after one full period, so with quick the first request goes out at 7 s, then at 14 s and 21
     * s.
     */
    public final void startWakeupTimer(boolean quick) {
        cancelWakeupTimer();

        // Doorbells that support TCP wakeup get no timer, so this call only cancels the old one.
        if (doorbell.supportsTcpWakeup()) return;

        // doOnSubscribe stores the handle at subscription time so cancelWakeupTimer can stop the
        // interval. flatMapCompletable runs each wakeup request without waiting for the previous
        // one to finish.
        Observable.interval(quick ? 7 : 10, TimeUnit.SECONDS).doOnSubscribe(d-> wakeupTimerSubscription = d)
                .flatMapCompletable(value -> presenceMonitor.requestWakeup(doorbell, false, false))
                .subscribe(AugustAPIClient.getDefaultCompletableObserver());
    }

    public final void cancelWakeupTimer() {
        AugustUtils.safeUnsubscribe(wakeupTimerSubscription);
    }

    /**
     * Checks for shutdown before submitting because execute on a shut-down executor rejects the
     * task instead of queueing it.
     */
    public void sendWakeup(final int tid) {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {

            JsonObject json = new JsonObject();
            json.addProperty("status", "wakeup");
            // The webrtc flag is sent as the string "true", not a JSON boolean.
            json.addProperty("webrtc", "true");
            json.addProperty("tid", tid);

            publishMessage(json);
        });
    }

    public void sendOffer(final SessionDescription sdp, int tid) {
        // Puts the SDP in a "jsep" object inside a wakeup message, so a single message both wakes
        // the doorbell and delivers the offer.
        executor.execute(() -> {
            JsonObject jsonSDP = new JsonObject();
            jsonSDP.addProperty("type", "offer");
            jsonSDP.addProperty("sdp", sdp.description);

            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("status", "wakeup");  // has the effect of awakening the doorbell
            wrapper.addProperty("webrtc", "true");
            wrapper.addProperty("tid", tid);
            wrapper.add("jsep", jsonSDP);

            publishMessage(wrapper);
        });
    }

    /** marks the message as coming from Android */
    public final void publishMessage(JsonObject json) {
        // Adds the tag to the caller's own object; connect drops incoming messages with origin
        // "luna", so this client ignores its own echoes.
        json.addProperty("origin", "luna");
        dataStream.publish(doorbell, json);
    }

    /**
     * Disposes the channel subscription and the timer before shutting down the executor. Send
     * tasks already queued still run and publish after this.
     */
    public void close() {
        AugustUtils.safeUnsubscribe(wakeupSubscription, wakeupTimerSubscription);
        executor.shutdown();
    }

    /**
     * Unlike the offer, the answer has status "answer" and carries the session id along with the
     * transaction id.
     */
    public void sendAnswer(final SessionDescription sdp, long sid, int tid) {
        executor.execute(() -> {
            JsonObject jsonSDP = new JsonObject();
            jsonSDP.addProperty("type", "answer");
            jsonSDP.addProperty("sdp", sdp.description);

            JsonObject outer = new JsonObject();
            outer.addProperty("status", "answer");
            outer.addProperty("tid", tid);
            outer.addProperty("session_id", sid);
            outer.add("jsep", jsonSDP);

            publishMessage(outer);
        });
    }

    /**
     * Wraps one candidate in a one-element "candidates" array, the same shape connect parses for
     * incoming trickle messages.
     */
    public void sendIceCandidate(final IceCandidate candidate, long sid, int tid) {
        executor.execute(() -> {

            JsonArray candidates = new JsonArray();
            JsonObject jsonCan = new JsonObject();
            jsonCan.addProperty("sdpMid", candidate.sdpMid);
            jsonCan.addProperty("sdpMLineIndex", candidate.sdpMLineIndex);
            jsonCan.addProperty("candidate", candidate.sdp);
            candidates.add(jsonCan);

            JsonObject outer = new JsonObject();
            outer.addProperty("status", "trickle");
            outer.addProperty("tid", tid);
            outer.addProperty("session_id", sid);
            outer.add("candidates", candidates);

            publishMessage(outer);
        });
    }


    /**
     * Sends the whole set in one trickle message, in the set's iteration order; an empty set
     * produces the same message as sendEmptyCandidates.
     */
    public void sendIceCandidates(final Set<IceCandidate> candidates, long sid, int tid) {
        executor.execute(() -> {

            JsonArray jsonCandidates = new JsonArray();

            Iterator<IceCandidate> iterator = candidates.iterator();

            while(iterator.hasNext()) {

                IceCandidate candidate = iterator.next();
                JsonObject jsonCan = new JsonObject();
                jsonCan.addProperty("sdpMid", candidate.sdpMid);
                jsonCan.addProperty("sdpMLineIndex", candidate.sdpMLineIndex);
                jsonCan.addProperty("candidate", candidate.sdp);

                jsonCandidates.add(jsonCan);
            }

            JsonObject outer = new JsonObject();
            outer.addProperty("status", "trickle");
            outer.addProperty("tid", tid);
            outer.addProperty("session_id", sid);
            outer.add("candidates", jsonCandidates);

            publishMessage(outer);
        });
    }

    /** sends a trickle message with an empty candidate list */
    public void sendEmptyCandidates(long sid, int tid) {
        executor.execute(() -> {

            JsonObject outer = new JsonObject();
            outer.addProperty("status", "trickle");
            outer.addProperty("tid", tid);
            outer.addProperty("session_id", sid);
            outer.add("candidates", new JsonArray());

            publishMessage(outer);
        });
    }
}
