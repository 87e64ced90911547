package standin.lessons;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.LessonsServer;
import standin.LessonsServer.Call;
import standin.LessonsServer.Failure;
import standin.SignInServer;

/**
 * The lessons server's my-zone and notification routes (part of the stand-in standin.LessonsServer).
 * What they read, in data() (a try writes it; the app's posts change it):
 * <ul>
 * <li>users[]: password (plain) or passwordMd5, changed by the password change (a student signed in through
 * SignInServer has the password of the sign-in's account, and changes that);</li>
 * <li>notices[]: {id, title, content, noticeType, read, offset, createTime, redirectType, redirectId, paper};</li>
 * <li>dreamRecord: {pictureUrl, startDate, specialDates};</li>
 * <li>collections[]: what the app collected (uid, sourceType, resourceId, sourceId, subjectCode, teacherId, ...),
 * named after materials[] {uid, name} and subjects[];</li>
 * <li>studyRecords[]: {time, subjectCode, kind: material|question} (study counts per day);</li>
 * <li>interactions[]: {time, subjectCode, subjectName, parentCode, parentName, eventCode, eventName, participate}
 * (class interactions, grouped by lesson parentCode);</li>
 * <li>answers[]: {time, subjectCode, bookId, chapterId, chapterName, knowledgeId, knowledgeName, questionId, correct}
 * (chapter grasp, the knowledge graph's points, the weak points; a weak point's review task, in reviewTasks[], holds
 * the questions answered wrong on it);</li>
 * <li>knowledgeRelations[]: {knowledge1Id, knowledge1Name, knowledge2Id, knowledge2Name, relate} (the graph's lines);</li>
 * <li>subjects[]: {code, name};</li>
 * <li>tasks[] (StudyTaskRoutes'): a subject's tasks, which its outline counts;</li>
 * <li>performances[]: {userId, time, kind: recommend|teacherStar|studentStar} (a work of the student's recommended,
 * a star from the teacher or a classmate: each one point of growth; the weekly statistics compare the student
 * with the users[] of the same className, and read the user's hasBindCare);</li>
 * <li>coursewares[]: {id, name, thumbnailUrl, url, time} (the latest lessons' courseware);</li>
 * <li>studySeconds[]: {time, seconds} (time spent studying);</li>
 * <li>videos[]: {vodClassUid, vodClassName, teacherName, subjectName, videoDuration, previewImageUrl, time,
 * coursewareId, coursewareName, coursewareUrl} (recorded lessons).</li>
 * </ul>
 * Times are epoch milliseconds; beginTime/endTime select the records of a range.
 */
public final class ZoneRoutes {

    private ZoneRoutes() {
    }

