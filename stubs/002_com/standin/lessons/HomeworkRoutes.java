package standin.lessons;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import standin.LessonsServer;
import standin.LessonsServer.Call;
import standin.LessonsServer.Failure;

/**
 * The xizhi homework REST of the lessons server (part of the stand-in standin.LessonsServer): the
 * homework list (unfinished / finished, paged), one homework, its start, its questions, the answers
 * saved one question at a time, the submitted answer sheet marked against the right answers and
 * its result, the analyses of the answered questions, their methods and topics, the error reasons
 * a student marks on a step and the question feedback.
 * Store, written by a try: data().xizhiHomeworks [{id, name, deadline (s), type (0 homework,
 * 1 timed test, 2 exercise), duration (s, the time limit of a test), squad_name, questions:[question
 * id...]}]; the questions are CourseRoutes' data().xizhiQuestions [{id, stem:{text}, options:[{text}],
 * right_answers:[index of a right option, as text], source?, pattern?:{id, name}, teachable?,
 * analysis?:[{id, type, level, text, method?:{id}, topic?:{id}}], corpus?:{the assistant's lines}}]; data().xizhiMethods and
 * data().xizhiTopics [{id, name, explanation, is_important?, video:[{name, url}]}];
 * data().xizhiNoteTags and data().xizhiFeedbackTags [{id, content}]. What the app posts is kept
 * per account: data().xizhiUserHomeworks [{user, id, status (0 new, 1 doing, 2 finished; listed as 3, expired,
 * with its answers as they stand once the deadline passed unsubmitted),
 * start_time, finish_time, do_homework_duration, answers:{question history id: {answer,
 * do_question_duration, index}}}], data().xizhiNotes [{user, id (the step), question_history_id,
 * tags, text}], data().xizhiFeedbacks [{user, question_id, tags, text}]. A question history id is
 * "<homework id>-<question index>". An account with "member_expired": true gets code 4000
 * (membership expired) on the homework calls. The success code is 200.
 */
public final class HomeworkRoutes {
    private static final int OK = 200;
    private static final int PAGE_SIZE = 10;

    private HomeworkRoutes() {
    }

    public static void register() {
        LessonsServer.route("GET", "/homework/user_homeworks/", OK, HomeworkRoutes::list);
        LessonsServer.route("GET", "/homework/user_homeworks/{id}/info/", OK,
                c -> userHomework(member(c), homework(c.params.get("id"))));
        LessonsServer.route("POST", "/homework/user_homeworks/{id}/start/", OK, c -> {
            JsonObject state = state(member(c), homework(c.params.get("id")));
            if (state.get("status").getAsInt() == 0) {
                state.addProperty("status", 1);
                state.addProperty("start_time", System.currentTimeMillis() / 1000);
            }
            return null;
        });
        LessonsServer.route("GET", "/homework/question/{uhid}/{qhid}/", OK, c -> {
            JsonObject homework = homework(c.params.get("uhid"));
            String qhid = c.params.get("qhid");
            JsonObject data = new JsonObject();
            data.add("question", shown(question(homework, qhid)));
            data.addProperty("question_history_id", qhid);
            JsonObject answer = state(member(c), homework).getAsJsonObject("answers").getAsJsonObject(qhid);
            data.add("answer", answer == null ? new JsonArray() : answer.get("answer"));
            return data;
        });
        LessonsServer.route("POST", "/homework/question/{uhid}/answer/", OK, c -> {
            save(c, homework(c.params.get("uhid")));
            return null;
        });
        LessonsServer.route("POST", "/homework/user_homeworks/{uhid}/submit/", OK, c -> {
            JsonObject homework = homework(c.params.get("uhid"));
            JsonObject state = save(c, homework);
            state.addProperty("status", 2);
            state.addProperty("finish_time", System.currentTimeMillis() / 1000);
            return sheet(homework, state);
        });
        LessonsServer.route("GET", "/homework/user_homeworks/{uhid}/result/", OK, c -> {
            JsonObject homework = homework(c.params.get("uhid"));
            JsonObject state = state(member(c), homework);
            if (state.get("status").getAsInt() != 2 && !expired(homework)) {
                throw new Failure(400, "作业还没有提交");
            }
            return sheet(homework, state);
        });
        LessonsServer.route("GET", "/homework/question/{qhid}/analysis/", OK, c -> {
            String qhid = c.params.get("qhid");
            JsonObject homework = homework(qhid.substring(0, qhid.lastIndexOf('-')));
            JsonObject state = state(member(c), homework);
            JsonObject answer = state.getAsJsonObject("answers").getAsJsonObject(qhid);
            return analysis(c, question(homework, qhid), qhid, answer == null ? new JsonArray() : answer.get("answer"));
        });
        LessonsServer.route("GET", "/error-question/questions/{id}/analysis", OK,
                c -> analysis(c, byId("xizhiQuestions", c.params.get("id")), c.params.get("id"), new JsonArray()));
        LessonsServer.route("POST", "/course/method/", OK, c -> {
            member(c);
            return byId("xizhiMethods", c.query.get("method_id"));
        });
        LessonsServer.route("POST", "/course/topic/", OK, c -> {
            member(c);
            return byId("xizhiTopics", c.query.get("topic_id"));
        });
        LessonsServer.route("GET", "/course/note/", OK, c -> {
            member(c);
            return LessonsServer.list("xizhiNoteTags");
        });
        LessonsServer.route("POST", "/course/note/", OK, c -> {
            JsonObject account = member(c);
            JsonObject note = c.json().getAsJsonObject();
            JsonArray notes = LessonsServer.list("xizhiNotes");
            JsonObject old = note(account, note.get("question_history_id").getAsString(), note.get("id").getAsString());
            if (old != null) {
                notes.remove(old);
            }
            note.add("user", account.get("user_id"));
            notes.add(note);
            return null;
        });
        WrongQuestionBookRoutes.register();
        LessonsServer.route("GET", "/util/question/feedback/", OK, c -> {
            member(c);
            return LessonsServer.list("xizhiFeedbackTags");
        });
        LessonsServer.route("POST", "/util/question/feedback/", OK, c -> {
            JsonObject feedback = c.json().getAsJsonObject();
            feedback.add("user", member(c).get("user_id"));
            LessonsServer.list("xizhiFeedbacks").add(feedback);
            return null;
        });
    }

