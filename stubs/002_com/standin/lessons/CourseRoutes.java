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
 * question's right answers), the step after a button (a question given up is analysed, then
 * taught; the map shows the stage reached before the summary), the analysis, the teaching
 * dialogue and the map of a step, suspend / give up, the course report and the review of the
 * answered questions.
 * Store: data().xizhiCourses [{id, name, questions:[question id...]}] and data().xizhiQuestions
 * [{id, stem:{text}, options:[{text}], right_answers:[index of the right option, as text]}], written by a try; the courses a
 * student has begun are kept in data().xizhiCourseHistories [{id, user, course_id, type, name,
 * status (1 in progress, 2 finished), questions, answers:[{question_id, answer, result}], end_status,
 * finish_time, qa_answers:[{question_id, node_id, answer, result}] (the teaching dialogue's)}]; the
 * signed-in account (XizhiRoutes) holds its current course in "current_course".
 * A teaching step of the activity "homework_analysis" is the course's goals. The success code is 200.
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
                JsonObject body = c.json().getAsJsonObject();
                String from = string(body, "current_activity");
                String next;
                if ("38".equals(string(body, "button_id"))) {
                    next = "question_analysis_feature"; // a question given up is analysed, then taught
                } else if ("question_analysis_feature".equals(from)) {
                    next = "question_teach";
                } else if (unanswered(history) != null) {
                    next = "do_question";
                } else {
                    next = "course_map".equals(from) ? "course_summary" : "course_map"; // the map shows the stage reached
                }
                JsonObject step = new JsonObject();
                step.addProperty("next_activity", next);
                step.addProperty("hash", hash(history));
                return step;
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
        LessonsServer.route("GET", "/homework_course/question_histories/", OK, CourseRoutes::review);
        LessonsServer.route("GET", "/homework_course/question_histories/{questionId}/QA/{nodeId}/", OK, c -> {
            JsonObject answered = null;
            for (JsonElement e : optional(current(c), "qa_answers")) {
                JsonObject record = e.getAsJsonObject();
                if (record.get("question_id").getAsString().equals(c.params.get("questionId"))
                        && record.get("node_id").getAsString().equals(c.params.get("nodeId"))) {
                    answered = record;
                }
            }
            if (answered == null) {
                throw new Failure(404, "问答不存在");
            }
            JsonObject asked = qa(c.params.get("questionId"));
            asked.addProperty("right_answer", question(c.params.get("questionId")).getAsJsonArray("right_answers").get(0).getAsInt());
            JsonObject data = new JsonObject();
            data.addProperty("qa_type", 1);
            data.add("qa", asked);
            data.add("answer", answered.get("answer"));
            data.addProperty("result", answered.get("result").getAsInt() == 1);
            return data;
        });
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
        module.add("all_stages", stages());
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
        String activity = string(body, "current_activity");
        if ("course_map".equals(activity)) {
            JsonObject map = new JsonObject();
            map.addProperty("pattern_index", 0);
            map.addProperty("current_stage", unanswered(history) != null ? "exercise" : "summary");
            map.add("all_stages", stages());
            JsonObject data = new JsonObject();
            data.add("course_map", map);
            return result(history, "map", data, "course_map");
        }
        if ("question_analysis_feature".equals(activity)) {
            return analysis(history, taught(history));
        }
        if ("question_teach".equals(activity)) {
            return questionTeach(history, taught(history), posted);
        }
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
            data.add("buttons", buttons(36, "下一题"));
            return result(history, "exercise", data, "question", "result", "buttons");
        }
        if ("homework_analysis".equals(string(body, "current_activity")) && questionId != null) {
            // the goals of a course just begun: its module and the button that starts it
            JsonObject module = new JsonObject();
            module.add("name", history.get("name"));
            module.addProperty("course_content", "共 " + history.getAsJsonArray("questions").size() + " 题");
            module.addProperty("module_content_header", "练习");
            module.addProperty("status", 1);
            JsonArray modules = new JsonArray();
            modules.add(module);
            JsonObject data = new JsonObject();
            data.add("course_modules", modules);
            data.add("buttons", buttons(32, "前往学习"));
            return result(history, "goals", data, "course_modules", "buttons");
        }
        if ("course_summary".equals(string(body, "current_activity")) || questionId == null) {
            return result(history, "summary", summary(history));
        }
        JsonObject data = new JsonObject();
        JsonObject question = question(questionId).deepCopy();
        question.remove("right_answers");
        data.add("question", question);
        JsonArray buttons = buttons(37, "提交");
        buttons.addAll(buttons(38, "放弃"));
        data.add("buttons", buttons);
        return result(history, "exercise", data, "question", "buttons");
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
        summaryHistories.add("homework_course_history_id", history.get("id"));
        summaryHistories.addProperty("course_index", 0);
        summaryHistories.add("question_histories", histories);
        data.add("summary_question_histories", summaryHistories);
        JsonObject score = new JsonObject();
        score.addProperty("tag", scoreTag(history));
        data.add("score", score);
        return data;
    }

    /** The review of the index-th answered question: the question, the student's answer and the right one. */
    private static Object review(Call c) {
        JsonObject history = history(XizhiRoutes.account(c), c.query.get("homework_course_history_id"));
        JsonArray answers = history.getAsJsonArray("answers");
        int index = Integer.parseInt(c.query.get("index"));
        if (index < 0 || index >= answers.size()) {
            throw new Failure(404, "题目不存在");
        }
        JsonObject record = answers.get(index).getAsJsonObject();
        String questionId = record.get("question_id").getAsString();
        JsonObject question = question(questionId);
        JsonArray steps = new JsonArray();
        steps.add(step(questionId + "-answer", 1, "你的答案：" + options(question, record.getAsJsonArray("answer"))
                + (record.get("result").getAsInt() == 1 ? "（正确）" : "（错误）")));
        steps.add(step(questionId + "-right", 2, "正确答案：" + options(question, question.getAsJsonArray("right_answers"))));
        JsonObject data = new JsonObject();
        data.add("question", question);
        data.add("analysis_simple_steps", steps);
        JsonObject bean = result(history, "review", data, "question", "analysis_simple_steps");
        bean.addProperty("index", index);
        bean.addProperty("total_num", answers.size());
        bean.addProperty("current_question_history_id", questionId);
        return bean;
    }

    /** The analysis of a question: what is known (its stem and options) and what is asked (the right option). */
    private static Object analysis(JsonObject history, String questionId) {
        JsonObject question = question(questionId);
        JsonArray all = new JsonArray();
        for (int i = 0; i < question.getAsJsonArray("options").size(); i++) {
            all.add(i);
        }
        JsonArray features = new JsonArray();
        features.add(feature(0, question.getAsJsonObject("stem").get("text").getAsString(), options(question, all)));
        features.add(feature(1, "选出正确的选项", options(question, question.getAsJsonArray("right_answers"))));
        JsonObject data = new JsonObject();
        data.add("question", question);
        data.add("analysis_feature", features);
        data.add("buttons", button(18, 40, "听讲解"));
        return taughtResult(history, questionId, "analysis", data, "question", "analysis_feature", "buttons");
    }

    /**
     * The teaching of a question as a dialogue: first its reading step and the question of which option is
     * right; an answer to it (data.qa_id) is recorded in the history's qa_answers and marked, and the right
     * option is shown as the next step.
     */
    private static Object questionTeach(JsonObject history, String questionId, JsonObject posted) {
        JsonObject question = question(questionId);
        JsonArray steps = new JsonArray();
        steps.add(step(questionId + "-read", 1, "读题：" + question.getAsJsonObject("stem").get("text").getAsString()));
        JsonObject data = new JsonObject();
        data.add("analysis_simple_steps", steps);
        if (posted == null || !posted.has("qa_id") || !posted.has("answer")) {
            data.add("question", question);
            data.add("QA", qa(questionId));
            data.add("buttons", button(20, 39, "提交"));
            return taughtResult(history, questionId, "teach", data, "question", "analysis_simple_steps", "QA", "buttons");
        }
        int answer = posted.get("answer").getAsInt();
        JsonArray chosen = new JsonArray();
        chosen.add(String.valueOf(answer));
        boolean right = question.getAsJsonArray("right_answers").equals(chosen);
        JsonObject record = new JsonObject();
        record.addProperty("question_id", questionId);
        record.add("node_id", posted.get("qa_id"));
        record.addProperty("answer", answer);
        record.addProperty("result", right ? 1 : 0);
        if (!history.has("qa_answers")) {
            history.add("qa_answers", new JsonArray());
        }
        history.getAsJsonArray("qa_answers").add(record);
        JsonObject response = new JsonObject();
        response.addProperty("result", right);
        data.add("QA_response", response);
        steps.add(step(questionId + "-right", 2, "正确答案：" + options(question, question.getAsJsonArray("right_answers"))));
        data.add("buttons", button(18, 43, "继续"));
        return taughtResult(history, questionId, "teach", data, "QA_response", "analysis_simple_steps", "buttons");
    }

    /** The question of the teaching dialogue: which of the question's options is right. */
    private static JsonObject qa(String questionId) {
        JsonObject qa = new JsonObject();
        qa.addProperty("id", questionId + "-read"); // asked at the reading step
        qa.addProperty("question", "这道题应选哪一项？");
        qa.add("options", question(questionId).getAsJsonArray("options").deepCopy());
        return qa;
    }

    /** The question analysed and taught: the one answered last (given up), else the course's first. */
    private static String taught(JsonObject history) {
        JsonArray answers = history.getAsJsonArray("answers");
        return answers.size() > 0 ? answers.get(answers.size() - 1).getAsJsonObject().get("question_id").getAsString()
                : history.getAsJsonArray("questions").get(0).getAsString();
    }

    private static JsonObject taughtResult(JsonObject history, String questionId, String stage, JsonObject data, String... uiActions) {
        JsonObject bean = result(history, stage, data, uiActions);
        bean.addProperty("current_question_history_id", questionId);
        return bean;
    }

    /** "A. text；B. text" of the options at the given indexes (numbers or their text), "未作答" for none. */
    private static String options(JsonObject question, JsonArray indexes) {
        StringBuilder text = new StringBuilder();
        for (JsonElement e : indexes) {
            int i = e.getAsInt();
            text.append(text.length() == 0 ? "" : "；").append((char) ('A' + i)).append(". ")
                    .append(question.getAsJsonArray("options").get(i).getAsJsonObject().get("text").getAsString());
        }
        return text.length() == 0 ? "未作答" : text.toString();
    }

    /** A step of the teaching's list: level 1 a heading step, 2 a step under it. */
    private static JsonObject step(String id, int level, String description) {
        JsonObject step = new JsonObject();
        step.addProperty("id", id);
        step.addProperty("type", 0);
        step.addProperty("level", level);
        step.addProperty("simple_description", description);
        return step;
    }

    /** A feature of the analysis: 0 what is known, 1 what is asked. */
    private static JsonObject feature(int type, String title, String text) {
        JsonObject feature = new JsonObject();
        feature.addProperty("type", type);
        feature.addProperty("title", title);
        feature.addProperty("text", text);
        feature.add("highlights", new JsonArray());
        return feature;
    }

    private static JsonArray stages() {
        JsonArray stages = new JsonArray();
        stages.add("exercise");
        stages.add("summary");
        return stages;
    }

    private static JsonArray optional(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    /** The score of the answers, from the share answered right: S all, A at least 60 %, else B. */
    private static String scoreTag(JsonObject history) {
        JsonArray answers = history.getAsJsonArray("answers");
        int right = 0;
        for (JsonElement e : answers) {
            right += e.getAsJsonObject().get("result").getAsInt();
        }
        int percent = answers.size() == 0 ? 0 : right * 100 / answers.size();
        return percent == 100 ? "S" : percent >= 60 ? "A" : "B";
    }

    private static JsonArray buttons(int id, String text) {
        return button(0, id, text);
    }

    private static JsonArray button(int type, int id, String text) {
        JsonObject button = new JsonObject();
        button.addProperty("type", type);
        button.addProperty("id", id);
        button.addProperty("text", text);
        JsonArray buttons = new JsonArray();
        buttons.add(button);
        return buttons;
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
