/*
 * Stand-in (lessons server replacement): the wrong-question set's endpoints of the school's REST API
 * (books, chapters, wrong and superior questions, grasp toggle, redo, smart review). It answers from the
 * store that LessonsServer loads (keys wrongBooks, wrongChapters, wrongQuestions, superiorQuestions,
 * questionTypes) and keeps what the app posts there (wrongRedo, reviewTasks); with them the report's
 * recommended answers: the likes and read marks the app posts (praises, recommendRead).
 */
package standin.lessons;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import standin.LessonsServer;

public final class WrongSetRoutes {
    private static final String API = "/api/teaching/v1/";
    /** The code the app reads as "business defined": no review to go on with, or nothing to review. */
    private static final int NO_REVIEW = 6106;

    public static void register() {
        LessonsServer.route("GET", API + "wrong/questions/books", c -> books());
        LessonsServer.route("GET", API + "wrong/questions/chapters", c -> chapters(intOr(c.query.get("questionType"), 0)));
        LessonsServer.route("GET", API + "wrong/questions", c -> page(questions(c, "wrongQuestions", true), c));
        LessonsServer.route("GET", API + "superior/questions", c -> page(questions(c, "superiorQuestions", false), c));
        LessonsServer.route("PUT", API + "wrong/questions/{questionId}/status", c -> {
            JsonObject q = question(c.params.get("questionId"));
            q.addProperty("graspStatus", intOr(str(q, "graspStatus"), 0) == 1 ? 0 : 1);
            return null;
        });
        LessonsServer.route("DELETE", API + "wrong/questions/{questionId}", c -> {
            JsonArray all = array("wrongQuestions");
            all.remove(question(c.params.get("questionId")));
            return null;
        });
        LessonsServer.route("POST", API + "wrong/questions/redo", c -> {
            JsonObject answer = c.json().getAsJsonObject();
            JsonObject q = question(str(answer, "wrongQuestionId"));
            q.addProperty("redo", true);
            q.addProperty("redoAnswer", str(answer, "redoAnswer"));
            answer.addProperty("user", c.user());
            array("wrongRedo").add(answer);
            return null;
        });
        LessonsServer.route("GET", API + "wrong/questions/lately/chapters", c -> reviewChapters(c, 3));
        LessonsServer.route("GET", API + "wrong/questions/history/chapters", c -> reviewChapters(c, Integer.MAX_VALUE));
        LessonsServer.route("POST", API + "coursePacket/publishTask/wrongQuestion", WrongSetRoutes::publish);
        LessonsServer.route("GET", "/api/course/v1/tasks/student/review", c -> {
            for (JsonElement e : array("reviewTasks")) {
                JsonObject t = e.getAsJsonObject();
                if (!t.get("finished").getAsBoolean() && Objects.equals(c.user(), t.has("user") && !t.get("user").isJsonNull() ? str(t, "user") : null)) {
                    return str(t, "taskId");
                }
            }
            throw new LessonsServer.Failure(NO_REVIEW, "no unfinished review");
        });
        LessonsServer.route("GET", "/api/course/v1/tasks/questions/types", c -> {
            JsonObject types = LessonsServer.data().getAsJsonObject("questionTypes");
            JsonElement list = types == null ? null : types.get(c.query.get("parentUid"));
            return list == null ? new JsonArray() : list;
        });
        // a wrong-answer reason and note, on a wrong question (wrongQuestionId) or a task question (questionId)
        LessonsServer.route("POST", API + "wrong/questions/changeMark", c -> {
            JsonObject mark = c.json().getAsJsonObject();
            for (JsonElement e : array("wrongQuestions")) {
                JsonObject q = e.getAsJsonObject();
                JsonObject detail = q.has("questionDetail") ? q.getAsJsonObject("questionDetail") : new JsonObject();
                String wrongId = str(mark, "wrongQuestionId"), questionId = str(mark, "questionId");
                if (!wrongId.isEmpty() ? wrongId.equals(str(q, "wrongQuestionId")) : !questionId.isEmpty() && questionId.equals(str(detail, "uuid"))) {
                    q.addProperty("flagType", intOr(str(mark, "errorType"), 0));
                    q.addProperty("errorNote", str(mark, "errorNote"));
                }
            }
            mark.addProperty("user", c.user());
            array("errorMarks").add(mark);
            return null;
        });
        // the report's recommended answers: a like (its praisers; none takes the student's like back), read marks
        LessonsServer.route("POST", "/api/course/v1/tasks/{taskId}/sign/praise", c -> {
            JsonObject praise = c.json().getAsJsonObject();
            for (JsonElement p : praise.getAsJsonArray("praiseParam")) {
                JsonObject like = new JsonObject();
                like.addProperty("taskId", c.params.get("taskId"));
                like.addProperty("recordId", str(praise, "eventId"));
                like.addProperty("receiver", str(p.getAsJsonObject(), "receiver"));
                like.addProperty("user", c.user());
                array("praises").remove(like);
                if (p.getAsJsonObject().getAsJsonArray("praisers").size() > 0) array("praises").add(like);
            }
            return null;
        });
        LessonsServer.route("POST", "/api/course/v1/tasks/{taskId}/recommend/read/{recordId}", c -> {
            JsonObject read = new JsonObject();
            read.addProperty("taskId", c.params.get("taskId"));
            read.addProperty("recordId", c.params.get("recordId"));
            read.addProperty("user", c.user());
            if (!array("recommendRead").contains(read)) array("recommendRead").add(read);
            return null;
        });
    }

