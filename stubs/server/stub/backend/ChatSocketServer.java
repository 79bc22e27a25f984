/*
 * STAND-IN, not the real service: the chat's STOMP server, in memory, on Java-WebSocket's server
 * side. It speaks the part of STOMP 1.1/1.0 that the app's app.util.StompClient uses. The websocket
 * carries the access token in its "code" query parameter; CONNECT with a token that is no signed-in
 * session's is answered with ERROR, and that connection stays unconnected (frames after it are
 * ignored). Otherwise CONNECT is answered with CONNECTED, SUBSCRIBE and UNSUBSCRIBE keep and drop a
 * destination (/topic/chat/{a}/{b}), and a SEND to /app/chat goes to the backend's chat (Chat.send,
 * under the backend's lock), which stores it and hands the frame back for every subscriber of the
 * conversation's topic, the sender included, as MESSAGE.
 *
 * The app sends all its addresses to one server (ApiUtils.serverUrl keeps the path, and the
 * websocket's wss turns ws), so this server stands at the backend's door: start() opens one port
 * that passes each websocket upgrade to the STOMP server and every other request to the backend,
 * and baseUrl() is the address for the setting phr.server.
 */
package stub.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class ChatSocketServer extends WebSocketServer {

    /** A connection: its session (null when its token is no session's), whether it is CONNECTED, its subscriptions (id -> destination). */
    private static final class Client {
        JsonObject session;
        volatile boolean connected;
        final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    }

    private final BackendServer backend;
    private final Chat chat;
    private final ServerSocket door;
    private final ExecutorService relays = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "chat-door");
        thread.setDaemon(true);
        return thread;
    });
    private final CountDownLatch started = new CountDownLatch(1);
    private final AtomicLong messageIds = new AtomicLong();

    private ChatSocketServer(BackendServer backend, int port) throws IOException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        setReuseAddr(true);
        this.backend = backend;
        this.chat = (Chat) backend.areas.stream().filter(a -> a instanceof Chat).findFirst().orElseThrow();
        chat.publisher = this::deliver;
        door = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the STOMP server for this backend, and the door to both on this port (0: a free one). */
    public static ChatSocketServer start(BackendServer backend, int port) throws IOException, InterruptedException {
        ChatSocketServer server = new ChatSocketServer(backend, port);
        server.start();
        server.started.await(10, TimeUnit.SECONDS);
        server.relays.execute(server::openDoor);
        return server;
    }

    /** http://localhost:PORT, the door: the address for the setting phr.server. */
    public String baseUrl() {
        return "http://localhost:" + door.getLocalPort();
    }

    @Override
    public void stop() {
        try {
            door.close();
            stop(1000);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            relays.shutdownNow();
        }
    }

    /** The backend and its chat server behind one address: http://localhost:8089, or the port given. */
    public static void main(String[] args) throws Exception {
        ChatSocketServer server = start(BackendServer.start(0), args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub backend and chat server on " + server.baseUrl() + " (OTP text messages are printed here)");
        Thread.currentThread().join();
    }

    /* ======== STOMP ======== */

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Client client = new Client();
        String query = URI.create(handshake.getResourceDescriptor()).getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("code=")) client.session = backend.session(pair.substring(5));
        }
        conn.setAttachment(client);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Client client = conn.getAttachment();
        int end = text.indexOf("\n\n");
        if (client == null || text.isBlank() || end < 0) return;
        String[] lines = text.substring(0, end).trim().split("\n");
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) headers.putIfAbsent(lines[i].substring(0, colon), lines[i].substring(colon + 1));
        }
        String body = text.substring(end + 2).replace("\0", "").trim();
        switch (lines[0]) {
            case "CONNECT":
            case "STOMP":
                if (client.session == null) {
                    conn.send("ERROR\nmessage:unauthorized\ncontent-type:text/plain\n\nThe access token is not valid\0");
                } else {
                    client.connected = true;
                    conn.send("CONNECTED\nversion:1.1\nheart-beat:0,0\n\n\0");
                }
                return;
            case "DISCONNECT":
                conn.close();
                return;
            default:
        }
        if (!client.connected) return;
        if (lines[0].equals("SUBSCRIBE")) client.subscriptions.put(headers.get("id"), headers.get("destination"));
        if (lines[0].equals("UNSUBSCRIBE")) client.subscriptions.remove(headers.get("id"));
        if (lines[0].equals("SEND") && "/app/chat".equals(headers.get("destination"))) {
            synchronized (backend) {
                chat.send(JsonParser.parseString(body).getAsJsonObject());
            }
        }
    }

    /** Sends the frame as MESSAGE to each subscription of one of these topics. */
    private void deliver(List<String> topics, JsonObject frame) {
        for (WebSocket conn : getConnections()) {
            Client client = conn.getAttachment();
            if (client == null || !client.connected) continue;
            client.subscriptions.forEach((id, destination) -> {
                if (topics.contains(destination) && conn.isOpen()) {
                    conn.send("MESSAGE\ndestination:" + destination + "\nsubscription:" + id + "\nmessage-id:"
                            + messageIds.incrementAndGet() + "\ncontent-type:application/json\n\n" + frame + "\0");
                }
            });
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) ex.printStackTrace();
    }

    /* ======== the door ======== */

    private void openDoor() {
        while (!door.isClosed()) {
            try {
                Socket caller = door.accept();
                relays.execute(() -> relay(caller));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the request's head, then joins the caller to the STOMP server (a websocket upgrade) or to the backend. */
    private void relay(Socket caller) {
        try (caller) {
            InputStream in = caller.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int last = 0;
            for (int b = in.read(); b != -1; b = in.read()) {
                head.write(b);
                last = last << 8 | b;
                if (last == 0x0d0a0d0a) break;
            }
            boolean upgrade = head.toString(StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT).contains("upgrade: websocket");
            int port = upgrade ? getPort() : URI.create(backend.baseUrl()).getPort();
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
                server.getOutputStream().write(head.toByteArray());
                relays.execute(() -> pipe(server, caller));
                pipe(caller, server);
            }
        } catch (IOException e) {
            // the caller or the server went away
        }
    }

    /** Copies until either side ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // closed on the other side
        }
    }
}
