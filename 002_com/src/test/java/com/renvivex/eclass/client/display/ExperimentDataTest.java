package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertTrue;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.quiz.content.view.ExperimentTableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TeacherPc;

/** Experiment data: the class's measurements that the teacher sends, shown as a table by the control service's display. */
@RunWith(RobolectricTestRunner.class)
public class ExperimentDataTest extends ControlServiceScreenTest {

    @Test
    public void theTeachersExperimentDataShowsAsATableUntilTheTeacherQuits() throws Exception {
        TeacherPc.send(9, 501, "{\"count\":2,\"students\":["
                + "{\"id\":\"s1\",\"name\":\"Lily\",\"answers\":[\"1.5\",\"2.5\",\"2.5\",\"2.0\",\"4.0\"]},"
                + "{\"id\":\"s2\",\"name\":\"Tom\",\"answers\":[\"3.0\",\"3.0\",\"3.0\",\"3.0\",\"6.0\"]}]}");
        assertTrue("table shown", settle(() -> find(screen(), ExperimentTableView.class) != null
                && text(screen()).contains("Tom") && text(screen()).contains("2.5")));
        String table = text(screen());
        assertTrue(table, table.contains("Lily") && table.contains(app.getString(R.string.experiment_answer_average)));

        TeacherPc.send(9, 502, "{}");
        assertTrue("closed", settle(() -> find(screen(), ExperimentTableView.class) == null));
    }
}
