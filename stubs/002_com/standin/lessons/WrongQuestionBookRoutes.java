package standin.lessons;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.LessonsServer;
import standin.LessonsServer.Call;
import standin.LessonsServer.Failure;
import standin.LessonsServer.Raw;

/**
 * The xizhi wrong-question book of the lessons server (part of the stand-in standin.LessonsServer,
 * registered by HomeworkRoutes): the account's wrong questions are the questions it answered wrong
 * in its submitted homework (HomeworkRoutes' data().xizhiUserHomeworks), one entry a question, newest
 * first; a wrong question is revised once a submitted redo answered it right. Lists them page by
 * page, filtered by book, chapter, section, subsection and pattern (the question's book_id,
 * chapter_id, section_id, subsection.id, pattern.id in data().xizhiQuestions) and show_revised;
 * counts them per node of the teaching material; creates a redo (a homework marked "redo" with the
 * filtered questions); exports the chosen ones (kept in data().xizhiExports) as a plain PDF listing
 * their stems (Latin-1 text only: other characters print as '?'), served for the download.
 * Store, written by a try: data().xizhiTextbooks [{edition, version, level (0 primary, 1 junior,
 * 2 senior), name, books:[{id, name, type:"book", chapters:[{id, name, type:"chapter",
 * sections:[{id, name, type:"section"}]}]}]}] (an account's choice is its "edition", else the
 * first) and data().xizhiGrades [{id, name, editions:[{id, name, level, version}]}].
 */
final class WrongQuestionBookRoutes {
    private static final int OK = 200;
    private static final int PAGE_SIZE = 10;

    private WrongQuestionBookRoutes() {
    }

