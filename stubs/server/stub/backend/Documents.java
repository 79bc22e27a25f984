/*
 * STAND-IN, part of the stub backend (see BackendServer): the documents that providers wrote for a
 * person (reports, sick-leave certificates) and the documents that the person uploaded, seeded from
 * documents.json beside this file. Uploads, deletes and publishing change what later calls answer.
 */
package stub.backend;

import static stub.backend.BackendServer.error;
import static stub.backend.BackendServer.ok;
import static stub.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

class Documents implements BackendServer.Area {
    private static final String[] LISTED = {"docId", "fileName", "docType", "docTypeName", "docTypeNameNls", "source",
            "remarks", "status", "createdDateTimestamp"};

    private final JsonArray docTypes;
    private final JsonObject people;   // civil id -> providerDocuments, uploads
    private long nextDocId = 8001;

    Documents(BackendServer backend) throws IOException {
        JsonObject seed = BackendServer.loadSeed("documents.json");
        docTypes = seed.getAsJsonArray("docTypes");
        people = seed.getAsJsonObject("people");
        for (JsonElement person : people.asMap().values()) {
            for (JsonElement upload : person.getAsJsonObject().getAsJsonArray("uploads")) named(upload.getAsJsonObject());
        }
    }

    @Override
    public JsonObject route(String method, String[] path, JsonObject body, JsonObject session) {
        String route = method + " " + String.join("/", path);
        String last = path[path.length - 1];
        switch (route) {
            case "POST documentReference/v2/civilId": return providerDocuments(str(body, "civilId"));
            case "POST file/getLeaveCertificate": return leaveCertificate(str(body, "civilId"), str(body, "documentRefId"));
            case "POST file/v2/list": return uploads(str(body, "civilId"));
            case "GET master/getDocType": return ok(docTypes);
            case "POST file/uploadAndroid": return upload(body);
        }
        if (path.length == 3 && route.startsWith("GET documentReference/id/")) return report(last);
        if (path.length != 3 || !method.equals("GET") || !path[0].equals("file")) return null;
        JsonObject upload = uploadById(last);
        if (path[1].equals("downloadBFile")) {
            if (upload == null) return error(4, "No such document");
            JsonObject file = new JsonObject();
            file.add("fileName", upload.get("fileName"));
            file.add("imageString", upload.get("imageString"));
            return ok(file);
        }
        if (!path[1].equals("delete") && !path[1].equals("publish") && !path[1].equals("unPublish")) return null;
        if (upload == null) return error(4, "No such document");
        if (path[1].equals("delete")) {
            for (JsonElement person : people.asMap().values()) person.getAsJsonObject().getAsJsonArray("uploads").remove(upload);
        } else {
            upload.addProperty("status", path[1].equals("publish") ? "P" : "U");
        }
        return ok(upload.get("docId"));
    }

    private JsonObject person(String civilId) {
        JsonObject person = civilId == null ? null : people.getAsJsonObject(civilId);
        if (person == null) {
            person = new JsonObject();
            person.add("providerDocuments", new JsonArray());
            person.add("uploads", new JsonArray());
            if (civilId != null) people.add(civilId, person);
        }
        return person;
    }

    /** The list without the report's HTML and the certificate; code 4 when there are none. */
    private JsonObject providerDocuments(String civilId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : person(civilId).getAsJsonArray("providerDocuments")) {
            JsonObject doc = e.getAsJsonObject().deepCopy();
            doc.remove("html");
            doc.remove("certificate");
            list.add(doc);
        }
        return list.isEmpty() ? error(4, "No documents") : ok(list);
    }

    private JsonObject providerDocument(String civilId, String documentRefId) {
        for (JsonElement person : civilId == null ? people.asMap().values() : List.of(person(civilId))) {
            for (JsonElement doc : person.getAsJsonObject().getAsJsonArray("providerDocuments")) {
                if (documentRefId != null && documentRefId.equals(str(doc.getAsJsonObject(), "documentRefId"))) return doc.getAsJsonObject();
            }
        }
        return null;
    }

    /** The report as the app reads it: result[0].data, its HTML in base64. */
    private JsonObject report(String documentRefId) {
        JsonObject doc = providerDocument(null, documentRefId);
        if (doc == null || !doc.has("html")) return error(4, "No such report");
        JsonObject data = new JsonObject();
        data.addProperty("data", Base64.getEncoder().encodeToString(str(doc, "html").getBytes(StandardCharsets.UTF_8)));
        JsonArray result = new JsonArray();
        result.add(data);
        return ok(result);
    }

    /** The sick-leave certificate's PDF in base64 (imageString); code 3 when the document has none. */
    private JsonObject leaveCertificate(String civilId, String documentRefId) {
        JsonObject doc = providerDocument(civilId, documentRefId);
        if (doc == null || !doc.has("certificate")) return error(3, "No certificate for this document");
        JsonObject file = new JsonObject();
        file.add("imageString", doc.get("certificate"));
        return ok(file);
    }

    /** The person's uploads, newest first, without their files; code 4 when there are none. */
    private JsonObject uploads(String civilId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : person(civilId).getAsJsonArray("uploads")) {
            JsonObject doc = new JsonObject();
            for (String key : LISTED) doc.add(key, e.getAsJsonObject().get(key));
            list.add(doc);
        }
        return list.isEmpty() ? error(4, "No documents") : ok(list);
    }

    private JsonObject uploadById(String docId) {
        for (JsonElement person : people.asMap().values()) {
            for (JsonElement doc : person.getAsJsonObject().getAsJsonArray("uploads")) {
                if (docId.equals(str(doc.getAsJsonObject(), "docId"))) return doc.getAsJsonObject();
            }
        }
        return null;
    }

    /** Stores the file (base64 imageString), its type, title (sourceRef) and remarks, unpublished; code 2 when one is missing. */
    private JsonObject upload(JsonObject body) {
        String civilId = str(body, "civilId");
        String type = str(body, "docType");
        if (civilId == null || str(body, "imageString") == null || str(body, "imageString").isBlank()
                || str(body, "sourceRef") == null || str(body, "sourceRef").isBlank() || typeName(type) == null) {
            return error(2, "The type, title and file are required");
        }
        JsonObject doc = new JsonObject();
        doc.addProperty("docId", nextDocId++);
        doc.addProperty("docType", type);
        doc.add("fileName", body.get("fileName"));
        doc.add("source", body.get("sourceRef"));
        doc.add("remarks", body.get("remarks"));
        doc.addProperty("status", "U");
        doc.addProperty("createdDateTimestamp", System.currentTimeMillis());
        doc.add("imageString", body.get("imageString"));
        person(civilId).getAsJsonArray("uploads").asList().add(0, named(doc));
        return ok(doc.get("docId"));
    }

    private JsonObject typeName(String typeCode) {
        for (JsonElement type : docTypes) {
            if (type.getAsJsonObject().get("typeCode").getAsString().equals(typeCode)) return type.getAsJsonObject();
        }
        return null;
    }

    /** Adds the type's names (docTypeName, docTypeNameNls) that the list shows. */
    private JsonObject named(JsonObject doc) {
        JsonObject type = typeName(str(doc, "docType"));
        doc.add("docTypeName", type.get("typeName"));
        doc.add("docTypeNameNls", type.get("typeNameNls"));
        return doc;
    }
}
