/*
 * STAND-IN, part of the stub backend (see BackendServer): the appointments API. Its state is each
 * seed person's "appointments" array, which the home dashboard also passes on, and the free slots of
 * the clinics in appointments.json: a booked slot is taken, a rescheduled appointment moves to its
 * new slot and frees the old one, a cancelled one is gone, a created visit marks it fulfilled.
 * Times as the app reads them: an appointment's "start", a clinic's "earliestDate" and
 * "earliest_date" are epoch ms of the local time; a slot's "appTimeStamp" is epoch ms whose GMT
 * reading is the slot's wall-clock time; the app's fromDate/toDate are epoch seconds of local days.
 */
package stub.backend;

import static stub.backend.BackendServer.error;
import static stub.backend.BackendServer.ok;
import static stub.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

final class Appointments implements BackendServer.Area {
    private final BackendServer backend;
    private final JsonObject seed;
    private final List<JsonObject> clinics = new ArrayList<>();
    private long nextReservationId = 880200;
    private long nextVisitId = 990100;

    Appointments(BackendServer backend) throws IOException {
        this.backend = backend;
        seed = BackendServer.loadSeed("appointments.json");
        for (JsonElement c : seed.getAsJsonArray("clinics")) {
            JsonObject clinic = c.getAsJsonObject();
            for (JsonElement s : clinic.getAsJsonArray("slots")) {
                JsonObject slot = s.getAsJsonObject();
                slot.addProperty("wall", BackendServer.seedTime(slot).toString());
            }
            clinics.add(clinic);
        }
    }

    @Override
    public JsonObject route(String method, String[] path, JsonObject body, JsonObject session) {
        switch (method + " " + String.join("/", path)) {
            case "POST demographics/v2/appointment": return list(str(body, "civilId"));
            case "POST appointment/v2/getAppInstitutes": return institutes(str(body, "civilId"));
            case "GET appointment/getClinics": return clinicsOf(str(body, "estCode"));
            case "POST appointment/getSelfAppSlots": return slots(clinic(str(body, "estCode"), str(body, "clinicId")), body, str(body, "civilId"));
            case "POST appointment/v2/save": return save(body);
            case "POST appointment/getRescheduleSlotsEarlyDate": return earliestDate(str(body, "reservationId"));
            case "POST appointment/getRescheduleSlots": return rescheduleSlots(body);
            case "POST appointment/v2/saveReschedule": return reschedule(body);
            case "POST appointment/v2/cancel": return cancel(str(body, "reservationId"));
            case "POST appointment/getVisitInfo": return visitInfo(str(body, "reservationId"));
            case "POST appointment/visit/create": return createVisit(str(body, "reservationId"));
            default: return null;
        }
    }

    /** The person's appointments as the list reads them, each with the cancel reasons; code 4 when there are none. */
    private JsonObject list(String civilId) {
        JsonObject person = backend.people.get(civilId);
        if (person == null || !person.has("appointments") || person.getAsJsonArray("appointments").isEmpty()) {
            return error(4, "No appointments");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement a : person.getAsJsonArray("appointments")) {
            JsonObject row = a.getAsJsonObject().deepCopy();
            row.add("reasons", seed.get("reasons"));
            rows.add(row);
        }
        return ok(rows);
    }

