package standin.lessons;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import standin.LessonsServer;
import standin.LessonsServer.Call;
import standin.LessonsServer.Failure;

/**
 * The lessons server's study-task and exercise endpoints (part of the stand-in LessonsServer). The
 * store's "tasks" hold what a try writes: each task with its questions, and for each question the
 * right answer ("answer": option letters for choices, "blanks": the blanks of a fill-in). What the
 * app posts is kept per user in "taskStates" (status, start, cached answers, commit); lists,
 * filters, details, the time left, the correction results, the report and the stars are computed
 * from these. "uploads" keeps each attachment the app uploads through the upload policy; a group
 * task's "groups" give its cooperation report, "enAccessCodes" the access code of each group course.
 */
public final class StudyTaskRoutes {

    static final int NOT_STARTED = 0;
    static final int IN_PROGRESS = 1;
    static final int FINISHED = 2;
    static final int NOT_YET_CORRECT = 0;
    static final int RIGHT = 1;
    static final int WRONG = 2;

    private StudyTaskRoutes() {
    }

    public static void register() {
        String t = "/api/course/v1/tasks";
        LessonsServer.route("GET", t + "/student", StudyTaskRoutes::taskList);
        LessonsServer.route("GET", t + "/student/filter", c -> filter());
        LessonsServer.route("GET", t + "/student/check/limited", StudyTaskRoutes::limited);
        LessonsServer.route("GET", "/api/security/v1/subjects/map", c -> subjects());
        LessonsServer.route("GET", t + "/student/{taskId}", c -> summary(c, task(c)));
        LessonsServer.route("GET", t + "/{taskId}/student", c -> detail(c, task(c)));
        LessonsServer.route("GET", t + "/{taskId}/questions", c -> questions(c, task(c)));
        LessonsServer.route("PUT", t + "/{taskId}/status", c -> start(c, task(c)));
        LessonsServer.route("GET", t + "/{taskId}/student/limited/time", c -> timeLeft(c, task(c)));
        LessonsServer.route("POST", t + "/questions/cache/answer", StudyTaskRoutes::cacheAnswers);
        LessonsServer.route("GET", t + "/questions/cache/answer", c -> state(c, c.query.get("taskId")).get("answers"));
        LessonsServer.route("GET", t + "/{taskId}/answers", c -> corrections(c, task(c)));
        LessonsServer.route("POST", t + "/{taskId}/questions/complete", c -> commit(c, task(c)));
        LessonsServer.route("GET", t + "/{taskId}/base", c -> reportBase(c, task(c)));
        LessonsServer.route("GET", t + "/{taskId}/answers/details", c -> reportDetails(c, task(c)));
        LessonsServer.route("GET", t + "/{taskId}/answers/questions/knowledge", c -> knowledge(c, task(c)));
        LessonsServer.route("GET", t + "/{taskId}/cooperation/report", c -> cooperationReport(c, task(c)));
        LessonsServer.route("GET", "/api/resource/v1/en/cooperation/{courseId}/accessCode", StudyTaskRoutes::enAccessCode);
        LessonsServer.route("GET", "/api/resource/v1/file/upload/policy", c -> policy());
        LessonsServer.route("POST", "/api/resource/v1/file/upload", StudyTaskRoutes::upload);
    }

    // ------------------------------------------------------------------ store

    private static JsonObject task(Call c) {
        String id = c.params.get("taskId");
        for (JsonElement e : LessonsServer.list("tasks")) {
            if (id.equals(str(e.getAsJsonObject(), "taskId"))) return e.getAsJsonObject();
        }
        throw new Failure(404, "no task " + id);
    }

    /** The calling user's state of a task, created when absent. */
    private static JsonObject state(Call c, String taskId) {
        JsonObject states = obj(LessonsServer.data(), "taskStates");
        JsonObject mine = obj(states, c.user() == null ? "" : c.user());
        return obj(mine, String.valueOf(taskId));
    }

