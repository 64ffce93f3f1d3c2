/*
 * Runs one doorbell video call over WebRTC by joining a signaling channel, which carries offers,
 * answers, ICE candidates and acks, to a peer connection client, and passes results on to a single
 * Events listener. A call needs the constructor (which connects signaling), then initPeerFactory,
 * startPeerConnection and callDoorbell, which either creates a local offer or sends a wakeup and
 * waits for a remote SDP. The remote SDP supplies the session id that gates later sends, while a
 * shared sequence counter, a set of expected transaction ids and a set of pending local ICE
 * candidates tie each ack back to the message it answers. RxJava timers retry or escalate when an
 * answer, ack or first frame is late, and failures lead to reconnect, which limits retries by
 * attempt count and a time window.
 */
package com.bradalia.luna.system.videostream.vulcan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bradalia.luna.analytics.LunaEvent;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.intermediary.AppFeaturesModel;
import com.bradalia.luna.network.http.AugustAPIClient;
import com.bradalia.luna.scheduled.WorkRequestSubmitter;
import com.bradalia.luna.system.LunaConfig;
import com.bradalia.luna.system.videostream.DoorbellStreamMetrics;
import com.bradalia.luna.ui.main.doorbell.TextureViewRenderer;
import com.bradalia.luna.utils.AugustUtils;
import com.bradalia.luna.utils.LocaleUtils;
import com.bradalia.util.ThreadUtil;
import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import graphics.egl.EglBaseFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.IceCandidate;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Implements both client callback interfaces so that peer and signaling events arrive here; the
 * constructor registers with the signaling client and startPeerConnection registers with the peer
 * client.
 */
public final class VulcanController implements PeerConnectionClient.Events, SignalingClient.Events
{
    public static final Logger LOGGER = LoggerFactory.getLogger(VulcanController.class);

    public static final int MILLIS_PER_SECOND = 1000;
    public static final int DEFAULT_CONNECTION_TIMEOUT_SECS = 35;
    public static final int DEFAULT_CONNECTION_MAX_ATTEMPTS = 3;
    /**
     * onPeerConnectionError matches descriptions against REMOTE_SDP_SET_FAILED to retry through
     * reconnect; any other description goes to reportError.
     */
    public static final String REMOTE_SDP_SET_FAILED = "REMOTE_SDP_SET_FAILED";
    public static final String LOCAL_SDP_CREATE_FAILED = "LOCAL_SDP_CREATE_FAILED";
    public static final String LOCAL_SDP_SET_FAILED = "LOCAL_SDP_SET_FAILED";

    /**
     * Zero means no session: sends guarded by vulcanSessionId != INVALID_SESSION_ID wait until
     * onRemoteSdp stores the id assigned by the remote, and resetSession puts it back to zero.
     */
    public static final long INVALID_SESSION_ID = 0L;

    public static final String EVENT_CONNECTION_TIMEOUT ="EVENT_CONNECTION_TIMEOUT";
    public static final String CLEAR_DEBUG_MESSAGES="CLEAR_DEBUG_MESSAGES";
    public static final String EVENT_ICE_DISCONNECTED = "EVENT_ICE_DISCONNECTED";
    public static final String EVENT_VIDEO_RENDERING = "VIDEO_RENDERING";
    public static final String EVENT_DOORBELL_CALL_ANSWERED = "DOORBELL_CALL_ANSWERED";

    /**
     * reconnect lets this reason past the attempt and time-window limits and restarts the window
     * for it.
     */
    public static final String RECONNECT_ON_REMOTE_DROP = "remote drop";

    public static final long STAT_CALLBACK_PERIOD_SECS = 1;
    public static final long VIDEO_RENDER_WARNING_TIMEOUT_SECONDS = 5;

    /**
     * Handles for pending one-shot timers; each schedule method cancels its own handle before
     * replacing it, so at most one timer of each kind is pending, and resetSession cancels them
     * all.
     */
    public Disposable offerTimeout, sdpAckTimeout, iceFlushTimeout, pendingIceFlush, resendTimeout, bufferingTimeout;

    /**
     * While set, checkForReconnect ignores further failures; callDoorbell clears it when the next
     * attempt starts.
     */
    public AtomicBoolean reconnecting = new AtomicBoolean(false);
    /**
     * Cleared in onIceConnected so that the first frame of each connection, not only the first of
     * the call, triggers reportRendering.
     */
    public AtomicBoolean firstFrameRendered = new AtomicBoolean(false);
    /**
     * Limits flushIceCandidates to one batch per session; resetSession clears it.
     */
    public AtomicBoolean iceCandidatesSent = new AtomicBoolean(false);