    /** The person's institutes that take appointments. */
    private JsonObject institutes(String civilId) {
        JsonObject person = backend.people.get(civilId);
        JsonArray rows = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("institutes")) {
            JsonObject record = record(person, str(e.getAsJsonObject(), "estCode"));
            if (record == null) continue;
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.add("estPatientId", record.get("estPatientId"));
            rows.add(row);
        }
        return rows.isEmpty() ? error(4, "No institutes") : ok(rows);
    }

    private JsonObject clinicsOf(String estCode) {
        JsonArray rows = new JsonArray();
        for (JsonObject clinic : clinics) {
            if (!Objects.equals(estCode, str(clinic, "estCode"))) continue;
            JsonObject row = clinic.deepCopy();
            row.remove("slots");
            JsonObject first = freeSlots(clinic, LocalDate.now(), LocalDate.MAX).stream().findFirst().orElse(null);
            row.addProperty("earliestDate", first == null ? 0 : localMillis(first));
            rows.add(row);
        }
        return ok(rows);
    }

    /** The clinic's free slots between the request's fromDate and toDate (the days, both included); code 4 when none. */
    private JsonObject slots(JsonObject clinic, JsonObject body, String civilId) {
        JsonObject record = clinic == null ? null : record(backend.people.get(civilId), str(clinic, "estCode"));
        if (record == null) return error(4, "No slots");
        JsonArray rows = new JsonArray();
        for (JsonObject slot : freeSlots(clinic, day(body, "fromDate"), day(body, "toDate"))) {
            JsonObject row = new JsonObject();
            row.addProperty("appTimeStamp", LocalDateTime.parse(str(slot, "wall")).toInstant(ZoneOffset.UTC).toEpochMilli());
            row.add("runId", slot.get("runId"));
            rows.add(row);
        }
        if (rows.isEmpty()) return error(4, "No slots");
        JsonObject result = new JsonObject();
        result.add("slots", rows);
        result.addProperty("patientId", Long.parseLong(str(record, "estPatientId").replaceAll("\\D", "")));
        return ok(result);
    }

    /** Books the slot runId (code 7 when it is taken or unknown) and lists the new appointment. */
    private JsonObject save(JsonObject body) {
        JsonObject person = backend.people.get(str(body, "civilId"));
        JsonObject clinic = clinic(str(body, "estCode"), str(body, "clinicId"));
        JsonObject slot = freeSlot(clinic, str(body, "runId"));
        if (person == null || slot == null) return error(7, "The slot is no longer free");
        JsonObject record = record(person, str(clinic, "estCode"));
        JsonObject appointment = new JsonObject();
        appointment.addProperty("id", String.valueOf(nextReservationId));
        appointment.addProperty("reservationId", String.valueOf(nextReservationId++));
        appointment.add("appType", clinic.get("appType"));
        appointment.addProperty("status", "scheduled");
        appointment.addProperty("cancelAppYn", "Y");
        appointment.addProperty("reschAppYn", "Y");
        appointment.add("clinicId", clinic.get("doctDeptId"));
        appointment.add("clinicName", clinic.get("doctDeptName"));
        appointment.add("clinicNameNls", clinic.get("doctdeptnameNl"));
        appointment.add("lastModifiedBy", clinic.get("estCode"));
        appointment.add("estName", record == null ? null : record.get("estName"));
        appointment.add("estNameNls", record == null ? null : record.get("estNameNls"));
        String remarks = str(body, "remarks");
        appointment.addProperty("description", remarks == null || remarks.isBlank() ? str(clinic, "doctDeptName") : remarks);
        take(appointment, slot);
        if (!person.has("appointments")) person.add("appointments", new JsonArray());
        person.getAsJsonArray("appointments").add(appointment);
        sort(person);
        JsonObject result = new JsonObject();
        result.add("reservationId", appointment.get("reservationId"));
        return ok(result);
    }

    /** The first free slot of the appointment's clinic, in epoch ms; 0 when there is none. */
    private JsonObject earliestDate(String reservationId) {
        JsonObject[] found = find(reservationId);
        if (found == null) return error(4, "No such appointment");
        JsonObject clinic = clinic(str(found[1], "lastModifiedBy"), str(found[1], "clinicId"));
        List<JsonObject> free = clinic == null ? List.of() : freeSlots(clinic, LocalDate.now(), LocalDate.MAX);
        JsonObject result = new JsonObject();
        result.addProperty("earliest_date", free.isEmpty() ? 0 : localMillis(free.get(0)));
        return ok(result);
    }

    private JsonObject rescheduleSlots(JsonObject body) {
        JsonObject[] found = find(str(body, "reservationId"));
        if (found == null) return error(4, "No such appointment");
        return slots(clinic(str(found[1], "lastModifiedBy"), str(found[1], "clinicId")), body, str(found[0], "civilId"));
    }

    /** Moves the appointment to the slot runId of its clinic: code 3 when it can't be moved, 7 when the slot is taken. */
    private JsonObject reschedule(JsonObject body) {
        JsonObject[] found = find(str(body, "reservationId"));
        if (found == null || !"y".equalsIgnoreCase(str(found[1], "reschAppYn"))) return error(3, "The appointment can't be rescheduled");
        JsonObject slot = freeSlot(clinic(str(found[1], "lastModifiedBy"), str(found[1], "clinicId")), str(body, "runId"));
        if (slot == null) return error(7, "The slot is no longer free");
        free(found[1]);
        take(found[1], slot);
        sort(found[0]);
        return ok(found[1].get("reservationId"));
    }

    /** Removes the appointment and frees its slot. */
    private JsonObject cancel(String reservationId) {
        JsonObject[] found = find(reservationId);
        if (found == null) return error(4, "No such appointment");
        free(found[1]);
        found[0].getAsJsonArray("appointments").remove(found[1]);
        return ok(found[1].get("reservationId"));
    }

    /** The visit made for the appointment (visitId 0 when none yet) and the institute's charges. */
    private JsonObject visitInfo(String reservationId) {
        JsonObject[] found = find(reservationId);
        if (found == null) return error(4, "No such appointment");
        JsonObject charges = seed.getAsJsonObject("charges").getAsJsonObject(str(found[1], "lastModifiedBy"));
        JsonObject result = charges == null ? new JsonObject() : charges.deepCopy();
        result.addProperty("visitId", found[1].has("visitId") ? found[1].get("visitId").getAsLong() : 0);
        return ok(result);
    }

    /** Creates the visit of the appointment: the patient has come, the appointment is fulfilled. */
    private JsonObject createVisit(String reservationId) {
        JsonObject[] found = find(reservationId);
        if (found == null) return error(4, "No such appointment");
        if (!found[1].has("visitId")) found[1].addProperty("visitId", nextVisitId++);
        found[1].addProperty("status", "fulfilled");
        JsonObject result = new JsonObject();
        result.add("visitId", found[1].get("visitId"));
        return ok(result);
    }

    /* ======== helpers ======== */

    /** The person and the appointment with this reservation id, or null. */
    private JsonObject[] find(String reservationId) {
        for (JsonObject person : backend.people.values()) {
            if (!person.has("appointments")) continue;
            for (JsonElement a : person.getAsJsonArray("appointments")) {
                if (Objects.equals(reservationId, str(a.getAsJsonObject(), "reservationId"))) {
                    return new JsonObject[] {person, a.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** The person's record at the institute (his "institutes" entry), or null. */
    private static JsonObject record(JsonObject person, String estCode) {
        if (person == null || !person.has("institutes")) return null;
        for (JsonElement e : person.getAsJsonArray("institutes")) {
            if (Objects.equals(estCode, str(e.getAsJsonObject(), "estCode"))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject clinic(String estCode, String clinicId) {
        for (JsonObject clinic : clinics) {
            if (Objects.equals(estCode, str(clinic, "estCode")) && Objects.equals(clinicId, str(clinic, "doctDeptId"))) return clinic;
        }
        return null;
    }

    /** The clinic's free slots on the days from..to, earliest first, none in the past. */
    private static List<JsonObject> freeSlots(JsonObject clinic, LocalDate from, LocalDate to) {
        List<JsonObject> free = new ArrayList<>();
        for (JsonElement s : clinic.getAsJsonArray("slots")) {
            JsonObject slot = s.getAsJsonObject();
            LocalDateTime wall = LocalDateTime.parse(str(slot, "wall"));
            if (!slot.has("reservationId") && wall.isAfter(LocalDateTime.now())
                    && !wall.toLocalDate().isBefore(from) && !wall.toLocalDate().isAfter(to)) {
                free.add(slot);
            }
        }
        free.sort(Comparator.comparing(slot -> str(slot, "wall")));
        return free;
    }

    private static JsonObject freeSlot(JsonObject clinic, String runId) {
        if (clinic == null) return null;
        for (JsonObject slot : freeSlots(clinic, LocalDate.now(), LocalDate.MAX)) {
            if (Objects.equals(runId, str(slot, "runId"))) return slot;
        }
        return null;
    }

    /** The appointment takes the slot: its start is the slot's time. */
    private static void take(JsonObject appointment, JsonObject slot) {
        slot.add("reservationId", appointment.get("reservationId"));
        appointment.add("runId", slot.get("runId"));
        appointment.addProperty("start", localMillis(slot));
    }

    /** The slot that the appointment held (if it was booked on one) is free again. */
    private void free(JsonObject appointment) {
        for (JsonObject clinic : clinics) {
            for (JsonElement s : clinic.getAsJsonArray("slots")) {
                if (Objects.equals(str(s.getAsJsonObject(), "reservationId"), str(appointment, "reservationId"))) {
                    s.getAsJsonObject().remove("reservationId");
                }
            }
        }
    }

    private static void sort(JsonObject person) {
        List<JsonElement> list = new ArrayList<>();
        person.getAsJsonArray("appointments").forEach(list::add);
        list.sort(Comparator.comparingLong(a -> a.getAsJsonObject().get("start").getAsLong()));
        JsonArray sorted = new JsonArray();
        list.forEach(sorted::add);
        person.add("appointments", sorted);
    }

    private static long localMillis(JsonObject slot) {
        return BackendServer.localMillis(LocalDateTime.parse(str(slot, "wall")));
    }

    /** A request's epoch-seconds field as the local day it falls on. */
    private static LocalDate day(JsonObject body, String key) {
        return Instant.ofEpochSecond(body.get(key).getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
