package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.logic.ViewPointLogic;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LessonsServer;
import standin.TeacherPc;

/**
 * J12 (view point): the teacher starts a view point, the student's texts go through the text check
 * and the allowed ones reach the PC. The view point screen (ViewPointDisplay) is not in the build:
 * the test posts what it posts.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPointTest extends ClassroomScreenTest {

    @Test
    public void theCheckedViewPointsReachThePcAndTheBlockedOnesAreMasked() throws Exception {
        System.setProperty("textcheck.url", LessonsServer.start());
        LessonsServer.load("{\"blockedWords\":[\"stupid\"]}");
        TeacherPc.send(16, 501, "{\"taskId\":\"vp1\",\"imgUrl\":\"41000/vp1.png\"}");
        assertTrue("view point started", settle(() -> notified.contains(ViewPointLogic.ACTION_START)));
        Object[] start = notifiedArgs.get(notified.indexOf(ViewPointLogic.ACTION_START));
        assertEquals("vp1", start[0]);
        assertEquals("41000/vp1.png", start[1]);

        // what the view point screen posts when it opens, and with the student's texts
        CoreManager.getInstance().postAction(new Action(ViewPointLogic.ACTION_BLOCK), false);
        CoreManager.getInstance().postAction(new Action(ViewPointLogic.ACTION_COMMIT),
                Arrays.asList("Plants need light", "a stupid idea"));
        assertTrue("view points sent", settle(() -> !sent("16/1").isEmpty()));
        assertEquals("{\"viewpoints\":[\"Plants need light\"]}", sent("16/1").get(0));
        assertTrue(LessonsServer.log().stream().anyMatch(l -> l.startsWith("POST /v1/text/check")
                && l.contains("\"content\":\"a stupid idea\"")));
        assertTrue(settle(() -> notified.contains(ViewPointLogic.ACTION_GREEN_RESULT)));
        List<?> shown = (List<?>) notifiedArgs.get(notified.indexOf(ViewPointLogic.ACTION_GREEN_RESULT))[0];
        assertEquals(Arrays.asList("Plants need light", "*************"), shown);
    }
}
