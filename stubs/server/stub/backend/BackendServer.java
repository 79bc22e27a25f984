/*
 * STAND-IN, not the real service: a small in-memory replacement of the app's REST backend, written
 * from the calls the app makes (method, path, body, and the JSON fields its models and readers
 * read). It does the work for real: OTPs are random and checked, tokens are issued and checked,
 * identity details are compared with the seed data (seed.json beside this file), devices are
 * stored, and the home dashboard is built from the seed. State lives in memory only.
 * Tests start it in-process with start(0); standalone: see README-backend.md.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stub.signalling.SignallingServer;

public final class BackendServer {

    /** The app's base URLs end in these path prefixes; every prefix leads to the same API. */
    private static final Set<String> BASE_PREFIXES = Set.of("phrapi", "nehrapi", "api", "ehr");
    /** Lists of a seed patient that the home dashboard passes on as they are. */
    private static final List<String> HOME_LISTS = List.of("recentVitals", "appointments", "chatMessages",
            "referrals", "institutes", "hajj", "defaulters", "visitFeedbacks");
    /** Routes that need a signed-in session (besides those with a path parameter, see route). */
    private static final Set<String> SIGNED_IN = Set.of("POST v2/device/register", "POST demographics/v2/phrHome",
            "POST demographics/getPersonImage", "POST demographics/v2/dependent", "POST demographics/refreshPersonInfo",
            "POST demographics/refreshInstitute", "POST demographics/v2/getVitalInfo", "POST demographics/v2/getRecentSearch");
    private static final String[] NAME_PARTS = {"first", "second", "third", "fourth", "fifth", "sixth"};
    private static final DateTimeFormatter CHAT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final JsonObject seed;
    final JsonObject clinician;
    final Map<String, JsonObject> people = new HashMap<>();   // civil id -> seed patient
    /** The parts of the API beside sign-in, home and chat lists, each in a class of its own. */
    final List<Area> areas = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();         // civil id -> OTP waiting for use
    private final Map<String, JsonObject> sessions = new HashMap<>(); // access token -> {civilId, loginId}
    private final List<JsonObject> devices = new ArrayList<>();
    private final Map<String, List<String>> recentSearches = new HashMap<>(); // login id -> civil ids, newest first
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private int phrHomeCode;
    /** The video stand-in, started when first needed; its REST paths are answered on this server's port too. */
    private SignallingServer video;
    private static final java.util.regex.Pattern VIDEO_REST = java.util.regex.Pattern.compile("/api/v1/(pre-auth|meeting)/.*|/webinar/.*");

    /** A part of the API: answers its own routes for a signed-in session, and null for any other route. */
    interface Area {
        JsonObject route(String method, String[] path, JsonObject body, JsonObject session);
    }

    /** Thrown by a handler to answer with an HTTP status other than 200. */
    static final class HttpStatus extends RuntimeException {
        final int status;

        HttpStatus(int status) {
            super(null, null, false, false);
            this.status = status;
        }
    }

    private BackendServer(int port) throws IOException {
        seed = loadSeed();
        clinician = seed.getAsJsonObject("clinician");
        for (JsonElement e : seed.getAsJsonArray("patients")) {
            JsonObject person = e.getAsJsonObject();
            people.put(str(person, "civilId"), person);
            if (person.has("appointments")) {
                for (JsonElement a : person.getAsJsonArray("appointments")) placeAppointment(a.getAsJsonObject());
            }
        }
        List<String> searched = new ArrayList<>();
        clinician.getAsJsonArray("recentSearches").forEach(c -> searched.add(c.getAsString()));
        recentSearches.put(str(clinician, "loginId"), searched);
        // Each area of the API registers here.
        areas.add(new BloodDonation(this));
        areas.add(new Feedback(this));
        areas.add(new Documents(this));
        areas.add(new OrganDonation(this));
        areas.add(new HealthRecords(this));
        areas.add(new Clinician(this));
        areas.add(new Appointments(this));
        areas.add(new Chat(this));
        areas.add(new Tuberculosis(this));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(executor);
    }

    /** Starts a server with a fresh copy of the seed data; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        if (video != null) video.close();
        executor.shutdownNow();
    }

    /** http://localhost:PORT, the scheme, host and port that replace those of the app's base URLs. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** The OTP last sent to this civil id, as the SMS reads; null when none is waiting (used ones are gone). */
    public synchronized String lastOtp(String civilId) {
        return otps.get(civilId);
    }

    /** The session of an access token ({civilId, loginId}), or null: the chat's websocket checks its token here. */
    synchronized JsonObject session(String token) {
        return sessions.get(token);
    }

    /** Registered devices: deviceId, civilId, loginId, appShortCode. */
    public synchronized List<JsonObject> devices() {
        return new ArrayList<>(devices);
    }

    /** Test hook: phrHome answers {"code": code} from now on (99 ends the session); 0 restores normal answers. */
    public synchronized void answerPhrHomeWith(int code) {
        phrHomeCode = code;
    }

    /** Test hook: the registered area of the API of this class. */
    public <T> T area(Class<T> type) {
        return areas.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub backend on " + backend.baseUrl() + " (OTP text messages are printed here)");
        Thread.currentThread().join();
    }

    private static JsonObject loadSeed() throws IOException {
        return loadSeed("seed.json");
    }

    /** A seed file beside this class: from the classpath, else from the project folder. */
    static JsonObject loadSeed(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream(name);
        Reader reader = in != null ? new InputStreamReader(in, StandardCharsets.UTF_8)
                : Files.newBufferedReader(Paths.get("stubs/server/stub/backend/" + name), StandardCharsets.UTF_8);
        try (reader) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The seed gives appointment times relative to today ("inDays", "at"); the app reads epoch ms "start". */
    private static void placeAppointment(JsonObject appointment) {
        if (!appointment.has("inDays")) return;
        appointment.addProperty("start", localMillis(seedTime(appointment)));
    }

    /** A seed entry's time given relative to today ("inDays", "at"), which are taken out of the entry. */
    static LocalDateTime seedTime(JsonObject entry) {
        return LocalDate.now().plusDays(entry.remove("inDays").getAsInt()).atTime(LocalTime.parse(entry.remove("at").getAsString()));
    }

    /** Epoch ms of a time on this machine's clock. */
    static long localMillis(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The video stand-in (signalling server and video REST calls), started on the first call. */
    public synchronized SignallingServer video() throws IOException {
        if (video == null) video = SignallingServer.start();
        return video;
    }

    private void exchange(HttpExchange ex) throws IOException {
        if (VIDEO_REST.matcher(ex.getRequestURI().getPath()).matches()) {
            video().handle(ex);
            return;
        }
        int status = 200;
        JsonElement reply;
        try {
            String[] parts = ex.getRequestURI().getPath().substring(1).split("/");
            int from = parts.length > 1 && BASE_PREFIXES.contains(parts[0]) ? 1 : 0;
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            // Query parameters (GET ...?estCode=) are read like body fields.
            String query = ex.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!request.has(kv[0])) request.addProperty(kv[0], kv.length > 1 ? kv[1] : "");
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            synchronized (this) {
                reply = route(ex.getRequestMethod(), Arrays.copyOfRange(parts, from, parts.length), request, token);
            }
        } catch (HttpStatus e) {
            status = e.status;
            reply = error(status, status == 401 ? "Unauthorized" : "Not found");
        } catch (RuntimeException e) {
            status = 400;
            reply = error(400, String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String method, String[] path, JsonObject body, String token) {
        String route = method + " " + String.join("/", path);
        switch (route) {
            case "POST v2/getOtp": return getOtp(body);
            case "POST v2/validateOtp": return validateOtp(body);
            case "POST login/getToken": return getToken(body);
            case "POST validatePerson": return validatePerson(body);
        }
        boolean markAsRead = route.startsWith("GET chat/markAsRead/") && path.length == 4;
        boolean chats = route.startsWith("GET chat/v2/getMessageByRecipient/") && path.length == 4;
        boolean patient = route.startsWith("GET demographics/civilId/") && path.length == 3;
        JsonObject session = sessions.get(token);
        if (session == null) throw new HttpStatus(401);
        if (!markAsRead && !chats && !patient && !SIGNED_IN.contains(route)) {
            for (Area area : areas) {
                JsonObject reply = area.route(method, path, body, session);
                if (reply != null) return reply;
            }
            throw new HttpStatus(404);
        }
        if (markAsRead) return markAsRead(path[2], path[3]);
        if (chats) return chatsOf(path[3]);
        if (patient) return searchPatient(path[2], session);
        switch (route) {
            case "POST v2/device/register": return registerDevice(body);
            case "POST demographics/v2/phrHome": return phrHome(body, session);
            case "POST demographics/v2/dependent": return dependentsOf(str(body, "civilId"));
            case "POST demographics/refreshPersonInfo": return refreshPersonInfo(body, session);
            case "POST demographics/refreshInstitute": return refreshInstitute(body, session);
            case "POST demographics/v2/getVitalInfo": return vitalInfo(body);
            case "POST demographics/v2/getRecentSearch": return recentSearch(str(body, "drLogin"));
            default: return personImage(body);
        }
    }

    /* ======== sign-in ======== */

    /** 7: unknown civil id; 3: known but not registered; 0: logId "true" (patient) or the clinician's login id. */
    private JsonObject getOtp(JsonObject body) {
        String civilId = str(body, "civilId");
        JsonObject person = people.get(civilId);
        if (person == null) return error(7, "Unknown civil id");
        if (!person.get("registered").getAsBoolean()) return error(3, "Not registered");
        boolean isClinician = civilId.equals(str(clinician, "civilId"));
        // A clinician first chooses between password and OTP; the OTP goes out on the forced resend.
        if (!isClinician || "Y".equals(str(body, "forceSendOtp"))) sendOtp(civilId, str(person, "mobile"));
        JsonObject result = new JsonObject();
        result.addProperty("logId", isClinician ? str(clinician, "loginId") : "true");
        result.addProperty("mobileNumber", str(person, "mobile"));
        result.addProperty("changeMobileStatus", "Y");
        result.add("systemAppsVersion", seed.get("systemAppsVersion"));
        return ok(result);
    }

    private JsonObject validateOtp(JsonObject body) {
        String civilId = str(body, "civilId");
        String otp = otps.get(civilId);
        if (otp == null || !otp.equals(str(body, "otp"))) return error(5, "Invalid OTP");
        otps.remove(civilId);
        JsonObject person = people.get(civilId);
        if (body.has("mobileNo") && bool(body, "changePhoneNumber")) person.addProperty("mobile", str(body, "mobileNo"));
        JsonObject result = new JsonObject();
        result.addProperty("access_token", newSession(civilId, null));
        result.add("image", person.get("image"));
        result.add("menus", seed.get("sideMenus"));
        result.add("userDetails", userDetails(person));
        return ok(result);
    }

    private JsonObject getToken(JsonObject body) {
        if (!Objects.equals(str(body, "username"), str(clinician, "loginId"))
                || !Objects.equals(str(body, "password"), str(clinician, "password"))) {
            return error(1, "Invalid login id or password");
        }
        String civilId = str(clinician, "civilId");
        JsonObject userDetails = userDetails(people.get(civilId));
        userDetails.add("roles", clinician.get("roles"));
        JsonObject result = new JsonObject();
        result.addProperty("access_token", newSession(civilId, str(clinician, "loginId")));
        result.add("persCode", clinician.get("persCode"));
        result.add("userIntitutes", clinician.get("institutes"));
        result.add("userDetails", userDetails);
        return ok(result);
    }

    /** Checks the identity against the seed, sets the mobile when changePhoneNumber is true, registers, sends an OTP. */
    private JsonObject validatePerson(JsonObject body) {
        String civilId = str(body, "civilId");
        JsonObject person = people.get(civilId);
        String mobile = str(body, "mobile");
        if (person == null || !Objects.equals(str(person, "dob"), str(body, "dob"))
                || !Objects.equals(str(person, "cardExpiry"), str(body, "expiryDate"))
                || (!bool(body, "changePhoneNumber") && !Objects.equals(str(person, "mobile"), mobile))) {
            return error(3, "The details do not match the civil registry");
        }
        person.addProperty("mobile", mobile);
        person.addProperty("registered", true);
        sendOtp(civilId, mobile);
        JsonObject result = new JsonObject();
        result.addProperty("civilId", civilId);
        result.addProperty("mobileNumber", mobile);
        return ok(result);
    }

    private JsonObject registerDevice(JsonObject body) {
        JsonObject device = new JsonObject();
        for (String key : List.of("deviceId", "civilId", "loginId", "appShortCode")) device.addProperty(key, str(body, key));
        devices.removeIf(d -> Objects.equals(str(d, "deviceId"), str(device, "deviceId")));
        devices.add(device);
        return ok(new JsonPrimitive("registered"));
    }

    private void sendOtp(String civilId, String mobile) {
        String otp = String.valueOf(100000 + random.nextInt(900000));
        otps.put(civilId, otp);
        System.out.println("[SMS to " + mobile + "] Your verification code is " + otp + " (civil id " + civilId + ")");
    }

    private String newSession(String civilId, String loginId) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        JsonObject session = new JsonObject();
        session.addProperty("civilId", civilId);
        session.addProperty("loginId", loginId);
        sessions.put(token, session);
        return token;
    }

    private static JsonObject userDetails(JsonObject person) {
        JsonObject names = new JsonObject();
        names.addProperty("personName", fullName(person, "names"));
        names.addProperty("personNameNls", fullName(person, "namesNls"));
        JsonObject userDetails = new JsonObject();
        userDetails.add("person", names);
        return userDetails;
    }

    /* ======== home dashboard ======== */

    private JsonObject phrHome(JsonObject body, JsonObject session) {
        if (phrHomeCode != 0) return error(phrHomeCode, "Answer set by the test hook");
        String civilId = str(body, "civilId");
        JsonObject person = people.get(civilId);
        if (person == null) return error(4, "No data");
        JsonObject home = new JsonObject();
        home.add("demographics", demographics(person));
        for (String list : HOME_LISTS) home.add(list, person.has(list) ? person.get(list) : new JsonArray());
        home.add("dependents", dependents(civilId));
        home.add("mainMenus", seed.get("mainMenus"));
        seed.getAsJsonObject("homeSettings").entrySet().forEach(e -> home.add(e.getKey(), e.getValue()));
        JsonObject result = new JsonObject();
        result.add("home", home);
        result.add("systemAppsVersion", seed.get("systemAppsVersion"));
        // A clinician viewing the patient gets their chat with this patient.
        for (JsonElement chat : home.getAsJsonArray("chatMessages")) {
            if (str(session, "loginId") != null && Objects.equals(str(chat.getAsJsonObject(), "createdBy"), str(session, "civilId"))) {
                result.add("chatDetails", chat);
                break;
            }
        }
        return ok(result);
    }

    private static JsonObject demographics(JsonObject person) {
        JsonObject d = new JsonObject();
        d.add("civilId", person.get("civilId"));
        for (int i = 0; i < NAME_PARTS.length; i++) {
            d.add(NAME_PARTS[i] + "Name", person.getAsJsonArray("names").get(i));
            d.add(NAME_PARTS[i] + "NameNls", person.getAsJsonArray("namesNls").get(i));
        }
        for (String key : List.of("gender", "bloodGroup", "mobile", "nationality", "nationalityNls")) d.add(key, person.get(key));
        d.add("birthDown", person.get("dob"));
        Period age = Period.between(LocalDate.parse(str(person, "dob")), LocalDate.now());
        d.addProperty("age", age.getYears() > 0 ? age.getYears() + "Y " + age.getMonths() + "M" : age.getMonths() + "M");
        return d;
    }

    /** The seed patients whose guardian is this civil id. */
    private JsonArray dependents(String civilId) {
        JsonArray list = new JsonArray();
        for (JsonObject person : people.values()) {
            if (civilId.equals(str(person, "guardian"))) {
                JsonObject dependent = new JsonObject();
                dependent.add("dependentCivilId", person.get("civilId"));
                dependent.addProperty("dependentName", fullName(person, "names"));
                dependent.addProperty("dependentNameNls", fullName(person, "namesNls"));
                dependent.addProperty("linked", true);
                list.add(dependent);
            }
        }
        return list;
    }

    /** Code 4 when the person has no dependents. */
    private JsonObject dependentsOf(String civilId) {
        JsonArray list = dependents(civilId);
        return list.isEmpty() ? error(4, "No dependents") : ok(list);
    }

    /** Reloads the signed-in person's dependents; the card expiry date (UTC midnight, epoch ms) must match (else code 8). */
    private JsonObject refreshPersonInfo(JsonObject body, JsonObject session) {
        JsonObject person = people.get(str(session, "civilId"));
        LocalDate expiry = Instant.ofEpochMilli(body.get("parentCardExpiryDate").getAsLong()).atZone(ZoneOffset.UTC).toLocalDate();
        if (!expiry.toString().equals(str(person, "cardExpiry"))) return error(8, "The card expiry date does not match");
        return ok(dependents(str(session, "civilId")));
    }

    /** Refreshes the signed-in person's record at one institute: code 4 when he has no such record there. */
    private JsonObject refreshInstitute(JsonObject body, JsonObject session) {
        JsonObject person = people.get(str(session, "civilId"));
        for (JsonElement e : person.has("institutes") ? person.getAsJsonArray("institutes") : new JsonArray()) {
            JsonObject institute = e.getAsJsonObject();
            if (Objects.equals(str(institute, "estCode"), str(body, "estCode"))
                    && Objects.equals(str(institute, "estPatientId"), str(body, "patientId"))) {
                return ok(institute);
            }
        }
        return error(4, "No record at this institute");
    }

    /** The health summary: allergies, history, referrals and problems of the seed patient. */
    private JsonObject vitalInfo(JsonObject body) {
        JsonObject person = people.get(str(body, "civilId"));
        if (person == null) return error(4, "No data");
        JsonObject result = new JsonObject();
        for (String list : List.of("allergies", "history", "referrals", "problems")) {
            result.add(list, person.has(list) ? person.get(list) : new JsonArray());
        }
        return ok(result);
    }

    private JsonObject personImage(JsonObject body) {
        JsonObject person = people.get(str(body, "civilId"));
        return person != null && person.has("image") ? ok(person.get("image")) : error(4, "No image");
    }

    /** Clears the recipient's unread count of a conversation, whichever party he is. */
    private JsonObject markAsRead(String messageId, String recipient) {
        for (JsonObject person : people.values()) {
            if (!person.has("chatMessages")) continue;
            for (JsonElement e : person.getAsJsonArray("chatMessages")) {
                JsonObject message = e.getAsJsonObject();
                if (messageId.equals(str(message, "messageId")) && recipient.equals(str(message, "receivedBy"))) {
                    message.addProperty("unreadCount", 0);
                    return ok(new JsonPrimitive(true));
                }
                if (messageId.equals(str(message, "messageId")) && recipient.equals(str(message, "createdBy"))) {
                    message.addProperty("createdByUnread", 0);
                    return ok(new JsonPrimitive(true));
                }
            }
        }
        return error(4, "No such message");
    }

    /** The person's conversations, each as he sees it: createdBy is the other party; code 4 when there are none. */
    private JsonObject chatsOf(String civilId) {
        JsonArray rows = new JsonArray();
        for (JsonObject person : people.values()) {
            for (JsonElement e : person.has("chatMessages") ? person.getAsJsonArray("chatMessages") : new JsonArray()) {
                JsonObject message = e.getAsJsonObject();
                JsonObject row = message.deepCopy();
                if (!civilId.equals(str(message, "receivedBy"))) {
                    if (!civilId.equals(str(message, "createdBy"))) continue;
                    JsonObject other = people.get(str(message, "receivedBy"));
                    row.add("createdBy", message.get("receivedBy"));
                    row.addProperty("createdName", fullName(other, "names"));
                    row.addProperty("createdNameNls", fullName(other, "namesNls"));
                    row.addProperty("sexCode", str(other, "gender").substring(0, 1));
                    row.add("unreadCount", message.has("createdByUnread") ? message.get("createdByUnread") : new JsonPrimitive(0));
                }
                row.addProperty("createdDateTimeStamp", localMillis(LocalDateTime.parse(str(message, "createdDate"), CHAT_DATE)));
                rows.add(row);
            }
        }
        if (rows.isEmpty()) return error(4, "No chats");
        JsonObject result = new JsonObject();
        result.add("chatRecipient", rows);
        result.add("systemAppsVersion", seed.get("systemAppsVersion"));
        return ok(result);
    }

    /** The patients that this clinician looked up, newest first, with their names. */
    private JsonObject recentSearch(String loginId) {
        JsonArray list = new JsonArray();
        for (String civilId : recentSearches.getOrDefault(loginId, List.of())) {
            JsonObject person = people.get(civilId);
            JsonObject row = new JsonObject();
            row.addProperty("civilId", civilId);
            for (int i = 0; i < 4; i++) row.add(NAME_PARTS[i] + "Name", person.getAsJsonArray("names").get(i));
            row.add("firstNameNls", person.getAsJsonArray("namesNls").get(0));
            row.addProperty("fullName", fullName(person, "names"));
            row.addProperty("fullNameNls", fullName(person, "namesNls"));
            row.addProperty("sex", str(person, "gender").substring(0, 1));
            list.add(row);
        }
        return ok(list);
    }

    /** A clinician's lookup of a patient (code 3 if unknown), with their chat; it goes first in the recent searches. */
    private JsonObject searchPatient(String civilId, JsonObject session) {
        JsonObject person = people.get(civilId);
        if (person == null) return error(3, "No patient with this civil id");
        List<String> searched = recentSearches.computeIfAbsent(str(session, "loginId"), k -> new ArrayList<>());
        searched.remove(civilId);
        searched.add(0, civilId);
        JsonObject patient = new JsonObject();
        patient.addProperty("civilId", civilId);
        patient.addProperty("fullName", fullName(person, "names"));
        patient.addProperty("fullNameNls", fullName(person, "namesNls"));
        patient.addProperty("gender", str(person, "gender").substring(0, 1));
        patient.add("genderfull", person.get("gender"));
        patient.add("nationalityDesc", person.get("nationality"));
        patient.add("newAge", demographics(person).get("age"));
        for (JsonElement chat : person.has("chatMessages") ? person.getAsJsonArray("chatMessages") : new JsonArray()) {
            if (Objects.equals(str(chat.getAsJsonObject(), "createdBy"), str(session, "civilId"))) {
                patient.add("messageId", chat.getAsJsonObject().get("messageId"));
                patient.add("chatBlocked", chat.getAsJsonObject().get("chatBlocked"));
            }
        }
        return ok(patient);
    }

    /* ======== JSON helpers ======== */

    static String fullName(JsonObject person, String key) {
        List<String> parts = new ArrayList<>();
        person.getAsJsonArray(key).forEach(p -> parts.add(p.getAsString()));
        return String.join(" ", parts);
    }

    /** A field as text (a JSON number gives its digits), or null when absent. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonObject ok(JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("result", result);
        return reply;
    }

    static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }
}
