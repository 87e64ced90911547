package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.logic.GroupCooperationLogic;
import com.renvivex.eclass.client.model.message.quiz.CommitCourseResRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LessonsServer;
import standin.TeacherPc;

/**
 * J11 (group cooperation): the teacher's task reaches the foreground, the group's ENow editor page
 * is made from the access code the school gives, and the group's commit goes back to the PC.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCooperationTest extends ClassroomScreenTest {

    @Test
    public void theGroupGetsItsEditorPageAndCommits() throws Exception {
        String school = LessonsServer.start();
        TeacherPc.send(17, 501, "{\"taskId\":\"t9\",\"taskName\":\"Posters\",\"taskClaim\":\"One poster\","
                + "\"materials\":[],\"enMaterials\":[],\"enowCooperations\":{\"resId\":\"en1\"},\"webSearch\":true}");
        assertTrue("task started", settle(() -> notified.contains(GroupCooperationLogic.ACTION_START)));
        CommitCourseResRequest task = (CommitCourseResRequest) notifiedArgs.get(notified.indexOf(GroupCooperationLogic.ACTION_START))[0];
        assertEquals("en1", task.getEnowCooperations().getResId());

        // what the cooperation display does once it shows: unblock, then ask for the editor page
        CoreManager.getInstance().postAction(new Action(GroupCooperationLogic.ACTION_BLOCK), false);
        CoreManager.getInstance().postAction(new Action(GroupCooperationLogic.ACTION_ACQUIRE_ENOW_URL), "en1", null, true);
        assertTrue("page made", settle(() -> notified.contains(GroupCooperationLogic.ACTION_GET_ACCESSCODE)));
        String code = LessonsServer.data().getAsJsonObject("enAccessCodes").get("en1").getAsString();
        assertEquals(school + "easienow/editor?type=teamwork&cid=en1&accessCode=" + code
                        + "&uid=s1&username=Lily&networkSearch=true",
                notifiedArgs.get(notified.indexOf(GroupCooperationLogic.ACTION_GET_ACCESSCODE))[0]);

        CoreManager.getInstance().postAction(new Action(GroupCooperationLogic.ACTION_COMMIT));
        assertTrue("commit sent", settle(() -> !sent("17/1").isEmpty()));
        assertEquals("{\"studentId\":\"s1\"}", sent("17/1").get(0));
        assertTrue("commit told", settle(() -> notified.contains(GroupCooperationLogic.ACTION_COMMIT_STUDENT_ID_RESULT)));
    }
}