    /** The signed-in account; code 4000 when its membership has expired. */
    static JsonObject member(Call c) {
        JsonObject account = XizhiRoutes.account(c);
        if (account.has("member_expired") && account.get("member_expired").getAsBoolean()) {
            throw new Failure(4000, "会员过期");
        }
        return account;
    }

    private static Object list(Call c) {
        JsonObject account = member(c);
        boolean finished = "2".equals(c.query.get("type"));
        JsonArray list = new JsonArray();
        for (JsonElement e : LessonsServer.list("xizhiHomeworks")) {
            if (e.getAsJsonObject().has("redo")) {
                continue;   // a wrong-question redo is no homework of the list
            }
            JsonObject item = userHomework(account, e.getAsJsonObject());
            if (finished == (item.get("status").getAsInt() >= 2)) {
                list.add(item);
            }
        }
        int page = c.query.containsKey("page") ? Integer.parseInt(c.query.get("page")) : 1;
        JsonArray pageList = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            pageList.add(list.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("user_homework_list", pageList);
        data.addProperty("page_num", Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return data;
    }

    /** The homework as the account sees it (UserHomeworkData). */
    private static JsonObject userHomework(JsonObject account, JsonObject homework) {
        JsonObject state = state(account, homework);
        int status = state.get("status").getAsInt();
        long now = System.currentTimeMillis() / 1000;
        if (status < 2 && expired(homework)) {
            status = 3;
        }
        JsonObject item = new JsonObject();
        item.add("id", homework.get("id"));
        JsonObject info = new JsonObject();
        info.add("name", homework.get("name"));
        info.addProperty("deadline", homework.has("deadline") ? homework.get("deadline").getAsLong() : 0);
        item.add("homework", info);
        int type = homework.has("type") ? homework.get("type").getAsInt() : 0;
        item.addProperty("type", type);
        item.addProperty("status", status);
        item.add("squad_name", homework.get("squad_name"));
        item.add("finish_time", state.get("finish_time"));
        int spent = state.get("do_homework_duration").getAsInt();
        item.addProperty("do_homework_duration", spent);
        int limit = homework.has("duration") ? homework.get("duration").getAsInt() : 0;
        item.addProperty("duration", limit);
        long elapsed = status == 1 ? now - state.get("start_time").getAsLong() : 0;
        item.addProperty("remaining_time", Math.max(0, limit - elapsed));
        item.addProperty("overtime", type == 1 && (spent > limit || status == 1 && elapsed > limit) ? 1 : 0);
        JsonArray histories = histories(homework, state);
        int done = 0, correct = 0, last = 0;
        for (JsonElement h : histories) {
            JsonObject history = h.getAsJsonObject();
            if (history.getAsJsonArray("answer").size() > 0) {
                done++;
                last = history.get("index").getAsInt();
            }
            correct += history.get("result").getAsInt() == 1 ? 1 : 0;
        }
        item.addProperty("finished_question_num", done);
        item.addProperty("correct_num", correct);
        item.add("question_history_list", histories);
        JsonObject index = new JsonObject();
        index.addProperty("index", last);
        index.addProperty("done", done > 0 ? 1 : 0);
        item.add("index", index);
        item.add("start_time", state.get("start_time"));
        JsonObject score = new JsonObject();   // the list's stamp image of an expired homework (none served)
        score.addProperty("name", "expired");
        item.add("score", status == 3 ? score : JsonNull.INSTANCE);
        return item;
    }

    /** Whether the homework's deadline has passed. */
    private static boolean expired(JsonObject homework) {
        return homework.has("deadline") && homework.get("deadline").getAsLong() < System.currentTimeMillis() / 1000;
    }

    /** The question histories of a homework for its account, each answer marked (1 right, 0 wrong). */
    static JsonArray histories(JsonObject homework, JsonObject state) {
        JsonArray list = new JsonArray();
        JsonArray questions = homework.getAsJsonArray("questions");
        for (int i = 0; i < questions.size(); i++) {
            String qhid = homework.get("id").getAsString() + "-" + i;
            JsonObject saved = state.getAsJsonObject("answers").getAsJsonObject(qhid);
            JsonArray answer = saved == null ? new JsonArray() : saved.getAsJsonArray("answer");
            JsonObject history = new JsonObject();
            history.addProperty("question_history_id", qhid);
            history.add("answer", answer);
            history.addProperty("result", answer.size() > 0
                    && answer.equals(byId("xizhiQuestions", questions.get(i).getAsString()).get("right_answers")) ? 1 : 0);
            history.addProperty("do_question_duration", saved == null ? 0 : saved.get("do_question_duration").getAsInt());
            history.addProperty("index", i);
            list.add(history);
        }
        return list;
    }

    /** Keeps the answers of an AnswerSheetRequestData; returns the account's state of the homework. */
    private static JsonObject save(Call c, JsonObject homework) {
        JsonObject state = state(member(c), homework);
        JsonObject body = c.json().getAsJsonObject();
        for (JsonElement e : body.getAsJsonArray("question")) {
            JsonObject q = e.getAsJsonObject();
            String qhid = q.get("question_history_id").getAsString();
            question(homework, qhid);
            JsonObject saved = new JsonObject();
            saved.add("answer", q.has("answer") ? q.get("answer") : new JsonArray());
            saved.addProperty("do_question_duration", q.has("do_question_duration") ? q.get("do_question_duration").getAsInt() : 0);
            state.getAsJsonObject("answers").add(qhid, saved);
        }
        state.addProperty("do_homework_duration", body.get("do_homework_duration").getAsInt());
        return state;
    }

    /** The answer sheet (AnswerSheetData) of a submitted homework. */
    private static JsonObject sheet(JsonObject homework, JsonObject state) {
        JsonArray histories = histories(homework, state);
        int correct = 0;
        for (JsonElement h : histories) {
            correct += h.getAsJsonObject().get("result").getAsInt();
        }
        int type = homework.has("type") ? homework.get("type").getAsInt() : 0;
        int limit = homework.has("duration") ? homework.get("duration").getAsInt() : 0;
        JsonObject sheet = new JsonObject();
        sheet.add("id", homework.get("id"));
        sheet.add("question_history_list", histories);
        sheet.addProperty("correct_num", correct);
        sheet.add("do_homework_duration", state.get("do_homework_duration"));
        sheet.addProperty("type", type);
        sheet.addProperty("overtime", type == 1 && state.get("do_homework_duration").getAsInt() > limit ? 1 : 0);
        sheet.add("homework_course", JsonNull.INSTANCE);
        return sheet;
    }

    /** The analysis (AnalysisData) of a question, with the account's answer and its notes. */
    private static JsonObject analysis(Call c, JsonObject question, String qhid, JsonElement answer) {
        JsonObject account = member(c);
        JsonObject data = new JsonObject();
        data.addProperty("question_history_id", qhid);
        JsonObject q = shown(question);
        q.remove("analysis");
        data.add("question", q);
        data.add("answer", answer);
        data.add("result", question.get("right_answers"));
        data.add("pattern", question.has("pattern") ? question.get("pattern") : JsonNull.INSTANCE);
        data.addProperty("teachable", question.has("teachable") ? question.get("teachable").getAsInt() : 0);
        data.addProperty("recommend", 1);
        JsonObject corpus = new JsonObject();
        for (String line : new String[]{"listen_to_look", "not_explain", "explain_to_look", "explain_to_listen"}) {
            corpus.addProperty(line, question.has("corpus") && question.getAsJsonObject("corpus").has(line)
                    ? question.getAsJsonObject("corpus").get(line).getAsString() : "");
        }
        data.add("corpus", corpus);
        JsonArray steps = new JsonArray();
        if (question.has("analysis")) {
            for (JsonElement e : question.getAsJsonArray("analysis")) {
                JsonObject step = e.getAsJsonObject().deepCopy();
                if (step.has("method")) {
                    step.add("method", byId("xizhiMethods", step.getAsJsonObject("method").get("id").getAsString()));
                }
                if (step.has("topic")) {
                    step.add("topic", byId("xizhiTopics", step.getAsJsonObject("topic").get("id").getAsString()));
                }
                JsonObject note = note(account, qhid, step.get("id").getAsString());
                JsonObject shown = new JsonObject();
                shown.add("tags", note == null ? new JsonArray() : note.get("tags"));
                shown.addProperty("text", note == null || !note.has("text") ? "" : note.get("text").getAsString());
                step.addProperty("with_note", note != null);
                step.add("note", shown);
                steps.add(step);
            }
        }
        data.add("analysis", steps);
        return data;
    }

    /** The question as the app reads it: the images of its stem and options, none when the try wrote none. */
    static JsonObject shown(JsonObject question) {
        JsonObject q = question.deepCopy();
        q.remove("right_answers");
        if (!q.has("explanation_images")) {
            q.add("explanation_images", new JsonArray());
        }
        if (q.has("stem") && !q.getAsJsonObject("stem").has("image_list")) {
            q.getAsJsonObject("stem").add("image_list", new JsonArray());
        }
        for (JsonElement option : q.getAsJsonArray("options")) {
            if (!option.getAsJsonObject().has("image_list")) {
                option.getAsJsonObject().add("image_list", new JsonArray());
            }
        }
        return q;
    }

    private static JsonObject note(JsonObject account, String qhid, String stepId) {
        for (JsonElement e : LessonsServer.list("xizhiNotes")) {
            JsonObject note = e.getAsJsonObject();
            if (note.get("user").equals(account.get("user_id")) && qhid.equals(note.get("question_history_id").getAsString())
                    && stepId.equals(note.get("id").getAsString())) {
                return note;
            }
        }
        return null;
    }

    /** The account's state of a homework, created (status 0, no answers) at its first request. */
    static JsonObject state(JsonObject account, JsonObject homework) {
        for (JsonElement e : LessonsServer.list("xizhiUserHomeworks")) {
            JsonObject state = e.getAsJsonObject();
            if (state.get("user").equals(account.get("user_id")) && state.get("id").equals(homework.get("id"))) {
                return state;
            }
        }
        JsonObject state = new JsonObject();
        state.add("user", account.get("user_id"));
        state.add("id", homework.get("id"));
        state.addProperty("status", 0);
        state.addProperty("start_time", 0);
        state.addProperty("finish_time", 0);
        state.addProperty("do_homework_duration", 0);
        state.add("answers", new JsonObject());
        LessonsServer.list("xizhiUserHomeworks").add(state);
        return state;
    }

    private static JsonObject homework(String id) {
        return byId("xizhiHomeworks", id);
    }

    /** The question of a question history id of the homework. */
    private static JsonObject question(JsonObject homework, String qhid) {
        String prefix = homework.get("id").getAsString() + "-";
        JsonArray questions = homework.getAsJsonArray("questions");
        int index = qhid.startsWith(prefix) ? Integer.parseInt(qhid.substring(prefix.length())) : -1;
        if (index < 0 || index >= questions.size()) {
            throw new Failure(404, "题目不存在");
        }
        return byId("xizhiQuestions", questions.get(index).getAsString());
    }

    static JsonObject byId(String list, String id) {
        for (JsonElement e : LessonsServer.list(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Failure(404, "不存在: " + id);
    }
}
