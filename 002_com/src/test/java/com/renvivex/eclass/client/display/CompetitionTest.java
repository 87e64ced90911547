package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.service.competion.view.CompetitionPrepareView;
import com.renvivex.eclass.client.service.competion.view.CompetitionQuestionContentView;
import com.renvivex.eclass.client.service.competion.view.CompetitionRankView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TeacherPc;

/** The teacher's competition on the student's screen, the answer back to the PC, the ranking. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest extends ClassroomScreenTest {

    private static final String QUESTIONS = "{\"taskId\":\"c9\",\"totalCountDown\":30000,\"questions\":["
            + "{\"questionId\":\"q1\",\"questionOrder\":0,\"type\":1,\"body\":\"1+1=?\",\"answer\":\"B\","
            + "\"options\":[{\"option\":\"A\",\"body\":\"1\"},{\"option\":\"B\",\"body\":\"2\"}]}]}";

    /** The teacher starts the competition and switches to its first question. */
    private void firstQuestionShown() throws Exception {
        TeacherPc.send(13, 501, "{\"state\":0,\"taskId\":\"c9\",\"ver\":1}");
        assertTrue("prepare shown", settle(() -> find(screen(), CompetitionPrepareView.class) != null));
        TeacherPc.send(13, 502, QUESTIONS);
        TeacherPc.send(13, 501, "{\"state\":2,\"taskId\":\"c9\",\"ver\":1}");
        TeacherPc.send(13, 503, "{\"taskId\":\"c9\",\"questionOrder\":0,\"usedTime\":0,\"showResult\":false}");
        assertTrue("question shown", settle(() -> {
            CompetitionQuestionContentView question = find(screen(), CompetitionQuestionContentView.class);
            return question != null && question.isShown()
                    && text(question).contains("1.") && text(question).contains("/1");
        }));
    }

    @Test
    public void theStudentAnswersAQuestionAndSeesTheRanking() throws Exception {
        firstQuestionShown();
        ViewGroup options = screen().findViewById(R.id.class_exam_question_option_layout);
        assertTrue(text(options), text(options).contains("A") && text(options).contains("B"));

        options.getChildAt(1).performClick();
        screen().findViewById(R.id.competition_question_answer_commit_layout).performClick();
        assertTrue("answer sent", settle(() -> !sent("13/1").isEmpty()));
        String answer = sent("13/1").get(0);
        assertTrue(answer, answer.contains("\"taskId\":\"c9\"") && answer.contains("\"userId\":\"s1\"")
                && answer.contains("\"answer\":{\"answer\":\"B\"") && answer.contains("\"state\":1"));

        TeacherPc.send(13, 506, "{\"ranks\":["
                + "{\"userId\":\"s2\",\"name\":\"Tom\",\"rank\":1,\"score\":20,\"combo\":1,\"correctCount\":2},"
                + "{\"userId\":\"s1\",\"name\":\"Lily\",\"rank\":2,\"score\":10,\"combo\":0,\"correctCount\":1}]}");
        assertTrue("ranking shown", settle(() -> {
            View rank = screen().findViewById(R.id.competition_rank_view);
            return rank != null && rank.isShown() && text(rank).contains("Tom") && text(rank).contains("Lily")
                    && text(rank).contains(app.getString(R.string.competition_my_rank, 2));
        }));

        TeacherPc.send(13, 507, "{}");
        assertTrue("competition closed", settle(() -> find(screen(), CompetitionRankView.class) == null));
    }

    @Test
    public void anEmptyAnswerIsNotSentAndTheRightOptionShows() throws Exception {
        firstQuestionShown();
        screen().findViewById(R.id.competition_question_answer_commit_layout).performClick();
        ViewGroup options = screen().findViewById(R.id.class_exam_question_option_layout);
        assertTrue("right option shown", settle(() ->
                options.getChildAt(1).findViewById(R.id.exam_item_option_status_imageView).isShown()));
        Thread.sleep(300);
        assertTrue(sent("13/1").toString(), sent("13/1").isEmpty());

        TeacherPc.send(13, 507, "{}");
        assertTrue("competition closed", settle(() -> find(screen(), CompetitionQuestionContentView.class) == null));
    }

    @Test
    public void theReflectorOnlyShowsTheQuestionAndTheRankingEndsIt() throws Exception {
        TeacherPc.send(15, 501, "{\"state\":0,\"taskId\":\"c9\",\"ver\":1}");
        assertTrue("prepare shown", settle(() -> find(screen(), CompetitionPrepareView.class) != null));
        TeacherPc.send(15, 502, QUESTIONS);
        TeacherPc.send(15, 501, "{\"state\":2,\"taskId\":\"c9\",\"ver\":1}");
        TeacherPc.send(15, 503, "{\"taskId\":\"c9\",\"questionOrder\":0,\"usedTime\":0,\"showResult\":false}");
        assertTrue("question shown", settle(() -> {
            CompetitionQuestionContentView question = find(screen(), CompetitionQuestionContentView.class);
            return question != null && question.isShown() && text(question).contains("B.");
        }));
        // view only: no commit, no running rank
        assertTrue(!screen().findViewById(R.id.competition_question_answer_commit_layout).isShown()
                && !screen().findViewById(R.id.competition_content_rank_layout).isShown());

        TeacherPc.send(15, 506, "{\"ranks\":[{\"userId\":\"s2\",\"name\":\"Tom\",\"rank\":1,\"score\":20,\"combo\":1,\"correctCount\":2}]}");
        assertTrue("competition closed", settle(() -> find(screen(), CompetitionQuestionContentView.class) == null));
        assertTrue(text(screen()), !text(screen()).contains("Tom"));
    }
}
