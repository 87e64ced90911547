package com.renvivex.eclass.studentzone.notification;

import static com.renvivex.eclass.studentzone.myzone.ZoneTest.CONTENT;
import static com.renvivex.eclass.studentzone.myzone.ZoneTest.host;
import static com.renvivex.eclass.studentzone.myzone.ZoneTest.texts;
import static com.renvivex.eclass.studentzone.myzone.ZoneTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper;
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo;
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory;
import com.renvivex.eclass.studentzone.router.Router;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LessonsServer;

/**
 * The notification tab as the app starts it (its router registered by the manifest's provider),
 * against the notices the lessons server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @BeforeClass
    public static void servers() throws Exception {
        LessonsServer.start(); // before the app reads its settings
    }

    @Before
    public void signIn() throws Exception {
        WebServiceFactory.Companion.buildWebServiceWithURL(LessonsServer.start());
        LessonsServer.load("{\"users\":[{\"userId\":\"u1\",\"token\":\"t1\"}],\"notices\":["
                + "{\"id\":\"n1\",\"title\":\"Homework\",\"content\":\"Chapter 2\",\"noticeType\":1,\"read\":false,\"offset\":5,\"createTime\":5000},"
                + "{\"id\":\"n2\",\"title\":\"New version\",\"content\":\"2.1\",\"noticeType\":1,\"read\":false,\"offset\":6,\"createTime\":6000},"
                + "{\"id\":\"n0\",\"title\":\"Last week\",\"content\":\"Sports day\",\"noticeType\":1,\"read\":true,\"offset\":1,\"createTime\":1000}]}");
        StudentDBHelper.INSTANCE.openDatabase("u1");
        UserDataInfo user = new UserDataInfo();
        user.userId = "u1";
        user.setToken("t1");
        StudentDBHelper.INSTANCE.getDatabase().userDao().insertUser(user);
    }

    @After
    public void close() {
        StudentDBHelper.INSTANCE.getDatabase().close();
        StudentDBHelper.INSTANCE.release();
    }

    @Test
    public void theTabListsTheNoticesAndPostsThemRead() {
        FragmentActivity main = host();
        List<Boolean> allRead = new ArrayList<>();
        Router.INSTANCE.getNotification().queryUnread(main, read -> allRead.add(read) ? null : null);
        waitFor(() -> allRead.size() == 1);
        assertEquals(false, allRead.get(0));

        Fragment tab = Router.INSTANCE.getNotification().getFragment();
        main.getSupportFragmentManager().beginTransaction().add(CONTENT, tab).commitNow();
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
}