    /**
     * Seeded by generateTid with a random value below 1000 and then incremented by nextSequence,
     * so a tid of 417 is followed by sequences 418, 419 and so on.
     */
    public AtomicInteger sequenceCounter = new AtomicInteger();
    /**
     * Sequence numbers of the last answer, ICE batch and empty-candidates message; onAck compares
     * each incoming tid with them, and generateTid sets them to -1 so no ack matches until new
     * messages go out.
     */
    public int localSdpSeq;
    public int iceSeq;
    public int resendSeq;

    public long vulcanSessionId = INVALID_SESSION_ID;

    //transaction ids awaiting a remote answer
    public Set<Integer> expectedTids = Collections.synchronizedSet(new HashSet<>());

    /**
     * Local candidates kept until their batch is acked; compound steps lock the set because
     * iterating or copying a synchronized set needs its lock.
     */
    public final Set<IceCandidate> pendingIceCandidates = Collections.synchronizedSet(new HashSet<>());

    public Context context;
    /**
     * Shared by the on-screen and debug file renderers; shutDown nulls it, and callDoorbell treats
     * null as a call already hung up.
     */
    public EglBase eglBase;
    /**
     * Start of the reconnect window checked by reconnect; set by startPeerConnection and restarted
     * for remote drops and video timeouts.
     */
    public long startTimeMillis;
    /**
     * True only between onChannelOpen and destroyConnection; most entry points report an error
     * instead of sending while it is false.
     */
    public boolean signalingReady;
    /**
     * Lets a pending offer timeout return quietly once an SDP has been accepted.
     */
    public boolean remoteSdpReceived;
    public int numAttempts;
    public Doorbell doorbell;
    public Events listener;
    public PeerConnectionClient peerConnectionClient;
    public SignalingClient signalingClient;
    public TextureViewRenderer remoteRenderer;
    public VideoFileRenderer debugFileRenderer;
    /**
     * Passes each decoded frame to the on-screen renderer and reports rendering once per
     * connection.
     */
    public VideoSink  frameSink = new VideoSink()
    {
        @Override
        public void onFrame(VideoFrame videoFrame)
        {
            remoteRenderer.onFrame(videoFrame);

            // Frames arrive off the main thread; the first one after onIceConnected triggers
            // reportRendering, which cancels the buffering timeout.
            if (!firstFrameRendered.get())
            {
                firstFrameRendered.set(true);
                reportRendering();
            }
        }
    };

    /**
     * Needs initPeerFactory first, since peerConnectionClient is created there; resets the attempt
     * count and opens a new reconnect window.
     */
    public void startPeerConnection(TextureViewRenderer remoteRenderer)
    {
        this.remoteRenderer = remoteRenderer;
        numAttempts = 0;
        startTimeMillis = System.currentTimeMillis();
        peerConnectionClient.setEvents(this);
    }

    /**
     * Creates the EGL context used by both renderers and initializes the peer client singleton;
     * must run before startPeerConnection and callDoorbell.
     */
    public void initPeerFactory(Context context)
    {
        this.context = context;
        eglBase = EglBaseFactory.create();
        peerConnectionClient = PeerConnectionClient.getInstance();
        peerConnectionClient.initialize(context);
        new LunaEvent("Vulcan").putCustomAttribute("Stream", "Step 1: Intent").logThis();
    }

    public void callDoorbell()
    {
        // Posted to the main thread, so it may run after shutDown; the eglBase check catches that
        // case.
        ThreadUtil.runLaterOnMainThread(() ->
        {
            if (eglBase == null)
            {
                // the call was hung up (shutDown) before this step ran
                return;
            }
            if (!signalingReady)
            {
                reportError("Uninitialized Signaling - on call doorbell", true);
                return;
            }

            // Releasing and re-initializing binds a renderer left from an earlier call to the
            // current EGL context.
            remoteRenderer.release();
            remoteRenderer.init(getEglContext(), null, EglBase.CONFIG_PLAIN, new GlRectDrawer());
            // Clears the previous session id and tids before generateTid adds the new expected
            // tid.
            resetSession();
            remoteSdpReceived = false;

            initDebugRenderer();
            peerConnectionClient.setRenderers(frameSink, debugFileRenderer);

            // With VulcanAux.initialized the app creates the offer and onLocalDescriptionSet sends
            // it; otherwise a wakeup goes out under a fresh tid and the offer timer waits for the
            // remote SDP.
            if (VulcanAux.initialized)
            {
                peerConnectionClient.createOffer();
                reconnecting.set(false);
            }
            else
            {
                signalingClient.sendWakeup(generateTid());
                scheduleOfferTimeout();
                reconnecting.set(false);
                new LunaEvent("Vulcan").putCustomAttribute("Stream", "Step 2: Requested").logThis();
            }
        });
    }

