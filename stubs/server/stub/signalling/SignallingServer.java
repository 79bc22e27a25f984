// Stand-in for the video call's servers (see README-video.md): the Socket.IO signalling server,
// served by netty-socketio on path /socket.io/api/v1, and, through VideoRestApi, the REST calls
// of the app and the library (meeting token, breakout join/leave/rejoin, webinar stream and
// publish). It keeps meetings and their participants in memory: a participant is admitted with a
// meeting token, connects with it in the auth query, gets "success", and after "device-ready"
// the participant list and an SDP offer with the server's ICE candidate (the server is the
// offerer, as an SFU is). It takes the answer and the client's candidates, echoes connectivity
// checks on its UDP port, keeps each participant's mute and hand state and relays those changes,
// a moderator's "mute" and "remove-all-participant" (as "close"), and joins and leaves. No media
// is sent.
package stub.signalling;

import com.corundumstudio.socketio.AuthorizationResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.protocol.ConnPacket;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.util.internal.PlatformDependent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignallingServer implements AutoCloseable {
    public static final String PATH = "/socket.io/api/v1";

    static {
        // The tests tell the app's libraries that they run on Android (java.vm.name "Dalvik", see
        // pom.xml); this server runs on the JVM, so netty is set up while it is told so.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Java HotSpot");
        try {
            PlatformDependent.isAndroid();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    public static class Meeting {
        public final String id = UUID.randomUUID().toString();
        public final String title;
        /** the meeting a breakout room was opened from; null for a main meeting */
        public final String parentId;
        final Map<String, Member> members = new ConcurrentHashMap<>();
        /** an audio-only call: the offer has no video section */
        public volatile boolean audioOnly;

        Meeting(String title, String parentId) {
            this.title = title;
            this.parentId = parentId;
        }
    }

    public static class Member {
        public final String callID = UUID.randomUUID().toString();
        public final String token = UUID.randomUUID().toString();
        public final Meeting meeting;
        public final String name;
        public final String role;
        public volatile boolean joined;
        public volatile boolean audioMuted;
        public volatile boolean videoMuted;
        public volatile boolean raised;
        /** what the client sends, from the directions of its answer */
        public volatile boolean audio;
        public volatile boolean video;
        public volatile String device;
        public volatile String answer;
        public final List<String> candidates = new CopyOnWriteArrayList<>();
        volatile SocketIOClient client;

        Member(Meeting meeting, String name, String role) {
            this.meeting = meeting;
            this.name = name;
            this.role = role;
        }
    }

    final Map<String, Meeting> meetings = new ConcurrentHashMap<>();
    final Map<String, Member> members = new ConcurrentHashMap<>();
    private final Map<UUID, Member> sessions = new ConcurrentHashMap<>();
    /** breakout token -> the member, admitted to the breakout room, that may join with it */
    final Map<String, Member> breakoutInvites = new ConcurrentHashMap<>();
    private final SocketIOServer io;
    private final int port;
    private final DatagramSocket media;
    private final VideoRestApi rest;

    private SignallingServer(int port, int restPort) throws IOException {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setContext(PATH);
        config.setAuthorizationListener(data -> new AuthorizationResult(members.containsKey(String.valueOf(data.getSingleUrlParam("auth")))));
        io = new SocketIOServer(config);
        io.addConnectListener(this::onConnect);
        io.addDisconnectListener(this::onDisconnect);
        io.addEventListener("device-ready", String.class, (client, data, ack) -> onDeviceReady(client, data));
        io.addEventListener("answer", String.class, (client, data, ack) -> onAnswer(client, data));
        io.addEventListener("ice", String.class, (client, data, ack) -> member(client).candidates.add(json(data).get("candidate").getAsString()));
        io.addEventListener("audio-muted", String.class, (client, data, ack) -> onMuted(client, data, "audio-muted"));
        io.addEventListener("video-muted", String.class, (client, data, ack) -> onMuted(client, data, "video-muted"));
        io.addEventListener("hand-raised", String.class, (client, data, ack) -> onHandRaised(client, data));
        io.addEventListener("mute", String.class, (client, data, ack) -> onMute(client, data));
        io.addEventListener("remove-all-participant", String.class, (client, data, ack) -> onRemoveAll(client));
        io.start();
        media = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread echo = new Thread(this::echo, "stub-media-echo");
        echo.setDaemon(true);
        echo.start();
        rest = new VideoRestApi(this, restPort);
    }

    /** Starts on free ports of 127.0.0.1. */
    public static SignallingServer start() throws IOException {
        return new SignallingServer(freePort(), 0);
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Answers a REST call of the video servers (meeting token, breakout, webinar) on another server's port. */
    public void handle(com.sun.net.httpserver.HttpExchange exchange) throws IOException {
        rest.handle(exchange);
    }

    /** The base URL of the REST calls, ending in "/". */
    public String baseUrl() {
        return rest.baseUrl();
    }

    public Meeting meeting(String id) {
        return meetings.get(id);
    }

    public Meeting createMeeting(String title) {
        return add(new Meeting(title, null));
    }

    /** Admits a participant ("moderator" or "guest"); their token opens the signalling socket. */
    public Member admit(Meeting meeting, String name, String role) {
        Member member = new Member(meeting, name, role);
        meeting.members.put(member.callID, member);
        members.put(member.token, member);
        return member;
    }

    public Member member(String token) {
        return members.get(token);
    }

    /** An invitation to the meeting, as the app receives it by push: a pre-auth token. */
    public String invite(Meeting meeting, String name, String role) {
        return rest.invite(meeting, name, role);
    }

    /** The participants admitted to the meeting. */
    public List<Member> members(Meeting meeting) {
        return new ArrayList<>(meeting.members.values());
    }

    /** A moderator's move: opens a breakout room for the participant and invites them to it. */
    public Meeting moveToBreakout(Member member, String from) {
        Meeting room = add(new Meeting(member.meeting.title + " (breakout)", member.meeting.id));
        String breakoutToken = UUID.randomUUID().toString();
        breakoutInvites.put(breakoutToken, admit(room, member.name, member.role));
        send(member, "breakout-room-move", map("token", breakoutToken, "breakoutRoomID", room.id, "to", member.callID, "from", from));
        return room;
    }

    /** How many webinar event streams of the meeting are open. */
    public int viewers(Meeting meeting) {
        return rest.viewers(meeting);
    }

    @Override
    public void close() {
        rest.close();
        io.stop();
        media.close();
    }

    private Meeting add(Meeting meeting) {
        meetings.put(meeting.id, meeting);
        return meeting;
    }

    /**
     * netty-socketio calls this as the websocket opens, before the client's own CONNECT packet (with
     * Engine.IO 4 it answers that one later), so the CONNECT answer goes out first here: events
     * sent ahead of it would reach socket.io-client 2.1.2 with their name as first argument.
     */
    private void onConnect(SocketIOClient client) {
        Member member = members.get(client.getHandshakeData().getSingleUrlParam("auth"));
        sessions.put(client.getSessionId(), member);
        member.client = client;
        Packet connected = new Packet(PacketType.MESSAGE, client.getEngineIOVersion());
        connected.setSubType(PacketType.CONNECT);
        connected.setNsp("");
        connected.setData(new ConnPacket(client.getSessionId()));
        client.send(connected);
        send(member, "success", map("meetingID", member.meeting.id, "callID", member.callID, "role", member.role,
                "type", "active", "name", member.name, "waiting", false, "authenticated", true, "layout", "default"));
    }

    private void onDeviceReady(SocketIOClient client, String device) {
        Member member = member(client);
        member.device = device;
        member.joined = true;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Member other : member.meeting.members.values()) {
            if (other.joined) {
                list.add(participant(other));
            }
        }
        send(member, "participants", list);
        broadcast(member, "participant-joined", participant(member));
        send(member, "offer", map("type", "offer", "sdp", offer(member)));
        send(member, "ice", map("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 " + media.getLocalPort() + " typ host",
                "sdpMid", "0", "sdpMLineIndex", 0));
    }

    private void onAnswer(SocketIOClient client, String data) {
        Member member = member(client);
        String sdp = json(data).get("sdp").getAsString();
        String kind = "";
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.equals("a=sendrecv") || line.equals("a=sendonly")) {
                member.audio |= kind.equals("audio");
                member.video |= kind.equals("video");
            }
        }
        member.answer = sdp;
    }

    private void onMuted(SocketIOClient client, String data, String event) {
        Member member = member(client);
        boolean muted = json(data).get("muted").getAsBoolean();
        if (event.equals("audio-muted")) {
            member.audioMuted = muted;
        } else {
            member.videoMuted = muted;
        }
        broadcast(member, event, map("muted", muted, "from", member.callID));
    }

    private void onHandRaised(SocketIOClient client, String data) {
        Member member = member(client);
        member.raised = json(data).get("raised").getAsBoolean();
        broadcast(member, "hand-raised", map("raised", member.raised, "from", member.callID,
                "timestamp", String.valueOf(System.currentTimeMillis())));
    }

    /** A moderator mutes one participant's audio or video. */
    private void onMute(SocketIOClient client, String data) {
        Member moderator = member(client);
        JsonObject mute = json(data);
        Member target = moderator.meeting.members.get(mute.get("to").getAsString());
        if (moderator.role.equals("moderator") && target != null) {
            send(target, "mute", map("from", moderator.callID, "to", target.callID, "type", mute.get("type").getAsString(),
                    "mute", mute.get("mute").getAsBoolean()));
        }
    }

    /** A moderator ends the meeting for everyone else. */
    private void onRemoveAll(SocketIOClient client) {
        Member moderator = member(client);
        if (moderator.role.equals("moderator")) {
            for (Member other : moderator.meeting.members.values()) {
                if (other != moderator && other.client != null) {
                    send(other, "close", map("from", moderator.callID));
                    other.client.disconnect();
                }
            }
        }
    }

    private void onDisconnect(SocketIOClient client) {
        Member member = sessions.remove(client.getSessionId());
        if (member != null && member.client != null && member.client.getSessionId().equals(client.getSessionId())) {
            member.client = null;
            if (member.joined) {
                member.joined = false;
                broadcast(member, "participant-left", participant(member));
            }
        }
    }

    private Member member(SocketIOClient client) {
        return sessions.get(client.getSessionId());
    }

    /** The SFU's offer: it receives the participant's audio and video and sends the meeting's (audio alone for an audio-only meeting). */
    private String offer(Member member) {
        String ice = "c=IN IP4 0.0.0.0\r\na=ice-ufrag:" + member.callID.substring(0, 8) + "\r\na=ice-pwd:"
                + member.token.replace("-", "") + "\r\na=rtcp-mux\r\na=sendrecv\r\n";
        String stream = "a=msid:" + member.meeting.id + " ";
        String audio = "v=0\r\no=- " + System.currentTimeMillis() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE 0"
                + (member.meeting.audioOnly ? "" : " 1") + "\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111 103\r\n" + ice + "a=mid:0\r\na=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\n"
                + stream + "audio-" + member.meeting.id + "\r\n";
        return member.meeting.audioOnly ? audio : audio
                + "m=video 9 UDP/TLS/RTP/SAVPF 96 102\r\n" + ice + "a=mid:1\r\na=rtpmap:96 VP8/90000\r\na=rtpmap:102 H264/90000\r\n"
                + stream + "video-" + member.meeting.id + "\r\n";
    }

    private void echo() {
        byte[] buffer = new byte[1500];
        while (!media.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                media.receive(packet);
                media.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
            } catch (IOException e) {
                // closed
            }
        }
    }

    static Map<String, Object> participant(Member member) {
        return map("callID", member.callID, "name", member.name, "role", member.role, "type", "active", "promoted", true,
                "joined", member.joined, "waiting", false, "audio", member.audio, "video", member.video,
                "audioMuted", member.audioMuted, "videoMuted", member.videoMuted, "raised", member.raised);
    }

    private static void send(Member member, String event, Object data) {
        SocketIOClient client = member.client;
        if (client != null) {
            client.sendEvent(event, data);
        }
    }

    private static void broadcast(Member from, String event, Object data) {
        for (Member other : from.meeting.members.values()) {
            if (other != from) {
                send(other, event, data);
            }
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static JsonObject json(String data) {
        return JsonParser.parseString(data).getAsJsonObject();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Runs the stand-in until stopped, with one meeting and an invitation for the app. */
    public static void main(String[] args) throws Exception {
        SignallingServer server = start();
        Meeting meeting = server.createMeeting("Consultation");
        System.out.println("signalling " + server.socketUrl() + PATH + ", REST " + server.baseUrl());
        System.out.println("meeting " + meeting.id + ", pre-auth token " + server.invite(meeting, "Patient", "guest"));
        Thread.currentThread().join();
    }
}
