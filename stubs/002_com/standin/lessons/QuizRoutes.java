package standin.lessons;

import com.google.gson.JsonObject;

import java.util.UUID;

import standin.LessonsServer;
import standin.LessonsServer.Call;

/**
 * The classroom screens' school routes (part of the stand-in standin.LessonsServer): collecting
 * the pushed courseware (kept in the store's "collections", which the collection check reads), and
 * the links of a group cooperation's materials from the store's "materials" [{uid, downloadUrl,
 * showUrl, thumbnailUrl}].
 */
public final class QuizRoutes {

    private QuizRoutes() {
    }

    public static void register() {
        LessonsServer.route("POST", "/api/resource/v1/student/collection/interact", QuizRoutes::collect);
        LessonsServer.route("GET", "/api/course/v1/tasks/material/{uid}/link", c -> DataRoutes.find("materials", "uid", c.params.get("uid")));
        LessonsServer.route("GET", "/api/course/v1/tasks/{uid}/en", c -> DataRoutes.find("materials", "uid", c.params.get("uid")));
        // the class exam's upload policy (cstore), answered as the school's policy, its upload kept in "uploads"
        LessonsServer.route("GET", "/cstore/api/v2/uploadPolicy", c -> StudyTaskRoutes.policy());
    }

    private static Object collect(Call c) {
        JsonObject item = c.json().getAsJsonObject().deepCopy();
        item.addProperty("uid", UUID.randomUUID().toString());
        item.addProperty("collectorId", c.user() == null ? "" : c.user());
        LessonsServer.list("collections").add(item);
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        return result;
    }
}
