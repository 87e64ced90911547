package standin.lessons;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.JsonArray;

import java.net.URI;
import java.util.UUID;
import java.util.Map;

import standin.LessonsServer;
import standin.LessonsServer.Call;
import standin.LessonsServer.Failure;
import standin.LessonsServer.Raw;

/**
 * The lessons server's shared routes (part of the stand-in standin.LessonsServer): users and
 * sign-in data, the school server and the feedback tracker. What they read, in data():
 * <ul>
 * <li>users[]: {userId, token, name, schoolId, ...} (the UserDataInfo fields), found by the token (a token that
 * SignInServer issued: by its account's friday.userId);</li>
 * <li>schools[]: {schoolId, ip}; a school without ip has its school server on this stand-in;</li>
 * <li>materials[]: {uid, mimeType, downloadUrl, fileSize}, what the school server links;</li>
 * <li>feedback[]: what the app sends to the tracker (its form fields, timestamp, authId);</li>
 * <li>knowledges[]: the knowledge cards {id, name, imgUrl, detail[]} that exercises and the zone link to;</li>
 * <li>comments[]: the questions students ask on a task, question or material (targetId), as the app
 * posts them: {uid, targetId, content, commentType, status (1 solved), praiseCount, createTime,
 * updateTime, user: {userId, realName, photoUrl}, children: the teacher's replies, which a try writes; absent
 * until the teacher replies, as the app reads a list as holding a reply}.</li>
 * </ul>
 */
public final class DataRoutes {

    private DataRoutes() {
    }

    public static void register() {
        LessonsServer.route("GET", "/api/security/v1/students/info", c -> currentUser(c));
        // the school server: its address, and the links to the materials it keeps
        LessonsServer.route("GET", "/api/teaching/v1/school/server/{schoolId}/ip", c -> {
            JsonObject school = find("schools", "schoolId", c.params.get("schoolId"));
            if (school.has("ip")) {
                return school.get("ip").getAsString();
            }
            URI self = URI.create(System.getProperty("lessons.url"));
            return self.getHost() + ":" + self.getPort();
        });
        LessonsServer.route("GET", "/api/v1/resource/material/{uid}/link", c -> find("materials", "uid", c.params.get("uid")));
        // the feedback tracker: {status, msg, data}, 200 when the issue is kept
        LessonsServer.route("POST", "/api/issue", c -> {
            JsonObject issue = new JsonObject();
            for (Map.Entry<String, String> field : c.query.entrySet()) {
                issue.addProperty(field.getKey(), field.getValue());
            }
            JsonObject answer = new JsonObject();
            if (!issue.has("content") || issue.get("content").getAsString().isEmpty()) {
                answer.addProperty("status", 400);
                answer.addProperty("msg", "no content");
            } else {
                LessonsServer.list("feedback").add(issue);
                answer.addProperty("status", 200);
                answer.addProperty("msg", "");
            }
            return new Raw(answer);
        });
        comments();
        LessonsServer.route("GET", "/api/resource/v1/knowledges/{uid}/card", c -> find("knowledges", "id", c.params.get("uid")));
    }

    /** Questions asked on a target, and their state (the student's own questions of exercises and materials). */
    private static void comments() {
        LessonsServer.route("POST", "/api/course/v1/comment", c -> {
            JsonObject body = c.json().getAsJsonObject();
            JsonObject user = currentUser(c);
            JsonObject author = new JsonObject();
            author.add("userId", user.get("userId"));
            author.add("realName", user.get("name"));
            author.add("photoUrl", user.get("photoUrl"));
            JsonObject comment = new JsonObject();
            comment.addProperty("uid", UUID.randomUUID().toString());
            comment.add("targetId", body.get("targetId"));
            comment.add("content", body.get("content"));
            comment.add("commentType", body.get("commentType"));
            comment.addProperty("status", 0);
            comment.addProperty("praiseCount", 0);
            comment.addProperty("createTime", System.currentTimeMillis());
            comment.addProperty("updateTime", System.currentTimeMillis());
            comment.add("user", author);
            LessonsServer.list("comments").add(comment);
            return null;
        });
        LessonsServer.route("POST", "/api/course/v1/comment/query", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement param : c.json().getAsJsonObject().getAsJsonArray("params")) {
                String targetId = param.getAsJsonObject().get("targetId").getAsString();
                JsonArray comments = new JsonArray();
                for (JsonElement comment : LessonsServer.list("comments")) {
                    if (targetId.equals(comment.getAsJsonObject().get("targetId").getAsString())) {
                        comments.add(comment);
                    }
                }
                JsonObject query = new JsonObject();
                query.addProperty("targetId", targetId);
                query.add("comments", comments);
                out.add(query);
            }
            return out;
        });
        for (String state : new String[] {"resolved", "unsolved"}) {
            LessonsServer.route("POST", "/api/course/v1/comment/{uid}/status/to/" + state, c -> {
                JsonObject comment = find("comments", "uid", c.params.get("uid"));
                comment.addProperty("status", state.equals("resolved") ? 1 : 0);
                comment.addProperty("updateTime", System.currentTimeMillis());
                return null;
            });
        }
    }

    /** The entry of data()[list] whose key is value; 404 when there is none. */
    static JsonObject find(String list, String key, String value) {
        for (JsonElement e : LessonsServer.list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        throw new Failure(404, "no " + key + " " + value);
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
