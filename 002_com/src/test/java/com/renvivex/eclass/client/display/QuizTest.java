package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.NotifyListener;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.logic.QuizLogic;
import com.renvivex.eclass.client.view.quiz.choice.AnswerGroupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TeacherPc;

/** J4: the teacher's quiz on the student's screen, the answer back to the PC. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest extends ClassroomScreenTest {

    /** What EClassControlService (not in the build yet) does when a quiz is entered. */
    private final NotifyListener control = (action, args) -> {
        if (action.equals(QuizLogic.ACTION_ENTER)) {
            Bundle data = new Bundle();
            data.putInt("mode", (int) args[0]);
            data.putInt("count", (int) args[1]);
            data.putString("taskId", (String) args[2]);
            data.putInt("countdown", (int) args[3]);
            DisplayContextHelper.getInstance().startDisplay(EClassModule.getAppContext(), data, QuizViewDisplay.class);
        }
    };

    @Before
    public void controlService() {
        CoreManager.getInstance().addNotifyListener(control);
    }

    @After
    public void noControlService() {
        CoreManager.getInstance().removeNotifyListener(control);
    }

    @Test
    public void aChoiceQuizShowsItsOptionsAndSendsTheAnswer() throws Exception {
        TeacherPc.send(2, 501, "{\"mode\":0,\"count\":1,\"taskId\":\"task7\",\"countdown\":0}");
        assertTrue("quiz shown", settle(() -> notified.contains(QuizLogic.ACTION_ENTER)));
        ViewGroup screen = screen();
        assertTrue(text(screen), text(screen).contains(app.getString(R.string.single_selection)));
        AnswerGroupView options = find(screen, AnswerGroupView.class);
        assertEquals("A B C D", optionTexts(options));
        TextView submit = screen.findViewById(R.id.action_button);

        // submitted empty: a hint, nothing sent
        submit.performClick();
        assertTrue(settle(() -> text(screen()).contains(app.getString(R.string.choice_must_choose_first))));
        assertTrue(sent("2/1").isEmpty());

        options.performItemClick(options.getChildAt(1), 1, 1);
        submit.performClick();
        assertTrue("answer sent", settle(() -> !sent("2/1").isEmpty()));
        String answer = sent("2/1").get(0);
        assertTrue(answer, answer.contains("\"mode\":0") && answer.contains("\"index\":1")
                && answer.contains("\"answer\":\"B\"") && answer.contains("\"taskId\":\"task7\"")
                && answer.contains("\"id\":\"s1\""));
        assertTrue(text(screen()).contains(app.getString(R.string.choice_re_choose)));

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

    private static String optionTexts(AnswerGroupView options) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < options.getChildCount(); i++) {
            sb.append(i == 0 ? "" : " ").append(((TextView) options.getChildAt(i)).getText());
        }
        return sb.toString();
    }
}