    private static JsonObject obj(JsonObject parent, String name) {
        if (!parent.has(name) || !parent.get(name).isJsonObject()) parent.add(name, new JsonObject());
        return parent.getAsJsonObject(name);
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static int num(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : 0;
    }

    private static float score(JsonObject question) {
        return question.has("questionScore") ? question.get("questionScore").getAsFloat() : 0f;
    }

    private static JsonArray questionsOf(JsonObject task) {
        return task.has("questions") ? task.getAsJsonArray("questions") : new JsonArray();
    }

    private static int status(Call c, JsonObject task) {
        return num(state(c, str(task, "taskId")), "status");
    }

    /** The task as the lists show it: its own fields with the user's progress, without the questions. */
    private static JsonObject listed(Call c, JsonObject task) {
        JsonObject out = task.deepCopy();
        out.remove("questions");
        if (task.has("timeout")) out.addProperty("timeout", num(task, "timeout") * 60);
        int status = status(c, task);
        List<Integer> results = results(c, task);
        out.addProperty("exercisesStatus", status);
        out.addProperty("finishExercises", status == FINISHED);
        out.addProperty("questionNum", questionsOf(task).size());
        out.addProperty("finishExercisesNum", status == FINISHED ? results.size() : answeredCount(c, task));
        out.addProperty("unsolvedProblemNum", unsolved(task));
        out.addProperty("completeRate", completion(c, task));
        return out;
    }

    /**
     * The user's progress through the task, in percent, as the list reads it (0 not started, 100 done, else in
     * progress): of its steps, the start, each question answered and the submit, those done.
     */
    private static float completion(Call c, JsonObject task) {
        int status = status(c, task);
        if (status != IN_PROGRESS) return status == FINISHED ? 100 : 0;
        return (answeredCount(c, task) + 1) * 100f / (questionsOf(task).size() + 2);
    }

    private static int unsolved(JsonObject task) {
        int n = 0;
        for (JsonElement e : LessonsServer.list("comments")) {
            JsonObject comment = e.getAsJsonObject();
            if (String.valueOf(str(task, "taskId")).equals(str(comment, "taskId")) && num(comment, "status") != 1) n++;
        }
        return n;
    }

    // ------------------------------------------------------------------ list, filters, detail

    private static Object taskList(Call c) {
        List<String> subjects = values(c.query.get("subjectCodes"));
        List<String> completes = values(c.query.get("completes"));
        List<String> types = values(c.query.get("types"));
        List<String> solute = values(c.query.get("soluteStatus"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : LessonsServer.list("tasks")) {
            JsonObject task = e.getAsJsonObject();
            boolean done = status(c, task) == FINISHED;
            int open = unsolved(task);
            boolean asked = open > 0 || hasComments(task);
            if ((subjects.isEmpty() || subjects.contains(str(task, "subjectCode")))
                    && (completes.isEmpty() || completes.contains(String.valueOf(done)))
                    && (types.isEmpty() || types.contains(String.valueOf(num(task, "taskType"))))
                    && (solute.isEmpty() || (solute.contains("2") && open > 0) || (solute.contains("1") && asked && open == 0))) {
                found.add(listed(c, task));
            }
        }
        found.sort((a, b) -> Long.compare(b.has("createTime") ? b.get("createTime").getAsLong() : 0,
                a.has("createTime") ? a.get("createTime").getAsLong() : 0));
        int page = c.query.containsKey("page") ? Integer.parseInt(c.query.get("page")) : 0;
        int size = c.query.containsKey("size") ? Integer.parseInt(c.query.get("size")) : 20;
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) content.add(found.get(i));
        int pages = (found.size() + size - 1) / size;
        JsonObject out = new JsonObject();
        out.add("content", content);
        out.addProperty("number", page);
        out.addProperty("size", size);
        out.addProperty("numberOfElements", content.size());
        out.addProperty("totalElements", found.size());
        out.addProperty("totalPages", pages);
        out.addProperty("first", page == 0);
        out.addProperty("last", page >= pages - 1);
        return out;
    }

    private static boolean hasComments(JsonObject task) {
        for (JsonElement e : LessonsServer.list("comments")) {
            if (String.valueOf(str(task, "taskId")).equals(str(e.getAsJsonObject(), "taskId"))) return true;
        }
        return false;
    }

    private static List<String> values(String csv) {
        return csv == null || csv.isEmpty() ? new ArrayList<>() : Arrays.asList(csv.split(","));
    }

    /** The subjects of the tasks, and their teachers. */
    private static Object filter() {
        JsonArray subjects = new JsonArray();
        JsonArray teachers = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : LessonsServer.list("tasks")) {
            JsonObject task = e.getAsJsonObject();
            addFilter(subjects, seen, str(task, "subjectName"), str(task, "subjectCode"));
            addFilter(teachers, seen, str(task, "publisherName"), str(task, "publisher"));
        }
        JsonObject out = new JsonObject();
        out.add("subjects", subjects);
        out.add("teachers", teachers);
        return out;
    }