    public static void register() {
        // password
        LessonsServer.route("GET", "/api/security/v1/users/password/match/{password}",
                c -> String.valueOf(passwordMd5(passwordOwner(c)).equalsIgnoreCase(c.params.get("password"))));
        LessonsServer.route("PUT", "/api/security/v1/users/password/change", ZoneRoutes::changePassword);
        // notifications
        LessonsServer.route("GET", "/api/teaching/v1/notices/new", c -> notices(false, Long.MAX_VALUE, Integer.MAX_VALUE));
        LessonsServer.route("GET", "/api/teaching/v1/notices/read", c -> notices(true,
                c.query.containsKey("offset") ? Long.parseLong(c.query.get("offset")) : Long.MAX_VALUE,
                c.query.containsKey("size") ? Integer.parseInt(c.query.get("size")) : 10));
        LessonsServer.route("POST", "/api/teaching/v1/notices/read", c -> {
            for (JsonElement n : LessonsServer.list("notices")) n.getAsJsonObject().addProperty("read", true);
            return null;
        });
        LessonsServer.route("GET", "/api/teaching/v1/specialDate/record",
                c -> LessonsServer.data().has("dreamRecord") ? LessonsServer.data().get("dreamRecord") : new JsonObject());
        LessonsServer.route("POST", "/api/teaching/v1/specialDate/record", c -> {
            JsonObject record = LessonsServer.data().has("dreamRecord")
                    ? LessonsServer.data().getAsJsonObject("dreamRecord") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : c.json().getAsJsonObject().entrySet()) record.add(e.getKey(), e.getValue());
            LessonsServer.data().add("dreamRecord", record);
            return null;
        });
        // collections
        for (String kind : new String[] {"material", "en", "capsule"}) {
            LessonsServer.route("POST", "/api/resource/v1/student/collection/" + kind, ZoneRoutes::collect);
        }
        LessonsServer.route("GET", "/api/resource/v1/student/collection/check/exists", ZoneRoutes::collectionStatus);
        LessonsServer.route("DELETE", "/api/resource/v1/student/collection/{uid}", c -> {
            boolean removed = false;
            JsonArray collections = LessonsServer.list("collections");
            for (int i = collections.size() - 1; i >= 0; i--) {
                if (c.params.get("uid").equals(str(collections.get(i).getAsJsonObject(), "uid"))) {
                    collections.remove(i);
                    removed = true;
                }
            }
            return removed;
        });
        LessonsServer.route("POST", "/api/resource/v1/student/collection/query", ZoneRoutes::queryCollections);
        LessonsServer.route("POST", "/api/resource/v1/student/collection/type/detail", ZoneRoutes::collectionSummaries);
        LessonsServer.route("GET", "/api/resource/v1/student/collection/{uid}/link", c -> {
            JsonObject item = find(LessonsServer.list("collections"), "uid", c.params.get("uid"));
            // a resource the server no longer offers answers its linkError code (6465 unavailable, 6533 deleted)
            if (item != null && item.has("linkError")) throw new Failure(item.get("linkError").getAsInt(), "resource unavailable");
            JsonObject link = new JsonObject();
            link.addProperty("downloadUrl", item == null ? "" : str(item, "resourceUrl"));
            link.addProperty("mimeType", item == null ? "" : str(item, "mimeType"));
            return link;
        });
        // study data
        LessonsServer.route("GET", "/api/statistics/v1/students/subjects", c -> LessonsServer.list("subjects"));
        LessonsServer.route("GET", "/api/statistics/v1/students/learn/studyNum", ZoneRoutes::studyNum);
        LessonsServer.route("GET", "/api/statistics/v1/students/interaction/record", ZoneRoutes::interactionRecord);
        LessonsServer.route("GET", "/api/statistics/v1/students/interaction/study", ZoneRoutes::interactionRadar);
        LessonsServer.route("GET", "/api/statistics/v1/students/learn/chapterGrasp", ZoneRoutes::chapterGrasp);
        LessonsServer.route("GET", "/api/statistics/v1/students/subject/outline", ZoneRoutes::subjectOutline);
        LessonsServer.route("GET", "/api/statistics/v1/students/subject/situation", ZoneRoutes::subjectSituation);
        LessonsServer.route("GET", "/api/statistics/v1/students/performance/studyTime", ZoneRoutes::studyTime);
        LessonsServer.route("GET", "/api/teaching/v1/class/performances/weekly/statistics", ZoneRoutes::classWeekly);
        LessonsServer.route("GET", "/api/statistics/v1/students/performance/star", ZoneRoutes::stars);
        // recorded lessons: a page of the list, newest first, and one lesson's courseware
        LessonsServer.route("GET", "/api/teaching/v1/live/videos", ZoneRoutes::videos);
        LessonsServer.route("GET", "/api/teaching/v1/live/videos/{videoId}", c -> {
            JsonObject video = find(LessonsServer.list("videos"), "vodClassUid", c.params.get("videoId"));
            if (video == null) throw new Failure(404, "no such video");
            return video;
        });
        // knowledge graph and weak points
        LessonsServer.route("GET", "/api/statistics/v1/knowledges/graph/student", c -> new ArrayList<>(knowledgePoints(c).values()));
        LessonsServer.route("GET", "/api/statistics/v1/knowledges/graph/relation", c -> {
            Map<String, JsonObject> points = knowledgePoints(c);
            JsonArray out = new JsonArray();
            for (JsonElement e : LessonsServer.list("knowledgeRelations")) {
                JsonObject r = e.getAsJsonObject();
                if (points.containsKey(str(r, "knowledge1Id")) && points.containsKey(str(r, "knowledge2Id"))) out.add(r);
            }
            return out;
        });
        LessonsServer.route("GET", "/api/statistics/v1/students/subject/knowledgeGrasp", ZoneRoutes::weakKnowledge);
        LessonsServer.route("POST", "/api/course/v1/coursePacket/publishTask/weakKnowledgeQuestion", ZoneRoutes::publishWeakKnowledgeReview);
        // courseware of the latest lessons, newest first
        LessonsServer.route("GET", "/api/teaching/v1/courseware", c -> {
            List<JsonObject> wares = new ArrayList<>();
            for (JsonElement e : LessonsServer.list("coursewares")) wares.add(e.getAsJsonObject());
            wares.sort((a, b) -> Long.compare(num(b, "time"), num(a, "time")));
            JsonArray out = new JsonArray();
            wares.forEach(out::add);
            return out;
        });
        LessonsServer.route("GET", "/api/teaching/v1/courseware/{id}", c -> {
            JsonObject ware = find(LessonsServer.list("coursewares"), "id", c.params.get("id"));
            if (ware == null) throw new Failure(404, "no such courseware");
            return ware;
        });
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String passwordMd5(JsonObject user) {
        return user.has("passwordMd5") ? str(user, "passwordMd5") : md5(str(user, "password"));
    }