    static void register() {
        LessonsServer.route("GET", "/error-question/error-questions/", OK, c -> {
            List<JsonObject> wrong = filtered(c, HomeworkRoutes.member(c));
            int page = c.query.containsKey("page") ? Integer.parseInt(c.query.get("page")) : 1;
            JsonArray items = new JsonArray();
            JsonArray ids = new JsonArray();
            for (int i = 0; i < wrong.size(); i++) {
                ids.add(wrong.get(i).get("id"));
                if (i >= (page - 1) * PAGE_SIZE && i < page * PAGE_SIZE) {
                    items.add(wrong.get(i));
                }
            }
            JsonObject data = new JsonObject();
            data.add("data", items);
            data.addProperty("page", page);
            data.addProperty("pagenum", Math.max(1, (wrong.size() + PAGE_SIZE - 1) / PAGE_SIZE));
            data.add("question_ids", ids);
            data.addProperty("total_num", wrong.size());
            return data;
        });
        LessonsServer.route("POST", "/error-question/export/", OK, c -> {
            JsonObject account = HomeworkRoutes.member(c);
            JsonObject body = c.json().getAsJsonObject();
            JsonArray chosen = new JsonArray();
            if (body.has("all_question") && body.get("all_question").getAsInt() == 1) {
                for (JsonObject q : filtered(c, account)) {
                    chosen.add(q.get("id"));
                }
            } else {
                chosen = JsonParser.parseString(body.get("question_list").getAsString()).getAsJsonArray();
            }
            JsonArray exports = LessonsServer.list("xizhiExports");
            JsonObject export = new JsonObject();
            export.addProperty("id", String.valueOf(exports.size() + 1));
            export.add("user", account.get("user_id"));
            export.add("question_ids", chosen);
            exports.add(export);
            JsonObject data = new JsonObject();
            data.addProperty("export_result", System.getProperty("lessons.url") + "error-question/export/files/"
                    + export.get("id").getAsString() + ".pdf");
            return data;
        });
        LessonsServer.route("GET", "/error-question/export/files/{file}", OK, c -> {
            String id = c.params.get("file").replace(".pdf", "");
            List<String> lines = new ArrayList<>();
            for (JsonElement q : HomeworkRoutes.byId("xizhiExports", id).getAsJsonArray("question_ids")) {
                JsonObject question = HomeworkRoutes.byId("xizhiQuestions", q.getAsString());
                lines.add((lines.size() + 1) + ". " + question.getAsJsonObject("stem").get("text").getAsString());
            }
            return new Raw(pdf(lines));
        });
        LessonsServer.route("POST", "/error-question/user-homework/create/", OK, c -> {
            JsonObject account = HomeworkRoutes.member(c);
            JsonObject filters = c.json().getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : filters.entrySet()) {
                c.query.put(e.getKey(), e.getValue().getAsString());
            }
            JsonArray questions = new JsonArray();
            for (JsonObject q : filtered(c, account)) {
                questions.add(q.get("id"));
            }
            JsonArray homeworks = LessonsServer.list("xizhiHomeworks");
            JsonObject redo = new JsonObject();
            redo.addProperty("id", "redo" + (homeworks.size() + 1));
            redo.addProperty("name", "错题重做");
            redo.addProperty("type", 0);
            redo.addProperty("redo", true);
            redo.add("questions", questions);
            homeworks.add(redo);
            JsonObject data = new JsonObject();
            data.add("id", redo.get("id"));
            data.add("question_history_list", HomeworkRoutes.histories(redo, HomeworkRoutes.state(account, redo)));
            return data;
        });
        LessonsServer.route("POST", "/topics/topic/structure/", OK, c -> {
            JsonObject account = HomeworkRoutes.member(c);
            JsonElement asked = c.json();
            if (asked.isJsonObject() && asked.getAsJsonObject().has("edition")) {
                account.add("edition", asked.getAsJsonObject().get("edition"));
            }
            JsonObject textbook = null;
            for (JsonElement e : LessonsServer.list("xizhiTextbooks")) {
                if (textbook == null || account.has("edition") && account.get("edition").equals(e.getAsJsonObject().get("edition"))) {
                    textbook = e.getAsJsonObject();
                }
            }
            if (textbook == null) {
                throw new Failure(404, "没有教材");
            }
            JsonObject data = new JsonObject();
            data.addProperty("update", 0);
            data.add("version", textbook.get("version"));
            data.add("level", textbook.get("level"));
            data.add("name", textbook.get("name"));
            data.add("data", textbook.get("books"));
            return new Raw(envelope(data));
        });
        LessonsServer.route("GET", "/score/topics/question-history/", OK, c -> {
            JsonObject account = HomeworkRoutes.member(c);
            JsonObject data = new JsonObject();
            String[] levels = {"book", "chapter", "section"};
            for (String level : levels) {
                data.add(level, new JsonObject());
            }
            for (JsonObject answered : answered(account).values()) {
                JsonObject question = answered.getAsJsonObject("question");
                for (String level : levels) {
                    String id = question.has(level + "_id") ? question.get(level + "_id").getAsString() : null;
                    if (id == null) {
                        continue;
                    }
                    JsonObject node = data.getAsJsonObject(level).getAsJsonObject(id);
                    if (node == null) {
                        node = new JsonObject();
                        for (String n : new String[]{"question_num", "correct_num", "error_num", "revised_num"}) {
                            node.addProperty(n, 0);
                        }
                        data.getAsJsonObject(level).add(id, node);
                    }
                    add(node, "question_num", 1);
                    add(node, "correct_num", answered.get("wrong").getAsBoolean() ? 0 : 1);
                    add(node, "error_num", answered.get("wrong").getAsBoolean() ? 1 : 0);
                    add(node, "revised_num", answered.get("revised").getAsBoolean() ? 1 : 0);
                }
            }
            return new Raw(envelope(data));
        });
        LessonsServer.route("POST", "/topics/topic/edition/", OK, c -> {
            HomeworkRoutes.member(c);
            return LessonsServer.list("xizhiGrades");
        });
    }

    private static JsonObject envelope(JsonObject data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", OK);
        envelope.addProperty("msg", "");
        envelope.add("data", data);
        return envelope;
    }

    private static void add(JsonObject node, String name, int n) {
        node.addProperty(name, node.get(name).getAsInt() + n);
    }

    /**
     * The questions the account answered in its submitted homework, by question id: {question,
     * finish_time, wrong (its last answer outside a redo was wrong), revised (a redo answered it right)}.
     */
    private static Map<String, JsonObject> answered(JsonObject account) {
        Map<String, JsonObject> answered = new LinkedHashMap<>();
        List<String> revised = new ArrayList<>();
        for (JsonElement e : LessonsServer.list("xizhiUserHomeworks")) {
            JsonObject state = e.getAsJsonObject();
            if (!state.get("user").equals(account.get("user_id")) || state.get("status").getAsInt() != 2) {
                continue;
            }
            JsonObject homework = HomeworkRoutes.byId("xizhiHomeworks", state.get("id").getAsString());
            JsonArray questions = homework.getAsJsonArray("questions");
            for (JsonElement h : HomeworkRoutes.histories(homework, state)) {
                JsonObject history = h.getAsJsonObject();
                String questionId = questions.get(history.get("index").getAsInt()).getAsString();
                boolean right = history.get("result").getAsInt() == 1;
                if (homework.has("redo")) {
                    if (right) {
                        revised.add(questionId);
                    }
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.add("question", HomeworkRoutes.byId("xizhiQuestions", questionId));
                entry.add("finish_time", state.get("finish_time"));
                entry.addProperty("wrong", !right);
                JsonObject old = answered.get(questionId);
                if (old == null || old.get("finish_time").getAsLong() <= state.get("finish_time").getAsLong()) {
                    answered.put(questionId, entry);
                }
            }
        }
        for (Map.Entry<String, JsonObject> e : answered.entrySet()) {
            e.getValue().addProperty("revised", e.getValue().get("wrong").getAsBoolean() && revised.contains(e.getKey()));
        }
        return answered;
    }

    /** The account's wrong questions (FinishQuestionData) that the request's filters let through, newest first. */
    private static List<JsonObject> filtered(Call c, JsonObject account) {
        List<JsonObject> list = new ArrayList<>();
        boolean showRevised = !"0".equals(c.query.get("show_revised"));
        for (Map.Entry<String, JsonObject> e : answered(account).entrySet()) {
            JsonObject entry = e.getValue();
            JsonObject question = entry.getAsJsonObject("question");
            if (!entry.get("wrong").getAsBoolean() || !showRevised && entry.get("revised").getAsBoolean()
                    || !matches(c, "book_id", question.get("book_id")) || !matches(c, "chapter_id", question.get("chapter_id"))
                    || !matches(c, "section_id", question.get("section_id"))
                    || !matches(c, "subsection_id", question.has("subsection") ? question.getAsJsonObject("subsection").get("id") : null)
                    || !matches(c, "pattern_id", question.has("pattern") ? question.getAsJsonObject("pattern").get("id") : null)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("finish_time", entry.get("finish_time"));
            item.addProperty("id", e.getKey());
            item.add("question", HomeworkRoutes.shown(question));
            list.add(item);
        }
        list.sort((a, b) -> Long.compare(b.get("finish_time").getAsLong(), a.get("finish_time").getAsLong()));
        return list;
    }

    private static boolean matches(Call c, String filter, JsonElement value) {
        String wanted = c.query.get(filter);
        return wanted == null || wanted.isEmpty() || value != null && !value.isJsonNull() && wanted.equals(value.getAsString());
    }

    /** A one-page PDF with the lines in Helvetica. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL");
        for (String line : lines) {
            StringBuilder escaped = new StringBuilder();
            for (char ch : line.toCharArray()) {
                escaped.append(ch == '(' || ch == ')' || ch == '\\' ? "\\" + ch : ch < 256 ? String.valueOf(ch) : "?");
            }
            text.append(" (").append(escaped).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
