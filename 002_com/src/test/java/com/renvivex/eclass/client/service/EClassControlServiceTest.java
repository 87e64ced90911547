package com.renvivex.eclass.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.renvivex.eclass.client.Classroom;
import com.renvivex.eclass.client.activity.EmptyActivity;
import com.renvivex.eclass.login.LoginHelper;
import com.renvivex.eclass.studentzone.TestStudentApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import standin.LessonsServer;
import standin.SignInServer;
import standin.TeacherPc;

/**
 * The classroom client's start (J2): with a saved login, EmptyActivity starts EClassControlService,
 * which asks the school server for the student's class and connects to the teacher's PC.
 */
@RunWith(RobolectricTestRunner.class)
public class EClassControlServiceTest {

    private ServiceController<EClassControlService> service;

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        LessonsServer.load("{}");
        Classroom.hangUp();
    }

    @Test
    public void startsFromEmptyActivityWithTheSavedLoginAndConnectsToTheClass() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignInServer.start();
        LoginHelper.getInstance().login("20190101", "123456", null, null);
        TestStudentApplication.waitFor(() -> LoginHelper.getInstance().getUserInfo().contains("token"));
        JSONObject user = new JSONObject(LoginHelper.getInstance().getUserInfo());
        TeacherPc.start();
        LessonsServer.start();
        LessonsServer.load("{\"users\":[{\"userId\":\"" + user.getString("id") + "\",\"token\":\""
                + user.getString("token") + "\"}],\"classes\":[{\"classId\":\"c1\",\"teacherId\":\"t1\","
                + "\"students\":[\"" + user.getString("id") + "\"]}]}");
        long handshakes = TeacherPc.log().stream().filter(l -> l.startsWith("1/1 ")).count();

        // the tablet's permissions are granted (its admin or the student accepted them)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EClassControlService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(EClassControlService.class, started).create().startCommand(0, 1);

        TestStudentApplication.waitFor(() -> LessonsServer.log().stream()
                .anyMatch(l -> l.startsWith("GET /api/teaching/v1/class/status/student?studentid=" + user.optString("id"))));
        TestStudentApplication.waitFor(() -> TeacherPc.log().stream().filter(l -> l.startsWith("1/1 ")).count() > handshakes
                && TeacherPc.connectedStudents() == 1);
    }
}