    /**
     * An offer is sent under a new tid with a restarted 10 s offer timer; an answer is sent only
     * once a session id exists, and its sequence is kept so onAck can cancel the 10 s ack timer,
     * with a 3 s ICE flush as fallback.
     */
    @Override
    public void onLocalDescriptionSet(SessionDescription sessionDescription)
    {
        if (!signalingReady)
        {
            reportError("Uninitialized Signaling  - on Local SDP", true);
            return;
        }

        if (sessionDescription.type == SessionDescription.Type.OFFER)
        {
            signalingClient.sendOffer(sessionDescription, generateTid());
            scheduleOfferTimeout();
        }
        else
        {
            if (vulcanSessionId != INVALID_SESSION_ID)
            {
                localSdpSeq = nextSequence();
                signalingClient.sendAnswer(sessionDescription, vulcanSessionId, localSdpSeq);
                DoorbellStreamMetrics.submitCallStep("Prepared", doorbell, vulcanSessionId);
                WorkRequestSubmitter.submit(DoorbellStreamMetrics.with("Prepared", doorbell,
                        vulcanSessionId, context).build());
                scheduleSdpAckTimeout();
                scheduleIceFlushOnTimeout();
                new LunaEvent("Vulcan").putCustomAttribute("Stream", "Step 2.7: Local SDP Sent").logThis();
            }
        }
    }

    /**
     * Acts only on an answer to a local offer: once gathering is complete, candidates go out as
     * one batch; otherwise the ones collected so far go out singly and the 3 s timer flushes the
     * rest.
     */
    @Override
    public void onRemoteDescriptionSet(SessionDescription sessionDescription)
    {
        if (sessionDescription.type == SessionDescription.Type.ANSWER)
        {
            if (peerConnectionClient.isIceComplete())
            {
                flushIceCandidates();
            }
            else
            {
                sendPendingIceCandidates();
                scheduleIceFlushOnTimeout();
            }
        }
    }

    /**
     * Connection is up, so the signaling timers stop and the 10 s buffering timer waits for the
     * first frame.
     */
    @Override
    public void onIceConnected()
    {
        cancelOfferTimeout();
        cancelSdpAckTimeout();
        listener.onConnection();
        scheduleBufferingTimeout();
        firstFrameRendered.set(false);
        DoorbellStreamMetrics.submitCallStep("Streaming", doorbell, vulcanSessionId);
        WorkRequestSubmitter.submit(DoorbellStreamMetrics.with("Streaming", doorbell,
                vulcanSessionId, context).build());
        new LunaEvent("Vulcan").putCustomAttribute("Stream", "Step 3: Connected").logThis();
    }

    @Override
    public void onIceDisconnected()
    {
        listener.onCustomEvent(VulcanController.EVENT_ICE_DISCONNECTED);
        cancelBufferingTimeout();
    }

    @Override
    public void onIceFailed()
    {
        // Runs on the main thread, where the timer callbacks that also call checkForReconnect run.
        ThreadUtil.runLaterOnMainThread(() ->
        {
            checkForReconnect("local ice failed");
            logIceFailureDetails();
            DoorbellStreamMetrics.submitError("ICE Error", doorbell, vulcanSessionId);
            WorkRequestSubmitter.submit(DoorbellStreamMetrics.reportErrorWith("ICE Error", doorbell, vulcanSessionId).build());
        });
    }

    @Override
    public void onIceClosed()
    {
        // Drops the session state before the listener hears the connection closed.
        resetSession();
        listener.onConnectionClosed();
    }

    /**
     * Gathering has finished, so the timed fallback is not needed and the full set goes out as one
     * batch.
     */
    @Override
    public void onIceCompleted()
    {
        cancelIceFlushTimeout();
        flushIceCandidates();
    }

