package standin.lessons;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.LessonsServer;
import standin.LessonsServer.Call;
import standin.LessonsServer.Failure;

/**
 * The xizhi course REST of the lessons server (part of the stand-in standin.LessonsServer): the
 * course list, a course started from a recommended course or from a question, the teaching steps
 * (the questions of the course, one at a time; an answer is recorded and marked against the
 * question's right answers), the step after a button, suspend / give up and the course report.
 * Store: data().xizhiCourses [{id, name, questions:[question id...]}] and data().xizhiQuestions
 * [{id, stem:{text}, options:[{text}], right_answers:[index of the right option, as text]}], written by a try; the courses a
 * student has begun are kept in data().xizhiCourseHistories [{id, user, course_id, type, name,
 * status (1 in progress, 2 finished), questions, answers:[{question_id, answer, result}], end_status,
 * finish_time}]; the signed-in account (XizhiRoutes) holds its current course in "current_course".
 * The success code is 200.
 */
public final class CourseRoutes {
    private static final int OK = 200;
    private static final int PAGE_SIZE = 10;

    private CourseRoutes() {
    }

    public static void register() {
        LessonsServer.route("GET", "/homework_course/courses/", OK, CourseRoutes::courses);
        LessonsServer.route("POST", "/homework_course/create/without-abandon/", OK,
                c -> begin(c, course(form(c).get("recommend_course_id")), "normal"));
        LessonsServer.route("POST", "/question_course/question/create/", OK, c -> {
            String questionId = form(c).get("question_id");
            question(questionId);
            JsonObject course = new JsonObject();
            course.addProperty("id", "question-" + questionId);
            course.addProperty("name", "实战练习");
            JsonArray questions = new JsonArray();
            questions.add(questionId);
            course.add("questions", questions);
            return begin(c, course, "question");
        });
        LessonsServer.route("POST", "/homework_course/recover/", OK, c -> {
            JsonObject history = history(XizhiRoutes.account(c), form(c).get("homework_course_id"));
            XizhiRoutes.account(c).addProperty("current_course", history.get("id").getAsString());
            return null;
        });
        for (String path : new String[]{"/homework_course/question/teach/", "/question_course/teach/"}) {
            LessonsServer.route("POST", path, OK, CourseRoutes::teach);
        }
        for (String path : new String[]{"/homework_course/teach/activity/", "/question_course/activity/"}) {
            LessonsServer.route("POST", path, OK, c -> {
                JsonObject history = current(c);
                JsonObject next = new JsonObject();
                next.addProperty("next_activity", unanswered(history) != null ? "do_question" : "course_summary");
                next.addProperty("hash", hash(history));
                return next;
            });
        }
        for (String path : new String[]{"/homework_course/suspend/", "/question_course/suspend/"}) {
            LessonsServer.route("POST", path, OK, c -> {
                JsonObject history = current(c);
                int endStatus = Integer.parseInt(form(c).get("end_status"));
                history.addProperty("end_status", endStatus);
                // 0 ends a course whose summary was shown; any other status leaves it to go on later
                if (endStatus == 0) {
                    history.addProperty("status", 2);
                    history.addProperty("finish_time", System.currentTimeMillis() / 1000);
                }
                XizhiRoutes.account(c).remove("current_course");
                return null;
            });
        }
        LessonsServer.route("GET", "/homework_course/{historyId}/report/", OK, c -> {
            JsonObject history = history(XizhiRoutes.account(c), c.params.get("historyId"));
            return result(history, "summary", summary(history));
        });
    }

