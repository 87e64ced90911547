package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renvivex.eclass.client.Classroom;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.group.GroupGridView;
import com.renvivex.eclass.client.view.group.JoinGroupSuccessView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TeacherPc;

/** Grouping: the teacher's groups on the student's screen, the chosen group back to the PC. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest extends ClassroomScreenTest {

    @Test
    public void theStudentJoinsAGroupAndSeesItsMembers() throws Exception {
        TeacherPc.send(8, 501, "{\"bgIndex\":1,\"groups\":["
                + "{\"id\":\"g1\",\"name\":\"Lions\",\"students\":[{\"id\":\"s2\",\"name\":\"Tom\"}]},"
                + "{\"id\":\"g2\",\"name\":\"Tigers\",\"students\":[]}]}");
        assertTrue("groups shown", settle(() -> find(screen(), GroupGridView.class) != null
                && text(screen()).contains("Lions") && text(screen()).contains("Tigers")));
        GroupGridView grid = find(screen(), GroupGridView.class);
        assertTrue(text(grid), text(grid).contains(app.getString(R.string.group_member_count, 1)));
        View join = screen().findViewById(R.id.group_join_button);
        assertTrue("join waits for a choice", !join.isEnabled());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        join.performClick();
        assertTrue("choice sent", settle(() -> !sent("8/1").isEmpty()));
        assertEquals("{\"studentId\":\"s1\",\"groupId\":\"g2\"}", sent("8/1").get(0));

        TeacherPc.send(8, 502, "{\"groupId\":\"g2\",\"groupName\":\"Tigers\","
                + "\"students\":[{\"id\":\"s1\",\"name\":\"Lily\"},{\"id\":\"s3\",\"name\":\"Amy\"}]}");
        assertTrue("group joined", settle(() -> {
            JoinGroupSuccessView joined = find(screen(), JoinGroupSuccessView.class);
            return joined != null && joined.isShown() && text(joined).contains("Tigers")
                    && text(joined).contains("Amy") && text(joined).contains(app.getString(R.string.member_count_msg, 2));
        }));

        // another group's members change: the student's own group stays shown
        TeacherPc.send(8, 502, "{\"groupId\":\"g1\",\"groupName\":\"Lions\","
                + "\"students\":[{\"id\":\"s2\",\"name\":\"Tom\"},{\"id\":\"s4\",\"name\":\"Ben\"}]}");
        Classroom.settle(() -> false, 1000);
        JoinGroupSuccessView joined = find(screen(), JoinGroupSuccessView.class);
        assertTrue(text(joined), text(joined).contains("Tigers") && !text(joined).contains("Lions"));

        TeacherPc.send(8, 507, "{}");
        assertTrue("grouping closed", settle(() -> find(screen(), GroupGridView.class) == null));
    }
}