    /**
     * Every candidate sent here is also kept for a later batch; with VulcanAux.initialized it is
     * kept even before a session id exists, but otherwise candidates that arrive before the
     * session id are not kept at all.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate)
    {
        if (!signalingReady)
        {
            reportError("Uninitialized Signaling - on Local ICE", true);
            return;
        }

        if (VulcanAux.initialized)
        {
            synchronized (pendingIceCandidates)
            {
                pendingIceCandidates.add(iceCandidate);
            }
            if (vulcanSessionId != INVALID_SESSION_ID)
            {
                signalingClient.sendIceCandidate(iceCandidate, vulcanSessionId, nextSequence());
            }
        }
        else if (vulcanSessionId != INVALID_SESSION_ID)
        {
            synchronized (pendingIceCandidates)
            {
                pendingIceCandidates.add(iceCandidate);
            }
            signalingClient.sendIceCandidate(iceCandidate, vulcanSessionId, nextSequence());
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates)
    {
        //removed candidates are ignored
    }

    /**
     * One tid can match several checks; for example, after wakeup tid 417 and answer sequence 418,
     * an ack of 417 restarts the offer timer and an ack of 418 cancels the SDP ack timer.
     */
    @Override
    public void onAck(int tid)
    {
        if (expectedTids.contains(tid))
        {
            // The remote got the offer or wakeup, so it gets a fresh 10 s to deliver its SDP.
            scheduleOfferTimeout();
        }

        if (tid == localSdpSeq)
        {
            cancelSdpAckTimeout();
        }

        // The ICE batch was acked: the follow-up flush stops, the pending set empties, and an
        // empty-candidates message goes out under resendSeq with a 3 s resend until that tid is
        // acked.
        if (tid == iceSeq)
        {
            cancelCandidateFlush();
            synchronized (pendingIceCandidates)
            {
                pendingIceCandidates.clear();
            }

            if (signalingReady && vulcanSessionId != INVALID_SESSION_ID)
            {
                resendSeq = nextSequence();
                signalingClient.sendEmptyCandidates(vulcanSessionId, resendSeq);
                scheduleResend();
            }
        }

        if (tid == resendSeq)
        {
            cancelResend();
        }
    }

    @Override
    public void onChannelOpen()
    {
        signalingReady = true;
    }

    @Override
    public void onCustomEvent(String eventTag)
    {
        listener.onCustomEvent(eventTag);
    }

    @Override
    public void onError(String description)
    {
        reportError(description, true);
    }

    /**
     * A remote SDP failure is retried through reconnect; for other errors, isLocal decides whether
     * reportError ends the session.
     */
    @Override
    public void onPeerConnectionError(String description, boolean isLocal)
    {
        if (TextUtils.equals(description, REMOTE_SDP_SET_FAILED))
        {
            DoorbellStreamMetrics.submitError("Offer Error", doorbell, vulcanSessionId);
            WorkRequestSubmitter.submit(DoorbellStreamMetrics.reportErrorWith("Offer Error", doorbell, vulcanSessionId).build());
            checkForReconnect("remote sdp set fail");
        }
        else
        {
            reportError(description, isLocal);
        }
    }

    @Override
    public void onDebugMessage(String message)
    {
        listener.onDebugMessage(message);
    }

    @Override
    public void onPeerConnectionStats(RTCStatsReport report)
    {
        listener.onRTCStats(report);
    }

    @Override
    public void onPeerClientCreated()
    {
        // The listener is told the client is ready only when the signaling channel is open.
        if (!signalingReady)
        {
            reportError("Uninitialized Signaling - on Peer Created", true);
            return;
        }

        listener.onReady();
    }

    @Override
    public void onRemoteSdp(JsonObject jsonPayload, SessionDescription.Type type)
    {
        //Get variables from message
        int seq = jsonPayload.get("tid").getAsInt();

        // Only a tid from expectedTids is accepted; clearing the set right after means a second
        // SDP with the same tid is rejected as a duplicate.
        if (!expectedTids.contains(seq))
        {
            listener.onCustomEvent("EVENT_INVALID_OR_DUPLICATE_REMOTE_SDP");
            return;
        }

        expectedTids.clear(); //clear guard
        // From here on, sends that need a session id, such as the answer and ICE candidates, are
        // allowed.
        vulcanSessionId = jsonPayload.get("session_id").getAsLong(); //remote assigned
        String description = jsonPayload.get("jsep").getAsJsonObject().get("sdp").getAsString();

        SessionDescription sdp = new SessionDescription(type, description);

        // Set before the remote description is applied, so an offer timer that fires anyway
        // returns without reconnecting.
        remoteSdpReceived = true;
        cancelOfferTimeout();
        peerConnectionClient.setRemoteDescription(sdp, null);
        DoorbellStreamMetrics.submitCallStep("Preparing", doorbell, vulcanSessionId);
        WorkRequestSubmitter.submit(DoorbellStreamMetrics.with("Preparing", doorbell,
                vulcanSessionId, context).build());
        new LunaEvent("Vulcan").putCustomAttribute("Stream", "Step 2.5: Remote SDP Received").logThis();
    }

