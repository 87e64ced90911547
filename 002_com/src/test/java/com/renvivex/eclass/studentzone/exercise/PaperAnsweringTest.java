package com.renvivex.eclass.studentzone.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvivex.eclass.studentzone.base.InitContentProvider;
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseReportDetailViewModel;
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseViewModel;
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportOutlineVO;
import com.renvivex.eclass.libexam.model.AnswerCorrectResult;
import com.renvivex.eclass.studentzone.exercise.repository.ExerciseRepository;
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamQuestionVO;
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseDetailTransformer;
import com.renvivex.eclass.studentzone.repository.RepositoryData;
import com.renvivex.eclass.studentzone.repository.model.ExerciseReportBaseInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.robolectric.RuntimeEnvironment;
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LessonsServer;

/** Answering a paper through ExerciseViewModel against the lessons server holding the task. */
@RunWith(RobolectricTestRunner.class)
public class PaperAnsweringTest {

    static final String PAPER = "{\"tasks\":[{\"taskId\":\"t1\",\"taskName\":\"Paper 1\",\"taskType\":1,\"paper\":true,"
            + "\"subjectCode\":\"math\",\"subjectName\":\"Math\",\"createTime\":1700000000000,\"timelimited\":true,\"timeout\":30,"
            + "\"questions\":["
            + "{\"uid\":\"q1\",\"order\":0,\"type\":1,\"knowledge\":\"Sums\",\"body\":\"1+1=?\",\"questionScore\":5,\"answer\":\"B\","
            + "\"options\":[{\"option\":\"A\",\"body\":\"1\"},{\"option\":\"B\",\"body\":\"2\"}]},"
            + "{\"uid\":\"q2\",\"order\":1,\"type\":4,\"knowledge\":\"Sums\",\"body\":\"2+3=${blank}\",\"questionScore\":5,\"blanks\":[\"5\"]},"
            + "{\"uid\":\"q3\",\"order\":2,\"type\":1,\"knowledge\":\"Sums\",\"body\":\"3-1=?\",\"questionScore\":5,\"answer\":\"A\","
            + "\"options\":[{\"option\":\"A\",\"body\":\"2\"},{\"option\":\"B\",\"body\":\"3\"}]},"
            + "{\"uid\":\"q4\",\"order\":3,\"type\":5,\"answerWay\":2,\"body\":\"Explain\",\"questionScore\":5},"
            + "{\"uid\":\"q5\",\"order\":4,\"type\":5,\"answerWay\":0,\"body\":\"Draw\",\"questionScore\":5}"
            + "]}]}";

    @Before
    public void start() throws Exception {
        LessonsServer.start();
        LessonsServer.load(PAPER);
        LessonsServer.log().clear();
        Robolectric.setupContentProvider(InitContentProvider.class);
        StudentDBHelper.INSTANCE.openDatabase("u1");
    }

    @After
    public void close() {
        StudentDBHelper.INSTANCE.getDatabase().close();
        StudentDBHelper.INSTANCE.release();
    }

    public static void await(java.util.function.BooleanSupplier condition) throws Exception {
        com.renvivex.eclass.studentzone.TestStudentApplication.waitFor(condition);
    }

    static List<ExamQuestionVO> load(ExerciseViewModel vm) throws Exception {
        vm.setTaskId("t1");
        vm.getExamDetail("t1");
        await(() -> vm.getExamDetailData().getValue() != null && vm.getExamDetailData().getValue().getData() != null);
        return vm.getExamDetailData().getValue().getData().getExamDetailVOList();
    }

    @Test
    public void paperIsLoadedWithoutItsAnswers() throws Exception {
        List<ExamQuestionVO> questions = load(new ExerciseViewModel());
        assertEquals(5, questions.size());
        assertTrue(LessonsServer.log().get(0).startsWith("GET /api/course/v1/tasks/t1/questions"));
    }

    static String file(String name, int bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f.getAbsolutePath();
    }

    static List<String> uploads() {
        List<String> out = new ArrayList<>();
        LessonsServer.data().getAsJsonArray("uploads").forEach(e -> out.add(e.getAsJsonObject().get("fileName").getAsString()));
        return out;
    }