    /** Whose password it is: the sign-in's account that the token was issued to (it signs in with it), else the store's user. */
    private static JsonObject passwordOwner(Call c) {
        JsonObject account = SignInServer.accountOf(c.header("x-auth-token"));
        return account != null ? account : DataRoutes.currentUser(c);
    }

    private static Object changePassword(Call c) {
        JsonObject user = passwordOwner(c);
        JsonObject body = c.json().getAsJsonObject();
        if (!passwordMd5(user).equalsIgnoreCase(str(body, "oldPassword"))) {
            throw new Failure(40001, "old password does not match");
        }
        user.addProperty("passwordMd5", str(body, "newPassword").toLowerCase());
        user.remove("password");
        return null; // no data: the app takes the completion as the success
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0L : e.getAsLong();
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    /** Unread (new) or read notices, newest first; read ones below offset, at most size. */
    private static JsonArray notices(boolean read, long belowOffset, int size) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : LessonsServer.list("notices")) {
            JsonObject n = e.getAsJsonObject();
            boolean isRead = n.has("read") && n.get("read").getAsBoolean();
            if (isRead == read && num(n, "offset") < belowOffset) found.add(n);
        }
        found.sort((a, b) -> Long.compare(num(b, "offset"), num(a, "offset")));
        JsonArray out = new JsonArray();
        for (JsonObject n : found.subList(0, Math.min(size, found.size()))) out.add(n);
        return out;
    }

    /** Adds (or finds) the collection of a resource of a source; its sourceType is the kind of the path. */
    private static Object collect(Call c) {
        JsonObject body = c.json().getAsJsonObject();
        JsonObject item = null;
        for (JsonElement e : LessonsServer.list("collections")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "sourceId").equals(str(body, "sourceId")) && str(o, "resourceId").equals(str(body, "resourceId"))) item = o;
        }
        if (item == null) {
            item = body.deepCopy();
            item.addProperty("uid", UUID.randomUUID().toString());
            item.addProperty("collectorId", c.user() == null ? "" : c.user());
            item.addProperty("updateTime", System.currentTimeMillis());
            if (!item.has("resourceType")) item.addProperty("resourceType", 0);
            if (!item.has("ext") || !item.get("ext").isJsonObject()) item.add("ext", new JsonObject());
            JsonObject extra = body.has("extra") && body.get("extra").isJsonObject() ? body.getAsJsonObject("extra") : new JsonObject();
            item.getAsJsonObject("ext").addProperty("originId", str(extra, "originId"));
            item.getAsJsonObject("ext").addProperty("ext", str(extra, "ext"));
            // the names the list shows: the material's (materials[].uid/name) and the subject's
            for (JsonElement m : LessonsServer.list("materials")) {
                if (str(m.getAsJsonObject(), "uid").equals(str(body, "resourceId"))) item.addProperty("resourceName", str(m.getAsJsonObject(), "name"));
            }
            for (JsonElement s : LessonsServer.list("subjects")) {
                if (str(s.getAsJsonObject(), "code").equals(str(body, "subjectCode"))) item.addProperty("subjectName", str(s.getAsJsonObject(), "name"));
            }
            LessonsServer.list("collections").add(item);
        }
        JsonObject status = new JsonObject();
        status.addProperty("uid", str(item, "uid"));
        status.addProperty("exists", true);
        return status;
    }

    private static Object collectionStatus(Call c) {
        JsonObject status = new JsonObject();
        String uid = "";
        for (JsonElement e : LessonsServer.list("collections")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "sourceId").equals(c.query.getOrDefault("sourceId", ""))
                    && str(o, "resourceId").equals(c.query.getOrDefault("resourceId", ""))) uid = str(o, "uid");
        }
        status.addProperty("uid", uid);
        status.addProperty("exists", !uid.isEmpty());
        return status;
    }

    /** The collections that pass the request's filters {label|text: subject_code|resource_type, value}. */
    private static List<JsonObject> filtered(JsonObject request) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : LessonsServer.list("collections")) {
            JsonObject item = e.getAsJsonObject();
            boolean pass = true;
            if (request.has("filters")) {
                for (JsonElement f : request.getAsJsonArray("filters")) {
                    JsonObject filter = f.getAsJsonObject();
                    String label = filter.has("label") ? str(filter, "label") : str(filter, "text");
                    String field = "resource_type".equals(label) ? "resourceType" : "subjectCode";
                    if (!str(filter, "value").equals(str(item, field))) pass = false;
                }
            }
            if (pass) out.add(item);
        }
        out.sort((a, b) -> Long.compare(num(b, "updateTime"), num(a, "updateTime")));
        return out;
    }

    /** One page (pageNum from 0, pageSize) of the filtered collections, newest first. */
    private static Object queryCollections(Call c) {
        JsonObject request = c.json().getAsJsonObject();
        List<JsonObject> items = filtered(request);
        int size = request.has("pageSize") ? request.get("pageSize").getAsInt() : 20;
        int from = Math.min(items.size(), (request.has("pageNum") ? request.get("pageNum").getAsInt() : 0) * size);
        JsonArray page = new JsonArray();
        for (JsonObject item : items.subList(from, Math.min(items.size(), from + size))) {
            JsonObject out = item.deepCopy();
            out.addProperty("resourceUrl", str(item, "resourceUrl"));
            page.add(out);
        }
        JsonObject wrap = new JsonObject();
        wrap.add("data", page);
        wrap.addProperty("numberOfElements", page.size());
        wrap.addProperty("totalElements", items.size());
        return wrap;
    }

    /** Counts of the collections grouped by the request's groupByFilter (subject_code or resource_type). */
    private static Object collectionSummaries(Call c) {
        JsonObject request = c.json().getAsJsonObject();
        boolean byType = "resource_type".equals(str(request, "groupByFilter"));
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject item : filtered(request)) counts.merge(str(item, byType ? "resourceType" : "subjectCode"), 1, Integer::sum);
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject s = new JsonObject();
            String name = e.getKey();
            JsonObject subject = byType ? null : find(LessonsServer.list("subjects"), "code", e.getKey());
            if (subject != null) name = str(subject, "name");
            s.addProperty("text", name);
            s.addProperty("value", e.getKey());
            s.addProperty("total", e.getValue());
            out.add(s);
        }
        return out;
    }

    /** The records of a list in [beginTime, endTime] and of subjectCode when given. */
    private static List<JsonObject> inRange(Call c, String list) {
        long begin = c.query.containsKey("beginTime") ? Long.parseLong(c.query.get("beginTime")) : Long.MIN_VALUE;
        long end = c.query.containsKey("endTime") ? Long.parseLong(c.query.get("endTime")) : Long.MAX_VALUE;
        String subject = c.query.getOrDefault("subjectCode", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : LessonsServer.list(list)) {
            JsonObject r = e.getAsJsonObject();
            long time = num(r, "time");
            if (time >= begin && time <= end && (subject.isEmpty() || subject.equals(str(r, "subjectCode")))) out.add(r);
        }
        out.sort((a, b) -> Long.compare(num(a, "time"), num(b, "time")));
        return out;
    }

    /** Per day (belongTime yyyyMMdd) the materials and questions studied. */
    private static Object studyNum(Call c) {
        Map<String, JsonObject> days = new LinkedHashMap<>();
        for (JsonObject r : inRange(c, "studyRecords")) {
            String day = new SimpleDateFormat("yyyyMMdd").format(new Date(num(r, "time")));
            JsonObject d = days.computeIfAbsent(day, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("belongTime", k);
                o.addProperty("meterialNum", 0);
                o.addProperty("questionNum", 0);
                return o;
            });
            String key = "question".equals(str(r, "kind")) ? "questionNum" : "meterialNum";
            d.addProperty(key, d.get(key).getAsInt() + 1);
        }
        JsonArray out = new JsonArray();
        days.values().forEach(out::add);
        return out;
    }

    /** One entry a day from beginTime to endTime: that day's interactions grouped by lesson (parentCode), in time order. */
    private static Object interactionRecord(Call c) {
        long begin = Long.parseLong(c.query.get("beginTime")), end = Long.parseLong(c.query.get("endTime"));
        List<JsonObject> records = inRange(c, "interactions");
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(begin);
        JsonArray days = new JsonArray();
        while (day.getTimeInMillis() <= end) {
            long from = day.getTimeInMillis();
            day.add(java.util.Calendar.DAY_OF_YEAR, 1);
            List<JsonObject> ofDay = new ArrayList<>();
            for (JsonObject r : records) {
                if (num(r, "time") >= from && num(r, "time") < day.getTimeInMillis()) ofDay.add(r);
            }
            JsonObject out = new JsonObject();
            out.add("interactions", lessons(ofDay));
            days.add(out);
        }
        return days;
    }

    private static JsonArray lessons(List<JsonObject> records) {
        Map<String, JsonObject> lessons = new LinkedHashMap<>();
        for (JsonObject r : records) {
            JsonObject lesson = lessons.computeIfAbsent(str(r, "parentCode"), k -> {
                JsonObject o = new JsonObject();
                o.addProperty("parentCode", k);
                o.addProperty("parentName", str(r, "parentName"));
                o.addProperty("createTime", num(r, "time"));
                o.addProperty("participate", false);
                o.add("interactions", new JsonArray());
                return o;
            });
            boolean participate = r.has("participate") && r.get("participate").getAsBoolean();
            if (participate) lesson.addProperty("participate", true);
            JsonObject detail = r.deepCopy();
            detail.addProperty("createTime", num(r, "time"));
            lesson.getAsJsonArray("interactions").add(detail);
        }
        for (JsonObject lesson : lessons.values()) {
            JsonArray details = lesson.getAsJsonArray("interactions");
            details.get(details.size() - 1).getAsJsonObject().addProperty("lastInGroup", true);
        }
        JsonArray items = new JsonArray();
        lessons.values().forEach(items::add);
        return items;
    }

    /** Per kind of interaction (eventCode) the times taken part; per day (belongTime yyyyMMdd) the interactions taken part in. */
    private static Object interactionRadar(Call c) {
        Map<String, JsonObject> radar = new LinkedHashMap<>();
        Map<Integer, Integer> days = new LinkedHashMap<>();
        for (JsonObject r : inRange(c, "interactions")) {
            JsonObject item = radar.computeIfAbsent(str(r, "eventCode"), k -> {
                JsonObject o = new JsonObject();
                o.addProperty("code", k);
                o.addProperty("name", str(r, "eventName"));
                o.addProperty("value", 0);
                o.add("includes", new JsonArray());
                return o;
            });
            if (r.has("participate") && r.get("participate").getAsBoolean()) {
                item.addProperty("value", item.get("value").getAsInt() + 1);
                days.merge(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(num(r, "time")))), 1, Integer::sum);
            }
        }
        JsonArray items = new JsonArray();
        radar.values().forEach(items::add);
        JsonArray active = new JsonArray();
        for (Map.Entry<Integer, Integer> e : days.entrySet()) {
            JsonObject a = new JsonObject();
            a.addProperty("belongTime", e.getKey());
            a.addProperty("activeNum", e.getValue());
            active.add(a);
        }
        JsonObject out = new JsonObject();
        out.add("radar", items);
        out.add("activeInfo", active);
        return out;
    }

    /** The seconds studied on each day from beginTime to endTime, one number a day. */
    private static Object studyTime(Call c) {
        long begin = Long.parseLong(c.query.get("beginTime")), end = Long.parseLong(c.query.get("endTime"));
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(begin);
        JsonArray out = new JsonArray();
        while (day.getTimeInMillis() <= end) {
            long from = day.getTimeInMillis();
            day.add(java.util.Calendar.DAY_OF_YEAR, 1);
            long seconds = 0;
            for (JsonElement e : LessonsServer.list("studySeconds")) {
                JsonObject r = e.getAsJsonObject();
                if (num(r, "time") >= from && num(r, "time") < day.getTimeInMillis()) seconds += num(r, "seconds");
            }
            out.add(seconds);
        }
        return out;
    }

    /** A user's performances (of a kind, when not null) in [from, to]. */
    private static int performances(String userId, String kind, long from, long to) {
        int n = 0;
        for (JsonElement e : LessonsServer.list("performances")) {
            JsonObject r = e.getAsJsonObject();
            if (userId.equals(str(r, "userId")) && (kind == null || kind.equals(str(r, "kind")))
                    && num(r, "time") >= from && num(r, "time") <= to) n++;
        }
        return n;
    }

    /** The userIds of the users[] in the user's class (the user among them). */
    private static List<String> classmates(JsonObject user) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : LessonsServer.list("users")) {
            if (str(e.getAsJsonObject(), "className").equals(str(user, "className"))) ids.add(str(e.getAsJsonObject(), "userId"));
        }
        return ids;
    }

    /** This week's (from Monday) growth and in all, the rank in the class by this week's growth, the class's size. */
    private static Object classWeekly(Call c) {
        JsonObject user = DataRoutes.currentUser(c);
        String me = str(user, "userId");
        java.util.Calendar monday = java.util.Calendar.getInstance();
        monday.setFirstDayOfWeek(java.util.Calendar.MONDAY);
        monday.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
        for (int field : new int[] {java.util.Calendar.HOUR_OF_DAY, java.util.Calendar.MINUTE, java.util.Calendar.SECOND,
                java.util.Calendar.MILLISECOND}) monday.set(field, 0);
        int week = performances(me, null, monday.getTimeInMillis(), Long.MAX_VALUE), rank = 1;
        List<String> classmates = classmates(user);
        for (String id : classmates) if (performances(id, null, monday.getTimeInMillis(), Long.MAX_VALUE) > week) rank++;
        JsonObject out = new JsonObject();
        out.addProperty("studentNums", classmates.size());
        out.addProperty("currentWeekScore", week);
        out.addProperty("totalScore", performances(me, null, Long.MIN_VALUE, Long.MAX_VALUE));
        out.addProperty("rank", rank);
        out.addProperty("hasBindCare", user.has("hasBindCare") && user.get("hasBindCare").getAsBoolean());
        return out;
    }

    /** Per kind the performances in [beginTime, endTime] and in all; the share (percent) of the classmates with fewer in the range. */
    private static Object stars(Call c) {
        JsonObject user = DataRoutes.currentUser(c);
        String me = str(user, "userId");
        long begin = Long.parseLong(c.query.get("beginTime")), end = Long.parseLong(c.query.get("endTime"));
        JsonObject out = new JsonObject();
        for (String kind : new String[] {"recommend", "teacherStar", "studentStar"}) {
            out.addProperty(kind + "Delta", performances(me, kind, begin, end));
            out.addProperty(kind + "Total", performances(me, kind, Long.MIN_VALUE, Long.MAX_VALUE));
        }
        List<String> others = classmates(user);
        others.remove(me);
        int mine = performances(me, null, begin, end), fewer = 0;
        for (String id : others) if (performances(id, null, begin, end) < mine) fewer++;
        out.addProperty("breakRate", others.isEmpty() ? 0 : fewer * 100 / others.size());
        return out;
    }

    /** Per chapter (and its book) the questions answered and the share right (percent); grasp is the share right of all. */
    private static Object chapterGrasp(Call c) {
        Map<String, int[]> counts = new LinkedHashMap<>();
        Map<String, JsonObject> records = new LinkedHashMap<>();
        int right = 0, all = 0;
        for (JsonObject r : inRange(c, "answers")) {
            int[] n = counts.computeIfAbsent(str(r, "chapterId"), k -> new int[2]);
            records.put(str(r, "chapterId"), r);
            boolean correct = r.has("correct") && r.get("correct").getAsBoolean();
            n[0]++;
            all++;
            if (correct) {
                n[1]++;
                right++;
            }
        }
        JsonArray chapters = new JsonArray();
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            JsonObject ch = new JsonObject();
            ch.addProperty("chapterId", e.getKey());
            ch.addProperty("chapterName", str(records.get(e.getKey()), "chapterName"));
            ch.addProperty("bookId", str(records.get(e.getKey()), "bookId"));
            ch.addProperty("questionNum", e.getValue()[0]);
            ch.addProperty("accuracy", e.getValue()[1] * 100 / e.getValue()[0]);
            chapters.add(ch);
        }
        JsonObject out = new JsonObject();
        out.addProperty("grasp", all == 0 ? 0 : right * 100 / all);
        out.add("chapters", chapters);
        return out;
    }

    /** A subject's tasks[], and in the range its answers, materials studied and the seconds studied (of all subjects). */
    private static Object subjectOutline(Call c) {
        int tasks = 0;
        for (JsonElement e : LessonsServer.list("tasks")) {
            if (str(e.getAsJsonObject(), "subjectCode").equals(c.query.get("subjectCode"))) tasks++;
        }
        long seconds = 0, begin = Long.parseLong(c.query.get("beginTime")), end = Long.parseLong(c.query.get("endTime"));
        for (JsonElement e : LessonsServer.list("studySeconds")) {
            JsonObject r = e.getAsJsonObject();
            if (num(r, "time") >= begin && num(r, "time") <= end) seconds += num(r, "seconds");
        }
        JsonObject out = new JsonObject();
        out.addProperty("taskNum", tasks);
        out.addProperty("answerNum", inRange(c, "answers").size());
        out.addProperty("materialNum", studied(c, "material"));
        out.addProperty("studyTime", seconds);
        return out;
    }

    private static int studied(Call c, String kind) {
        int n = 0;
        for (JsonObject r : inRange(c, "studyRecords")) if (kind.equals(str(r, "kind"))) n++;
        return n;
    }

    /**
     * A subject's situation in the range, each dimension at a level of 1 to 5 (radar self; the class is at 3): study,
     * 1 + the materials studied; interaction, 1 + the interactions taken part in; answers, 1 + the share right / 25;
     * review, 5 - the questions answered wrong (at least 1).
     */
    private static Object subjectSituation(Call c) {
        int right = 0, wrong = 0, interactions = 0;
        for (JsonObject r : inRange(c, "answers")) {
            if (r.has("correct") && r.get("correct").getAsBoolean()) right++; else wrong++;
        }
        for (JsonObject r : inRange(c, "interactions")) if (r.has("participate") && r.get("participate").getAsBoolean()) interactions++;
        int rate = right + wrong == 0 ? 0 : right * 100 / (right + wrong), materials = studied(c, "material");
        int[] levels = {1 + materials, 1 + interactions, 1 + rate / 25, 5 - wrong};
        JsonObject radar = new JsonObject();
        String[] names = {"material", "interact", "answer", "review"};
        for (int i = 0; i < names.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("self", Math.max(1, Math.min(5, levels[i])));
            item.addProperty("class_", 3);
            radar.add(names[i], item);
        }
        JsonObject out = new JsonObject();
        out.add("radar", radar);
        JsonObject material = new JsonObject(), answer = new JsonObject(), review = new JsonObject(), interact = new JsonObject();
        material.addProperty("finishTaskNum", materials);
        answer.addProperty("correctRate", rate);
        review.addProperty("graspQuestionNum", right);
        review.addProperty("unGraspQuestionNum", wrong);
        interact.addProperty("level", radar.getAsJsonObject("interact").get("self").getAsInt());
        out.add("material", material);
        out.add("answer", answer);
        out.add("review", review);
        out.add("interact", interact);
        return out;
    }

    /**
     * Per knowledge point answered in the range: the answers, the share right (percent), their levels (answers:
     * 1 under 5, 2 under 10, else 3; share right: 1 under 60, 2 under 85, else 3) and whether it is often wrong
     * (3 wrong answers or more).
     */
    private static Map<String, JsonObject> knowledgePoints(Call c) {
        Map<String, JsonObject> points = new LinkedHashMap<>();
        for (JsonObject r : inRange(c, "answers")) {
            if (str(r, "knowledgeId").isEmpty()) continue;
            JsonObject p = points.computeIfAbsent(str(r, "knowledgeId"), k -> {
                JsonObject o = new JsonObject();
                o.addProperty("knowledgeId", k);
                o.addProperty("knowledgeName", str(r, "knowledgeName"));
                o.addProperty("answerNum", 0);
                o.addProperty("rightNum", 0);
                return o;
            });
            p.addProperty("answerNum", num(p, "answerNum") + 1);
            if (r.has("correct") && r.get("correct").getAsBoolean()) p.addProperty("rightNum", num(p, "rightNum") + 1);
        }
        for (JsonObject p : points.values()) {
            long answers = num(p, "answerNum"), right = num(p, "rightNum");
            long rate = right * 100 / answers;
            p.remove("rightNum");
            p.addProperty("correctRate", rate);
            p.addProperty("answerNumLevel", answers < 5 ? 1 : answers < 10 ? 2 : 3);
            p.addProperty("correctRateLevel", rate < 60 ? 1 : rate < 85 ? 2 : 3);
            p.addProperty("frequent", answers - right >= 3);
        }
        return points;
    }

    /** A subject's answers in the range, and its knowledge points under 60 percent right, the weakest first (four at most). */
    private static Object weakKnowledge(Call c) {
        List<JsonObject> weak = new ArrayList<>();
        for (JsonObject p : knowledgePoints(c).values()) {
            if (num(p, "correctRate") < 60) {
                JsonObject item = new JsonObject();
                item.addProperty("knowledgeId", str(p, "knowledgeId"));
                item.addProperty("knowledgeName", str(p, "knowledgeName"));
                item.addProperty("answerNum", num(p, "answerNum"));
                item.addProperty("rate", num(p, "correctRate"));
                weak.add(item);
            }
        }
        weak.sort((a, b) -> Long.compare(num(a, "rate"), num(b, "rate")));
        JsonArray ungrasps = new JsonArray();
        weak.stream().limit(4).forEach(ungrasps::add);
        JsonObject out = new JsonObject();
        out.addProperty("answerNum", inRange(c, "answers").size());
        out.add("ungrasps", ungrasps);
        return out;
    }

    /**
     * A review task (in reviewTasks[]) of the questions the student answered wrong on a knowledge point: 6475 when
     * the point has no answers, 6106 when none of them is wrong.
     */
    private static Object publishWeakKnowledgeReview(Call c) {
        JsonObject request = c.json().getAsJsonObject();
        String knowledgeId = str(request, "knowledgeId");
        JsonArray questionIds = new JsonArray();
        boolean answered = false;
        for (JsonElement e : LessonsServer.list("answers")) {
            JsonObject r = e.getAsJsonObject();
            if (!knowledgeId.equals(str(r, "knowledgeId"))) continue;
            answered = true;
            if (!(r.has("correct") && r.get("correct").getAsBoolean())) questionIds.add(str(r, "questionId"));
        }
        if (!answered) throw new Failure(6475, "no such knowledge point");
        if (questionIds.size() == 0) throw new Failure(6106, "no question to review");
        JsonObject task = request.deepCopy();
        String taskId = UUID.randomUUID().toString();
        task.addProperty("taskId", taskId);
        task.addProperty("user", c.user());
        task.addProperty("finished", false);
        task.add("questionIds", questionIds);
        LessonsServer.list("reviewTasks").add(task);
        return taskId;
    }

    /** A page (page from 0, size) of the recorded lessons, newest first. */
    private static Object videos(Call c) {
        int page = Integer.parseInt(c.query.getOrDefault("page", "0"));
        int size = Integer.parseInt(c.query.getOrDefault("size", "20"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : LessonsServer.list("videos")) all.add(e.getAsJsonObject());
        all.sort((a, b) -> Long.compare(num(b, "time"), num(a, "time")));
        JsonArray content = new JsonArray();
        all.stream().skip((long) page * size).limit(size).forEach(content::add);
        int pages = (all.size() + size - 1) / size;
        JsonObject out = new JsonObject();
        out.add("content", content);
        out.addProperty("number", page);
        out.addProperty("size", size);
        out.addProperty("totalElements", all.size());
        out.addProperty("totalPages", pages);
        out.addProperty("first", page == 0);
        out.addProperty("last", page >= pages - 1);
        return out;
    }
}
