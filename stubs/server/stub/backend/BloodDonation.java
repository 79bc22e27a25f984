/*
 * Answers POST requests on BloodDonation/<operation> from in-memory maps built from the seed, and
 * gives null for any other method, path shape or operation. Free slots are not stored: freeSlots
 * rebuilds them on each call from each type's times over the seed's slotDays days after today,
 * skips Fridays, and drops any slot whose bank, type and millisecond time match a stored
 * appointment. Saving an appointment therefore takes its slot, and cancelling one frees it. Seeded
 * appointments are placed relative to the date on which the area is built. The two public test
 * hooks lock on the server object.
 */
package stub.backend;

import static stub.backend.BackendServer.error;
import static stub.backend.BackendServer.ok;
import static stub.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the blood bank's part of the backend (BloodDonation/...): the donor's record and
 * history, the blood banks with their donation types and free slots, the donor questionnaire, and
 * the donation appointments, which take their slot when booked and free it when cancelled.
 * Seeded from blood-donation.json. Times: donations and appointments in epoch ms; slots and a
 * type's earliest slot in epoch seconds, of the slot's wall-clock time read as UTC (the app shows
 * them in GMT).
 */
public final class BloodDonation implements BackendServer.Area {
    private final BackendServer server;
    private final JsonObject seed;
    private final Map<String, JsonObject> banks = new HashMap<>();   // estCode -> bank
    private final Map<String, JsonObject> types = new HashMap<>();   // donationTypeId -> type
    private final Map<String, JsonObject> donors = new HashMap<>();  // civil id -> donor
    private final List<JsonObject> appointments = new ArrayList<>();
    private long nextAppId = 5100;
    private int historyCode;