    @Test
    public void answeredPaperIsSubmittedAndItsReportComputedFromTheAnswers() throws Exception {
        ExerciseViewModel vm = new ExerciseViewModel();
        List<ExamQuestionVO> qs = load(vm);
        vm.startExercise("t1");
        vm.switchQuestion(0);
        // a choice (option B), a fill-in, q3 left empty, a photo and an audio answer on q4, a drawing on q5
        vm.updateAnswer(1, 0, qs.get(0).getUuid(), Arrays.asList("1"), "", false, 0, 0);
        vm.updateAnswer(4, 1, qs.get(1).getUuid(), Arrays.asList("5"), "", false, 0, 0);
        vm.uploadImages(3, Arrays.asList(file("photo.jpg", 2048)), 2, 0, false);
        vm.saveAudio(3, file("voice.mp3", 4096), 3000, "a1");
        vm.onImagePrepared(3, file("voice.mp3", 4096), 3000, "a1");
        vm.uploadImages(4, Arrays.asList(file("board.png", 1024)), 1, 0, false);
        LessonsServer.list("uploads");
        await(() -> LessonsServer.data().getAsJsonArray("uploads").size() == 3 && !vm.hasPendingUploads() && vm.areAllUploadsDone());
        assertTrue(uploads().containsAll(Arrays.asList("photo.jpg", "voice.mp3", "board.png")));
        // the empty question is the one the screen reports as unanswered
        assertEquals(4, vm.getAnsweredCount());

        RepositoryData<kotlin.Unit>[] sent = new RepositoryData[1];
        vm.submitAnswers("t1", 60, ExerciseDetailTransformer.Companion.toAnswerList(qs, vm.getQuestionTimes(), vm.getAnswerMap(), "t1"), true)
                .observeForever(r -> sent[0] = r);
        await(() -> sent[0] != null);
        JsonObject cached = LessonsServer.data().getAsJsonObject("taskStates").getAsJsonObject("").getAsJsonObject("t1").getAsJsonObject("answers");
        JsonObject photoAnswer = cached.getAsJsonArray("answers").get(3).getAsJsonObject();
        assertTrue(photoAnswer.get("process").getAsString().endsWith("photo.jpg"));
        assertTrue(photoAnswer.get("audioAnswerProcess").getAsString().endsWith("voice.mp3"));

        vm.postAnswer("t1");
        await(() -> vm.getPostAnswerResult().getValue() != null);
        // two right answers earn two stars: the new total
        assertEquals(Integer.valueOf(2), vm.getPostAnswerResult().getValue().getData());

        // the report screen's view model: corrections, statistics and score as the server computed them
        ExerciseReportDetailViewModel report = new ExerciseReportDetailViewModel();
        report.loadData("t1", false);
        await(() -> report.getOutlineData().getValue() != null && report.getOutlineData().getValue().getData() != null);
        ExerciseReportOutlineVO outline = report.getOutlineData().getValue().getData();
        List<AnswerCorrectResult> results = outline.getAllList();
        assertEquals(Arrays.asList(1, 1, 2, 0, 0), Arrays.asList(results.get(0).getAnswerStatus(), results.get(1).getAnswerStatus(),
                results.get(2).getAnswerStatus(), results.get(3).getAnswerStatus(), results.get(4).getAnswerStatus()));
        assertEquals(40, outline.getWrightRate());
        assertEquals(2, outline.getRight());
        assertEquals(1, outline.getWrong());
        await(() -> report.getBaseInfoData().getValue() != null);
        assertEquals(10f, report.getBaseInfoData().getValue().getData().getMyScore(), 0f);
    }

    @Test
    public void answersAreCachedOnTheServerThreeSecondsAfterTheLastChange() throws Exception {
        ExerciseViewModel vm = new ExerciseViewModel();
        List<ExamQuestionVO> qs = load(vm);
        vm.switchQuestion(0);
        vm.updateAnswer(1, 0, qs.get(0).getUuid(), Arrays.asList("0"), "", false, 0, 0);
        vm.submitAnswers("t1", 5, ExerciseDetailTransformer.Companion.toAnswerList(qs, vm.getQuestionTimes(), vm.getAnswerMap(), "t1"), false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        vm.updateAnswer(1, 0, qs.get(0).getUuid(), Arrays.asList("1"), "", false, 0, 0);
        vm.submitAnswers("t1", 6, ExerciseDetailTransformer.Companion.toAnswerList(qs, vm.getQuestionTimes(), vm.getAnswerMap(), "t1"), false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1900));
        assertEquals(0, cachePosts());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        await(() -> cachePosts() == 1);
        Thread.sleep(300);
        assertEquals(1, cachePosts());
        JsonObject cached = LessonsServer.data().getAsJsonObject("taskStates").getAsJsonObject("").getAsJsonObject("t1").getAsJsonObject("answers");
        assertEquals("B", cached.getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals(6, cached.get("usedTime").getAsInt());
    }

    static long cachePosts() {
        return LessonsServer.log().stream().filter(l -> l.startsWith("POST /api/course/v1/tasks/questions/cache/answer")).count();
    }

    @Test
    public void timeLeftIsCountedFromTheStartOfALimitedTaskOnly() throws Exception {
        ExerciseViewModel vm = new ExerciseViewModel();
        vm.startExercise("t1");
        vm.getTimerLeft("t1");
        await(() -> vm.getTimerLeftResult().getValue() != null && vm.getTimerLeftResult().getValue().getData() != null);
        long left = vm.getTimerLeftResult().getValue().getData();
        assertTrue(left > 1790 && left <= 1800);

        LessonsServer.load(PAPER.replace("\"timelimited\":true", "\"timelimited\":false"));
        ExerciseViewModel other = new ExerciseViewModel();
        other.getTimerLeft("t1");
        await(() -> other.getTimerLeftResult().getValue() != null);
        assertEquals(Long.valueOf(-1), other.getTimerLeftResult().getValue().getData());
    }

    @Test
    public void aFailedUploadMarksTheAttachmentFailed() throws Exception {
        LessonsServer.data().addProperty("uploadUrl", "http://127.0.0.1:9/upload");
        ExerciseViewModel vm = new ExerciseViewModel();
        load(vm);
        vm.uploadImages(3, Arrays.asList(file("photo.jpg", 2048)), 2, 0, false);
        await(() -> vm.getAttachmentUploadResult().getValue() != null && "failed".equals(vm.getAttachmentUploadResult().getValue().getResult()));
        assertTrue(!vm.areAllUploadsDone());
        assertTrue(!LessonsServer.data().has("uploads") || LessonsServer.data().getAsJsonArray("uploads").size() == 0);
    }
}