    private static Object courses(Call c) {
        JsonObject account = XizhiRoutes.account(c);
        boolean finished = "2".equals(c.query.get("type"));
        JsonArray list = new JsonArray();
        for (JsonElement e : LessonsServer.list("xizhiCourses")) {
            JsonObject course = e.getAsJsonObject();
            JsonObject history = find(account, course.get("id").getAsString());
            int status = history == null ? 0 : history.get("status").getAsInt();
            if (finished == (status == 2)) {
                list.add(item(course, history, status));
            }
        }
        int page = c.query.containsKey("page") ? Integer.parseInt(c.query.get("page")) : 1;
        JsonArray pageList = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            pageList.add(list.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("homework_course_list", pageList);
        data.addProperty("page", page);
        data.addProperty("page_num", Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        data.addProperty("page_size", PAGE_SIZE);
        return data;
    }

    private static JsonObject item(JsonObject course, JsonObject history, int status) {
        JsonObject item = new JsonObject();
        item.add("id", course.get("id"));
        item.add("name", course.get("name"));
        item.addProperty("status", status);
        item.add("finish_time", history == null ? null : history.get("finish_time"));
        JsonObject module = new JsonObject();
        JsonArray stages = new JsonArray();
        stages.add("exercise");
        stages.add("summary");
        module.add("all_stages", stages);
        boolean answering = history == null || unanswered(history) != null;
        module.addProperty("current_stage", answering ? "exercise" : "summary");
        module.addProperty("current_activity", answering ? "do_question" : "course_summary");
        module.addProperty("status", status);
        JsonObject pattern = new JsonObject();
        pattern.add("id", course.get("id"));
        pattern.add("name", course.get("name"));
        pattern.add("names", new JsonArray());
        pattern.add("tags", new JsonArray());
        module.add("question_pattern", pattern);
        if (history != null && status == 2) {
            JsonObject score = new JsonObject();
            score.addProperty("tag", scoreTag(history));
            module.add("score", score);
        }
        JsonArray modules = new JsonArray();
        modules.add(module);
        item.add("homework_course_modules", modules);
        return item;
    }

    private static Object begin(Call c, JsonObject course, String type) {
        JsonObject account = XizhiRoutes.account(c);
        JsonObject history = find(account, course.get("id").getAsString());
        if (history == null) {
            history = new JsonObject();
            history.addProperty("id", course.get("id").getAsString());
            history.add("user", account.get("id"));
            history.add("course_id", course.get("id"));
            history.addProperty("type", type);
            history.add("name", course.get("name"));
            history.add("questions", course.get("questions").deepCopy());
            history.add("answers", new JsonArray());
            LessonsServer.list("xizhiCourseHistories").add(history);
        }
        history.addProperty("status", 1);
        account.addProperty("current_course", history.get("id").getAsString());
        JsonObject bean = new JsonObject();
        bean.add("id", history.get("id"));
        bean.add("homework_course_history_id", history.get("id"));
        return bean;
    }

    /** A teaching step: an answer in data.answer is recorded first; then the next question, or the summary. */
    private static Object teach(Call c) {
        JsonObject history = current(c);
        JsonObject body = c.json().getAsJsonObject();
        JsonObject posted = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : null;
        String questionId = unanswered(history);
        if (posted != null && posted.has("answer") && questionId != null) {
            JsonArray answer = posted.getAsJsonArray("answer");
            JsonObject record = new JsonObject();
            record.addProperty("question_id", questionId);
            record.add("answer", answer);
            record.add("do_question_duration", posted.get("do_question_duration"));
            JsonArray right = question(questionId).getAsJsonArray("right_answers");
            record.addProperty("result", right.equals(answer) ? 1 : 0);
            history.getAsJsonArray("answers").add(record);
            JsonObject data = new JsonObject();
            JsonArray result = new JsonArray();
            result.add(record.get("result").getAsString());
            data.add("result", result);
            data.add("answer", answer);
            data.add("question", question(questionId));
            JsonObject next = new JsonObject();
            next.addProperty("id", 1);
            next.addProperty("text", "继续");
            JsonArray buttons = new JsonArray();
            buttons.add(next);
            data.add("buttons", buttons);
            return result(history, "exercise", data, "question", "result", "buttons");
        }
        if ("course_summary".equals(string(body, "current_activity")) || questionId == null) {
            return result(history, "summary", summary(history));
        }
        JsonObject data = new JsonObject();
        JsonObject question = question(questionId).deepCopy();
        question.remove("right_answers");
        data.add("question", question);
        return result(history, "exercise", data, "question");
    }

    private static JsonObject summary(JsonObject history) {
        JsonObject data = new JsonObject();
        JsonArray histories = new JsonArray();
        int i = 0;
        for (JsonElement e : history.getAsJsonArray("answers")) {
            JsonObject record = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("question_history_id", record.get("question_id"));
            item.addProperty("label", String.valueOf(++i));
            item.addProperty("tag", String.valueOf(Math.min(i, 5)));
            item.add("result", record.get("result"));
            histories.add(item);
        }
        JsonObject summaryHistories = new JsonObject();
        summaryHistories.add("question_histories", histories);
        data.add("summary_question_histories", summaryHistories);
        JsonObject score = new JsonObject();
        score.addProperty("tag", scoreTag(history));
        data.add("score", score);
        return data;
    }

    /** The score of the answers: the share answered right, in whole percent. */
    private static String scoreTag(JsonObject history) {
        JsonArray answers = history.getAsJsonArray("answers");
        int right = 0;
        for (JsonElement e : answers) {
            right += e.getAsJsonObject().get("result").getAsInt();
        }
        return String.valueOf(answers.size() == 0 ? 0 : right * 100 / answers.size());
    }

    private static JsonObject result(JsonObject history, String stage, JsonObject data, String... uiActions) {
        JsonObject bean = new JsonObject();
        int index = history.getAsJsonArray("answers").size();
        bean.addProperty("index", index);
        bean.addProperty("total_num", history.getAsJsonArray("questions").size());
        bean.add("homework_course_history_id", history.get("id"));
        bean.addProperty("current_question_history_id", unanswered(history));
        bean.addProperty("hash", hash(history));
        bean.addProperty("current_stage", stage);
        JsonArray actions = new JsonArray();
        if ("summary".equals(stage)) {
            actions.add("summary_question_histories");
            actions.add("score");
        }
        for (String action : uiActions) {
            actions.add(action);
        }
        bean.add("UI_actions", actions);
        bean.add("data", data);
        return bean;
    }

    private static String hash(JsonObject history) {
        history.addProperty("hash", UUID.randomUUID().toString().replace("-", ""));
        return history.get("hash").getAsString();
    }

    private static String unanswered(JsonObject history) {
        JsonArray questions = history.getAsJsonArray("questions");
        int answered = history.getAsJsonArray("answers").size();
        return answered < questions.size() ? questions.get(answered).getAsString() : null;
    }

    private static JsonObject current(Call c) {
        JsonObject account = XizhiRoutes.account(c);
        return history(account, string(account, "current_course"));
    }

    private static JsonObject history(JsonObject account, String id) {
        JsonObject history = id == null ? null : find(account, id);
        if (history == null) {
            throw new Failure(404, "课程不存在");
        }
        return history;
    }

    private static JsonObject find(JsonObject account, String courseId) {
        for (JsonElement e : LessonsServer.list("xizhiCourseHistories")) {
            JsonObject history = e.getAsJsonObject();
            if (courseId.equals(string(history, "id")) && account.get("id").equals(history.get("user"))) {
                return history;
            }
        }
        return null;
    }

    private static JsonObject course(String id) {
        return byId("xizhiCourses", id, "课程不存在");
    }

    private static JsonObject question(String id) {
        return byId("xizhiQuestions", id, "题目不存在");
    }

    private static JsonObject byId(String list, String id, String missing) {
        for (JsonElement e : LessonsServer.list(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Failure(404, missing);
    }

    private static Map<String, String> form(Call c) {
        Map<String, String> form = new HashMap<>();
        if (c.body != null && !c.body.isEmpty()) {
            for (String pair : c.body.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}
