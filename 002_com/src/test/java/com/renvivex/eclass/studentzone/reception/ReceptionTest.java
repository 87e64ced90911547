package com.renvivex.eclass.studentzone.reception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.renvivex.eclass.client.activity.EmptyActivity;
import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.FeedbackActivity;
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.RecentCourseWareActivity;
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.StudentProfileActivity;
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.collection.CollectionActivity;
import com.renvivex.eclass.studentzone.studytask.ui.activity.StudyTaskDetailActivity;
import com.renvivex.eclass.studentzone.ui.activity.MainActivity;
import com.renvivex.eclass.studentzone.ui.activity.StudentLoadingActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What other apps reach: the deep links of StudentZoneReceiver and the liveness provider. */
@RunWith(RobolectricTestRunner.class)
public class ReceptionTest {

    @Before
    public void signIn() throws Exception {
        TestStudentApplication.signIn("u1", "t1", "{\"users\":[{\"userId\":\"u1\",\"token\":\"t1\"}]}");
    }

    @After
    public void close() {
        TestStudentApplication.signOut();
    }

    /** Each action, delivered to the receiver while the app is in the background, opens the main screen on its tab and the screen it names. */
    @Test
    public void eachDeepLinkOpensItsTabAndScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getApplicationInfo().processName, 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        Object[][] links = {{"OPEN_TASK", 0, StudyTaskDetailActivity.class}, {"MOVE_TO_FRONT", 0, EmptyActivity.class},
                {"OPEN_WRONG_QUESTION", 1, EmptyActivity.class}, {"OPEN_LEARNING", 2, EmptyActivity.class},
                {"OPEN_COLLECTION", 2, CollectionActivity.class}, {"OPEN_LATEST_EN", 2, RecentCourseWareActivity.class},
                {"FEED_BACK", 2, FeedbackActivity.class}, {"PROFILE", 2, StudentProfileActivity.class}, {"NOTICE", 3, EmptyActivity.class}};
        for (Object[] link : links) {
            shadowOf(app).clearNextStartedActivities();
            new StudentZoneReceiver().onReceive(app, new Intent(app.getPackageName() + "." + link[0])
                    .putExtra("data", "{\"taskId\":\"t1\",\"taskName\":\"Fractions\",\"subjectName\":\"Math\"}"));
            Intent loading = shadowOf(app).getNextStartedActivity();
            assertEquals(StudentLoadingActivity.class.getName(), loading.getComponent().getClassName());
            MainActivity main = TestStudentApplication.main(loading);
            assertTrue(link[0] + " tab", main.navigationView.getItem((Integer) link[1]).getItemView().isSelected());
            // the screen it names, then the classroom client that the main screen starts
            Map<String, Intent> started = new LinkedHashMap<>();
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) started.put(i.getComponent().getClassName(), i);
            assertEquals(link[0] + " screens", new HashSet<>(Arrays.asList(EmptyActivity.class.getName(), ((Class<?>) link[2]).getName())), started.keySet());
            if (link[0].equals("OPEN_TASK")) assertEquals("t1", started.get(StudyTaskDetailActivity.class.getName()).getStringExtra("taskId"));
            TestStudentApplication.closeMain();
        }
    }

    /** Another app asks whether the student app is alive: one row, hart true; any other path gets no cursor. */
    @Test
    public void theLivenessProviderAnswersAnotherApp() {
        String authority = "content://com.renvivex.eclass.studentzone.hart/";
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(authority + "status"), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("true", cursor.getString(cursor.getColumnIndexOrThrow("hart")));
        }
        assertNull(RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(authority + "other"), null, null, null, null));
    }
}
