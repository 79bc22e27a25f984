// Stand-in for the video servers' REST calls (see SignallingServer and README-video.md), on the
// JDK's HTTP server: the app's meeting token (a pre-auth invitation turned into a participant of
// the meeting), the library's breakout join / leave / rejoin, and the webinar's server-sent
// event stream and publish.
package stub.signalling;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class VideoRestApi {
    private static final Pattern MEETING_TOKEN = Pattern.compile("/api/v1/pre-auth/meeting/([^/]+)/meeting-token");
    private static final Pattern BREAKOUT = Pattern.compile("/api/v1/meeting/([^/]+)/breakout/(join|leave|rejoin)");
    private static final Gson GSON = new Gson();

    private final SignallingServer server;
    private final HttpServer http;
    /** pre-auth token -> the invitation: meeting, name, role */
    private final Map<String, String[]> invitations = new ConcurrentHashMap<>();
    /** meeting id -> open webinar event streams */
    private final Map<String, List<OutputStream>> streams = new ConcurrentHashMap<>();

    VideoRestApi(SignallingServer server, int port) throws IOException {
        this.server = server;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-video-rest");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** An invitation to the meeting, as the app receives it by push: the pre-auth token. */
    String invite(SignallingServer.Meeting meeting, String name, String role) {
        String token = UUID.randomUUID().toString();
        invitations.put(token, new String[]{meeting.id, name, role});
        return token;
    }

    int viewers(SignallingServer.Meeting meeting) {
        return streams.getOrDefault(meeting.id, List.of()).size();
    }

    void close() {
        http.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
        Matcher meetingToken = MEETING_TOKEN.matcher(path);
        Matcher breakout = BREAKOUT.matcher(path);
        if (meetingToken.matches() && exchange.getRequestMethod().equals("POST")) {
            String[] invitation = invitations.get(auth);
            SignallingServer.Meeting meeting = invitation == null ? null : server.meetings.get(invitation[0]);
            if (meeting == null || !meeting.id.equals(meetingToken.group(1))) {
                reply(exchange, 401, "{}");
                return;
            }
            SignallingServer.Member member = server.admit(meeting, invitation[1], invitation[2]);
            reply(exchange, 200, GSON.toJson(SignallingServer.map("token", member.token, "title", meeting.title,
                    "server", server.socketUrl(), "iceServers", List.of(), "role", member.role, "type", "active",
                    "audioMuted", false, "audioOnlyCall", false, "meetingID", meeting.id, "breakout", meeting.parentId != null,
                    "breakoutParentMeetingID", meeting.parentId, "participantCount", meeting.members.size())));
        } else if (breakout.matches() && exchange.getRequestMethod().equals("POST")) {
            breakout(exchange, breakout.group(1), breakout.group(2), auth);
        } else if (path.equals("/webinar/event-stream") && exchange.getRequestMethod().equals("GET")) {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            subscribe(exchange, server.member(query.replaceFirst("^authorization=", "")));
        } else if (path.equals("/webinar/publish") && exchange.getRequestMethod().equals("POST")) {
            publish(exchange, server.member(auth));
        } else {
            reply(exchange, 404, "{}");
        }
    }

    /**
     * join: the participant (bearer: their token in the meeting) takes the breakout room they were
     * moved to (body: the breakout token) and gets that room's token. leave: they decline it.
     * rejoin: a participant of a breakout room (bearer: their token there) goes back to the
     * meeting it was opened from.
     */
    private void breakout(HttpExchange exchange, String meetingId, String action, String auth) throws IOException {
        SignallingServer.Member member = server.member(auth);
        SignallingServer.Member room = null;
        if (action.equals("rejoin")) {
            SignallingServer.Meeting parent = server.meetings.get(meetingId);
            if (member != null && parent != null && parent.id.equals(member.meeting.parentId)) {
                room = server.admit(parent, member.name, member.role);
            }
        } else if (member != null && member.meeting.id.equals(meetingId)) {
            String breakoutToken = SignallingServer.json(body(exchange)).get("token").getAsString();
            SignallingServer.Member invited = server.breakoutInvites.get(breakoutToken);
            if (invited != null && meetingId.equals(invited.meeting.parentId) && invited.name.equals(member.name)) {
                server.breakoutInvites.remove(breakoutToken);
                if (action.equals("leave")) {
                    reply(exchange, 200, "{}");
                    return;
                }
                room = invited;
            }
        }
        if (room == null) {
            reply(exchange, 401, "{}");
        } else {
            reply(exchange, 200, GSON.toJson(SignallingServer.map("token", room.token, "meetingID", room.meeting.id,
                    "server", server.socketUrl(), "iceServers", List.of())));
        }
    }

    /** Holds the stream open until a write to it fails. */
    private void subscribe(HttpExchange exchange, SignallingServer.Member member) throws IOException {
        if (member == null) {
            reply(exchange, 401, "{}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        OutputStream stream = exchange.getResponseBody();
        CountDownLatch ended = new CountDownLatch(1);
        OutputStream subscriber = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                stream.write(b);
            }

            @Override
            public void write(byte[] bytes) throws IOException {
                try {
                    stream.write(bytes);
                    stream.flush();
                } catch (IOException e) {
                    ended.countDown();
                    throw e;
                }
            }
        };
        subscriber.write((": " + member.name + " joined\n\n").getBytes(StandardCharsets.UTF_8));
        streams.computeIfAbsent(member.meeting.id, id -> new CopyOnWriteArrayList<>()).add(subscriber);
        try {
            ended.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        streams.get(member.meeting.id).remove(subscriber);
        exchange.close();
    }

    /** Sends the message, signed with the sender's name, to every stream of the sender's meeting. */
    private void publish(HttpExchange exchange, SignallingServer.Member member) throws IOException {
        if (member == null) {
            reply(exchange, 401, "{}");
            return;
        }
        JsonObject message = SignallingServer.json(body(exchange));
        message.addProperty("name", member.name);
        message.addProperty("roomID", member.meeting.id);
        message.addProperty("requestID", UUID.randomUUID().toString());
        byte[] event = ("event: message\ndata: " + message + "\n\n").getBytes(StandardCharsets.UTF_8);
        int delivered = 0;
        for (OutputStream stream : streams.getOrDefault(member.meeting.id, List.of())) {
            try {
                stream.write(event);
                delivered++;
            } catch (IOException e) {
                // that subscriber has gone
            }
        }
        reply(exchange, 200, "{\"delivered\":" + delivered + "}");
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
