/*
 * STAND-IN, part of the stub backend (BackendServer): a patient's health records, written from the
 * calls the app's record screens make. Visits with their departments, diagnoses and clinical notes;
 * medications, lab orders (with their tabular, textual and culture reports), radiology, procedures
 * (with report or nurse notes), media files and immunisations, each grouped or filtered the way the
 * screens ask ("recent" keeps the visits of the last recentDays days). The records come from
 * health-records.json beside this file, the institutes' names and patient ids from seed.json.
 * A person without such records gets code 4.
 */
package stub.backend;

import static stub.backend.BackendServer.error;
import static stub.backend.BackendServer.ok;
import static stub.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Objects;

final class HealthRecords implements BackendServer.Area {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH);
    private static final JsonObject NONE = new JsonObject();

    private final BackendServer backend;
    private final JsonObject people;   // civil id -> records
    private final int recentDays;

    HealthRecords(BackendServer backend) throws IOException {
        this.backend = backend;
        JsonObject seed = BackendServer.loadSeed("health-records.json");
        people = seed.getAsJsonObject("people");
        recentDays = seed.get("recentDays").getAsInt();
    }

    @Override
    public JsonObject route(String method, String[] path, JsonObject body, JsonObject session) {
        String civilId = str(body, "civilId");
        switch (method + " " + String.join("/", path)) {
            case "POST encounter/v2/civilId": return answer(visits(civilId));
            case "POST encounter/encounterDeptName": return department(str(body, "encounterId"));
            case "POST medicationOrder/groupByEncounters": return answer(grouped(civilId, "medications", "medication", body));
            case "POST labOrder/groupByEncounters": return answer(grouped(civilId, "labOrders", "labOrders", body));
            case "POST procedure/groupByEncounters": return answer(grouped(civilId, "procedures", "procedures", body));
            case "POST diagnosticOrder/v2/encounterId": return answer(listed(civilId, "radiology", str(body, "encounterId")));
            case "POST mediaList": return answer(listed(civilId, "media", null));
            case "POST diagnosticReport/v2/report": return report(find("radiology", "reportId", str(body, "reportId")), "report");
            case "POST procedure/v2/notes": return report(find("procedures", "reportId", str(body, "reportId")), "report");
            case "POST media/file": return report(find("media", "mediaId", str(body, "mediaId")), "file");
            case "POST procedure/v2/nurseNotes": {
                JsonObject procedure = find("procedures", "procedureId", str(body, "procedureId"));
                return procedure.has("nurseNotes") ? ok(procedure.get("nurseNotes")) : error(4, "No nurse notes");
            }
            case "POST immunization/given": return answer(immunizations(civilId, "daysAgo"));
            case "POST immunization/v2/scheduled": return answer(immunizations(civilId, "inDays"));
        }
        if (method.equals("GET") && path.length == 3 && path[0].equals("clinicalNotes") && path[1].equals("encounter")) {
            return clinicalNotes(path[2]);
        }
        if (method.equals("GET") && path.length >= 5 && path[0].equals("labReport") && path[1].equals("patient")) {
            return labReport(path[2], path[path.length - 2], path[path.length - 1]);
        }
        return null;
    }

    /** Code 0 with the rows, or code 4 when there are none. */
    private static JsonObject answer(JsonArray rows) {
        return rows.isEmpty() ? error(4, "No records") : ok(rows);
    }

    private JsonArray list(String civilId, String name) {
        JsonObject person = civilId == null ? null : people.getAsJsonObject(civilId);
        return person != null && person.has(name) ? person.getAsJsonArray(name) : new JsonArray();
    }

    /** A visit's institute from seed.json: estName, estNameNls, estPatientId. */
    private JsonObject institute(String civilId, JsonObject visit) {
        for (JsonElement e : backend.people.get(civilId).getAsJsonArray("institutes")) {
            if (Objects.equals(str(e.getAsJsonObject(), "estCode"), str(visit, "estCode"))) return e.getAsJsonObject();
        }
        return NONE;
    }

    private static LocalDateTime when(JsonObject item) {
        LocalDate day = item.has("inDays") ? LocalDate.now().plusDays(item.get("inDays").getAsInt())
                : LocalDate.now().minusDays(item.get("daysAgo").getAsInt());
        return day.atTime(item.has("at") ? LocalTime.parse(str(item, "at")) : LocalTime.NOON);
    }

    /** The visit of this encounter id with its civil id under "civilId", or NONE. */
    private JsonObject visit(String encounterId) {
        for (String civilId : people.keySet()) {
            for (JsonElement e : list(civilId, "visits")) {
                if (Objects.equals(str(e.getAsJsonObject(), "encounterId"), encounterId)) {
                    JsonObject visit = e.getAsJsonObject().deepCopy();
                    visit.addProperty("civilId", civilId);
                    return visit;
                }
            }
        }
        return NONE;
    }

    /** The record in any person's list whose key has this value; NONE if there is none. */
    private JsonObject find(String name, String key, String value) {
        for (String civilId : people.keySet()) {
            for (JsonElement e : list(civilId, name)) {
                if (value != null && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
            }
        }
        return NONE;
    }

    private static JsonObject report(JsonObject record, String field) {
        if (!record.has(field)) return error(4, "No report");
        JsonObject result = new JsonObject();
        result.add(field, record.get(field));
        return ok(result);
    }

    /** The fields that every record row of a visit carries: its date and institute. */
    private void addVisitFields(JsonObject row, JsonObject visit, String civilId) {
        JsonObject institute = institute(civilId, visit);
        row.addProperty("encounterId", str(visit, "encounterId"));
        row.addProperty("encounterDate", when(visit).format(DAY));
        for (String key : new String[]{"estFullname", "estFullName"}) row.add(key, institute.get("estName"));
        for (String key : new String[]{"estFullnameNls", "estFullNameNls"}) row.add(key, institute.get("estNameNls"));
    }

    /** The person's visits, newest first, as encounter rows. */
    private JsonArray visits(String civilId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(civilId, "visits")) {
            JsonObject visit = e.getAsJsonObject();
            LocalDateTime time = when(visit);
            JsonObject row = new JsonObject();
            addVisitFields(row, visit, civilId);
            row.addProperty("encounterDay", String.format("%02d", time.getDayOfMonth()));
            row.addProperty("encounterMonth", time.format(MONTH));
            row.addProperty("encounterYear", String.valueOf(time.getYear()));
            for (String key : new String[]{"patientClass", "estShortName"}) row.add(key, visit.get(key));
            row.add("departmentArrayList", visit.get("departments"));
            row.add("diagnosisArrayList", visit.get("diagnoses"));
            rows.add(row);
        }
        return rows;
    }

    private JsonObject department(String encounterId) {
        JsonObject visit = visit(encounterId);
        if (!visit.has("departments")) return error(4, "No such visit");
        JsonObject first = visit.getAsJsonArray("departments").get(0).getAsJsonObject();
        JsonObject result = new JsonObject();
        result.add("deptName", first.get("value"));
        result.add("deptNameNls", first.get("valueNls"));
        return ok(result);
    }

    private JsonObject clinicalNotes(String encounterId) {
        JsonObject visit = visit(encounterId);
        if (!visit.has("clinicalNotes")) return error(4, "No clinical notes");
        JsonObject note = new JsonObject();
        note.addProperty("noteDate", BackendServer.localMillis(when(visit)));
        note.add("dto", visit.get("clinicalNotes"));
        JsonArray result = new JsonArray();
        result.add(note);
        return ok(result);
    }

    /** A record as the app reads it: its own fields less the report parts, with its visit's date and institute. */
    private JsonObject row(JsonObject record, JsonObject visit, String civilId) {
        JsonObject row = record.deepCopy();
        for (String key : new String[]{"report", "nurseNotes", "file"}) row.remove(key);
        addVisitFields(row, visit, civilId);
        long time = BackendServer.localMillis(when(visit));
        switch (record.has("templateType") ? "lab" : record.has("procedureId") ? "procedure" : record.has("reportId") ? "radiology" : "") {
            case "lab":
                row.addProperty("patientId", str(institute(civilId, visit), "estPatientId"));
                row.addProperty("orderDate", when(visit).format(DAY));
                break;
            case "procedure":
                JsonObject name = new JsonObject();
                name.add("name", row.remove("name"));
                JsonArray names = new JsonArray();
                names.add(name);
                row.add("procedure", names);
                row.addProperty("startTime", time);
                break;
            case "radiology":
                row.addProperty("reportDoneDate", time);
                break;
        }
        return row;
    }

    /** The person's records of this list, grouped under their visits (newest first); "data":"recent" keeps recent visits. */
    private JsonArray grouped(String civilId, String name, String key, JsonObject body) {
        boolean recent = "recent".equals(str(body, "data"));
        JsonArray groups = new JsonArray();
        for (JsonElement v : list(civilId, "visits")) {
            JsonObject visit = v.getAsJsonObject();
            if (recent && visit.get("daysAgo").getAsInt() > recentDays) continue;
            JsonArray rows = new JsonArray();
            for (JsonElement e : list(civilId, name)) {
                if (Objects.equals(str(e.getAsJsonObject(), "encounterId"), str(visit, "encounterId"))) {
                    rows.add(row(e.getAsJsonObject(), visit, civilId));
                }
            }
            if (rows.isEmpty()) continue;
            JsonObject group = new JsonObject();
            addVisitFields(group, visit, civilId);
            group.add(key, rows);
            groups.add(group);
        }
        return groups;
    }

    /** The person's records of this list, of one visit when encounterId is given. */
    private JsonArray listed(String civilId, String name, String encounterId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(civilId, name)) {
            JsonObject record = e.getAsJsonObject();
            if (encounterId == null || encounterId.equals(str(record, "encounterId"))) {
                rows.add(row(record, visit(str(record, "encounterId")), civilId));
            }
        }
        return rows;
    }

    /** A completed order's report of the template that the path names (tabular D, textual H, culture C), for its patient id. */
    private JsonObject labReport(String template, String orderId, String patientId) {
        JsonObject order = find("labOrders", "orderId", orderId);
        JsonObject visit = visit(str(order, "encounterId"));
        String type = template.equals("tabular") ? "D" : template.equals("textual") ? "H" : "C";
        if (!order.has("report") || !type.equals(str(order, "templateType"))
                || !patientId.equals(str(institute(str(visit, "civilId"), visit), "estPatientId"))) {
            return error(4, "No report");
        }
        JsonObject result = order.getAsJsonObject("report").deepCopy();
        result.addProperty("releasedTime", when(visit).plusHours(3).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
        return ok(result);
    }

    /** Given (daysAgo) or scheduled (inDays) immunisations, with their institute. */
    private JsonArray immunizations(String civilId, String kind) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(civilId, "immunizations")) {
            JsonObject shot = e.getAsJsonObject();
            if (!shot.has(kind)) continue;
            JsonObject institute = institute(civilId, shot);
            JsonObject row = new JsonObject();
            row.add("runId", shot.get("runId"));
            row.add("vaccineName", shot.get("vaccineName"));
            row.add("estFullName", institute.get("estName"));
            row.add("estFullNameNls", institute.get("estNameNls"));
            if (kind.equals("daysAgo")) row.addProperty("givenOn", when(shot).format(DAY));
            else row.addProperty("scheduledOn", BackendServer.localMillis(when(shot)));
            rows.add(row);
        }
        return rows;
    }
}
