/*
 * Part of the STAND-IN backend (see BackendServer): organ donation. Keeps each person's donation
 * record as the app's saves leave it (the choice, the organs, the family contact, the witnesses and
 * the signed form's PDF), the relations of the form (seed: organ-donation.json), the question and
 * reasons for declining (feedback type 7), and the declines saved with their reason.
 */
package stub.backend;

import static stub.backend.BackendServer.error;
import static stub.backend.BackendServer.ok;
import static stub.backend.BackendServer.str;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class OrganDonation implements BackendServer.Area {
    /** The record's texts that the app reads and compares: "" until a save sends them. */
    private static final List<String> TEXTS = List.of("afterDeathYn", "kidneysYn", "liverYn", "heartYn", "lungsYn",
            "pancreasYn", "corneasYn", "mobileNo", "email", "familyMemberName", "otherRelationDesc", "realtiveCivilId",
            "witness1_civilId", "witness1_name", "witness2_civilId", "witness2_name");

    private final BackendServer backend;
    private final JsonObject seed;
    private final Map<String, JsonObject> records = new HashMap<>(); // civil id -> donation record
    private final List<JsonObject> declines = new ArrayList<>();

    OrganDonation(BackendServer backend) throws IOException {
        this.backend = backend;
        seed = BackendServer.loadSeed("organ-donation.json");
    }

    /** The declines saved so far (feedback type 7: civilId, values with the reason's option id, ...). */
    public List<JsonObject> declines() {
        synchronized (backend) {
            return new ArrayList<>(declines);
        }
    }

    @Override
    public JsonObject route(String method, String[] path, JsonObject body, JsonObject session) {
        switch (method + " " + String.join("/", path)) {
            case "POST donation/findByCivilId": {
                JsonObject record = records.get(str(body, "civilId"));
                return record == null ? error(4, "No organ donation record") : ok(record);
            }
            case "POST donation/save": return save(body);
            case "GET master/relation": return ok(seed.get("relations"));
            case "GET feedback/feedbackQuestions/7": return ok(seed.get("declineQuestions"));
            case "POST feedback/save":
                if (!"7".equals(str(body, "feedbackType"))) return null;
                declines.add(body);
                return ok(new JsonObject());
            default: return null;
        }
    }

    /** Stores each field that the save sends over the person's record (a first save makes it). */
    private JsonObject save(JsonObject body) {
        String civilId = str(body, "civilId");
        if (!backend.people.containsKey(civilId)) return error(3, "Unknown civil id");
        if (!Set.of("Y", "N", "D").contains(String.valueOf(str(body, "afterDeathYn")))) return error(3, "afterDeathYn is Y, N or D");
        JsonObject record = records.computeIfAbsent(civilId, k -> {
            JsonObject fresh = new JsonObject();
            TEXTS.forEach(text -> fresh.addProperty(text, ""));
            fresh.addProperty("relationCode", 0);
            fresh.addProperty("relationContactNo", 0);
            return fresh;
        });
        body.entrySet().forEach(e -> record.add(e.getKey(), e.getValue()));
        return ok(new JsonObject());
    }
}