    BloodDonation(BackendServer server) throws IOException {
        this.server = server;
        seed = BackendServer.loadSeed("blood-donation.json");
        seed.getAsJsonArray("bloodBanks").forEach(b -> banks.put(str(b.getAsJsonObject(), "estCode"), b.getAsJsonObject()));
        seed.getAsJsonArray("donationTypes").forEach(t -> types.put(str(t.getAsJsonObject(), "donationTypeId"), t.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("donors")) {
            JsonObject donor = e.getAsJsonObject();
            donors.put(str(donor, "civilId"), donor);
            for (JsonElement d : donor.getAsJsonArray("donations")) {
                JsonObject donation = d.getAsJsonObject();
                donation.addProperty("donationDate", BackendServer.localMillis(BackendServer.seedTime(donation)));
            }
            for (JsonElement a : donor.getAsJsonArray("appointments")) {
                JsonObject appointment = a.getAsJsonObject();
                appointment.addProperty("civilId", str(donor, "civilId"));
                appointment.addProperty("appointmentDate", slotSeconds(LocalDate.now().plusDays(appointment.remove("inDays").getAsInt()),
                        appointment.remove("at").getAsString()) * 1000);
                appointments.add(appointment);
            }
        }
    }

    /** Test hook: history answers {"code": code} from now on; 0 restores normal answers. */
    public void answerHistoryWith(int code) {
        synchronized (server) {
            historyCode = code;
        }
    }

    /** The appointments of this civil id as stored (with their donorQuestionnaire). */
    public List<JsonObject> appointmentsOf(String civilId) {
        synchronized (server) {
            List<JsonObject> own = new ArrayList<>();
            for (JsonObject a : appointments) if (civilId.equals(str(a, "civilId"))) own.add(a.deepCopy());
            return own;
        }
    }

    @Override
    public JsonObject route(String method, String[] path, JsonObject body, JsonObject session) {
        if (!method.equals("POST") || path.length != 2 || !path[0].equals("BloodDonation")) return null;
        switch (path[1]) {
            case "history": return history(str(body, "civilId"));
            case "getDonorAppointments": return nextAppointment(str(body, "civilId"));
            case "getBloodBankList": return ok(bloodBanks());
            case "getDonationTypeList": return donationTypes(str(body, "bloodBankId"));
            case "getTimeslots": return timeslots(body);
            case "getQuestionnairList": return ok(seed.get("questionnaire"));
            case "saveAppointment": return save(body);
            case "cancelAppointment": return cancel(str(body, "appId"), str(session, "civilId"));
            default: return null;
        }
    }

    /** The donor's status, blood group, donations (newest first) and the days until each type may be given again. */
    private JsonObject history(String civilId) {
        JsonObject donor = donors.get(civilId);
        if (historyCode != 0) return error(historyCode, "Blood bank record unavailable");
        if (donor == null) return error(4, "No donor record");
        JsonObject person = server.people.get(civilId);
        JsonObject record = new JsonObject();
        record.addProperty("civilId", Long.parseLong(civilId));
        record.add("donorStatusName", donor.get("donorStatusName"));
        record.add("canDonate", donor.get("canDonate"));
        String group = str(person, "bloodGroup");
        record.addProperty("abo", group.substring(0, group.length() - 1));
        record.addProperty("rh", group.endsWith("+") ? "Pos" : "Neg");
        JsonArray names = person.getAsJsonArray("names");
        String[] nameKeys = {"firstname", "secondname", "thirdname"};
        for (int i = 0; i < nameKeys.length && i < names.size(); i++) record.add(nameKeys[i], names.get(i));
        record.add("tribe", names.get(names.size() - 1));
        JsonArray donations = new JsonArray();
        long lastDonation = 0;
        int given = 0;
        for (JsonElement e : donor.getAsJsonArray("donations")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject bank = banks.get(str(d, "bloodBankId"));
            JsonObject donation = new JsonObject();
            donation.add("bloodBankName", bank.get("estName"));
            donation.add("bloodBankNameAr", bank.get("estNameAr"));
            for (String key : new String[] {"campName", "campNameAr", "deferralReason", "deferralReasonAr", "donationDate", "donationStatusName"}) {
                if (d.has(key)) donation.add(key, d.get(key));
            }
            donation.add("donationTypeName", types.get(str(d, "donationTypeId")).get("description"));
            donations.add(donation);
            if (!"Deferred".equals(str(d, "donationStatusName"))) {
                given++;
                lastDonation = Math.max(lastDonation, d.get("donationDate").getAsLong());
            }
        }
        record.add("donations", donations);
        record.addProperty("noOfDonations", given);
        record.addProperty("lastDonationDt", lastDonation);
        JsonArray next = new JsonArray();
        long since = lastDonation == 0 ? Long.MAX_VALUE / 2
                : ChronoUnit.DAYS.between(Instant.ofEpochMilli(lastDonation).atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());
        for (JsonObject type : types.values()) {
            JsonObject n = new JsonObject();
            n.add("donTypeCode", type.get("donationTypeId"));
            n.add("donTypeDesc", type.get("description"));
            n.addProperty("daysAfter", Math.max(0, type.get("intervalDays").getAsLong() - since));
            next.add(n);
        }
        record.add("nextDonation", next);
        return ok(record);
    }

    /** The donor's next appointment still ahead (code 4 when there is none). */
    private JsonObject nextAppointment(String civilId) {
        JsonObject next = null;
        for (JsonObject a : appointments) {
            long at = a.get("appointmentDate").getAsLong();
            if (civilId.equals(str(a, "civilId")) && at > System.currentTimeMillis()
                    && (next == null || at < next.get("appointmentDate").getAsLong())) next = a;
        }
        if (next == null) return error(4, "No upcoming appointment");
        JsonObject bank = banks.get(str(next, "bloodBankId"));
        JsonObject appt = new JsonObject();
        appt.add("appId", next.get("appId"));
        appt.add("appointmentDate", next.get("appointmentDate"));
        appt.addProperty("bloodBankId", str(next, "bloodBankId"));
        appt.add("donationType", types.get(str(next, "donationTypeId")).get("description"));
        appt.add("estName", bank.get("estName"));
        appt.add("estNameNls", bank.get("estNameAr"));
        for (String key : new String[] {"estTypeCode", "latitude", "longitude"}) appt.add(key, bank.get(key));
        return ok(appt);
    }

    private JsonArray bloodBanks() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("bloodBanks")) {
            JsonObject bank = new JsonObject();
            for (String key : new String[] {"estCode", "estName", "estNameAr", "estTypeCode"}) bank.add(key, e.getAsJsonObject().get(key));
            list.add(bank);
        }
        return list;
    }

    /** The types that the bank takes, each with its earliest free slot (-1 when none); code 4 when it takes none. */
    private JsonObject donationTypes(String bankId) {
        JsonObject bank = banks.get(bankId);
        if (bank == null || bank.getAsJsonArray("donationTypes").isEmpty()) return error(4, "No donation types");
        JsonArray list = new JsonArray();
        for (JsonElement id : bank.getAsJsonArray("donationTypes")) {
            List<Long> free = freeSlots(bankId, id.getAsString());
            JsonObject type = new JsonObject();
            type.addProperty("bloodBankId", Long.parseLong(bankId));
            type.add("donationTypeId", id);
            type.add("description", types.get(id.getAsString()).get("description"));
            type.addProperty("earliestSlotDate", free.isEmpty() ? -1 : free.get(0));
            list.add(type);
        }
        return ok(list);
    }

    /** The free slots of a bank and type between startDate and endDate (epoch ms); code 4 when none. */
    private JsonObject timeslots(JsonObject body) {
        long from = body.get("startDate").getAsLong() / 1000;
        long to = body.get("endDate").getAsLong() / 1000;
        JsonArray slots = new JsonArray();
        for (long seconds : freeSlots(str(body, "bloodBankId"), str(body, "donationType"))) {
            if (seconds < from || seconds > to) continue;
            LocalDate day = LocalDate.ofEpochDay(Math.floorDiv(seconds, 86400));
            JsonObject slot = new JsonObject();
            slot.addProperty("appTimeStamp", seconds);
            slot.addProperty("appointmentDate", day.toString());
            slot.addProperty("timeBlock", LocalTime.ofSecondOfDay(Math.floorMod(seconds, 86400)).toString());
            slot.addProperty("noOfDays", ChronoUnit.DAYS.between(LocalDate.now(), day));
            slots.add(slot);
        }
        if (slots.isEmpty()) return error(4, "No free slots");
        JsonObject result = new JsonObject();
        result.addProperty("civilId", Long.parseLong(str(body, "civilId")));
        result.addProperty("remark", "");
        result.add("slots", slots);
        return ok(result);
    }

    /** Books the slot at appDate (epoch ms); code 7 when it is not free (taken meanwhile). */
    private JsonObject save(JsonObject body) {
        String bankId = str(body, "bloodBankId");
        String typeId = str(body, "donationType");
        long appDate = body.get("appDate").getAsLong();
        if (!freeSlots(bankId, typeId).contains(appDate / 1000)) return error(7, "The slot is no longer free");
        JsonObject appointment = new JsonObject();
        appointment.addProperty("appId", nextAppId++);
        appointment.addProperty("civilId", str(body, "civilId"));
        appointment.addProperty("bloodBankId", Long.parseLong(bankId));
        appointment.addProperty("donationTypeId", Long.parseLong(typeId));
        appointment.addProperty("appointmentDate", appDate);
        appointment.add("remarks", body.get("remarks"));
        appointment.add("donorQuestionnaire", body.get("donorQuestionnaire"));
        appointments.add(appointment);
        return ok(appointment);
    }

    /** Cancels the signed-in person's appointment appId: code 0 with result true, else code 4. */
    private JsonObject cancel(String appId, String civilId) {
        for (JsonObject a : appointments) {
            if (str(a, "appId").equals(appId) && civilId.equals(str(a, "civilId"))) {
                appointments.remove(a);
                return ok(new JsonPrimitive(true));
            }
        }
        return error(4, "No such appointment");
    }

    /** The bank's free slots of the type from tomorrow on (Fridays closed), in epoch seconds, earliest first. */
    private List<Long> freeSlots(String bankId, String typeId) {
        List<Long> free = new ArrayList<>();
        JsonObject bank = banks.get(bankId);
        JsonObject type = types.get(typeId);
        if (bank == null || type == null || !bank.getAsJsonArray("donationTypes").contains(type.get("donationTypeId"))) return free;
        for (int d = 1; d <= seed.get("slotDays").getAsInt(); d++) {
            LocalDate day = LocalDate.now().plusDays(d);
            if (day.getDayOfWeek() == DayOfWeek.FRIDAY) continue;
            for (JsonElement time : type.getAsJsonArray("times")) {
                long seconds = slotSeconds(day, time.getAsString());
                if (!taken(bankId, typeId, seconds * 1000)) free.add(seconds);
            }
        }
        return free;
    }

    private boolean taken(String bankId, String typeId, long appointmentDate) {
        for (JsonObject a : appointments) {
            if (str(a, "bloodBankId").equals(bankId) && str(a, "donationTypeId").equals(typeId)
                    && a.get("appointmentDate").getAsLong() == appointmentDate) return true;
        }
        return false;
    }

    private static long slotSeconds(LocalDate day, String time) {
        return day.atTime(LocalTime.parse(time)).toEpochSecond(ZoneOffset.UTC);
    }
}
