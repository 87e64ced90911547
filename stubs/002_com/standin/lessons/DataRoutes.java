package standin.lessons;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.LessonsServer;
import standin.LessonsServer.Call;
import standin.LessonsServer.Failure;

/**
 * The lessons server's shared routes (part of the stand-in standin.LessonsServer): users and
 * sign-in data, uploads, the school server and the feedback tracker.
 */
public final class DataRoutes {

    private DataRoutes() {
    }

    public static void register() {
        LessonsServer.route("GET", "/api/security/v1/students/info", c -> currentUser(c));
    }

    /** The data().users entry of the caller's token; 403 when the token is unknown. */
    static JsonObject currentUser(Call c) {
        String userId = c.user();
        if (userId == null) {
            throw new Failure(403, "token invalid");
        }
        for (JsonElement user : LessonsServer.list("users")) {
            JsonObject u = user.getAsJsonObject();
            if (u.has("userId") && userId.equals(u.get("userId").getAsString())) {
                return u;
            }
        }
        throw new Failure(403, "token invalid");
    }
}
