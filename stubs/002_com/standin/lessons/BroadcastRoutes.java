package standin.lessons;

import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.LessonsServer;
import standin.LessonsServer.Call;
import standin.LessonsServer.Failure;

/**
 * The log collection service (part of the stand-in standin.LessonsServer): the classroom client
 * uploads its zipped logs as a multipart form (file, name, message) with the signed headers
 * x-auth-time, x-auth-app and x-auth-sign. Each upload is kept in the store's "logUploads",
 * [{appId, authApp, name, message, size}]; an upload without a signature is refused. The analytics
 * service: each report the app posts (JSON {$cp, $sp, $tp}) is kept in "analyticsReports"; a report
 * without its X-Friday-Time header is refused.
 */
public final class BroadcastRoutes {

    private static final Pattern FIELD = Pattern.compile("name=\"(name|message)\"\r\n(?:[^\r]+\r\n)*\r\n([^\r]*)\r\n");

    private BroadcastRoutes() {
    }

    public static void register() {
        LessonsServer.route("POST", "/api/v1/apps/{appId}/logs", BroadcastRoutes::uploadLog);
        LessonsServer.route("POST", "/friday/agent/api/app/v2/report", BroadcastRoutes::report);
    }

    private static Object report(Call c) {
        if (c.header("X-Friday-Time") == null) {
            throw new Failure(400, "no report time");
        }
        LessonsServer.list("analyticsReports").add(c.json());
        return null;
    }

    private static Object uploadLog(Call c) {
        if (c.header("x-auth-sign") == null || c.header("x-auth-time") == null) {
            throw new Failure(401, "unsigned");
        }
        JsonObject upload = new JsonObject();
        upload.addProperty("appId", c.params.get("appId"));
        upload.addProperty("authApp", c.header("x-auth-app"));
        Matcher m = FIELD.matcher(c.body);
        while (m.find()) {
            upload.addProperty(m.group(1), m.group(2));
        }
        upload.addProperty("size", c.body.length());
        LessonsServer.list("logUploads").add(upload);
        return null;
    }
}