    /** The books that hold at least one wrong question, in the store's order. */
    private static JsonArray books() {
        JsonArray out = new JsonArray();
        for (JsonElement b : array("wrongBooks")) {
            String bookId = str(b.getAsJsonObject(), "bookId");
            for (JsonElement q : array("wrongQuestions")) {
                if (bookId.equals(str(q.getAsJsonObject(), "bookId"))) {
                    out.add(b);
                    break;
                }
            }
        }
        return out;
    }

    /** The chapter trees with num = the questions of that grasp status under each; empty chapters are left out. */
    private static JsonArray chapters(int graspStatus) {
        JsonArray out = new JsonArray();
        for (JsonElement c : array("wrongChapters")) {
            JsonObject counted = counted(c.getAsJsonObject(), graspStatus);
            if (counted != null) out.add(counted);
        }
        return out;
    }

    private static JsonObject counted(JsonObject chapter, int graspStatus) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : chapter.entrySet()) {
            if (!e.getKey().equals("children")) out.add(e.getKey(), e.getValue());
        }
        JsonArray children = new JsonArray();
        if (chapter.has("children")) {
            for (JsonElement child : chapter.getAsJsonArray("children")) {
                JsonObject c = counted(child.getAsJsonObject(), graspStatus);
                if (c != null) children.add(c);
            }
        }
        int num = 0;
        for (JsonElement q : array("wrongQuestions")) {
            JsonObject o = q.getAsJsonObject();
            if (intOr(str(o, "graspStatus"), 0) == graspStatus && under(str(o, "chapterId"), str(chapter, "value"))) num++;
        }
        if (num == 0) return null;
        out.add("children", children);
        out.addProperty("num", num);
        return out;
    }

    /** The questions of a list that the query's filters select. */
    private static List<JsonObject> questions(LessonsServer.Call c, String key, boolean wrong) {
        String bookId = c.query.get("bookId"), chapterId = c.query.get("chapterId");
        String grasp = c.query.get("graspType"), flag = c.query.get("flagType"), types = c.query.get("questionTypes");
        List<String> typeList = blank(types) ? null : Arrays.asList(types.split(","));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(key)) {
            JsonObject q = e.getAsJsonObject();
            if (!blank(bookId) && !bookId.equals(str(q, "bookId"))) continue;
            if (!blank(chapterId) && !under(str(q, "chapterId"), chapterId)) continue;
            if (wrong && !blank(grasp) && intOr(grasp, 0) != intOr(str(q, "graspStatus"), 0)) continue;
            if (!blank(flag) && intOr(flag, -1) != -1 && intOr(flag, -1) != intOr(str(q, "flagType"), -1)) continue;
            if (typeList != null) {
                JsonObject detail = q.getAsJsonObject("questionDetail");
                if (detail == null || !typeList.contains(str(detail, "type"))) continue;
            }
            out.add(q);
        }
        return out;
    }

    /** One page of a list, in the paging shape the app reads (Spring style, pages from 0). */
    private static JsonObject page(List<JsonObject> all, LessonsServer.Call c) {
        int page = intOr(c.query.get("page"), 0), size = Math.max(1, intOr(c.query.get("size"), 10));
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) content.add(all.get(i));
        int pages = (all.size() + size - 1) / size;
        JsonObject out = new JsonObject();
        out.add("content", content);
        out.addProperty("totalPages", pages);
        out.addProperty("totalElements", all.size());
        out.addProperty("last", page >= pages - 1);
        out.addProperty("number", page);
        out.addProperty("size", size);
        out.addProperty("first", page == 0);
        out.addProperty("numberOfElements", content.size());
        out.add("sort", new JsonArray());
        return out;
    }

    /** The chapters of a book's questions in that grasp status, the latest first, at most limit of them. */
    private static JsonArray reviewChapters(LessonsServer.Call c, int limit) {
        String bookId = c.query.get("bookId");
        int grasp = intOr(c.query.get("graspStatus"), 0);
        Map<String, String> chapters = new LinkedHashMap<>();
        JsonArray all = array("wrongQuestions");
        for (int i = all.size() - 1; i >= 0 && chapters.size() < limit; i--) {
            JsonObject q = all.get(i).getAsJsonObject();
            if ((blank(bookId) || bookId.equals(str(q, "bookId"))) && intOr(str(q, "graspStatus"), 0) == grasp) {
                chapters.putIfAbsent(str(q, "chapterId"), chapterName(array("wrongChapters"), str(q, "chapterId")));
            }
        }
        JsonArray out = new JsonArray();
        chapters.forEach((id, name) -> {
            JsonObject o = new JsonObject();
            o.addProperty("chapterId", id);
            o.addProperty("chapterName", name);
            out.add(o);
        });
        return out;
    }

    /** Publishes a review task of the wrong questions in the chosen chapters; its id is the answer. */
    private static Object publish(LessonsServer.Call c) {
        JsonObject request = c.json().getAsJsonObject();
        JsonArray questionIds = new JsonArray();
        for (JsonElement e : array("wrongQuestions")) {
            JsonObject q = e.getAsJsonObject();
            for (JsonElement info : request.getAsJsonArray("chapterInfo")) {
                if (intOr(str(q, "graspStatus"), 0) == 0 && under(str(q, "chapterId"), str(info.getAsJsonObject(), "chapterId"))) {
                    questionIds.add(str(q, "wrongQuestionId"));
                    break;
                }
            }
        }
        if (questionIds.size() == 0) throw new LessonsServer.Failure(NO_REVIEW, "no wrong questions in these chapters");
        JsonObject task = request.deepCopy();
        String taskId = UUID.randomUUID().toString();
        task.addProperty("taskId", taskId);
        task.addProperty("user", c.user());
        task.addProperty("finished", false);
        task.add("questionIds", questionIds);
        array("reviewTasks").add(task);
        return taskId;
    }

    /** Whether a chapter is the given one or lies under it in the chapter trees. */
    private static boolean under(String chapterId, String ancestorId) {
        if (ancestorId.equals(chapterId)) return true;
        JsonObject ancestor = find(array("wrongChapters"), ancestorId);
        return ancestor != null && ancestor.has("children") && find(ancestor.getAsJsonArray("children"), chapterId) != null;
    }

    private static JsonObject find(JsonArray chapters, String value) {
        for (JsonElement e : chapters) {
            JsonObject c = e.getAsJsonObject();
            if (value.equals(str(c, "value"))) return c;
            JsonObject inner = c.has("children") ? find(c.getAsJsonArray("children"), value) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static String chapterName(JsonArray chapters, String value) {
        JsonObject c = find(chapters, value);
        return c == null ? "" : str(c, "text");
    }

    private static JsonObject question(String id) {
        for (JsonElement e : array("wrongQuestions")) {
            if (id.equals(str(e.getAsJsonObject(), "wrongQuestionId"))) return e.getAsJsonObject();
        }
        throw new LessonsServer.Failure(404, "no wrong question " + id);
    }

    private static JsonArray array(String key) {
        return LessonsServer.list(key);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e instanceof JsonNull ? "" : e.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    private static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private WrongSetRoutes() {}
}
