/*
 * Runs one WebRTC peer connection that receives remote video and audio and, when microphone
 * permission is granted, sends local audio. initialize(context) must run first: it builds the
 * factory, the SDP constraints and the ICE server map that createPeerConnection reads, and
 * setEvents then creates the connection. A remote SDP passes through setRemoteDescription, which
 * rewrites its profile-level-id. remoteSdpObserver then answers offers through localSdpObserver,
 * which sets and reports the local description. If the remote SDP fails with the default
 * profile-level-id, the connection is rebuilt and a throwaway offer supplies another id to retry
 * with. Nearly all state changes are queued on the single-thread executor, and WebRTC callbacks
 * move onto it before touching fields.
 */
package com.bradalia.luna.system.videostream.vulcan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bradalia.luna.analytics.LunaEvent;
import com.bradalia.luna.system.LunaConfig;
import com.bradalia.luna.utils.AugustUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * The shared instance is its own PeerConnection.Observer, so every connection it creates reports
 * signaling, ICE and track changes back to the overrides below.
 */
public final class PeerConnectionClient implements PeerConnection.Observer {

    /**
     * Most calls arrive on the executor thread. The stats report and the failure raised from
     * offerSdpObserver.onCreateSuccess come on the thread WebRTC calls back on.
     */
    public interface Events {
        void onRemoteDescriptionSet(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(final IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onIceClosed();

        void onIceFailed();

        void onIceCompleted();

        void onLocalDescriptionSet(SessionDescription sdp);

        /**
         * isFailure is true for local SDP create or set failures and for exceptions while creating
         * the connection in setEvents. It is false for audio device errors and remote SDP
         * problems.
         */
        void onPeerConnectionError(String description, boolean isFailure);

        void onDebugMessage(String message);

        void onPeerConnectionStats(RTCStatsReport report);

        /**
         * Raised only by createPeerConnection(true), so the profile retry rebuild in
         * remoteSdpObserver does not raise it.
         */
        void onPeerClientCreated();
    }

    public static final PeerConnectionClient INSTANCE = new PeerConnectionClient();
    public static final Logger logger = LoggerFactory.getLogger(PeerConnectionClient.class);
    /**
     * Id given to the microphone track by createLocalAudioTrack.
     */
    private static final String LUNA_AUDIO_TRACK_ID = "LUNAa0";
    private static final String LUNA_MEDIA_STREAM_LABEL = "LUNA";

    public PeerConnectionFactory factory;
    public PeerConnection peerConnection;
    /**
     * Keyed by host string and filled by initIceServers; createPeerConnection copies the values
     * into each new connection's configuration.
     */
    public Map<String, PeerConnection.IceServer> iceServers;
    public MediaConstraints sdpConstraints;
    public MediaConstraints audioConstraints;
    public Events events;
    public boolean hasAudioPermission;
    public AudioSource audioSource;
    public VideoSink localSink;
    public VideoFileRenderer fileRenderer;
    public VideoTrack remoteVideoTrack;
    public AudioTrack remoteAudioTrack;
    public AudioTrack localAudioTrack;
    public Disposable statsDisposable;
    public Disposable closeDisposable;
    /**
     * The profile-level-id last written into the remote SDP; remoteSdpObserver.onSetFailure checks
     * it to decide whether a retry is still possible.
     */
    public String profileLevelId;
    /**
     * The rewritten remote SDP is kept so that the retry in offerSdpObserver can resend the same
     * description with another profile-level-id.
     */
    public SessionDescription remoteSessionDescription;
    public SdpObserver remoteSdpObserver = new SdpObserver() {

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {

        }

        @Override
        public void onSetSuccess() {

            executor.execute(() -> {
                if (peerConnection != null) {
                    // A remote offer is answered, and the created answer flows through
                    // localSdpObserver. Anything else is the answer to our own createOffer and is
                    // reported directly.
                    if (peerConnection.getRemoteDescription().type == SessionDescription.Type.OFFER)
                        peerConnection.createAnswer(localSdpObserver, sdpConstraints);
                    else
                        events.onRemoteDescriptionSet(peerConnection.getRemoteDescription());
                }
                new LunaEvent("Vulcan").putCustomAttribute("Stream", "Step 2.6: Remote SDP Set").logThis();
            });
        }

        @Override
        public void onCreateFailure(String s) {
        }

        @Override
        public void onSetFailure(String s) {
            executor.execute(() -> {
                String errorDesc = "Remote SDP Set failed: " + s;
                events.onDebugMessage(errorDesc);
                // Retries at most once per negotiation: with the default id set and the failure
                // hit, the connection is rebuilt and offered. The offer's id replaces
                // profileLevelId through setRemoteDescription, so a second failure takes the else
                // branch and reports it.
                if (TextUtils.equals(profileLevelId, "profile-level-id=42e01f") && !VulcanAux.initialized) {
                    // Rebuild the peer connection and create an offer to pick up a different profile level id
                    peerConnection.dispose();
                    if (audioSource != null) {
                        audioSource.dispose();
                        audioSource = null;
                    }
                    // false suppresses onPeerClientCreated because this rebuild happens in the
                    // middle of a negotiation the caller already started.
                    createPeerConnection(false);
                    peerConnection.createOffer(offerSdpObserver, sdpConstraints);
                } else
                    reportSdpSetFailure();
                new LunaEvent("Vulcan").putCustomAttribute("Error", errorDesc).logThis();
            });
        }
    };
    /**
     * Used for both answers and offers from createOffer(); passing this to setLocalDescription
     * routes the set result back into onSetSuccess and onSetFailure here.
     */
    public SdpObserver localSdpObserver = new SdpObserver() {

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            executor.execute(() -> {
                if (peerConnection != null) {
                    peerConnection.setLocalDescription(this, sessionDescription);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                if (peerConnection != null) {
                    events.onLocalDescriptionSet(peerConnection.getLocalDescription());
                    logger.error("Local SDP:\n" + peerConnection.getLocalDescription().description);
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            executor.execute(() -> {
                        new LunaEvent("Vulcan").putCustomAttribute("Error", error).logThis();
                        events.onPeerConnectionError("LOCAL_SDP_CREATE_FAILED", true);
                    }
            );
        }

        @Override
        public void onSetFailure(String error) {
            executor.execute(() -> {
                        new LunaEvent("Vulcan").putCustomAttribute("Error", error).logThis();
                        events.onPeerConnectionError("LOCAL_SDP_SET_FAILED", true);
                    }
            );
        }
    };
    /**
     * The created offer is never set locally; it is only read for the profile-level-id this
     * device's codec setup generates. It runs on the WebRTC callback thread, and
     * setRemoteDescription queues its own work on the executor.
     */
    public SdpObserver offerSdpObserver = new SdpObserver() {

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            String profileLevelId = null;
            // Matches "profile-level-id=" followed by non-whitespace up to a word boundary, and
            // group(0) keeps the "profile-level-id=" prefix, so the result can be used directly as
            // the replacement in setRemoteDescription.
            Matcher matcher = Pattern.compile("profile-level-id=\\S+\\b").matcher(sessionDescription.description);
            if (matcher.find()) {
                try {
                    profileLevelId = matcher.group(0);
                } catch (IllegalStateException | IndexOutOfBoundsException e) {
                    logger.error(e.getMessage());
                }
            }
            // Retrying with no id or with the same default id would fail the same way, so those
            // cases report the failure instead.
            if (!TextUtils.isEmpty(profileLevelId) && !TextUtils.equals(profileLevelId, "profile-level-id=42e01f"))
                setRemoteDescription(remoteSessionDescription, profileLevelId);
            else
                reportSdpSetFailure();
        }

        @Override
        public void onSetSuccess() {

        }

        @Override
        public void onCreateFailure(String s) {
            executor.execute(PeerConnectionClient.this::reportSdpSetFailure);
        }

        @Override
        public void onSetFailure(String s) {
        }
    };
    /**
     * Microphone errors are reported as non-fatal (isFailure false), so the video session can
     * continue without local audio.
     */
    public JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
        @Override
        public void onWebRtcAudioRecordInitError(String errorMessage) {
            logger.error("onWebRtcAudioRecordInitError: " + errorMessage);
            executor.execute(() -> events.onPeerConnectionError(errorMessage, false));
        }

        @Override
        public void onWebRtcAudioRecordStartError(
                JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
            logger.error("onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
            executor.execute(() -> events.onPeerConnectionError(errorMessage, false));
        }

        @Override
        public void onWebRtcAudioRecordError(String errorMessage) {
            logger.error("onWebRtcAudioRecordError: " + errorMessage);
            executor.execute(() -> events.onPeerConnectionError(errorMessage, false));
        }
    };
    public JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
        @Override
        public void onWebRtcAudioTrackInitError(String errorMessage) {
            logger.error("onWebRtcAudioTrackInitError: " + errorMessage);
            executor.execute(() -> events.onPeerConnectionError(errorMessage, false));
        }

        @Override
        public void onWebRtcAudioTrackStartError(
                JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
            logger.error("onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
            executor.execute(() -> events.onPeerConnectionError(errorMessage, false));
        }

        @Override
        public void onWebRtcAudioTrackError(String errorMessage) {
            logger.error("onWebRtcAudioTrackError: " + errorMessage);
            executor.execute(() -> events.onPeerConnectionError(errorMessage, false));
        }
    };
    /**
     * One thread serializes all queued work, so fields such as peerConnection and audioSource are
     * never changed by two tasks at once.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public static PeerConnectionClient getInstance() {
        return INSTANCE;
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * Rebuilds the map from scratch on each call. With no preferences the map stays empty and
     * connections are created without ICE servers. TURN entries are added only when both username
     * and password are non-empty, and every TURN host shares those credentials.
     */
    public final void initIceServers() {
        iceServers = new HashMap<>();

        SharedPreferences preferences = VulcanAux.getPreferences();
        if (preferences != null) {
            String turnUsername = preferences.getString("TURN_USERNAME", null);
            String turnPassword = preferences.getString("TURN_PASSWORD", null);
            Set<String> turnServers = new HashSet<>(preferences.getStringSet("TURN_SERVERS", new HashSet<>()));
            Set<String> stunServers = new HashSet<>(preferences.getStringSet("STUN_SERVERS", new HashSet<>()));

            if (!TextUtils.isEmpty(turnUsername) && !TextUtils.isEmpty(turnPassword)) {
                for (String turnServer : turnServers) {
                    iceServers.put(turnServer, PeerConnection.IceServer.builder("turn:" + turnServer)
                            .setUsername(turnUsername)
                            .setPassword(turnPassword)
                            .createIceServer());
                }
            }

            for (String stunServer : stunServers) {
                // Entries are keyed by host, so repeated hosts collapse into one entry. A host
                // listed for both TURN and STUN keeps its TURN entry, which is not replaced here.
                if (!iceServers.containsKey(stunServer))
                    iceServers.put(stunServer, PeerConnection.IceServer.builder("stun:" + stunServer)
                            .createIceServer());
            }
        }
    }

    /**
     * Logs the device maker and model with the failure and reports it as non-fatal under
     * REMOTE_SDP_SET_FAILED.
     */
    public final void reportSdpSetFailure() {
        // Report the device that failed to set the remote SDP
        String errorDesc = "Mnfctr: " + Build.MANUFACTURER + " Mdl: " + Build.MODEL;
        new LunaEvent("Vulcan").putCustomAttribute("SDP Error", errorDesc).logThis();
        events.onPeerConnectionError("REMOTE_SDP_SET_FAILED", false);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        executor.execute(() -> logger.debug("On Add Stream: " + mediaStream.toString()));
    }

    /**
     * localSink is whatever setRenderers last stored. Both run on the executor, so a setRenderers
     * call queued before the track arrives is seen here. The file renderer is attached only when
     * connected and debugging are both on.
     */
    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        executor.execute(() -> {
            MediaStreamTrack track = rtpReceiver.track();
            if (track instanceof VideoTrack) {
                remoteVideoTrack = (VideoTrack) track;
                remoteVideoTrack.setEnabled(true);
                remoteVideoTrack.addSink(localSink);
                if (VulcanAux.connected && LunaConfig.getConfig().isVulcanDebugging()) {
                    if (fileRenderer != null)
                        remoteVideoTrack.addSink(fileRenderer);
                }
            } else if (track instanceof AudioTrack) {
                remoteAudioTrack = (AudioTrack) track;
                remoteAudioTrack.setEnabled(true);
            }
        });
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        executor.execute(() -> events.onDebugMessage("On Data Channel"));
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        executor.execute(() -> {
            if (!iceCandidate.sdp.contains(" 127.0.0.1 ") && !iceCandidate.sdp.contains(" ::1 ")) {
                events.onIceCandidate(iceCandidate);
                logger.debug("Local ICE: {}", iceCandidate.sdp);
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] iceCandidates) {
        executor.execute(() -> {
            events.onDebugMessage("Ice Candidates Removed: " + iceCandidates.length);
            events.onIceCandidatesRemoved(iceCandidates);
        });
    }

    /**
     * NEW and CHECKING raise no state callback, only the debug message below.
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        logger.debug("Ice Connection State: {}", state.name());
        executor.execute(() -> {
            if (state == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected();
            } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                events.onIceDisconnected();
            } else if (state == PeerConnection.IceConnectionState.CLOSED) {
                events.onIceClosed();
            } else if (state == PeerConnection.IceConnectionState.FAILED) {
                events.onIceFailed();
            } else if (state == PeerConnection.IceConnectionState.COMPLETED) {
                events.onIceCompleted();
            }
            events.onDebugMessage("ICE State: " + state.name());
        });
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        executor.execute(() -> logger.debug("Ice Connection Receiving Change: " + b));
    }

    /**
     * Gathering COMPLETE also raises onIceCompleted, so the callback can fire twice per
     * connection: once here and once for connection state COMPLETED.
     */
    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        logger.debug("Ice Gathering State: {}", state.name());

        executor.execute(() -> {
            if (state == PeerConnection.IceGatheringState.COMPLETE) {
                events.onIceCompleted();
            }
            logger.debug("Ice Gathering Change: " + state.name());
        });
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        executor.execute(() -> events.onDebugMessage("On Remove Stream"));
    }

    @Override
    public void onRenegotiationNeeded() {
        executor.execute(() -> logger.debug("On Renegotiation Needed"));
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
        logger.debug("Signaling State: {}", state.name());
        executor.execute(() -> events.onDebugMessage("Signal State: " + state.name()));
    }

    /**
     * Left empty; incoming tracks are handled in onAddTrack.
     */
    @Override
    public void onTrack(RtpTransceiver transceiver) {

    }

    /**
     * Everything is queued, so later executor tasks such as setEvents see the factory ready.
     * Microphone permission is sampled once here; a grant made afterwards takes effect only after
     * initialize runs again. The offer and answer constraints ask to receive both audio and video.
     */
    public void initialize(Context context) {
        executor.execute(() -> {
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                        .setEnableInternalTracer(false)
                        .createInitializationOptions());
                AudioDeviceModule audioDeviceModule = JavaAudioDeviceModule.builder(context)
                        .setSamplesReadyCallback(null)
                        .setUseHardwareAcousticEchoCanceler(true)
                        .setUseHardwareNoiseSuppressor(true)
                        .setAudioRecordErrorCallback(audioRecordErrorCallback)
                        .setAudioTrackErrorCallback(audioTrackErrorCallback)
                        .createAudioDeviceModule();
                PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(null, false, false);
                DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory((EglBase.Context) null);
                factory = PeerConnectionFactory.builder()
                        .setOptions(options)
                        .setAudioDeviceModule(audioDeviceModule)
                        .setVideoEncoderFactory(encoderFactory)
                        .setVideoDecoderFactory(decoderFactory)
                        .createPeerConnectionFactory();
                hasAudioPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                audioConstraints = new MediaConstraints();
                sdpConstraints = new MediaConstraints();
                sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
                initIceServers();
            }
        );
    }

    public void setLocalAudioEnabled(boolean enable) {
        executor.execute(() -> {
            if (localAudioTrack != null)
                localAudioTrack.setEnabled(enable);
        });
    }

    public void setRemoteAudioEnabled(boolean enable) {
        executor.execute(() -> {
            if (remoteAudioTrack != null)
                remoteAudioTrack.setEnabled(enable);
        });
    }

    /**
     * events is assigned at once on the caller's thread, while creation is queued. Any exception
     * during creation is reported as a failure through the new callback.
     */
    public void setEvents(Events eventsCallback) {

        this.events = eventsCallback;

        executor.execute(() -> {
            try {
                createPeerConnection(true);
            } catch (Exception e) {
                eventsCallback.onPeerConnectionError(e.getMessage(), true);
            }
        });
    }

    /**
     * Reads peerConnection directly rather than through the executor; the timer in startStatsTimer
     * routes calls onto the executor before reaching here.
     */
    public final void requestStats() {
        if (peerConnection == null) {
            return;
        }
        peerConnection.getStats((RTCStatsReport report) -> events.onPeerConnectionStats(report));
    }

    /**
     * Reads ICE state on the caller's thread. Either gathering complete or connection COMPLETED
     * counts, matching the two sources of onIceCompleted.
     */
    public boolean isIceComplete() {
        return peerConnection != null && (peerConnection.iceGatheringState() == PeerConnection.IceGatheringState.COMPLETE ||
                peerConnection.iceConnectionState() == PeerConnection.IceConnectionState.COMPLETED);
    }

    /**
     * delay is in seconds. A pending delayed rebuild is cancelled first, so
     * recreatePeerConnection(5) followed by recreatePeerConnection(2) yields one rebuild two
     * seconds after the second call. The timer fires on the executor, keeping creation serialized.
     */
    @SuppressLint("CheckResult")
    public void recreatePeerConnection(long delay) {
        executor.execute(() -> {
            AugustUtils.safeUnsubscribe(closeDisposable);
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            if (delay == 0)
                createPeerConnection(true);
            else
                closeDisposable = Completable.timer(delay, TimeUnit.SECONDS, Schedulers.from(executor))
                        .subscribe(() -> createPeerConnection(true));
        });
    }

    /**
     * Must run on the executor after initialize has set factory and iceServers. It does not
     * dispose an existing connection; recreatePeerConnection and the retry in remoteSdpObserver
     * dispose it beforehand.
     */
    public void createPeerConnection(boolean notify) {
        List<PeerConnection.IceServer> iceServerList = new LinkedList<>(iceServers.values());
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServerList);
        // TCP candidates are disabled, so only UDP candidates are gathered.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXCOMPAT;
        peerConnection = factory.createPeerConnection(rtcConfig, this);

        if (LunaConfig.getConfig().isVulcanDebugging()) {
            Logging.enableLogToDebugOutput(Logging.Severity.LS_VERBOSE);
        }

        MediaStream mediaStream = factory.createLocalMediaStream(LUNA_MEDIA_STREAM_LABEL);

        // Without permission the stream carries no track, and localAudioTrack keeps whatever value
        // it had before.
        if (hasAudioPermission)
            mediaStream.addTrack(Objects.requireNonNull(createLocalAudioTrack()));

        peerConnection.addStream(mediaStream);

        if (notify)
            events.onPeerClientCreated();
    }

    /**
     * Disposal is queued on the executor. It also disposes the factory, so initialize() must run again
     * before any new connection is created. Disposal order is connection, then audio source, then
     * factory.
     */
    public void close2() {
        // The stats timer is cancelled on the caller's thread, so no further requestStats is
        // queued while the teardown below waits in the executor.
        AugustUtils.safeUnsubscribe(statsDisposable);
        executor.execute(() -> {
            AugustUtils.safeUnsubscribe(closeDisposable);
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
        });
    }

    public void addIceCandidate(final IceCandidate iceCandidate) {
        // Without a connection the candidate is dropped, as in requestStats.
        executor.execute(() -> {
            if (peerConnection != null)
                peerConnection.addIceCandidate(iceCandidate);
        });
    }

    /**
     * Interval ticks arrive on an RxJava scheduler thread and only queue requestStats on the
     * executor. The first tick comes after one full period, so 5 gives reports at 5, 10, 15
     * seconds. A new call cancels the previous timer.
     */
    public void startStatsTimer(long timerDelaySeconds) {

        AugustUtils.safeUnsubscribe(statsDisposable);

        try {
            statsDisposable = Observable.interval(timerDelaySeconds, TimeUnit.SECONDS)
                    .subscribe(tick -> executor.execute(this::requestStats));
        } catch (Exception e) {
            logger.error("Cannot schedule statistics timer", e);
        }
    }

    /**
     * Queued so the stored sinks change in order with onAddTrack, which reads them on the same
     * thread.
     */
    public void setRenderers(VideoSink streamRenderer, VideoFileRenderer renderer) {
        executor.execute(() -> {
            localSink = streamRenderer;
            fileRenderer = renderer;
        });
    }

    /**
     * The remote answer to this offer goes through setRemoteDescription, and remoteSdpObserver
     * then reports it through onRemoteDescriptionSet.
     */
    public void createOffer() {
        executor.execute(() -> peerConnection.createOffer(localSdpObserver, sdpConstraints));
    }

    /**
     * A null remoteProfileLevelId selects the default value, which enables the one-time retry in
     * remoteSdpObserver. Only the first profile-level-id is replaced, and an SDP without one is
     * passed on unchanged. The original type is kept.
     */
    public void setRemoteDescription(final SessionDescription sdp, @Nullable String remoteProfileLevelId) {
        executor.execute(() -> {
            if (peerConnection == null) {
                events.onPeerConnectionError("Remote SDP on un-initialized Peer", false);
                return;
            }

            String sdpForProfile = sdp.description;
            profileLevelId = remoteProfileLevelId != null ? remoteProfileLevelId : "profile-level-id=42e01f";
            logger.debug("Remote SDP:\n" + sdpForProfile);
            try {
                // Replace the first profile-level-id in the remote SDP with the chosen one
                sdpForProfile = sdpForProfile.replaceFirst("profile-level-id=\\S+\\b", profileLevelId);

            } catch (PatternSyntaxException e) {
                logger.error(e.getMessage());
            }
            remoteSessionDescription = new SessionDescription(sdp.type, sdpForProfile);
            peerConnection.setRemoteDescription(remoteSdpObserver, remoteSessionDescription);
        });
    }

    @Nullable
    public final AudioTrack createLocalAudioTrack() {
        // Replaces audioSource and localAudioTrack for each new connection. The previous source is
        // released by the dispose steps in recreatePeerConnection, close2 and the profile retry.
        audioSource = factory.createAudioSource(audioConstraints);
        localAudioTrack = factory.createAudioTrack(LUNA_AUDIO_TRACK_ID, audioSource);
        localAudioTrack.setEnabled(true);
        return localAudioTrack;
    }


}
