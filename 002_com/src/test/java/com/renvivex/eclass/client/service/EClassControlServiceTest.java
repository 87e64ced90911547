package com.renvivex.eclass.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renvivex.eclass.client.Classroom;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.activity.EmptyActivity;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.login.LoginHelper;
import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.service.StudentUserService;
import com.renvivex.eclass.studentzone.ui.activity.StudentLoadingActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import standin.LessonsServer;
import standin.SignInServer;
import standin.TeacherPc;

/**
 * The classroom client as the app runs it: with a saved login, EmptyActivity starts
 * EClassControlService, which asks the school server for the student's class and connects to the
 * teacher's PC (directly, or through its room on the MIS relay); its heartbeat keeps the connection,
 * it connects again after the PC drops the socket or the heartbeat times out, and it logs out when
 * the online poll answers that the account signed in on another device.
 */
@RunWith(RobolectricTestRunner.class)
public class EClassControlServiceTest {

    private Application app;
    private ServiceController<EClassControlService> service;
    private JSONObject user;

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        LessonsServer.load("{}");
        Classroom.hangUp();
    }

    private static long count(String prefix) {
        return TeacherPc.log().stream().filter(l -> l.startsWith(prefix)).count();
    }

    private static boolean settle(BooleanSupplier done, long millis) throws InterruptedException {
        return Classroom.settle(done, millis);
    }

    /** The school server's store: the signed-in student, and class c1 in session (in room roomId if not empty). */
    private String store(String roomId, String otherLogin) throws Exception {
        return "{\"users\":[{\"userId\":\"" + user.getString("userId") + "\""
                + (otherLogin == null ? "" : ",\"otherLogin\":" + otherLogin) + "}],"
                + "\"classes\":[{\"classId\":\"c1\",\"teacherId\":\"t1\",\"roomId\":\"" + roomId + "\","
                + "\"students\":[\"s9\",\"" + user.getString("id") + "\"]}]}";
    }

    /** Signs in, puts the class in session, and starts the client from EmptyActivity; returns when the PC answered the ping. */
    private void startTheClient(String roomId) throws Exception {
        app = RuntimeEnvironment.getApplication();
        SignInServer.start();
        LoginHelper.getInstance().login("20190101", "123456", null, null);
        TestStudentApplication.waitFor(() -> LoginHelper.getInstance().getUserInfo().contains("token"));
        user = new JSONObject(LoginHelper.getInstance().getUserInfo());
        TeacherPc.start();
        LessonsServer.start();
        LessonsServer.load(store(roomId, null));
        long handshakes = count("1/1 ");
        long pings = count("4/1 ");

        // the tablet's permissions are granted (its admin or the student accepted them)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EClassControlService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(EClassControlService.class, started).create().startCommand(0, 1);

        assertTrue("class asked for", settle(() -> LessonsServer.log().stream()
                .anyMatch(l -> l.startsWith("GET /api/teaching/v1/class/status/student?studentid=" + user.optString("id"))), 8000));
        assertTrue("handshake and ping", settle(() -> count("1/1 ") == handshakes + 1 && count("4/1 ") == pings + 1, 8000));
    }

    @Test
    public void startsFromEmptyActivityWithTheSavedLoginAndConnectsToTheClass() throws Exception {
        startTheClient("");
        assertEquals(1, TeacherPc.connectedStudents());
        String request = TeacherPc.log().stream().filter(l -> l.startsWith("1/1 ")).reduce((a, b) -> b).orElse("");
        assertTrue(request, request.contains("\"id\":\"" + user.getString("id") + "\""));
    }

    @Test
    public void connectsAgainAfterThePcDropsTheSocket() throws Exception {
        startTheClient("");
        long handshakes = count("1/1 ");
        TeacherPc.dropAll();
        assertTrue("connected again", settle(() -> count("1/1 ") == handshakes + 1 && TeacherPc.connectedStudents() == 1, 8000));
    }

    @Test
    public void keepsTheHeartbeatAndConnectsAgainWhenItTimesOut() throws Exception {
        startTheClient("");
        long handshakes = count("1/1 ");
        long heartbeats = count("0/0 ");
        // 8 s without traffic: the student sends the empty heartbeat frame, and the PC's echo restarts the 20 s window
        assertTrue("heartbeat sent", settle(() -> count("0/0 ") == heartbeats + 1, 12000));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue("kept", !settle(() -> count("1/1 ") > handshakes, 1000));
        // 20 s without any message from the PC: the service drops the socket and connects again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue("connected again", settle(() -> count("1/1 ") == handshakes + 1 && TeacherPc.connectedStudents() == 1, 8000));
    }

    @Test
    public void reachesThePcThroughItsRoomOnTheMisRelay() throws Exception {
        TeacherPc.openRoom("r1", "t1");
        startTheClient("r1");
        assertEquals(0, TeacherPc.connectedStudents());
        TeacherPc.send(4, 601, "{\"subjectName\":\"Chemistry\"}");
        assertTrue(settle(() -> "Chemistry".equals(ConnectionInfoHelper.getInstance().getSubject()), 5000));
    }

    @Test
    public void aKickOffAnswerOfTheOnlinePollLogsOut() throws Exception {
        startTheClient("");
        // the session's user service, which StudentLoadingActivity starts with the main screen
        Robolectric.buildService(StudentUserService.class).create().startCommand(0, 1);
        // the account signs in on another device: the online poll (every 5 s while connected) answers so
        LessonsServer.load(store("", "{\"deviceName\":\"pad-2\"}"));
        assertTrue("logged out", settle(() -> !LoginHelper.getInstance().getUserInfo().contains("token"), 8000));
        assertTrue(LessonsServer.log().stream().anyMatch(line -> line.startsWith("GET /api/security/v1/online")));
        assertTrue("disconnected", settle(() -> TeacherPc.connectedStudents() == 0, 5000));
        // signed out, the client no longer looks for the class (its 5 s poll)
        assertFalse("stays out", settle(() -> TeacherPc.connectedStudents() > 0, 6000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message_view);
        assertEquals(app.getString(R.string.account_kicked_off), message.getText().toString());
        List<String> opened = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            opened.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        assertTrue(opened.toString(), opened.contains("com.renvivex.student.login")
                && opened.contains(StudentLoadingActivity.class.getName()));
    }
}
