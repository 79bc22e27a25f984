/*
 * STAND-IN, part of the stub backend (see BackendServer): the TB register of a clinician with the TB
 * role. Patients, their daily schedules and their follow-up feedbacks live in memory, seeded from
 * tb.json beside this file; saving a schedule or a feedback changes what the lists answer.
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
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.signalling.SignallingServer;

final class Tuberculosis implements BackendServer.Area {
    private static final long DAY = 86_400_000L;

    private final BackendServer backend;
    private final Map<String, JsonObject> patients = new LinkedHashMap<>();   // civil id -> TB patient
    private final Map<String, JsonObject> schedules = new LinkedHashMap<>();  // civil id -> daily schedule
    private final Map<Integer, JsonObject> params = new LinkedHashMap<>();    // feedback parameter id -> parameter
    private final List<JsonObject> feedbacks = new ArrayList<>();             // oldest first
    private int nextScheduleId = 1;

    Tuberculosis(BackendServer backend) throws IOException {
        this.backend = backend;
        JsonObject seed = BackendServer.loadSeed("tb.json");
        for (JsonElement e : seed.getAsJsonArray("patients")) {
            JsonObject patient = e.getAsJsonObject();
            String civilId = str(patient, "civilId");
            JsonObject person = backend.people.get(civilId);
            if (person != null) {
                patient.addProperty("fullname", fullName(person, "names"));
                patient.addProperty("fullnameNls", fullName(person, "namesNls"));
            }
            patient.addProperty("notifyDate", dayMillis(-patient.remove("notifiedDaysAgo").getAsInt()));
            JsonElement schedule = patient.remove("schedule");
            if (schedule != null) {
                JsonObject s = schedule.getAsJsonObject();
                LocalTime at = LocalTime.parse(s.get("at").getAsString());
                long start = dayMillis(s.get("startInDays").getAsInt());
                schedules.put(civilId, schedule(start, dayMillis(s.get("endInDays").getAsInt()),
                        BackendServer.localMillis(LocalDate.now().atTime(at)), str(s, "status")));
            }
            patients.put(civilId, patient);
        }
        for (JsonElement e : seed.getAsJsonArray("feedbackParams")) {
            params.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("feedbacks")) {
            JsonObject f = e.getAsJsonObject();
            JsonArray ids = new JsonArray();
            f.getAsJsonArray("values").forEach(id -> ids.add(paramInput(id.getAsInt())));
            feedbacks.add(feedback(str(f, "civilId"), LocalDate.now().minusDays(f.get("daysAgo").getAsInt()),
                    str(f, "enteredBy"), str(f, "remarks"), ids));
        }
    }

    @Override
    public JsonObject route(String method, String[] path, JsonObject body, JsonObject session) {
        switch (method + " " + String.join("/", path)) {
            case "POST TB/tbPatientsList": return patientsList(body);
            case "POST TB/tbScheduledPatients": return scheduledPatients(body);
            case "POST TB/saveTbSchedule": return saveSchedule(body);
            case "POST TB/initiateCall": return initiateCall(body, session);
            case "GET TB/feedbackPara": return ok(feedbackParams());
            case "POST TB/saveTbFeedback": return saveFeedback(body, session);
            case "POST TB/tbPatientFeedbacks": return patientFeedbacks(str(body, "civilId"));
            default: return null;
        }
    }

    /** The register, narrowed by each field sent: notification date range, notification id, civil id, patient id, status. */
    private JsonObject patientsList(JsonObject body) {
        JsonArray result = new JsonArray();
        for (JsonObject patient : patients.values()) {
            long notified = patient.get("notifyDate").getAsLong();
            if (body.has("noteDateFrom") && (notified < body.get("noteDateFrom").getAsLong()
                    || notified >= body.get("noteDateTo").getAsLong() + DAY)) continue;
            if (!matches(body, patient, "notificationId") || !matches(body, patient, "civilId")
                    || !matches(body, patient, "patientId") || !matches(body, patient, "status")) continue;
            JsonObject row = patient.deepCopy();
            JsonObject schedule = schedules.get(str(patient, "civilId"));
            if (schedule != null) {
                row.add("scheduleId", schedule.get("scheduleId"));
                row.add("scheduleTime", schedule.get("scheduleTime"));
            }
            result.add(row);
        }
        return result.size() == 0 ? error(4, "No TB patients match the filter") : ok(result);
    }

    private static boolean matches(JsonObject body, JsonObject patient, String field) {
        return !body.has(field) || body.get(field).getAsString().equals(str(patient, field));
    }

    /** One patient's schedule (civilId), or the schedules that run on the days from scheduleFrom to scheduleTo. */
    private JsonObject scheduledPatients(JsonObject body) {
        JsonArray result = new JsonArray();
        String civilId = str(body, "civilId");
        for (Map.Entry<String, JsonObject> entry : schedules.entrySet()) {
            JsonObject s = entry.getValue();
            if (civilId != null ? !civilId.equals(entry.getKey())
                    : s.get("startDate").getAsLong() > body.get("scheduleTo").getAsLong()
                    || s.get("endDate").getAsLong() + DAY <= body.get("scheduleFrom").getAsLong()) continue;
            JsonObject patient = patients.get(entry.getKey());
            JsonObject row = s.deepCopy();
            row.add("civilId", patient.get("civilId"));
            row.add("estCode", patient.get("estCode"));
            row.add("regNo", patient.get("regNo"));
            row.add("fullName", patient.get("fullname"));
            row.add("fullNameNls", patient.get("fullnameNls"));
            row.addProperty("patientId", str(patient, "patientId"));
            row.add("status", patient.get("status"));
            row.addProperty("sexCode", str(patient, "sex"));
            // In the day's list, an active schedule whose patient has today's feedback is done for the day.
            if (civilId == null && "A".equals(str(s, "scheduleStatus")) && feedbackOn(entry.getKey(), LocalDate.now()) != null) {
                row.addProperty("scheduleStatus", "F");
            }
            result.add(row);
        }
        return result.size() == 0 ? error(4, "No scheduled patients") : ok(result);
    }

    /** Status "A" sets the patient's daily schedule (date range and time required), "C" cancels it. */
    private JsonObject saveSchedule(JsonObject body) {
        String civilId = str(body, "civilId");
        if (civilId == null || !patients.containsKey(civilId)) return error(4, "Not a TB patient");
        if ("C".equals(str(body, "status"))) {
            JsonObject schedule = schedules.get(civilId);
            if (schedule == null) return error(4, "No schedule to cancel");
            schedule.addProperty("scheduleStatus", "C");
            return message("Schedule cancelled");
        }
        long start = body.has("startDate") ? body.get("startDate").getAsLong() : 0;
        long end = body.has("endDate") ? body.get("endDate").getAsLong() : 0;
        long time = body.has("scheduleTime") ? body.get("scheduleTime").getAsLong() : 0;
        if (start == 0 || end < start || time == 0) return error(2, "A date range and a time are required");
        schedules.put(civilId, schedule(start, end, time, "A"));
        return message("Schedule saved");
    }

    /** Opens a video meeting with the patient and returns the clinician's invitation (URL-encoded Base64 JSON). */
    private JsonObject initiateCall(JsonObject body, JsonObject session) {
        JsonObject patient = patients.get(str(body, "civilId"));
        if (patient == null) return error(4, "Not a TB patient");
        try {
            SignallingServer video = backend.video();
            SignallingServer.Meeting meeting = video.createMeeting("TB follow-up " + str(patient, "fullname"));
            JsonObject preAuth = new JsonObject();
            preAuth.addProperty("token", video.invite(meeting, fullName(backend.people.get(str(session, "civilId")), "names"), "moderator"));
            preAuth.addProperty("meetingID", meeting.id);
            String token = Base64.getEncoder().encodeToString(preAuth.toString().getBytes(StandardCharsets.UTF_8));
            return ok(new JsonPrimitive(URLEncoder.encode(token, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private JsonArray feedbackParams() {
        JsonArray result = new JsonArray();
        for (JsonObject p : params.values()) {
            JsonObject q = p.deepCopy();
            q.addProperty("activeYn", "Y");
            q.addProperty("multySelectYn", "Y");
            result.add(q);
        }
        return result;
    }

    /** Stores the feedback of the day (code 3 when the patient already has one today). */
    private JsonObject saveFeedback(JsonObject body, JsonObject session) {
        String civilId = str(body, "civilId");
        if (civilId == null || !patients.containsKey(civilId)) return error(4, "Not a TB patient");
        if (feedbackOn(civilId, LocalDate.now()) != null) return error(3, "Today's feedback has already been sent");
        JsonArray values = new JsonArray();
        for (JsonElement v : body.has("values") ? body.getAsJsonArray("values") : new JsonArray()) {
            int id = v.getAsJsonObject().get("paramId").getAsInt();
            if (!params.containsKey(id)) return error(2, "Unknown feedback parameter " + id);
            values.add(paramInput(id));
        }
        String enteredBy = str(body, "enteredBy") != null ? str(body, "enteredBy") : str(session, "civilId");
        feedbacks.add(feedback(civilId, LocalDate.now(), enteredBy, str(body, "remarks"), values));
        return message("Feedback saved");
    }

    /** The patient's feedbacks, newest first (code 4 when there are none). */
    private JsonObject patientFeedbacks(String civilId) {
        JsonArray result = new JsonArray();
        for (int i = feedbacks.size() - 1; i >= 0; i--) {
            if (feedbacks.get(i).get("civilId").getAsString().equals(civilId)) result.add(feedbacks.get(i));
        }
        return result.size() == 0 ? error(4, "No feedback yet") : ok(result);
    }

    private JsonObject feedbackOn(String civilId, LocalDate day) {
        for (JsonObject f : feedbacks) {
            if (f.get("civilId").getAsString().equals(civilId) && day.toString().equals(str(f, "feedbackOn"))) return f;
        }
        return null;
    }

    private JsonObject feedback(String civilId, LocalDate day, String enteredBy, String remarks, JsonArray values) {
        JsonObject f = new JsonObject();
        f.addProperty("feedbackId", feedbacks.size() + 1);
        f.addProperty("civilId", Long.parseLong(civilId));
        f.addProperty("feedbackOn", day.toString());
        f.addProperty("enteredBy", enteredBy);
        f.addProperty("regNo", str(patients.get(civilId), "regNo"));
        f.addProperty("remarks", remarks);
        f.add("values", values);
        return f;
    }

    private JsonObject paramInput(int id) {
        JsonObject value = new JsonObject();
        value.addProperty("paramId", id);
        value.addProperty("paramValue", "Y");
        value.add("paramValueDesc", params.get(id).get("value"));
        return value;
    }

    private JsonObject schedule(long start, long end, long time, String status) {
        JsonObject s = new JsonObject();
        s.addProperty("scheduleId", String.valueOf(nextScheduleId++));
        s.addProperty("startDate", start);
        s.addProperty("endDate", end);
        s.addProperty("scheduleTime", time);
        s.addProperty("scheduleStatus", status);
        return s;
    }

    /** Midnight (UTC, as the date range picker gives its days) of today plus the given days. */
    private static long dayMillis(int days) {
        return LocalDate.now().plusDays(days).toEpochDay() * DAY;
    }

    private static JsonObject message(String message) {
        JsonObject reply = ok(new JsonObject());
        reply.addProperty("message", message);
        return reply;
    }
}
