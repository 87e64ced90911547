package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.exam.AudioAttachmentButton;
import com.renvivex.eclass.client.view.quiz.EditTextInputView;
import com.renvivex.eclass.studentzone.exercise.ui.widget.FillInBlankView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LessonsServer;
import standin.TeacherPc;

/** The teacher's class exam on the student's screen, the answers back to the PC. */
@RunWith(RobolectricTestRunner.class)
public class ClassExamTest extends ClassroomScreenTest {

    private static final String BLANK = "<input disabled />";

    private static String exam(String taskId, String blanks) {
        return "{\"taskId\":\"" + taskId + "\",\"usedTime\":0,\"totalCountDown\":600,\"questions\":["
                + "{\"questionId\":\"q1\",\"questionOrder\":0,\"type\":1,\"body\":\"1+1=?\","
                + "\"options\":[{\"option\":\"A\",\"body\":\"1\"},{\"option\":\"B\",\"body\":\"2\"}]},"
                + "{\"questionId\":\"q2\",\"questionOrder\":1,\"type\":4,\"body\":\"2+2=" + blanks + "\"}]}";
    }

    /** What the student sent with this "type/id" for this exam (the PC's log holds earlier tests' frames too). */
    private static List<String> sent(String typeAndId, String taskId) {
        List<String> bodies = new ArrayList<>();
        for (String body : sent(typeAndId)) {
            if (body.contains("\"taskId\":\"" + taskId + "\"")) {
                bodies.add(body);
            }
        }
        return bodies;
    }

    private void examShown(String taskId, String blanks) throws Exception {
        TeacherPc.send(12, 501, exam(taskId, blanks));
        assertTrue("exam shown", settle(() -> {
            View count = screen().findViewById(R.id.class_exam_count_textView);
            return count != null && ((TextView) count).getText().toString()
                    .equals(app.getString(R.string.class_exam_title_with_question_count, 2));
        }));
    }

    @Test
    public void theStudentAnswersAChoiceAndABlankAndTheExamIsCollected() throws Exception {
        String task = "e1";
        examShown(task, BLANK);
        ViewGroup options = screen().findViewById(R.id.class_exam_question_option_layout);
        options.getChildAt(1).performClick();
        assertTrue("choice sent", settle(() -> !sent("12/1", task).isEmpty()));
        String choice = sent("12/1", task).get(0);
        assertTrue(choice, choice.contains("\"taskId\":\"e1\"") && choice.contains("\"userId\":\"s1\"")
                && choice.contains("\"answer\":\"B\"") && choice.contains("\"questionOrder\":0"));

        screen().findViewById(R.id.class_exam_bottom_bar_next_layout).performClick();
        FillInBlankView blank = find(screen(), FillInBlankView.class);
        assertTrue("blank shown", blank != null && blank.isShown());
        blank.getInputView().performClick();
        EditTextInputView input = screen().findViewById(R.id.edit_text_input_view);
        input.getInputView().setText("4");
        screen().findViewById(R.id.commit_button).performClick();
        assertTrue(blank.getInputView().getText().toString(), "4".equals(blank.getInputView().getText().toString()));

        TeacherPc.send(12, 502, "{\"discard\":false}");
        assertTrue("all answers sent", settle(() -> !sent("12/2", task).isEmpty()));
        String all = sent("12/2", task).get(0);
        assertTrue(all, all.contains("\"taskId\":\"e1\"") && all.contains("{\"answer\":\"B\"")
                && all.contains("[\\\"4\\\"]") && all.contains("\"questionOrder\":1"));
        assertTrue("exam closed", settle(() -> screen().findViewById(R.id.class_exam_count_textView) == null));
    }

    @Test
    public void eachBlankIsHintedByItsNumberAnUntouchedQuestionIsNotSentAndADiscardedExamSendsNothing() throws Exception {
        String task = "e2";
        examShown(task, BLANK + BLANK + BLANK);
        screen().findViewById(R.id.class_exam_bottom_bar_next_layout).performClick();
        assertTrue("blank shown", settle(() -> find(screen(), FillInBlankView.class) != null));
        ViewGroup blanks = (ViewGroup) find(screen(), FillInBlankView.class).getParent();
        for (int n = 1; n <= 3; n++) {
            assertEquals(app.getString(R.string.fill_in_blank_hint, n),
                    String.valueOf(((FillInBlankView) blanks.getChildAt(n - 1)).getInputView().getHint()));
        }
        Thread.sleep(300);
        assertTrue(sent("12/1", task).toString(), sent("12/1", task).isEmpty());

        TeacherPc.send(12, 502, "{\"discard\":true}");
        assertTrue("exam closed", settle(() -> screen().findViewById(R.id.class_exam_count_textView) == null));
        assertTrue(sent("12/2", task).toString(), sent("12/2", task).isEmpty());
    }

    @Test
    public void aRecordedAnswerIsUploadedThroughThePolicyAndItsLinkSent() throws Exception {
        String lessons = LessonsServer.start();
        String task = "e3";
        TeacherPc.send(12, 501, "{\"taskId\":\"e3\",\"usedTime\":0,\"totalCountDown\":0,\"questions\":["
                + "{\"questionId\":\"q5\",\"questionOrder\":0,\"type\":5,\"answerWay\":1,\"body\":\"Read it aloud\"}]}");
        assertTrue("audio answer shown", settle(() -> find(screen(), AudioAttachmentButton.class) != null));
        AudioAttachmentButton audio = find(screen(), AudioAttachmentButton.class);
        audio.findViewById(R.id.audio_start_record).performClick();
        assertTrue("recording", settle(() -> audio.findViewById(R.id.audio_recording_layout).isShown()));
        audio.findViewById(R.id.click_to_stop_view).performClick();

        assertTrue("recording sent", settle(() -> !sent("12/1", task).isEmpty()));
        String answer = sent("12/1", task).get(0);
        assertTrue(answer, answer.contains("\"taskId\":\"e3\"") && answer.contains("\"audioAnswerProcess\":\"" + lessons + "files/")
                && answer.contains(".mp3"));
        TeacherPc.send(12, 502, "{\"discard\":true}");
        assertTrue("exam closed", settle(() -> find(screen(), AudioAttachmentButton.class) == null));
    }

    @Test
    public void theReflectorShowsTheExamAndItsCountdownUntilTheTeacherEndsIt() throws Exception {
        TeacherPc.send(14, 501, exam("e4", BLANK));
        assertTrue("exam shown", settle(() -> {
            View count = screen().findViewById(R.id.class_exam_count_textView);
            return count != null && ((TextView) count).getText().toString().equals(app.getString(R.string.question_count, 2));
        }));
        assertTrue("numbered from 1", settle(() -> {
            TextView order = screen().findViewById(R.id.exam_reflector_question_order);
            return order != null && order.getText().toString().equals(app.getString(R.string.exam_question_order, 1));
        }));
        TextView time = screen().findViewById(R.id.class_exam_time_textView);
        assertTrue(time.getText().toString(), settle(() -> time.getText().toString().matches("10:0[01]|09:5\\d")));

        TeacherPc.send(14, 502, "{\"discard\":true}");
        assertTrue("exam closed", settle(() -> screen().findViewById(R.id.class_exam_count_textView) == null));
    }
}
