package com.renvivex.eclass.studentzone.exercise;

import static com.renvivex.eclass.studentzone.TestStudentApplication.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renvivex.eclass.studentzone.base.InitContentProvider;
import com.renvivex.eclass.studentzone.exercise.ui.activity.AnswerQuestionActivity;
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.AudioAttachmentButton;
import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.LessonsServer;

import static org.robolectric.Shadows.shadowOf;

/** An exercise task answered one question at a time on AnswerQuestionActivity, then committed. */
@RunWith(RobolectricTestRunner.class)
public class AnswerQuestionTest {

    static final String EXERCISE = PaperAnsweringTest.PAPER.replace("\"taskType\":1,\"paper\":true", "\"taskType\":6,\"paper\":false")
            .replace("\"timelimited\":true", "\"timelimited\":false");

    @Before
    public void start() throws Exception {
        LessonsServer.start();
        LessonsServer.load(EXERCISE);
        LessonsServer.log().clear();
        Robolectric.setupContentProvider(InitContentProvider.class);
        StudentDBHelper.INSTANCE.openDatabase("u1");
    }

    @After
    public void close() {
        TestStudentApplication.signOut();
    }

    /** The screen as the exercise router starts it for a task of the list that was not started. */
    static ActivityController<AnswerQuestionActivity> open() throws Exception {
        AnswerQuestionActivity.Companion.start(RuntimeEnvironment.getApplication(), "t1", true, 6, false, null, null, "Math", false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(AnswerQuestionActivity.class, intent).setup();
    }

    static void positive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.renvivex.eclass.studentzone.base.R.id.action).performClick();
    }

    @Test
    public void aChoiceIsAnsweredAndCommittedAndTheServerRecordsIt() throws Exception {
        AnswerQuestionActivity screen = open().get();
        ListView answers = screen.findViewById(R.id.answer_list);
        PaperAnsweringTest.await(() -> answers.getAdapter() != null && answers.getChildCount() == 3);
        // the exercise is started on the server on the first entry
        assertTrue(LessonsServer.log().stream().anyMatch(l -> l.startsWith("PUT /api/course/v1/tasks/t1/status")));

        // option B of 1+1=?: row 2 (row 0 is the question)
        answers.performItemClick(answers.getChildAt(2), 2, 2);
        assertEquals(1, screen.getExerciseViewModelFor().getAnsweredCount());
        View commit = screen.getCommitButton();
        assertEquals(View.VISIBLE, commit.getVisibility());
        commit.performClick();
        positive();
        PaperAnsweringTest.await(() -> screen.isFinishing());

        assertTrue(LessonsServer.log().stream().anyMatch(l -> l.startsWith("POST /api/course/v1/tasks/t1/questions/complete")));
        JsonObject cached = LessonsServer.data().getAsJsonObject("taskStates").getAsJsonObject("").getAsJsonObject("t1").getAsJsonObject("answers");
        assertEquals("B", cached.getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").getAsString());
    }

    @Test
    public void aRecordedAudioAnswerIsUploadedThroughTheUploadPolicy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        AnswerQuestionActivity screen = open().get();
        View questions = screen.findViewById(R.id.question_list);
        PaperAnsweringTest.await(() -> questions.findViewById(3) != null);
        // q4, a subjective question answered with pictures and a recording
        questions.findViewById(3).performClick();
        ListView answers = screen.findViewById(R.id.answer_list);
        PaperAnsweringTest.await(() -> find(answers, AudioAttachmentButton.class) != null);
        AudioAttachmentButton audio = find(answers, AudioAttachmentButton.class);
        audio.findViewById(R.id.audio_start_record).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        audio.findViewById(R.id.click_to_stop_view).performClick();

        PaperAnsweringTest.await(() -> LessonsServer.data().has("uploads") && PaperAnsweringTest.uploads().stream().anyMatch(n -> n.endsWith(".mp3")));
        assertTrue(LessonsServer.log().stream().anyMatch(l -> l.startsWith("GET /api/resource/v1/file/upload/policy")));
        PaperAnsweringTest.await(() -> screen.getExerciseViewModelFor().areAllUploadsDone());
        assertEquals(1, screen.getExerciseViewModelFor().getAnsweredCount());
    }

    @Test
    public void nothingAnsweredIsNotCommitted() throws Exception {
        AnswerQuestionActivity screen = open().get();
        PaperAnsweringTest.await(() -> screen.getCommitButton().getVisibility() == View.VISIBLE);
        screen.getCommitButton().performClick();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(LessonsServer.log().stream().noneMatch(l -> l.contains("/questions/complete")));
    }
}