    @Override
    public void onRemoteIceCandidate(IceCandidate iceCandidate)
    {
        peerConnectionClient.addIceCandidate(iceCandidate);
    }

    @Override
    public void onSnapshotUpdate(JsonObject data)
    {
        listener.onSnapshot(data);
    }

    @Override
    public void onRemoteError(JsonObject data)
    {
        // Errors for another session or with no session id are ignored; for the current session,
        // codes 0, 1, 2, 3 and 6 start a reconnect on the main thread and other codes are only
        // shown and logged.
        JsonObject jsonError = data.get("error").getAsJsonObject();
        int code = jsonError.get("code").getAsInt();
        String reason = jsonError.get("reason").getAsString();
        long sessionId = INVALID_SESSION_ID;
        if (jsonError.has("session_id"))
            sessionId = jsonError.get("session_id").getAsLong();

        if (sessionId != INVALID_SESSION_ID && sessionId == vulcanSessionId)
        {
            listener.onDebugMessage(String.format(LocaleUtils.currentLocale(), "<<< Error %d : %s", code, reason));
            new LunaEvent("Vulcan").putCustomAttribute("Remote Error", code + " : " + reason).logThis();

            if (code == 0 || code == 1 || code == 2 || code == 3 || code == 6)
            {
                ThreadUtil.runLaterOnMainThread(() -> checkForReconnect(reason));
            }
        }
    }

    public void destroyConnection()
    {
        // Cleared before closing, so callbacks that arrive during the close report an
        // uninitialized-signaling error instead of sending.
        signalingReady = false;
        signalingClient.close();
    }

    /**
     * Nulling eglBase makes a callDoorbell task still queued on the main thread return without
     * work.
     */
    public void shutDown()
    {
        // resetSession runs after the "Closed" metrics below, so they carry the current session id.
        peerConnectionClient.close2();

        if (eglBase != null)
        {
            eglBase.release();
            eglBase = null;
        }

        if (debugFileRenderer != null)
        {
            debugFileRenderer.release();
            debugFileRenderer = null;
        }

        DoorbellStreamMetrics.submitCallStep("Closed", doorbell, vulcanSessionId);
        WorkRequestSubmitter.submit(DoorbellStreamMetrics.with("Closed", doorbell,
                vulcanSessionId, context).build());
        resetSession();
    }

    public int getNumAttempts()
    {
        return numAttempts;
    }

    /**
     * Returns nothing; it starts the peer client's stats timer, and reports reach the listener
     * through onPeerConnectionStats.
     */
    public void getRTCStats(long timeInterval)
    {
        peerConnectionClient.startStatsTimer(timeInterval);
    }

    public void toggleOutgoingSound(boolean outgoingEnable)
    {
        // peerConnectionClient exists only after initPeerFactory, so toggles before it are
        // ignored.
        if (peerConnectionClient != null)
        {
            peerConnectionClient.setLocalAudioEnabled(outgoingEnable);
        }
    }

    public void toggleIncomingSound(boolean incomingEnable)
    {
        if (peerConnectionClient != null)
        {
            peerConnectionClient.setRemoteAudioEnabled(incomingEnable);
        }
    }

    /**
     * Each call records an Error metric and event; only killSession passes the error to the
     * listener with disconnect set.
     */
    public final void reportError(String error, boolean killSession)
    {
        DoorbellStreamMetrics.submitCallStep("Error", doorbell, vulcanSessionId);
        WorkRequestSubmitter.submit(DoorbellStreamMetrics.with("Error", doorbell,
                vulcanSessionId, context).build());
        new LunaEvent("Vulcan").putCustomAttribute("Error", error).logThis();

        if (killSession)
        {
            listener.onError(error, true);
        }
    }

