package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvivex.eclass.client.activity.ScreenPermissionActivity;
import com.renvivex.eclass.client.view.LockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.TeacherPc;

/**
 * Mirror over WebRTC: the teacher asks for the student's screen, the student allows the capture, the
 * offer and candidate go to the PC, its answer connects the mirror and the stop closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorTest extends ClassroomScreenTest {

    private ActivityController<ScreenPermissionActivity> askForTheScreen() throws Exception {
        assertTrue("capture asked", settle(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ScreenPermissionActivity.class.getName());
        }));
        return Robolectric.buildActivity(ScreenPermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static void answer(ActivityController<ScreenPermissionActivity> prompt, int result) {
        ShadowActivity shadow = shadowOf(prompt.get());
        Intent asked = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(asked, result, result == Activity.RESULT_OK ? new Intent("capture") : null);
    }

    @Test
    public void anAllowedCaptureIsOfferedToThePcAndWhileItMirrorsTheLockStepsAside() throws Exception {
        TeacherPc.send(4, 501, "{\"lockWindow\":1}");
        assertTrue("locked", settle(() -> find(screen(), LockView.class) != null));

        int replies = sent("3/1501").size();
        TeacherPc.send(3, 501, "{}");
        answer(askForTheScreen(), Activity.RESULT_OK);
        assertTrue("accepted", settle(() -> sent("3/1501").size() > replies && sent("3/1501").get(replies).contains("\"resultType\":1")));
        TeacherPc.send(3, 504, "{\"sessionId\":\"m1\"}");
        int offers = sent("3/1").size();
        assertTrue("offer sent", settle(() -> sent("3/1").size() > offers && !sent("3/2").isEmpty()));
        String offer = sent("3/1").get(offers);
        // the offer the code builds: H.264 at the 1280x800 that the 504 starts the mirror with
        assertTrue(offer, offer.contains("H264") && offer.contains("x=1280,y=800"));

        // the PC's answer connects the mirror: the teacher sees the screen, not the lock
        TeacherPc.send(3, 1001, "{\"sdp\":\"v=0\\r\\no=teacher 1 1 IN IP4 127.0.0.1\\r\\n\"}");
        assertTrue("lock aside", settle(() -> find(screen(), LockView.class) == null));

        // the mirror stops: the lock is asked for again, on a new overlay host
        TeacherPc.send(3, 502, "{}");
        assertTrue("locked again", settle(() -> {
            Intent next = shadowOf(app).peekNextStartedService();
            return next != null && next.getComponent().getClassName().equals(DisplayService.class.getName());
        }));
        TeacherPc.send(4, 501, "{\"lockWindow\":0}");
    }

    @Test
    public void aRefusedCaptureIsReportedAsRejected() throws Exception {
        int replies = sent("3/1501").size();
        int offers = sent("3/1").size();
        TeacherPc.send(3, 501, "{}");
        answer(askForTheScreen(), Activity.RESULT_CANCELED);
        assertTrue(settle(() -> sent("3/1501").size() > replies));
        String reply = sent("3/1501").get(replies);
        assertTrue(reply, reply.contains("\"resultType\":-102"));
        assertEquals(offers, sent("3/1").size());
    }
}
