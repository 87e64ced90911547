package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.logic.QuizLogic;
import com.renvivex.eclass.client.view.quiz.choice.AnswerGroupView;
import com.renvivex.eclass.client.view.quiz.choice.QuestionListView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.TeacherPc;

/** The teacher's quiz on the student's screen, the answer back to the PC. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTest extends ControlServiceScreenTest {

    @Test
    public void aChoiceQuizShowsItsOptionsAndSendsTheAnswer() throws Exception {
        TeacherPc.send(2, 501, "{\"mode\":0,\"count\":1,\"taskId\":\"task7\",\"countdown\":60}");
        assertTrue("quiz shown", settle(() -> notified.contains(QuizLogic.ACTION_ENTER)));
        ViewGroup screen = screen();
        assertTrue(text(screen), text(screen).contains(app.getString(R.string.single_selection)));
        AnswerGroupView options = find(screen, AnswerGroupView.class);
        assertEquals("A B C D", optionTexts(options));
        String timer = ((TextView) screen.findViewById(R.id.tvTimerText)).getText().toString();
        assertTrue(timer, timer.matches(app.getString(R.string.time_countdown) + " 0[01]:[0-5]\\d"));
        TextView submit = screen.findViewById(R.id.action_button);
        int sent = sent("2/1").size();

        // submitted empty: a hint, nothing sent
        submit.performClick();
        assertTrue(settle(() -> text(screen()).contains(app.getString(R.string.choice_must_choose_first))));
        assertEquals(sent, sent("2/1").size());

        options.performItemClick(options.getChildAt(1), 1, 1);
        submit.performClick();
        assertTrue("answer sent", settle(() -> sent("2/1").size() > sent));
        String answer = sent("2/1").get(sent);
        assertTrue(answer, answer.contains("\"mode\":0") && answer.contains("\"index\":1")
                && answer.contains("\"answer\":\"B\"") && answer.contains("\"taskId\":\"task7\"")
                && answer.contains("\"id\":\"s1\""));
        assertTrue(text(screen()).contains(app.getString(R.string.choice_re_choose)));

        TeacherPc.send(2, 502, "{\"mode\":0}");
        assertTrue("quiz closed", settle(() -> find(screen(), AnswerGroupView.class) == null));
    }

    /** A score can't be chosen again: looking back at an answered question hides the button, the unanswered one brings it back. */
    @Test
    public void aScoreQuizStillTakesTheRemainingQuestionAfterLookingBack() throws Exception {
        TeacherPc.send(2, 501, "{\"mode\":7,\"count\":2,\"taskId\":\"task11\",\"countdown\":0}");
        assertTrue("quiz shown", settle(() -> find(screen(), AnswerGroupView.class) != null));
        AnswerGroupView options = find(screen(), AnswerGroupView.class);
        TextView submit = screen().findViewById(R.id.action_button);
        int sent = sent("2/1").size();
        options.performItemClick(options.getChildAt(0), 0, 0);
        submit.performClick();
        assertTrue("first score sent", settle(() -> sent("2/1").size() > sent));

        QuestionListView questions = find(screen(), QuestionListView.class);
        questions.findViewById(0).performClick();
        assertEquals(View.INVISIBLE, submit.getVisibility());
        questions.findViewById(1).performClick();
        assertEquals(View.VISIBLE, submit.getVisibility());
        TeacherPc.send(2, 502, "{\"mode\":7}");
        assertTrue("quiz closed", settle(() -> find(screen(), AnswerGroupView.class) == null));
    }

    @Test
    public void aChoiceQuizAfterAPanelLessOneShowsItsOptions() throws Exception {
        TeacherPc.send(2, 501, "{\"mode\":99,\"count\":1,\"taskId\":\"task11\",\"countdown\":0}");
        assertTrue("quiz shown", settle(() -> screen().findViewById(R.id.quiz_content_view) != null));
        TeacherPc.send(2, 501, "{\"mode\":0,\"count\":1,\"taskId\":\"task12\",\"countdown\":60}");
        assertTrue("options", settle(() -> find(screen(), AnswerGroupView.class) != null));
        View panel = screen().findViewById(R.id.quiz_content_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue("panel width " + panel.getLayoutParams().width, panel.getLayoutParams().width > 0);
        TeacherPc.send(2, 502, "{\"mode\":0}");
        assertTrue("quiz closed", settle(() -> find(screen(), AnswerGroupView.class) == null));
    }

    @Test
    public void theTeachersScoreShowsOverTheScreen() throws Exception {
        TeacherPc.send(2, 516, "{\"mode\":7,\"name\":\"Lily\",\"score\":87.5}");
        assertTrue("score shown", settle(() -> text(screen()).contains("87.50") && text(screen()).contains("Lily")));
        // a tap dismisses it
        screen().findViewById(R.id.score_animation_layout).performClick();
        assertTrue("score dismissed", settle(() -> screen().findViewById(R.id.score_animation_layout) == null));
    }

    @Test
    public void aRaceSendsTheStudentsPressAndShowsWhoWasFirst() throws Exception {
        TeacherPc.send(2, 501, "{\"mode\":3,\"count\":1,\"taskId\":\"task8\",\"countdown\":0}");
        assertTrue("race shown", settle(() -> text(screen()).contains(app.getString(R.string.race_question_action))));
        TeacherPc.send(2, 503, "{\"mode\":3}");
        int sent = sent("2/1").size();
        screen().findViewById(R.id.action_button).performClick();
        assertTrue("press sent", settle(() -> sent("2/1").size() > sent));
        String press = sent("2/1").get(sent);
        assertTrue(press, press.contains("\"mode\":3") && press.contains("\"index\":1") && press.contains("\"id\":\"s1\""));

        TeacherPc.send(2, 506, "{\"mode\":3,\"end\":true,\"successStudents\":[{\"id\":\"s1\",\"name\":\"Lily\"},"
                + "{\"id\":\"s2\",\"name\":\"Tom\"}]}");
        assertTrue("first", settle(() -> text(screen()).contains(app.getString(R.string.race_question_race_first))
                && text(screen()).contains("Tom")));
        TeacherPc.send(2, 502, "{\"mode\":3}");
        assertTrue("race closed", settle(() -> screen().findViewById(R.id.quiz_question_image_view) == null));
    }

    @Test
    public void aRandomPickNamesThePickedStudentOverTheTeachersScreen() throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        TeacherPc.serve("/quiz/screen.png", png.toByteArray());
        TeacherPc.send(2, 501, "{\"mode\":4,\"count\":1,\"taskId\":\"task9\",\"countdown\":0}");
        assertTrue("quiz shown", settle(() -> screen().findViewById(R.id.quiz_question_image_view) != null));
        // the typical answer on the teacher's screen: a path on the PC's HTTP port
        TeacherPc.send(2, 509, "{\"mode\":4,\"url\":\"" + TeacherPc.httpPort + "/quiz/screen.png\"}");
        ImageView screenImage = screen().findViewById(R.id.quiz_question_image_view);
        assertTrue("teacher's screen shown", settle(() -> screenImage.getDrawable() != null));

        TeacherPc.send(2, 506, "{\"mode\":4,\"end\":true,\"successStudents\":[{\"id\":\"s1\",\"name\":\"Lily\"}]}");
        assertTrue("picked", settle(() -> text(screen()).contains(app.getString(R.string.random_selection_success))
                && text(screen()).contains("Lily")));
        TeacherPc.send(2, 502, "{\"mode\":4}");
        assertTrue("quiz closed", settle(() -> screen().findViewById(R.id.quiz_question_image_view) == null));
    }

    @Test
    public void anExperimentQuizSendsTheMeasurementAndHintsAtABlankOne() throws Exception {
        TeacherPc.send(2, 501, "{\"mode\":8,\"count\":1,\"taskId\":\"task10\",\"countdown\":0}");
        assertTrue("quiz shown", settle(() -> screen().findViewById(R.id.et_answer_input) != null));
        EditText input = screen().findViewById(R.id.et_answer_input);
        int sent = sent("2/1").size();

        // submitted blank: a hint, nothing sent
        input.setText("  ");
        screen().findViewById(R.id.btn_commit).performClick();
        assertTrue(settle(() -> text(screen()).contains(app.getString(R.string.edit_must_edit_first))));
        assertEquals(sent, sent("2/1").size());

        input.setText("3.5");
        screen().findViewById(R.id.btn_commit).performClick();
        assertTrue("answer sent", settle(() -> sent("2/1").size() > sent));
        String answer = sent("2/1").get(sent);
        assertTrue(answer, answer.contains("\"mode\":8") && answer.contains("\"index\":1") && answer.contains("\"answer\":\"3.5\""));
        TeacherPc.send(2, 502, "{\"mode\":8}");
        assertTrue("quiz closed", settle(() -> screen().findViewById(R.id.et_answer_input) == null));
    }

    private static String optionTexts(AnswerGroupView options) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < options.getChildCount(); i++) {
            sb.append(i == 0 ? "" : " ").append(((TextView) options.getChildAt(i)).getText());
        }
        return sb.toString();
    }
}