    private static void addFilter(JsonArray to, List<String> seen, String text, String value) {
        // keyed by the array's identity: its hashCode changes with each filter added
        if (value == null || seen.contains(System.identityHashCode(to) + value)) return;
        seen.add(System.identityHashCode(to) + value);
        JsonObject f = new JsonObject();
        f.addProperty("text", text == null ? value : text);
        f.addProperty("value", value);
        to.add(f);
    }

    /** The store's "subjects", else those of the tasks. */
    private static Object subjects() {
        if (LessonsServer.data().has("subjects")) return LessonsServer.data().get("subjects");
        JsonArray out = new JsonArray();
        for (JsonElement f : ((JsonObject) filter()).getAsJsonArray("subjects")) {
            JsonObject s = new JsonObject();
            s.addProperty("subjectCode", str(f.getAsJsonObject(), "value"));
            s.addProperty("subjectName", str(f.getAsJsonObject(), "text"));
            out.add(s);
        }
        return out;
    }

    /** The time-limited tasks the user has not finished. */
    private static Object limited(Call c) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : LessonsServer.list("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (task.has("timelimited") && task.get("timelimited").getAsBoolean() && status(c, task) != FINISHED) {
                ids.add(str(task, "taskId"));
            }
        }
        JsonObject out = new JsonObject();
        out.add("taskIds", ids);
        out.addProperty("timelimited", ids.size() > 0);
        return out;
    }

    private static Object summary(Call c, JsonObject task) {
        return listed(c, task);
    }

    private static Object detail(Call c, JsonObject task) {
        JsonObject out = listed(c, task);
        out.addProperty("timelimitedTask", task.has("timelimited") && task.get("timelimited").getAsBoolean());
        out.addProperty("taskStatus", status(c, task));
        JsonObject state = state(c, str(task, "taskId"));
        out.addProperty("questionTime", num(state, "usedTime"));
        if (status(c, task) == FINISHED) {
            List<Integer> results = results(c, task);
            out.addProperty("correctRate", (int) rightPercent(results));
            out.addProperty("myScore", myScore(c, task));
        }
        out.addProperty("taskScore", taskScore(task));
        JsonObject types = new JsonObject();
        for (JsonElement q : questionsOf(task)) {
            int type = num(q.getAsJsonObject(), "type");
            String key = type <= 3 ? "choice" : type == 4 ? "fillblank" : "explain";
            types.addProperty(key, num(types, key) + 1);
        }
        out.add("questionType", types);
        return out;
    }

    // ------------------------------------------------------------------ answering

    /** The paper without the right answers. */
    private static Object questions(Call c, JsonObject task) {
        JsonObject out = new JsonObject();
        JsonArray questions = new JsonArray();
        for (JsonElement e : questionsOf(task)) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            q.remove("answer");
            q.remove("blanks");
            q.remove("explain");
            if (!q.has("options")) q.add("options", new JsonArray());
            questions.add(q);
        }
        out.add("questions", questions);
        out.addProperty("timelimited", task.has("timelimited") && task.get("timelimited").getAsBoolean());
        // the app counts down in seconds; the store's timeout is in minutes
        out.addProperty("timeout", num(task, "timeout") * 60);
        out.addProperty("isStart", status(c, task) != NOT_STARTED);
        out.addProperty("paperFinishNum", answeredCount(c, task));
        out.addProperty("assistantTask", task.has("assistantTask") && task.get("assistantTask").getAsBoolean());
        out.add("paperImages", task.has("paperImages") ? task.get("paperImages") : new JsonArray());
        out.add("paperResources", task.has("paperResources") ? task.get("paperResources") : new JsonArray());
        return out;
    }

    private static Object start(Call c, JsonObject task) {
        JsonObject state = state(c, str(task, "taskId"));
        if (num(state, "status") == NOT_STARTED) {
            state.addProperty("status", IN_PROGRESS);
            state.addProperty("startTime", System.currentTimeMillis());
        }
        return null;
    }

    /** A limited task's time (timeout, in minutes) runs from the user's start. */
    private static Object timeLeft(Call c, JsonObject task) {
        boolean limited = task.has("timelimited") && task.get("timelimited").getAsBoolean();
        JsonObject state = state(c, str(task, "taskId"));
        long total = num(task, "timeout") * 60L;
        long started = state.has("startTime") ? state.get("startTime").getAsLong() : System.currentTimeMillis();
        long left = Math.max(0, total - (System.currentTimeMillis() - started) / 1000);
        JsonObject out = new JsonObject();
        out.addProperty("timelimited", limited);
        out.addProperty("startTime", started);
        out.addProperty("totalTime", total);
        out.addProperty("countTime", left);
        return out;
    }

    private static Object cacheAnswers(Call c) {
        JsonObject answer = c.json().getAsJsonObject();
        String taskId = str(answer, "taskId");
        JsonObject state = state(c, taskId);
        if (num(state, "status") == FINISHED) throw new Failure(4001, "task " + taskId + " is already submitted");
        state.add("answers", answer);
        state.addProperty("usedTime", num(answer, "usedTime"));
        if (num(state, "status") == NOT_STARTED) state.addProperty("status", IN_PROGRESS);
        return null;
    }

    private static JsonObject answerOf(Call c, JsonObject task, int order) {
        JsonObject state = state(c, str(task, "taskId"));
        if (!state.has("answers")) return null;
        for (JsonElement e : state.getAsJsonObject("answers").getAsJsonArray("answers")) {
            if (num(e.getAsJsonObject(), "questionOrder") == order) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean empty(JsonObject answer) {
        if (answer == null) return true;
        boolean blanks = false;
        if (answer.has("blankAnswers")) {
            for (JsonElement b : answer.getAsJsonArray("blankAnswers")) blanks |= !b.getAsString().trim().isEmpty();
        }
        return !blanks && isBlank(str(answer, "answer")) && isBlank(str(answer, "process"))
                && isBlank(str(answer, "audioAnswerProcess"));
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int answeredCount(Call c, JsonObject task) {
        int n = 0;
        JsonArray questions = questionsOf(task);
        for (int i = 0; i < questions.size(); i++) if (!empty(answerOf(c, task, i))) n++;
        return n;
    }

    /**
     * The result of each question from the user's answers: choices and fill-ins are right when they
     * match the right answer (choice letters in any order, blanks trimmed), an empty answer is wrong,
     * and any other answered question waits for the teacher.
     */
    static int correct(JsonObject question, JsonObject answer) {
        if (empty(answer)) return WRONG;
        int type = num(question, "type");
        if (type >= 1 && type <= 3) {
            return sorted(str(answer, "answer")).equals(sorted(str(question, "answer"))) ? RIGHT : WRONG;
        }
        if (type == 4 && question.has("blanks")) {
            JsonArray right = question.getAsJsonArray("blanks");
            JsonArray given = answer.has("blankAnswers") ? answer.getAsJsonArray("blankAnswers") : new JsonArray();
            if (right.size() != given.size()) return WRONG;
            for (int i = 0; i < right.size(); i++) {
                if (!right.get(i).getAsString().trim().equals(given.get(i).getAsString().trim())) return WRONG;
            }
            return RIGHT;
        }
        return NOT_YET_CORRECT;
    }

    private static String sorted(String letters) {
        char[] chars = (letters == null ? "" : letters.toUpperCase().replaceAll("[^A-Z]", "")).toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    private static List<Integer> results(Call c, JsonObject task) {
        List<Integer> out = new ArrayList<>();
        JsonArray questions = questionsOf(task);
        for (int i = 0; i < questions.size(); i++) out.add(correct(questions.get(i).getAsJsonObject(), answerOf(c, task, i)));
        return out;
    }

    private static float rightPercent(List<Integer> results) {
        if (results.isEmpty()) return 0;
        int right = 0;
        for (int r : results) if (r == RIGHT) right++;
        return right * 100f / results.size();
    }

    private static float taskScore(JsonObject task) {
        float sum = 0;
        for (JsonElement q : questionsOf(task)) sum += score(q.getAsJsonObject());
        return sum;
    }

    private static float myScore(Call c, JsonObject task) {
        List<Integer> results = results(c, task);
        JsonArray questions = questionsOf(task);
        float sum = 0;
        for (int i = 0; i < questions.size(); i++) if (results.get(i) == RIGHT) sum += score(questions.get(i).getAsJsonObject());
        return sum;
    }

    private static Object corrections(Call c, JsonObject task) {
        JsonArray out = new JsonArray();
        JsonArray questions = questionsOf(task);
        List<Integer> results = results(c, task);
        for (int i = 0; i < questions.size(); i++) {
            JsonObject q = questions.get(i).getAsJsonObject();
            JsonObject answer = answerOf(c, task, i);
            JsonObject r = new JsonObject();
            r.addProperty("answerStatus", results.get(i));
            r.addProperty("questionOrder", i);
            r.addProperty("questionId", str(q, "uid"));
            r.addProperty("mark", answer != null && answer.has("mark") && answer.get("mark").getAsBoolean());
            r.addProperty("resId", str(q, "resId"));
            out.add(r);
        }
        return out;
    }

    /** Submits the cached answers; the user earns a star for each right answer. */
    private static Object commit(Call c, JsonObject task) {
        JsonObject state = state(c, str(task, "taskId"));
        if (num(state, "status") == FINISHED) throw new Failure(4001, "task " + str(task, "taskId") + " is already submitted");
        state.addProperty("status", FINISHED);
        state.addProperty("commitTime", System.currentTimeMillis());
        JsonObject stars = obj(LessonsServer.data(), "stars");
        String user = c.user() == null ? "" : c.user();
        int before = num(stars, user);
        int right = 0;
        for (int r : results(c, task)) if (r == RIGHT) right++;
        stars.addProperty(user, before + right);
        JsonObject out = new JsonObject();
        out.addProperty("beforeCommitStar", before);
        out.addProperty("afterCommitStar", before + right);
        return out;
    }

    // ------------------------------------------------------------------ report

    private static Object reportBase(Call c, JsonObject task) {
        JsonObject state = state(c, str(task, "taskId"));
        JsonObject out = new JsonObject();
        out.addProperty("chapter", str(task, "chapterName") == null ? "" : str(task, "chapterName"));
        out.addProperty("completeRate", (int) rightPercent(results(c, task)));
        out.addProperty("questionTime", num(state, "usedTime"));
        out.addProperty("submitTime", state.has("commitTime") ? state.get("commitTime").getAsLong() : 0);
        out.addProperty("exhibitAnswer", !task.has("exhibitAnswer") || task.get("exhibitAnswer").getAsBoolean());
        out.addProperty("paper", task.has("paper") && task.get("paper").getAsBoolean());
        out.addProperty("questionStatus", num(state, "status"));
        out.add("paperImages", task.has("paperImages") ? task.get("paperImages") : new JsonArray());
        out.add("paperResources", task.has("paperResources") ? task.get("paperResources") : new JsonArray());
        out.addProperty("taskScore", taskScore(task));
        out.addProperty("myScore", myScore(c, task));
        out.addProperty("timeout", num(task, "timeout") * 60);
        out.addProperty("assistantTask", task.has("assistantTask") && task.get("assistantTask").getAsBoolean());
        return out;
    }

    private static Object reportDetails(Call c, JsonObject task) {
        JsonArray out = new JsonArray();
        JsonArray questions = questionsOf(task);
        List<Integer> results = results(c, task);
        for (int i = 0; i < questions.size(); i++) {
            JsonObject q = questions.get(i).getAsJsonObject();
            JsonObject answer = answerOf(c, task, i);
            JsonObject d = q.deepCopy();
            d.remove("blanks");
            // the report reads a key and an explanation always ("" when none); a fill-in's key is one <p> per blank
            StringBuilder key = new StringBuilder(isBlank(str(q, "answer")) ? "" : str(q, "answer"));
            if (q.has("blanks")) for (JsonElement b : q.getAsJsonArray("blanks")) key.append("<p>").append(b.getAsString()).append("</p>");
            d.addProperty("answer", key.toString());
            if (!d.has("explain")) d.addProperty("explain", "");
            JsonObject type = new JsonObject();
            type.addProperty("state", num(q, "type"));
            d.add("type", type);
            d.addProperty("answerStatus", results.get(i));
            d.addProperty("myScore", results.get(i) == RIGHT ? score(q) : 0f);
            // the questions the students asked on it (DataRoutes' comments), solved or not
            JsonObject problems = new JsonObject();
            int resolved = 0;
            int unSolved = 0;
            for (JsonElement e : LessonsServer.list("comments")) {
                JsonObject comment = e.getAsJsonObject();
                if (!String.valueOf(str(q, "uid")).equals(str(comment, "targetId"))) continue;
                if (num(comment, "status") == 1) resolved++; else unSolved++;
            }
            problems.addProperty("resolved", resolved);
            problems.addProperty("unSolved", unSolved);
            d.add("problemCount", problems);
            if (answer != null) {
                String given = str(answer, "answer");
                if (answer.has("blankAnswers") && answer.getAsJsonArray("blankAnswers").size() > 0) {
                    // a fill-in's answer as the report reads it: each blank with its status (1 right, 2 wrong)
                    JsonArray blanks = new JsonArray();
                    JsonArray right = q.has("blanks") ? q.getAsJsonArray("blanks") : new JsonArray();
                    JsonArray givenBlanks = answer.getAsJsonArray("blankAnswers");
                    for (int b = 0; b < givenBlanks.size(); b++) {
                        JsonObject blank = new JsonObject();
                        blank.addProperty("answer", givenBlanks.get(b).getAsString());
                        blank.addProperty("status", b < right.size() && right.get(b).getAsString().trim().equals(givenBlanks.get(b).getAsString().trim()) ? 1 : 2);
                        blanks.add(blank);
                    }
                    given = blanks.toString();
                }
                d.addProperty("myAnswer", given);
                d.addProperty("answerProcess", str(answer, "process"));
                JsonArray process = new JsonArray();
                for (String p : values(str(answer, "process"))) process.add(p);
                d.add("answerProcessList", process);
                d.addProperty("audioUrl", isBlank(str(answer, "audioAnswerProcess")) ? null : str(answer, "audioAnswerProcess"));
                d.addProperty("audioDruation", num(answer, "audioDuration"));
            }
            out.add(d);
        }
        return out;
    }

    /** The questions of each knowledge point ("knowledge" of a question: one, or a list), by result. */
    private static Object knowledge(Call c, JsonObject task) {
        JsonObject byPoint = new JsonObject();
        JsonArray questions = questionsOf(task);
        List<Integer> results = results(c, task);
        for (int i = 0; i < questions.size(); i++) {
            JsonObject q = questions.get(i).getAsJsonObject();
            JsonElement known = q.get("knowledge");
            if (known == null || known.isJsonNull()) continue;
            JsonArray points = known.isJsonArray() ? known.getAsJsonArray() : new JsonArray();
            if (!known.isJsonArray()) points.add(known);
            for (JsonElement p : points) {
                String point = p.getAsString();
                JsonObject s = obj(byPoint, point);
                s.addProperty("knowledge", point);
                s.addProperty("knowledgeId", str(q, "knowledgeId"));
                String key = results.get(i) == RIGHT ? "right" : results.get(i) == WRONG ? "wrong" : "unCorrect";
                for (String k : new String[]{"right", "wrong", "unCorrect", "total"}) {
                    if (!s.has(k)) s.add(k, new JsonArray());
                }
                // the report reads each list as the questions' numbers (1-based)
                s.getAsJsonArray(key).add(String.valueOf(i + 1));
                s.getAsJsonArray("total").add(String.valueOf(i + 1));
            }
        }
        JsonArray out = new JsonArray();
        for (String k : byPoint.keySet()) out.add(byPoint.get(k));
        return out;
    }

    // ------------------------------------------------------------------ uploads

    /** One policy: upload with a new key to the store's "uploadUrl", else to this server. */
    /**
     * A group task's report: the task's "groups" ({groupName, courseId, usedTime seconds, assessLeve,
     * contributionList [{studentId, contribution}]}) that the calling student belongs to (all of
     * them when the caller is in none), with the average time of all groups.
     */
    private static Object cooperationReport(Call c, JsonObject task) {
        JsonArray groups = task.has("groups") ? task.getAsJsonArray("groups") : new JsonArray();
        JsonArray mine = new JsonArray();
        long total = 0;
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject();
            total += g.has("usedTime") ? g.get("usedTime").getAsLong() : 0;
            if (g.has("contributionList")) {
                for (JsonElement m : g.getAsJsonArray("contributionList")) {
                    if (c.user() != null && c.user().equals(str(m.getAsJsonObject(), "studentId"))) mine.add(g);
                }
            }
        }
        JsonObject report = new JsonObject();
        report.addProperty("taskBatchId", str(task, "taskId"));
        report.addProperty("taskName", str(task, "taskName"));
        report.addProperty("subjectCode", str(task, "subjectCode"));
        report.addProperty("averageTime", groups.size() == 0 ? 0 : (int) (total / groups.size()));
        report.add("groupTaskList", mine.size() > 0 ? mine : groups);
        return report;
    }

    /** The access code of a group's courseware: one per course, made at the first request and kept in "enAccessCodes". */
    private static Object enAccessCode(Call c) {
        String courseId = c.params.get("courseId");
        JsonObject codes = obj(LessonsServer.data(), "enAccessCodes");
        if (!codes.has(courseId)) codes.addProperty(courseId, UUID.randomUUID().toString().replace("-", ""));
        JsonObject res = new JsonObject();
        res.addProperty("resId", courseId);
        res.addProperty("accessCode", codes.get(courseId).getAsString());
        return res;
    }

    static Object policy() {
        JsonObject field = new JsonObject();
        field.addProperty("key", "key");
        field.addProperty("value", UUID.randomUUID().toString());
        JsonArray fields = new JsonArray();
        fields.add(field);
        JsonObject policy = new JsonObject();
        JsonObject data = LessonsServer.data();
        // the store may name the school's own storage; else this server takes the upload
        policy.addProperty("uploadUrl", data.has("uploadUrl") ? data.get("uploadUrl").getAsString()
                : System.getProperty("lessons.url") + "api/resource/v1/file/upload");
        policy.add("formFields", fields);
        JsonArray list = new JsonArray();
        list.add(policy);
        JsonObject out = new JsonObject();
        out.add("policyList", list);
        return out;
    }

    /** Keeps the multipart upload's file part under the policy's key; answers its download URL. */
    private static Object upload(Call c) {
        String body = c.body;
        int boundaryEnd = body.indexOf("\r\n");
        if (boundaryEnd < 0) throw new Failure(400, "not a multipart body");
        String boundary = body.substring(0, boundaryEnd);
        String key = null;
        String fileName = null;
        int size = -1;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            if (headers.contains("name=\"key\"")) key = content;
            if (headers.contains("name=\"file\"")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                fileName = m.find() ? m.group(1) : "file";
                size = content.length();
            }
        }
        if (key == null || size < 0) throw new Failure(400, "the upload has no key or no file");
        JsonObject stored = new JsonObject();
        stored.addProperty("key", key);
        stored.addProperty("fileName", fileName);
        stored.addProperty("size", size);
        stored.addProperty("downloadUrl", System.getProperty("lessons.url") + "files/" + key + "/" + fileName);
        LessonsServer.list("uploads").add(stored);
        return stored;
    }
}
