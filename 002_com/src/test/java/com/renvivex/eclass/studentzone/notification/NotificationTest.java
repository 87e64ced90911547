package com.renvivex.eclass.studentzone.notification;

import static com.renvivex.eclass.studentzone.myzone.ZoneTest.openFromTheTab;
import static com.renvivex.eclass.studentzone.myzone.ZoneTest.startNext;
import static com.renvivex.eclass.studentzone.myzone.ZoneTest.texts;
import static com.renvivex.eclass.studentzone.myzone.ZoneTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.notification.ui.activity.DreamRecordActivity;
import com.renvivex.eclass.studentzone.router.Router;
import com.renvivex.eclass.studentzone.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.LessonsServer;

/**
 * The notification tab of the main screen as the app opens it, against the notices the lessons server
 * holds.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @BeforeClass
    public static void servers() throws Exception {
        LessonsServer.start(); // before the app reads its settings
    }

    @Before
    public void signIn() throws Exception {
        TestStudentApplication.signIn("u1", "t1", "{\"users\":[{\"userId\":\"u1\",\"token\":\"t1\"}],\"notices\":["
                + "{\"id\":\"n1\",\"title\":\"Homework\",\"content\":\"Chapter 2\",\"noticeType\":1,\"read\":false,\"offset\":5,\"createTime\":5000},"
                + "{\"id\":\"n2\",\"title\":\"New version\",\"content\":\"2.1\",\"noticeType\":1,\"read\":false,\"offset\":6,\"createTime\":6000},"
                + "{\"id\":\"n0\",\"title\":\"Last week\",\"content\":\"Sports day\",\"noticeType\":1,\"read\":true,\"offset\":1,\"createTime\":1000}]}");
    }

    @After
    public void close() {
        TestStudentApplication.signOut();
    }

    @Test
    public void theTabListsTheNoticesAndPostsThemRead() {
        MainActivity main = TestStudentApplication.openMain(0);
        List<Boolean> allRead = new ArrayList<>();
        Router.INSTANCE.getNotification().queryUnread(main, read -> allRead.add(read) ? null : null);
        waitFor(() -> allRead.size() == 1);
        assertEquals(false, allRead.get(0));

        TestStudentApplication.showTab(main, 3);
        waitFor(() -> texts(main.getWindow().getDecorView()).containsAll(List.of("New version", "Homework", "Last week")));
        List<String> texts = texts(main.getWindow().getDecorView());
        // the new ones newest first, then the read ones
        assertTrue(texts.indexOf("New version") < texts.indexOf("Homework"));
        assertTrue(texts.indexOf("Homework") < texts.indexOf("Last week"));

        // shown, the new notices are posted read, and the badge's query finds none unread
        waitFor(() -> {
            for (JsonElement n : LessonsServer.list("notices")) {
                if (!n.getAsJsonObject().get("read").getAsBoolean()) return false;
            }
            return true;
        });
        Router.INSTANCE.getNotification().queryUnread(main, read -> allRead.add(read) ? null : null);
        waitFor(() -> allRead.size() == 2);
        assertEquals(true, allRead.get(1));
    }

    @Test
    public void theProfilesDreamRecordShowsTheFootprintAndWithoutARecordAsksForOne() throws Exception {
        ShadowSystemProperties.override("ro.sw.byod", "true"); // the entry is shown on BYOD devices
        LessonsServer.data().add("dreamRecord", JsonParser.parseString("{\"pictureUrl\":\"" + LessonsServer.start()
                + "dream.png\",\"startDate\":\"2026-12-01\",\"specialDates\":[\"2026-12-03\",\"2026-12-10\",\"2026-12-20\"]}"));
        Activity profile = openFromTheTab(R.id.layout_profile_update);
        profile.findViewById(R.id.dream_record).performClick();
        Activity footprint = startNext(profile);
        waitFor(() -> texts(footprint.getWindow().getDecorView()).contains("2天前"));
        // the start, then one milestone a special date while the texts last
        assertEquals(List.of("2026年12月01日", "开始记录", "2026年12月03日", "2天前", "2026年12月10日", "第10天"),
                texts(footprint.findViewById(R.id.footprint_rv)));

        LessonsServer.data().remove("dreamRecord");
        profile.findViewById(R.id.dream_record).performClick();
        Activity none = startNext(profile);
        waitFor(none::isFinishing);
        assertEquals(DreamRecordActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }
}