    public final EglBase.Context getEglContext()
    {
        // Valid only between initPeerFactory and shutDown, since eglBase is null outside that
        // span.
        return eglBase.getEglBaseContext();
    }

    public final void reportRendering()
    {
        // The frame sink calls this on the frame thread, so the timer cancel and listener event
        // are posted to the main thread.
        ThreadUtil.runLaterOnMainThread(() ->
        {
            cancelBufferingTimeout();
            listener.onCustomEvent(VulcanController.EVENT_VIDEO_RENDERING);
            new LunaEvent("Vulcan").putCustomAttribute("Stream", "Step 4: Rendering").logThis();
        });
    }

    public final void initDebugRenderer()
    {
        // Starts from null so a call without debugging passes no file renderer; with debugging on
        // and VulcanAux.connected, frames are also written at 480x640 to a file in the app's
        // external movies folder.
        debugFileRenderer = null;
        if (LunaConfig.getConfig().isVulcanDebugging() && VulcanAux.connected)
        {
            try
            {
                File renderFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "vulcanStream");
                debugFileRenderer = new VideoFileRenderer(renderFile.getPath(), 480, 640, eglBase.getEglBaseContext());
            }
            catch (IOException ex)
            {
                debugFileRenderer = null;
                LOGGER.error(ex.getMessage());
            }
        }
    }

    /**
     * Clears only per-session state; the sequence counter, attempt count, reconnecting flag and
     * remoteSdpReceived are left alone.
     */
    public final void resetSession()
    {
        cancelAllTimeouts();
        expectedTids.clear();
        synchronized (pendingIceCandidates)
        {
            pendingIceCandidates.clear();
        }
        vulcanSessionId = INVALID_SESSION_ID;

        iceCandidatesSent.set(false);
    }

    public final void reconnect(String errorMessage)
    {
        if (!signalingReady)
        {
            reportError("Uninitialized Signaling - on Reconnect", true);
            return;
        }

        reconnecting.set(true);

        resetSession();
        listener.onDebugMessage(CLEAR_DEBUG_MESSAGES);
        listener.onDebugMessage("Reconnect: " + errorMessage);

        // For a reason other than a remote drop, a retry is allowed only while numAttempts is
        // below the limit and the window since startTimeMillis is open; with a limit of 3, a
        // failure at attempt 2 gives attempt 3 and the next failure ends the call.
        if (TextUtils.equals(errorMessage, RECONNECT_ON_REMOTE_DROP) ||
            (numAttempts < AppFeaturesModel.getVulcanReconnectAttempts() &&
            (startTimeMillis + AppFeaturesModel.getVulcanReconnectTimeoutMillis()) > System.currentTimeMillis()))
        {
            listener.onReconnecting();
            numAttempts++;

            // Passed to recreatePeerConnection: 0 for remote drop, SDP timeout and local ICE
            // failure, 4 for video timeout and any other reason.
            long heatingPeriod = 0;
            switch (errorMessage)
            {
                case RECONNECT_ON_REMOTE_DROP:
                    //restart the reconnection window
                    startTimeMillis = System.currentTimeMillis();
                    break;

                case "remote sdp timeout":
                    break;

                case "local ice failed":
                    break;

                case "video timeout":
                    //restart the reconnection window and wait before recreating
                    startTimeMillis = System.currentTimeMillis();
                    heatingPeriod = 4;
                    break;

                default:
                    heatingPeriod = 4;
                    break;
            }

            peerConnectionClient.recreatePeerConnection(heatingPeriod);
            new LunaEvent("Vulcan").putCustomAttribute("Reconnect", errorMessage).logThis();
        }
        else
        {
            // Uses killSession false, so the listener gets EVENT_CONNECTION_TIMEOUT rather than
            // onError; reconnecting stays set, so later checkForReconnect calls do nothing until
            // callDoorbell clears it.
            reportError("MAX_RECONNECT_ATTEMPTS", false);
            listener.onCustomEvent(EVENT_CONNECTION_TIMEOUT);
        }
    }

    /**
     * Sends a copy taken under the lock, so later adds or clears do not change what was sent; an
     * empty set leaves iceCandidatesSent false, and the 3 s follow-up flush is scheduled either
     * way.
     */
    public final void flushIceCandidates()
    {
        if (signalingReady && vulcanSessionId != INVALID_SESSION_ID && !iceCandidatesSent.get())
        {
            synchronized (pendingIceCandidates)
            {
                if (!pendingIceCandidates.isEmpty())
                {
                    iceCandidatesSent.set(true);
                    iceSeq = nextSequence();
                    signalingClient.sendIceCandidates(new HashSet<>(pendingIceCandidates), vulcanSessionId, iceSeq);
                }
            }

            scheduleCandidateFlush();
        }
    }

    public final void sendPendingIceCandidates()
    {
        // Each candidate gets its own sequence number, so the empty-candidates step in onAck does
        // not run for these.
        synchronized (pendingIceCandidates)
        {
            for (IceCandidate candidate : pendingIceCandidates)
            {
                signalingClient.sendIceCandidate(candidate, vulcanSessionId, nextSequence());
            }
        }
    }

    /**
     * Builds a line such as "Mnfctr: M Mdl: D WiFi Carrier: C"; only the first matching transport,
     * checked in the order WiFi, cellular, VPN, is added, and missing services or an empty carrier
     * name are left out.
     */
    public final void logIceFailureDetails()
    {
        StringBuilder iceDebug = new StringBuilder();
        iceDebug.append("Mnfctr: ").append(Build.MANUFACTURER).append(" Mdl: ").append(Build.MODEL);

        ConnectivityManager connMgr = context.getSystemService(ConnectivityManager.class);
        if (connMgr != null)
        {
            Network network = connMgr.getActiveNetwork();
            if (network != null)
            {
                NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
                if (capabilities != null)
                {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    {
                        iceDebug.append(" WiFi");
                    }
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    {
                        iceDebug.append(" Cellular");
                    }
                    else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                    {
                        iceDebug.append(" VPN");
                    }
                }
            }
        }

        TelephonyManager teleMgr = context.getSystemService(TelephonyManager.class);
        if (teleMgr != null)
        {
            String operatorName = teleMgr.getNetworkOperatorName();
            if (!TextUtils.isEmpty(operatorName))
            {
                iceDebug.append(" Carrier: ").append(operatorName);
            }
        }

        new LunaEvent("Vulcan").putCustomAttribute("ICE Failure", iceDebug.toString()).logThis();
    }

    public void checkForReconnect(String messageError)
    {
        // Ignores failures while a reconnect is in progress, so several timers firing together
        // cause only one reconnect.
        if (!reconnecting.get())
        {
            reconnect(messageError);
        }
    }

    public final void cancelAllTimeouts()
    {
        AugustUtils.safeUnsubscribe(offerTimeout, sdpAckTimeout, iceFlushTimeout, pendingIceFlush, resendTimeout, bufferingTimeout);
    }
    public final void cancelOfferTimeout()
    {
        AugustUtils.safeUnsubscribe(offerTimeout);
    }

    public final void cancelSdpAckTimeout()
    {
        AugustUtils.safeUnsubscribe(sdpAckTimeout);
    }

    public final void cancelIceFlushTimeout()
    {
        AugustUtils.safeUnsubscribe(iceFlushTimeout);
    }

    public final void cancelCandidateFlush()
    {
        AugustUtils.safeUnsubscribe(pendingIceFlush);
    }

    public final void cancelResend()
    {
        AugustUtils.safeUnsubscribe(resendTimeout);
    }

    public final void cancelBufferingTimeout()
    {
        AugustUtils.safeUnsubscribe(bufferingTimeout);
    }

    public final void scheduleOfferTimeout()
    {
        cancelOfferTimeout();
        // Fires 10 s after the last offer, wakeup or matching ack; it returns without work if a
        // remote SDP was accepted in the meantime.
        offerTimeout = Completable.timer(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() ->
        {
            if (remoteSdpReceived) return;

            checkForReconnect("remote sdp timeout");
            DoorbellStreamMetrics.submitError("Offer Timeout", doorbell, vulcanSessionId);
            WorkRequestSubmitter.submit(DoorbellStreamMetrics.reportErrorWith("Offer Timeout", doorbell, vulcanSessionId).build());
        }
        , AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR );
    }

    public final void scheduleSdpAckTimeout()
    {
        cancelSdpAckTimeout();
        // Gives the remote 10 s to ack the local answer before reconnecting.
        sdpAckTimeout = Completable.timer(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> checkForReconnect("sdp ack timeout"), AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }

    public final void scheduleIceFlushOnTimeout()
    {
        cancelIceFlushTimeout();
        // Fallback used when gathering has not finished: after 3 s it sends whatever is pending
        // under a sequence not stored in iceSeq, so its ack does not start the empty-candidates
        // step, and it neither clears the set nor sets iceCandidatesSent.
        iceFlushTimeout = Completable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe( () ->
                {
                    if (signalingReady && vulcanSessionId != INVALID_SESSION_ID)
                    {
                        synchronized (pendingIceCandidates)
                        {
                            if (!pendingIceCandidates.isEmpty())
                            {
                                signalingClient.sendIceCandidates(new HashSet<>(pendingIceCandidates), vulcanSessionId, nextSequence());
                            }
                        }
                        new LunaEvent("Vulcan").putCustomAttribute("Signals", "ICE Flush on Timeout").logThis();
                    }
                },
                AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }


    public final void scheduleCandidateFlush()
    {
        cancelCandidateFlush();
        // One follow-up 3 s after a batch: if candidates are still pending, they go out under a
        // new iceSeq and the set is cleared.
        pendingIceFlush = Completable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() ->
                {
                    if (signalingReady && vulcanSessionId != INVALID_SESSION_ID)
                    {
                        synchronized (pendingIceCandidates)
                        {
                            if (!pendingIceCandidates.isEmpty())
                            {
                                iceSeq = nextSequence();
                                signalingClient.sendIceCandidates(new HashSet<>(pendingIceCandidates), vulcanSessionId, iceSeq);
                                pendingIceCandidates.clear();
                            }
                        }
                    }
                },
                AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }

    public final void scheduleResend()
    {
        cancelResend();
        // One follow-up 3 s after the empty-candidates message, sent under a fresh sequence while
        // the session is still active.
        resendTimeout = Completable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe( () ->
                        {
                            if (signalingReady && vulcanSessionId != INVALID_SESSION_ID)
                            {
                                signalingClient.sendEmptyCandidates(vulcanSessionId, nextSequence());
                            }
                        },
                        AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);

    }

    //allow 10 seconds after connecting for video to render
    public final void scheduleBufferingTimeout()
    {
        cancelBufferingTimeout();
        // Cancelled by reportRendering or onIceDisconnected; if it fires, the "video timeout"
        // reason restarts the reconnect window and uses the longer heating period.
        bufferingTimeout = Completable.timer(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() ->
                {
                    checkForReconnect("video timeout");
                    DoorbellStreamMetrics.submitError("Buffering Timeout", doorbell, vulcanSessionId);
                    WorkRequestSubmitter.submit(DoorbellStreamMetrics.reportErrorWith("Buffering Timeout", doorbell, vulcanSessionId).build());
                    new LunaEvent("Vulcan").putCustomAttribute("Error", "VIDEO_RTP_PACKETS_LOST").logThis();

                } , AugustAPIClient.DEFAULT_SUBSCRIBE_ERROR);
    }

    //increments every time
    public final int nextSequence()
    {
        // Atomic, and shares the counter that generateTid reseeds, so numbers continue from the
        // current tid.
        return sequenceCounter.incrementAndGet();
    }

    //random transaction id below 1000
    public final int generateTid()
    {
        // Reseeds to a value from 0 to 999 for each new offer or wakeup, replacing the counter for
        // the whole exchange.
        sequenceCounter.set(new Random().nextInt(1000));
        localSdpSeq = iceSeq = resendSeq = -1;
        // The tid is also what onRemoteSdp requires on the incoming SDP.
        expectedTids.add(sequenceCounter.get());//keep for async callback from remote for acks
        return sequenceCounter.get();
    }

    public long getVulcanSessionId()
    {
        return vulcanSessionId;
    }

    /**
     * Implemented by the caller; onCustomEvent receives the EVENT_ tags and
     * CLEAR_DEBUG_MESSAGES-style markers defined above as well as tags passed through from
     * signaling.
     */
    public interface Events
    {
        void onConnection();
        void onConnectionClosed();
        void onSnapshot(JsonObject snapshotData);
        void onError(String error, boolean disconnect);
        void onRTCStats(RTCStatsReport reports);
        void onReconnecting();
        void onReady();
        void onDebugMessage(String description);
        void onCustomEvent(String eventTag);
    }

    public VulcanController(Events listener, Doorbell doorbell)
    {
        this.listener = listener;
        this.doorbell = doorbell;
        // Signaling connects at once, but signalingReady becomes true only when onChannelOpen
        // arrives, so calls made before that report an uninitialized-signaling error.
        signalingClient = new SignalingClient(this, this.doorbell);
        signalingClient.connect();
    }
}
