// Stand-in of the WebRTC library (org.webrtc, native code not available here): a peer connection
// that negotiates plainly. It writes offers and answers from its local streams, the constraints and
// the remote offer, checks descriptions against the signaling state, gathers one host candidate per
// media section and address of this machine, adds a remote track for each section the remote side
// sends, and reports the ICE connection as connected once both descriptions and a remote candidate
// are in. No media flows. Callbacks come on the connection's own thread, as WebRTC's do.
package org.webrtc;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onTrack(RtpTransceiver transceiver);
    }

    /** One media section ("m=" line and its attributes) of a description. */
    private static final class Section {
        String kind;
        String mid;
        String direction = "sendrecv";
        String profile;
        boolean hasCandidate;
    }

    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<String> remoteMids = new ArrayList<>();
    private final long sessionId = new Random().nextLong() & Long.MAX_VALUE;
    private DatagramSocket socket;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean remoteCandidate;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceGatheringState gatheringState = IceGatheringState.NEW;
    private IceConnectionState connectionState = IceConnectionState.NEW;

    /**
     * The configuration is ignored in this stub: ICE servers, TCP candidate policy and bundle
     * policy have no effect, whereas WebRTC applies them to gathering and transport.
     */
    PeerConnection(RTCConfiguration config, Observer observer) {
        this.observer = observer;
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public synchronized IceGatheringState iceGatheringState() {
        return gatheringState;
    }

    public synchronized IceConnectionState iceConnectionState() {
        return connectionState;
    }

    public boolean addStream(MediaStream stream) {
        synchronized (this) {
            if (signalingState == SignalingState.CLOSED) return false;
            localStreams.add(stream);
        }
        thread.execute(observer::onRenegotiationNeeded);
        return true;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        thread.execute(() -> {
            List<Section> sections = new ArrayList<>();
            for (String kind : new String[]{"audio", "video"}) {
                boolean send = hasLocalTrack(kind);
                boolean receive = constraints.isTrue(kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
                if (send || receive) sections.add(section(kind, String.valueOf(sections.size()), direction(send, receive), null));
            }
            create(sdpObserver, SessionDescription.Type.OFFER, sections);
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        thread.execute(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called in wrong state: " + signalingState);
                return;
            }
            List<Section> sections = new ArrayList<>();
            for (Section remote : parse(remoteDescription.description)) {
                boolean send = hasLocalTrack(remote.kind) && (remote.direction.equals("sendrecv") || remote.direction.equals("recvonly"));
                boolean receive = remote.direction.equals("sendrecv") || remote.direction.equals("sendonly");
                sections.add(section(remote.kind, remote.mid, direction(send, receive), remote.profile));
            }
            create(sdpObserver, SessionDescription.Type.ANSWER, sections);
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        thread.execute(() -> {
            SignalingState next = nextState(sdp.type, true);
            if (next == null || parse(sdp.description).isEmpty()) {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type + " sdp in state " + signalingState);
                return;
            }
            synchronized (this) {
                localDescription = sdp;
            }
            changeSignaling(next);
            sdpObserver.onSetSuccess();
            if (gatheringState == IceGatheringState.NEW) gather(parse(sdp.description));
            checkConnected();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        thread.execute(() -> {
            SignalingState next = nextState(sdp.type, false);
            List<Section> sections = sdp.description == null ? Collections.emptyList() : parse(sdp.description);
            if (next == null || sections.isEmpty()) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type + " sdp in state " + signalingState);
                return;
            }
            synchronized (this) {
                remoteDescription = sdp;
                for (Section s : sections) remoteCandidate |= s.hasCandidate;
            }
            changeSignaling(next);
            MediaStream stream = new MediaStream("remote");
            List<MediaStreamTrack> added = new ArrayList<>();
            for (Section s : sections) {
                if (remoteMids.contains(s.mid) || !(s.direction.equals("sendrecv") || s.direction.equals("sendonly"))) continue;
                remoteMids.add(s.mid);
                if (s.kind.equals("audio")) {
                    AudioTrack track = new AudioTrack("remote-audio-" + s.mid);
                    stream.audioTracks.add(track);
                    added.add(track);
                } else if (s.kind.equals("video")) {
                    VideoTrack track = new VideoTrack("remote-video-" + s.mid);
                    stream.videoTracks.add(track);
                    added.add(track);
                }
            }
            sdpObserver.onSetSuccess();
            if (!added.isEmpty()) observer.onAddStream(stream);
            for (MediaStreamTrack track : added) {
                RtpReceiver receiver = new RtpReceiver(track);
                observer.onAddTrack(receiver, new MediaStream[]{stream});
                observer.onTrack(new RtpTransceiver(receiver));
            }
            checkConnected();
        });
    }

    /**
     * The candidate itself is neither checked nor used in this stub; any call after a remote
     * description only marks that a remote candidate arrived, unlike WebRTC, which parses it and
     * fails on a candidate that matches no media section.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (this) {
            if (remoteDescription == null || signalingState == SignalingState.CLOSED) return false;
            remoteCandidate = true;
        }
        thread.execute(this::checkConnected);
        return true;
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        // The report carries only a timestamp in microseconds and no stats entries, unlike
        // WebRTC's report, which lists the transport, codec and RTP stats of the connection.
        thread.execute(() -> callback.onStatsDelivered(new RTCStatsReport(System.currentTimeMillis() * 1000)));
    }

    public void close() {
        synchronized (this) {
            if (signalingState == SignalingState.CLOSED) return;
            signalingState = SignalingState.CLOSED;
            connectionState = IceConnectionState.CLOSED;
            if (socket != null) socket.close();
        }
        thread.execute(() -> {
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onSignalingChange(SignalingState.CLOSED);
        });
    }

    public void dispose() {
        close();
        thread.shutdown();
    }

    private boolean hasLocalTrack(String kind) {
        for (MediaStream stream : localStreams)
            if (kind.equals("audio") ? !stream.audioTracks.isEmpty() : !stream.videoTracks.isEmpty()) return true;
        return false;
    }

    private static String direction(boolean send, boolean receive) {
        return send && receive ? "sendrecv" : send ? "sendonly" : receive ? "recvonly" : "inactive";
    }

    private static Section section(String kind, String mid, String direction, String profile) {
        Section s = new Section();
        s.kind = kind;
        s.mid = mid;
        s.direction = direction;
        s.profile = profile;
        return s;
    }

    private void create(SdpObserver sdpObserver, SessionDescription.Type type, List<Section> sections) {
        if (signalingState == SignalingState.CLOSED) {
            sdpObserver.onCreateFailure("PeerConnection is closed.");
            return;
        }
        // The SDP written here has no ice-ufrag, ice-pwd or DTLS fingerprint lines and offers a
        // single codec per kind, Opus for audio and H.264 for video, whereas WebRTC writes all of
        // these and a full codec list.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + sessionId + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (Section s : sections) {
            if (s.kind.equals("audio")) {
                sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(s.mid)
                        .append("\r\na=").append(s.direction).append("\r\na=rtpmap:111 opus/48000/2\r\n");
            } else {
                sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(s.mid)
                        .append("\r\na=").append(s.direction).append("\r\na=rtpmap:96 H264/90000\r\n")
                        .append("a=fmtp:96 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=")
                        .append(s.profile != null ? s.profile : "42e01f").append("\r\n");
            }
        }
        sdpObserver.onCreateSuccess(new SessionDescription(type, sdp.toString()));
    }

    private static List<Section> parse(String sdp) {
        List<Section> sections = new ArrayList<>();
        // A description is accepted here once it starts with "v=0" and has one "m=" line; WebRTC's
        // parser also rejects SDP without ICE credentials or a fingerprint.
        if (!sdp.startsWith("v=0")) return sections;
        Section current = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                current = section(line.substring(2).split(" ")[0], String.valueOf(sections.size()), "sendrecv", null);
                sections.add(current);
            } else if (current == null) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                current.mid = line.substring(6).trim();
            } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                current.direction = line.substring(2);
            } else if (line.startsWith("a=candidate:")) {
                current.hasCandidate = true;
            } else if (line.contains("profile-level-id=") && current.profile == null) {
                current.profile = line.replaceAll(".*profile-level-id=([0-9a-fA-F]+).*", "$1");
            }
        }
        return sections;
    }

    /** The state after setting a description, or null when it can't be set now. */
    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        switch (signalingState) {
            case STABLE:
                return type == SessionDescription.Type.OFFER ? (local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER) : null;
            case HAVE_LOCAL_OFFER:
                return local ? (type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : null)
                        : (type == SessionDescription.Type.ANSWER ? SignalingState.STABLE : type == SessionDescription.Type.PRANSWER ? SignalingState.HAVE_REMOTE_PRANSWER : null);
            case HAVE_REMOTE_OFFER:
                return !local ? (type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : null)
                        : (type == SessionDescription.Type.ANSWER ? SignalingState.STABLE : type == SessionDescription.Type.PRANSWER ? SignalingState.HAVE_LOCAL_PRANSWER : null);
            // Both pranswer states fall here, so in this stub no description can be set after a
            // provisional answer, not even the final answer, and there is no rollback; WebRTC
            // accepts an answer or another pranswer in those states.
            default:
                return null;
        }
    }

    private void changeSignaling(SignalingState next) {
        synchronized (this) {
            if (next == signalingState) return;
            signalingState = next;
        }
        observer.onSignalingChange(next);
    }

    /** One UDP host candidate per media section and IPv4 address of this machine's interfaces. */
    private void gather(List<Section> sections) {
        synchronized (this) {
            gatheringState = IceGatheringState.GATHERING;
        }
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        try {
            socket = new DatagramSocket();
            int port = socket.getLocalPort();
            // Only IPv4 host candidates come out of this stub; no server-reflexive or relay
            // candidates are gathered through ICE servers and IPv6 addresses are skipped, unlike
            // WebRTC.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp()) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!(address instanceof Inet4Address)) continue;
                    for (int i = 0; i < sections.size(); i++) {
                        String line = "candidate:" + (address.hashCode() & 0xffff) + " 1 udp 2122260223 "
                                + address.getHostAddress() + " " + port + " typ host generation 0";
                        observer.onIceCandidate(new IceCandidate(sections.get(i).mid, i, line));
                    }
                }
            }
        } catch (SocketException e) {
            // No interface to gather on: gathering completes without candidates.
        }
        synchronized (this) {
            gatheringState = IceGatheringState.COMPLETE;
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    /**
     * Connected is reported without any connectivity check or media as soon as both descriptions
     * and a remote candidate are present; WebRTC reports it only after an ICE check succeeds and
     * can report FAILED.
     */
    private void checkConnected() {
        synchronized (this) {
            if (connectionState != IceConnectionState.NEW || localDescription == null || remoteDescription == null || !remoteCandidate)
                return;
            connectionState = IceConnectionState.CONNECTED;
        }
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onIceConnectionReceivingChange(true);
    }
}
