package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.quiz.ClientLengthLimitEditText;
import com.renvivex.eclass.client.view.quiz.ViewPointDisplayView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LessonsServer;
import standin.TeacherPc;

/**
 * View point: the teacher starts a view point, the student writes two on the view point
 * screen, the texts go through the text check and the allowed ones reach the PC.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPointTest extends ControlServiceScreenTest {

    private void write(int position, String text) throws Exception {
        ListView list = screen().findViewById(R.id.view_point_group_view);
        View row = list.getChildAt(position);
        row.findViewById(R.id.view_point_input_view).performClick();
        assertTrue("input shown", settle(() -> find(screen(), ClientLengthLimitEditText.class) != null));
        ((EditText) screen().findViewById(R.id.input_edit_text)).setText(text);
        screen().findViewById(R.id.commit_button).performClick();
        assertTrue("back on the view points", settle(() -> find(screen(), ClientLengthLimitEditText.class) == null));
    }

    @Test
    public void theCheckedViewPointsReachThePcAndTheBlockedOnesAreMasked() throws Exception {
        System.setProperty("textcheck.url", LessonsServer.start());
        LessonsServer.load("{\"blockedWords\":[\"stupid\"]}");
        TeacherPc.send(16, 501, "{\"taskId\":\"vp1\"}");
        assertTrue("view point shown", settle(() -> screen().findViewById(R.id.view_point_group_view) != null));
        assertEquals(View.GONE, screen().findViewById(R.id.quiz_question_image_view).getVisibility());

        write(0, "Plants need light");
        screen().findViewById(R.id.add_view_point_view).performClick();
        write(1, "a stupid idea");
        screen().findViewById(R.id.view_point_commit_button).performClick();

        assertTrue("view points sent", settle(() -> !sent("16/1").isEmpty()));
        assertEquals("{\"viewpoints\":[\"Plants need light\"]}", sent("16/1").get(0));
        assertTrue(LessonsServer.log().stream().anyMatch(l -> l.startsWith("POST /v1/text/check")
                && l.contains("\"content\":\"a stupid idea\"")));
        // the student's own view points, the blocked one masked
        assertTrue(settle(() -> find(screen(), ViewPointDisplayView.class).isShown()));
        assertTrue(text(screen()), text(screen()).contains("Plants need light") && text(screen()).contains("*************"));

        TeacherPc.send(16, 502, "{}");
        assertTrue("view point closed", settle(() -> screen().findViewById(R.id.view_point_group_view) == null));
    }
}
