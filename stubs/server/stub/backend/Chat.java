/*
 * Part of the STAND-IN backend (see BackendServer): the chat. A conversation is the entry in a
 * person's "chatMessages" that the home and the chat lists show; its messageId names the thread, it
 * keeps the latest message (messageBody, createdDate), the unread counts of its receiver
 * (unreadCount) and of its creator (createdByUnread), and chatBlocked (with blockedCode, the party
 * that is blocked). This area serves each conversation's history and its blocking; the messages
 * themselves come and go over the websocket (ChatSocketServer), which hands them to send() under
 * the backend's lock. Seed: chat.json (the histories, a second clinician and his conversation).
 */
package stub.backend;

import static stub.backend.BackendServer.error;
import static stub.backend.BackendServer.fullName;
import static stub.backend.BackendServer.ok;
import static stub.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

final class Chat implements BackendServer.Area {
    /** Dates as the seed and the chat lists keep them. */
    private static final DateTimeFormatter LIST_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** Dates as a websocket frame carries them (WebSocFragment.parseDate). */
    private static final DateTimeFormatter FRAME_DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm", Locale.US);

    private final BackendServer backend;
    private final Map<String, JsonArray> history = new HashMap<>(); // conversation id -> its messages, oldest first
    private int lastId = 9000;
    /** Delivers a frame's JSON on the conversation's topics; set by the websocket server. */
    BiConsumer<List<String>, JsonObject> publisher = (topics, frame) -> { };

