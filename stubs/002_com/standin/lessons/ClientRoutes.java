package standin.lessons;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import standin.LessonsServer;
import standin.LessonsServer.Call;
import standin.LessonsServer.Failure;

/**
 * The classroom client's school routes (part of the stand-in standin.LessonsServer): the class
 * status the student polls to find the class in session, and the online check that tells a
 * session taken over by another device. From the store: "classes", [{classId, teacherId,
 * students: [ids], address?, roomId?}] (a class listed is in session; its address defaults to the
 * teacher's-PC stand-in, the setting teacherpc.address), and the users' "otherLogin" (set when the
 * account signed in on another device).
 */
public final class ClientRoutes {

    private ClientRoutes() {
    }

    public static void register() {
        LessonsServer.route("GET", "/api/teaching/v1/class/status/student", ClientRoutes::classStatus);
        LessonsServer.route("GET", "/api/security/v1/online", ClientRoutes::online);
        LessonsServer.route("POST", "/v1/text/check", ClientRoutes::textCheck);
    }

    /**
     * The text check (its own host in the app, the setting textcheck.url): a text is illegal
     * (illegalType 1) when it holds one of the store's "blockedWords", one result a text in order.
     */
    private static Object textCheck(Call c) {
        JsonArray results = new JsonArray();
        for (JsonElement item : c.json().getAsJsonObject().getAsJsonArray("contents")) {
            String content = item.getAsJsonObject().get("content").getAsString();
            int illegal = 0;
            for (JsonElement word : LessonsServer.list("blockedWords")) {
                if (content.contains(word.getAsString())) {
                    illegal = 1;
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("illegalType", illegal);
            results.add(result);
        }
        return results;
    }

    private static Object classStatus(Call c) {
        DataRoutes.currentUser(c);
        String studentId = c.query.get("studentid");
        for (JsonElement element : LessonsServer.list("classes")) {
            JsonObject klass = element.getAsJsonObject();
            for (JsonElement student : klass.getAsJsonArray("students")) {
                if (student.getAsString().equals(studentId)) {
                    JsonObject info = new JsonObject();
                    info.add("classId", klass.get("classId"));
                    info.addProperty("ssid", "");
                    info.addProperty("password", "");
                    info.addProperty("address", klass.has("address") ? klass.get("address").getAsString()
                            : System.getProperty("teacherpc.address", ""));
                    info.addProperty("roomId", klass.has("roomId") ? klass.get("roomId").getAsString() : "");
                    info.add("teacherId", klass.get("teacherId"));
                    return info;
                }
            }
        }
        throw new Failure(404, "no class in session for " + studentId);
    }

    /** null while the session is the account's; the other device's login when it was taken over. */
    private static Object online(Call c) {
        JsonObject user = DataRoutes.currentUser(c);
        return user.has("otherLogin") ? user.get("otherLogin") : JsonNull.INSTANCE;
    }
}
