/*
 * STAND-IN, part of the stub backend (see BackendServer): a clinician's virtual appointments and
 * their clinical encounters. The appointments come from virtual-appointments.json (days relative to
 * today) with the patient's names, gender, mobile and chat from seed.json. Starting an encounter
 * marks the appointment encountered and opens a meeting on the video stand-in, whose pre-auth token
 * (URL-encoded Base64 JSON of token and meetingID, as a video-call push carries it) is the drToken.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import stub.signalling.SignallingServer;

final class Clinician implements BackendServer.Area {
    private static final DateTimeFormatter APPOINTMENT_DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    private final BackendServer backend;
    private final List<JsonObject> appointments = new ArrayList<>();

    Clinician(BackendServer backend) throws IOException {
        this.backend = backend;
        for (JsonElement e : BackendServer.loadSeed("virtual-appointments.json").getAsJsonArray("virtualAppointments")) {
            JsonObject appointment = e.getAsJsonObject();
            LocalDateTime at = BackendServer.seedTime(appointment);
            appointment.addProperty("appTimeStamp", BackendServer.localMillis(at));
            appointment.addProperty("appointmentDate", at.format(APPOINTMENT_DATE));
            JsonObject person = backend.people.get(BackendServer.str(appointment, "civilId"));
            appointment.addProperty("fullname", BackendServer.fullName(person, "names"));
            appointment.addProperty("fullnameNls", BackendServer.fullName(person, "namesNls"));
            appointment.addProperty("gender", BackendServer.str(person, "gender").substring(0, 1));
            appointment.add("mobileNo", person.get("mobile"));
            appointments.add(appointment);
        }
    }

    @Override
    public JsonObject route(String method, String[] path, JsonObject body, JsonObject session) {
        switch (method + " " + String.join("/", path)) {
            case "POST appointment/getAllAppointments": return appointmentsOf(body, session);
            case "POST appointment/clinicalEncounter/create": return createEncounter(body, session);
            default: return null;
        }
    }

    /** The institute's virtual appointments from the day of fromDate to toDate (epoch seconds); code 4 when there are none. */
    private JsonObject appointmentsOf(JsonObject body, JsonObject session) {
        long from = BackendServer.localMillis(LocalDate.ofInstant(Instant.ofEpochSecond(body.get("fromDate").getAsLong()), ZoneId.systemDefault())
                .atStartOfDay());
        long to = body.get("toDate").getAsLong() * 1000;
        JsonArray list = new JsonArray();
        for (JsonObject appointment : appointments) {
            long at = appointment.get("appTimeStamp").getAsLong();
            if (Objects.equals(BackendServer.str(appointment, "estCode"), BackendServer.str(body, "estCode")) && at >= from && at <= to) {
                JsonObject row = appointment.deepCopy();
                chatWith(row, session);
                list.add(row);
            }
        }
        if (list.isEmpty()) return BackendServer.error(4, "No appointments");
        JsonObject result = new JsonObject();
        result.add("appointmentList", list);
        return BackendServer.ok(result);
    }

    /** The clinician's chat with the appointment's patient, if any: its messageId and chatBlocked. */
    private void chatWith(JsonObject row, JsonObject session) {
        JsonObject person = backend.people.get(BackendServer.str(row, "civilId"));
        for (JsonElement chat : person.has("chatMessages") ? person.getAsJsonArray("chatMessages") : new JsonArray()) {
            if (Objects.equals(BackendServer.str(chat.getAsJsonObject(), "createdBy"), BackendServer.str(session, "civilId"))) {
                row.add("messageId", chat.getAsJsonObject().get("messageId"));
                row.add("chatBlocked", chat.getAsJsonObject().get("chatBlocked"));
            }
        }
    }

    /**
     * Opens the clinical encounter of the visit: successFlagYn "Y" with the drToken of a new meeting
     * to which the clinician is invited as moderator, or "N" with errorDesc.
     */
    private JsonObject createEncounter(JsonObject body, JsonObject session) {
        JsonObject result = new JsonObject();
        JsonObject appointment = appointments.stream()
                .filter(a -> BackendServer.str(a, "estCode").equals(BackendServer.str(body, "estCode"))
                        && BackendServer.str(a, "visitId").equals(BackendServer.str(body, "visitId")))
                .findFirst().orElse(null);
        if (appointment == null || !"Y".equals(BackendServer.str(appointment, "VisitCreatedYn"))) {
            result.addProperty("successFlagYn", "N");
            result.addProperty("errorDesc", "No visit " + BackendServer.str(body, "visitId") + " at this institute");
        } else if ("Y".equals(BackendServer.str(appointment, "clinicEncounterYn"))) {
            result.addProperty("successFlagYn", "N");
            result.addProperty("errorDesc", "An encounter is already open for this visit");
        } else {
            appointment.addProperty("clinicEncounterYn", "Y");
            try {
                SignallingServer video = backend.video();
                SignallingServer.Meeting meeting = video.createMeeting("Consultation " + BackendServer.str(appointment, "fullname"));
                JsonObject preAuth = new JsonObject();
                preAuth.addProperty("token", video.invite(meeting, BackendServer.fullName(backend.people.get(BackendServer.str(session, "civilId")), "names"), "moderator"));
                preAuth.addProperty("meetingID", meeting.id);
                result.addProperty("successFlagYn", "Y");
                result.addProperty("drToken", URLEncoder.encode(Base64.getEncoder().encodeToString(
                        preAuth.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return BackendServer.ok(result);
    }
}
