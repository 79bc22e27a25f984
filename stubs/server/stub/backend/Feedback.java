/*
 * STAND-IN, part of the stub backend (BackendServer): the feedback questionnaires and their saves.
 * Questions come from feedback.json beside this class; a saved answer or decline is stored, and the
 * visit (or missed appointment) it answers no longer waits for feedback on the person's home.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Feedback implements BackendServer.Area {
    private final BackendServer backend;
    private final JsonObject questions;            // feedback type -> its questions
    private final List<JsonObject> saved = new ArrayList<>();

    Feedback(BackendServer backend) throws IOException {
        this.backend = backend;
        questions = BackendServer.loadSeed("feedback.json").getAsJsonObject("questions");
    }

    /** Test hook: the feedbacks saved so far (answers and declines), as the app sent them. */
    public List<JsonObject> saved() {
        synchronized (backend) {
            return new ArrayList<>(saved);
        }
    }

    @Override
    public JsonObject route(String method, String[] path, JsonObject body, JsonObject session) {
        String route = method + " " + String.join("/", path);
        switch (route) {
            case "GET feedback/questions": return questionsOf("1");
            case "GET feedback/shifaVisitQuestions": return questionsOf("2");
            case "POST feedback/saveShifaVisit": return save(body, "visitFeedbacks", "encounterId");
            case "POST feedback/save":
                // Another area may answer the types that have no questions here (organ donation's 7).
                return questions.has(str(body, "feedbackType")) ? save(body, "defaulters", "reservationId") : null;
        }
        if (route.startsWith("GET feedback/feedbackQuestions/") && path.length == 3 && questions.has(path[2])) {
            return questionsOf(path[2]);
        }
        return null;
    }

    private JsonObject questionsOf(String type) {
        JsonArray list = questions.getAsJsonArray(type);
        return list.isEmpty() ? error(4, "No questions") : ok(list);
    }

    /** Stores the feedback; the home entry (visit or missed appointment) that it answers is done. */
    private JsonObject save(JsonObject body, String homeList, String key) {
        JsonObject person = backend.people.get(str(body, "civilId"));
        if (person == null) return error(4, "No data");
        saved.add(body);
        if (person.has(homeList)) {
            JsonArray waiting = person.getAsJsonArray(homeList);
            for (JsonElement e : waiting) {
                if (Objects.equals(str(e.getAsJsonObject(), key), str(body, key))) {
                    waiting.remove(e);
                    break;
                }
            }
        }
        return ok(new JsonPrimitive(true));
    }
}
