// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
// A peer connection that negotiates for real but carries no media: it takes a remote offer (or
// answer), binds its transceivers to the offer's media sections and reports the remote tracks;
// makes an answer (or offer) whose sections, directions and codecs follow the transceivers and
// the offer; gathers one host candidate on a loopback UDP socket (none when only relay is
// allowed, as it has no TURN client); and checks connectivity by sending a datagram to each
// remote candidate and waiting for the echo. Observer and SdpObserver calls come from the
// factory's signalling thread, as with the engine.
package org.webrtc;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public class PeerConnection {
    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE }

    public enum IceTransportsType { RELAY, ALL }

    public enum SdpSemantics { UNIFIED_PLAN }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;
        public final TlsCertPolicy tlsCertPolicy;

        public IceServer(String uri, String username, String password, TlsCertPolicy tlsCertPolicy) {
            this.urls = Collections.singletonList(uri);
            this.username = username;
            this.password = password;
            this.tlsCertPolicy = tlsCertPolicy;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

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

    private static final String TAG = "PeerConnection";
    private static final int CHECK_TIMEOUT_MS = 2000;

    private final RTCConfiguration configuration;
    private final Observer observer;
    private final ExecutorService signalingThread;
    private final List<RtpTransceiver> transceivers = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final String ufrag = UUID.randomUUID().toString().substring(0, 8);
    private final String pwd = UUID.randomUUID().toString().replace("-", "");
    private final String streamId = UUID.randomUUID().toString();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private DatagramSocket socket;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private volatile boolean closed;
    private long bytesSent;
    private long bytesReceived;

    PeerConnection(RTCConfiguration configuration, Observer observer, ExecutorService signalingThread) {
        this.configuration = configuration;
        this.observer = observer;
        this.signalingThread = signalingThread;
    }

    /**
     * The streamIds are ignored: each sending section gets this connection's single random
     * streamId in a=msid, where the engine writes the ids given here.
     */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender(track);
        transceivers.add(newTransceiver(track.kind(), sender, RtpTransceiver.RtpTransceiverDirection.SEND_RECV));
        return sender;
    }

    public List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (RtpTransceiver transceiver : transceivers) {
            senders.add(transceiver.sender);
        }
        return senders;
    }

    public List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    /**
     * Every offer lists only opus on payload 111 and VP8 on 96, where the engine lists all the
     * codecs its encoder and decoder factories support.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        run(() -> {
            List<MediaConstraints.KeyValuePair> pairs = new ArrayList<>(constraints.mandatory);
            pairs.addAll(constraints.optional);
            for (MediaConstraints.KeyValuePair pair : pairs) {
                if (pair.value.equals("true") && pair.key.startsWith("OfferToReceive")) {
                    addReceiveOnly(pair.key.equals("OfferToReceiveAudio") ? "audio" : "video");
                }
            }
            StringBuilder sdp = new StringBuilder();
            List<String> mids = new ArrayList<>();
            for (RtpTransceiver transceiver : transceivers) {
                if (transceiver.mid == null) {
                    transceiver.mid = String.valueOf(transceivers.indexOf(transceiver));
                }
                mids.add(transceiver.mid);
                List<String> codec = transceiver.kind.equals("audio")
                        ? List.of("111", "a=rtpmap:111 opus/48000/2") : List.of("96", "a=rtpmap:96 VP8/90000");
                boolean send = transceiver.sender.track() != null && sends(transceiver.direction());
                writeSection(sdp, transceiver, codec.subList(0, 1), codec.subList(1, 2), send, receives(transceiver.direction()));
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, header(mids) + sdp));
        });
    }

    /**
     * The answer keeps every format and codec line of the offer unchanged, where the engine keeps
     * only those its own codecs share with the offer.
     */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        run(() -> {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("createAnswer needs a remote offer");
                return;
            }
            StringBuilder sdp = new StringBuilder();
            List<String> mids = new ArrayList<>();
            for (Section section : Section.parse(remoteDescription.description)) {
                RtpTransceiver transceiver = transceiver(section.mid);
                mids.add(section.mid);
                boolean send = transceiver.sender.track() != null && sends(transceiver.direction()) && receives(section.direction);
                boolean receive = receives(transceiver.direction()) && sends(section.direction);
                writeSection(sdp, transceiver, section.formats, section.codecLines, send, receive);
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, header(mids) + sdp));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        run(() -> {
            localDescription = sdp;
            signaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            if (socket == null) {
                gather(Section.parse(sdp.description).get(0).mid);
            }
            checkConnectivity();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        run(() -> {
            List<Section> sections = Section.parse(sdp.description);
            if (sections.isEmpty()) {
                sdpObserver.onSetFailure("the description has no media section");
                return;
            }
            remoteDescription = sdp;
            for (Section section : sections) {
                RtpTransceiver transceiver = transceiver(section.mid);
                if (transceiver == null) {
                    transceiver = unboundTransceiver(section.kind);
                    transceiver.mid = section.mid;
                }
                // Each sending remote section fires onAddTrack and onTrack on every set, even for
                // a section seen before, where the engine fires them only when a track is new to
                // the receiver.
                if (sends(section.direction)) {
                    MediaStreamTrack track = section.kind.equals("video")
                            ? new VideoTrack(section.trackId) : new AudioTrack(section.trackId);
                    transceiver.getReceiver().setTrack(track);
                    MediaStream stream = new MediaStream(section.streamId);
                    stream.tracks.add(track);
                    observer.onAddTrack(transceiver.getReceiver(), new MediaStream[]{stream});
                    observer.onTrack(transceiver);
                }
            }
            signaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            checkConnectivity();
        });
    }

    /** Returns false when there is no remote description to add the candidate to. */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remoteDescription == null) {
            return false;
        }
        run(() -> {
            remoteCandidates.add(candidate);
            checkConnectivity();
        });
        return true;
    }

    /** Transport counters of the connectivity checks: no media flows through the stand-in. */
    public void getStats(RTCStatsCollectorCallback callback) {
        run(() -> {
            Map<String, Object> members = new HashMap<>();
            members.put("bytesSent", BigInteger.valueOf(bytesSent));
            members.put("bytesReceived", BigInteger.valueOf(bytesReceived));
            Map<String, RTCStats> stats = new HashMap<>();
            stats.put("RTCTransport_0_1", new RTCStats(members));
            callback.onStatsDelivered(new RTCStatsReport(stats));
        });
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (socket != null) {
            socket.close();
        }
        iceState(IceConnectionState.CLOSED);
        signaling(SignalingState.CLOSED);
    }

    public void dispose() {
        close();
        transceivers.clear();
    }

    private void run(Runnable task) {
        if (!closed && !signalingThread.isShutdown()) {
            signalingThread.execute(() -> {
                if (!closed) {
                    task.run();
                }
            });
        }
    }

    private RtpTransceiver newTransceiver(String kind, RtpSender sender, RtpTransceiver.RtpTransceiverDirection direction) {
        String id = UUID.randomUUID().toString();
        MediaStreamTrack track = kind.equals("video") ? new VideoTrack(id) : new AudioTrack(id);
        return new RtpTransceiver(kind, sender, new RtpReceiver(track), direction);
    }

    /** OfferToReceiveAudio/Video true: a receive-only transceiver when none of that kind exists. */
    private void addReceiveOnly(String kind) {
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.kind.equals(kind)) {
                return;
            }
        }
        transceivers.add(newTransceiver(kind, new RtpSender(null), RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
    }

    private RtpTransceiver transceiver(String mid) {
        for (RtpTransceiver transceiver : transceivers) {
            if (mid.equals(transceiver.mid)) {
                return transceiver;
            }
        }
        return null;
    }

    /** The first transceiver of that kind not bound to a section yet (addTrack's), else a new one. */
    private RtpTransceiver unboundTransceiver(String kind) {
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.mid == null && transceiver.kind.equals(kind)) {
                return transceiver;
            }
        }
        RtpTransceiver transceiver = newTransceiver(kind, new RtpSender(null), RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
        transceivers.add(transceiver);
        return transceiver;
    }

    private static boolean sends(RtpTransceiver.RtpTransceiverDirection direction) {
        return direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
    }

    private static boolean receives(RtpTransceiver.RtpTransceiverDirection direction) {
        return direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY;
    }

    private static RtpTransceiver.RtpTransceiverDirection direction(boolean send, boolean receive) {
        return send ? (receive ? RtpTransceiver.RtpTransceiverDirection.SEND_RECV : RtpTransceiver.RtpTransceiverDirection.SEND_ONLY)
                : (receive ? RtpTransceiver.RtpTransceiverDirection.RECV_ONLY : RtpTransceiver.RtpTransceiverDirection.INACTIVE);
    }

    /**
     * No a=fingerprint or a=setup lines are written, unlike the engine, whose DTLS needs them in
     * each description it makes.
     */
    private static String header(List<String> mids) {
        return "v=0\r\no=- " + (System.nanoTime() & Long.MAX_VALUE) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "a=group:BUNDLE " + String.join(" ", mids) + "\r\n";
    }

    private void writeSection(StringBuilder sdp, RtpTransceiver transceiver, List<String> formats, List<String> codecLines,
                              boolean send, boolean receive) {
        sdp.append("m=").append(transceiver.kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(String.join(" ", formats)).append("\r\n")
                .append("c=IN IP4 0.0.0.0\r\na=mid:").append(transceiver.mid).append("\r\n")
                .append("a=").append(direction(send, receive).sdp).append("\r\n")
                .append("a=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(pwd).append("\r\na=rtcp-mux\r\n");
        for (String line : codecLines) {
            sdp.append(line).append("\r\n");
        }
        if (send) {
            sdp.append("a=msid:").append(streamId).append(' ').append(transceiver.sender.track().id()).append("\r\n");
        }
    }

    /**
     * The configured ICE servers are never contacted, so no server-reflexive candidate is made
     * either, where the engine gathers host candidates on each usable network interface plus STUN
     * and TURN ones.
     */
    private void gather(String mid) {
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        if (configuration.iceTransportsType == IceTransportsType.ALL) {
            try {
                socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                socket.setSoTimeout(CHECK_TIMEOUT_MS);
                observer.onIceCandidate(new IceCandidate(mid, 0, "candidate:1 1 udp 2122260223 "
                        + socket.getLocalAddress().getHostAddress() + " " + socket.getLocalPort() + " typ host ufrag " + ufrag));
            } catch (IOException e) {
                Logging.d(TAG, "no host candidate: " + e);
            }
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    /** Once both descriptions and a remote candidate are there: ping each candidate, wait for its echo. */
    private void checkConnectivity() {
        // Checks run only once: after the state leaves NEW, later candidates are stored but never
        // tried, unlike the engine, which keeps forming and checking new candidate pairs.
        if (iceState != IceConnectionState.NEW || localDescription == null || remoteDescription == null
                || socket == null || remoteCandidates.isEmpty()) {
            return;
        }
        iceState(IceConnectionState.CHECKING);
        for (IceCandidate candidate : remoteCandidates) {
            String[] field = candidate.sdp.split(" ");
            if (field.length < 8 || !field[2].equalsIgnoreCase("udp")) {
                continue;
            }
            try {
                // The ping is plain text, and the receive blocks the signalling thread for up to
                // CHECK_TIMEOUT_MS per candidate; the engine sends STUN binding requests from its
                // own network thread instead.
                byte[] ping = ("ping " + ufrag).getBytes();
                socket.send(new DatagramPacket(ping, ping.length, InetAddress.getByName(field[4]), Integer.parseInt(field[5])));
                bytesSent += ping.length;
                DatagramPacket echo = new DatagramPacket(new byte[1500], 1500);
                socket.receive(echo);
                bytesReceived += echo.getLength();
                iceState(IceConnectionState.CONNECTED);
                return;
            } catch (IOException | NumberFormatException e) {
                Logging.d(TAG, "connectivity check to " + candidate.sdp + " failed: " + e);
            }
        }
        if (!closed) {
            iceState(IceConnectionState.FAILED);
        }
    }

    private void iceState(IceConnectionState state) {
        iceState = state;
        Logging.d(TAG, "ICE " + state);
        observer.onIceConnectionChange(state);
    }

    private void signaling(SignalingState state) {
        Logging.d(TAG, "signalling " + state);
        observer.onSignalingChange(state);
    }

    /** One media section (m= line and its attributes) of a description. */
    private static class Section {
        String kind;
        String mid;
        RtpTransceiver.RtpTransceiverDirection direction = RtpTransceiver.RtpTransceiverDirection.SEND_RECV;
        List<String> formats = new ArrayList<>();
        List<String> codecLines = new ArrayList<>();
        String streamId = "-";
        String trackId;

        static List<Section> parse(String sdp) {
            List<Section> sections = new ArrayList<>();
            Section section = null;
            for (String line : sdp.split("\r?\n")) {
                if (line.startsWith("m=")) {
                    String[] field = line.substring(2).split(" ");
                    section = new Section();
                    section.kind = field[0];
                    section.mid = String.valueOf(sections.size());
                    section.trackId = field[0] + sections.size();
                    section.formats.addAll(List.of(field).subList(Math.min(3, field.length), field.length));
                    sections.add(section);
                } else if (section != null && line.startsWith("a=mid:")) {
                    section.mid = line.substring(6);
                } else if (section != null && (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:"))) {
                    section.codecLines.add(line);
                } else if (section != null && line.startsWith("a=msid:")) {
                    String[] ids = line.substring(7).split(" ");
                    section.streamId = ids[0];
                    section.trackId = ids.length > 1 ? ids[1] : ids[0];
                } else if (section != null && line.startsWith("a=")) {
                    for (RtpTransceiver.RtpTransceiverDirection direction : RtpTransceiver.RtpTransceiverDirection.values()) {
                        if (line.equals("a=" + direction.sdp)) {
                            section.direction = direction;
                        }
                    }
                }
            }
            return sections;
        }
    }
}