    Chat(BackendServer backend) throws IOException {
        this.backend = backend;
        JsonObject seed = BackendServer.loadSeed("chat.json");
        seed.getAsJsonArray("people").forEach(p -> backend.people.put(str(p.getAsJsonObject(), "civilId"), p.getAsJsonObject()));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("conversations").entrySet()) {
            JsonObject person = backend.people.get(e.getKey());
            if (!person.has("chatMessages")) person.add("chatMessages", new JsonArray());
            person.getAsJsonArray("chatMessages").addAll(e.getValue().getAsJsonArray());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("history").entrySet()) {
            JsonObject chat = conversation(e.getKey(), null, null);
            for (JsonElement m : e.getValue().getAsJsonArray()) {
                JsonObject message = m.getAsJsonObject();
                message.add("subject", chat.get("subject"));
                record(chat, message);
            }
        }
    }

    @Override
    public JsonObject route(String method, String[] path, JsonObject body, JsonObject session) {
        String route = method + " " + String.join("/", path);
        if (route.startsWith("GET chat/getMessage/") && path.length == 3) return messages(path[2], session);
        if (route.equals("POST websocket/blockRecipient")) return block(body, session, true);
        if (route.equals("POST websocket/unBlockRecipient")) return block(body, session, false);
        return null;
    }

    /** The conversation's history, oldest first, for one of its two parties (code 4 otherwise). */
    private JsonObject messages(String id, JsonObject session) {
        JsonObject chat = conversation(id, null, null);
        if (chat == null || !isParty(chat, str(session, "civilId"))) return error(4, "No such conversation");
        JsonArray list = new JsonArray();
        for (JsonElement m : history.get(id)) {
            JsonObject message = m.getAsJsonObject().deepCopy();
            message.addProperty("createdDateTimeStamp", BackendServer.localMillis(LocalDateTime.parse(str(message, "createdDate"), LIST_DATE)));
            message.addProperty("bloked", blocked(chat) ? 1 : 0);
            list.add(message);
        }
        return ok(list);
    }

    /**
     * The signed-in host (hostCode) blocks or unblocks the other party (friendCode); the blocked
     * party cannot unblock. Both screens of the conversation hear of it in a frame without sender.
     */
    private JsonObject block(JsonObject body, JsonObject session, boolean blocking) {
        String host = str(body, "hostCode");
        String friend = str(body, "friendCode");
        JsonObject chat = conversation(null, host, friend);
        if (chat == null) return error(4, "No such conversation");
        if (!Objects.equals(host, str(session, "civilId")) || host.equals(str(chat, "blockedCode"))) {
            return error(3, "Only the other party can change this chat's block");
        }
        chat.addProperty("chatBlocked", blocking ? "Y" : "N");
        chat.addProperty("blockedCode", blocking ? friend : null);
        publisher.accept(topics(chat), frame(chat, "", "", "", LocalDateTime.now()));
        return ok(new JsonPrimitive(true));
    }

    /**
     * A message from the websocket (subject, createdBy, messageBody, prevMessageId,
     * recipient.recipientCode): stored in its conversation (a new one when the two have none), the
     * receiver's unread count goes up, and it goes out on the topic. A blocked party's message is
     * refused: only the block state goes out.
     */
    void send(JsonObject message) {
        String from = str(message, "createdBy");
        String to = str(message.getAsJsonObject("recipient"), "recipientCode");
        JsonObject chat = conversation(str(message, "prevMessageId"), from, to);
        if (chat == null) chat = start(from, to, str(message, "subject"));
        if (chat == null || !isParty(chat, from) || !isParty(chat, to)) return;
        if (blocked(chat) && from.equals(str(chat, "blockedCode"))) {
            publisher.accept(topics(chat), frame(chat, "", "", "", LocalDateTime.now()));
            return;
        }
        LocalDateTime now = LocalDateTime.now();
        JsonObject stored = new JsonObject();
        stored.addProperty("createdBy", from);
        stored.addProperty("receivedBy", to);
        stored.addProperty("createdDate", now.format(LIST_DATE));
        stored.addProperty("subject", str(message, "subject"));
        stored.addProperty("messageBody", str(message, "messageBody"));
        record(chat, stored);
        chat.add("messageBody", stored.get("messageBody"));
        chat.add("createdDate", stored.get("createdDate"));
        String unread = to.equals(str(chat, "receivedBy")) ? "unreadCount" : "createdByUnread";
        chat.addProperty(unread, (chat.has(unread) ? chat.get(unread).getAsInt() : 0) + 1);
        publisher.accept(topics(chat), frame(chat, from, to, str(message, "messageBody"), now));
    }

    private void record(JsonObject chat, JsonObject message) {
        message.addProperty("messageId", String.valueOf(++lastId));
        message.add("prevMessageId", chat.get("prevMessageId"));
        history.computeIfAbsent(str(chat, "messageId"), k -> new JsonArray()).add(message);
    }

    /** A new conversation of the sender with the receiver, kept with the receiver's chats. */
    private JsonObject start(String from, String to, String subject) {
        JsonObject sender = backend.people.get(from);
        JsonObject receiver = backend.people.get(to);
        if (sender == null || receiver == null) return null;
        JsonObject chat = new JsonObject();
        String id = String.valueOf(++lastId);
        chat.addProperty("messageId", id);
        chat.addProperty("prevMessageId", Long.parseLong(id));
        chat.addProperty("createdBy", from);
        chat.addProperty("createdName", fullName(sender, "names"));
        chat.addProperty("createdNameNls", fullName(sender, "namesNls"));
        chat.addProperty("sexCode", str(sender, "gender").substring(0, 1));
        chat.addProperty("receivedBy", to);
        chat.addProperty("subject", subject);
        chat.addProperty("unreadCount", 0);
        chat.addProperty("chatBlocked", "N");
        if (!receiver.has("chatMessages")) receiver.add("chatMessages", new JsonArray());
        receiver.getAsJsonArray("chatMessages").add(chat);
        return chat;
    }

    /** The conversation with this id, else the one between these two people; null if none. */
    private JsonObject conversation(String id, String a, String b) {
        for (JsonObject person : backend.people.values()) {
            for (JsonElement e : person.has("chatMessages") ? person.getAsJsonArray("chatMessages") : new JsonArray()) {
                JsonObject chat = e.getAsJsonObject();
                if (id != null ? id.equals(str(chat, "messageId")) : isParty(chat, a) && isParty(chat, b) && !a.equals(b)) return chat;
            }
        }
        return id != null && a != null ? conversation(null, a, b) : null;
    }

    private static boolean isParty(JsonObject chat, String civilId) {
        return civilId != null && (civilId.equals(str(chat, "createdBy")) || civilId.equals(str(chat, "receivedBy")));
    }

    private static boolean blocked(JsonObject chat) {
        return "Y".equals(str(chat, "chatBlocked"));
    }

    /** Each side's screen builds the topic in its own order: /topic/chat/{a}/{b} and /topic/chat/{b}/{a}. */
    private static List<String> topics(JsonObject chat) {
        String a = str(chat, "createdBy");
        String b = str(chat, "receivedBy");
        return List.of("/topic/chat/" + a + "/" + b, "/topic/chat/" + b + "/" + a);
    }

    /** A frame as WebSocFragment reads it; one without sender carries only the block state. */
    private static JsonObject frame(JsonObject chat, String from, String to, String body, LocalDateTime at) {
        JsonObject frame = new JsonObject();
        frame.addProperty("createdBy", from);
        frame.add("subject", chat.get("subject"));
        frame.addProperty("prevMessageId", str(chat, "messageId"));
        frame.addProperty("messageBody", body);
        frame.addProperty("receivedBy", to);
        frame.addProperty("createdDate", at.format(FRAME_DATE));
        frame.addProperty("bloked", blocked(chat) ? 1 : 0);
        return frame;
    }
}
