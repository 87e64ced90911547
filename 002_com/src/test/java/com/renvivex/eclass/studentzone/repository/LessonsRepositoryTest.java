package com.renvivex.eclass.studentzone.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.lorvora.xizhi_net.XiZhiNet;
import com.renvivex.eclass.login.LoginHelper;
import com.renvivex.eclass.login.listeners.IUserTokenChangeListener;
import com.renvivex.eclass.studentzone.base.BaseApplication;
import com.renvivex.eclass.studentzone.base.InitContentProvider;
import com.google.gson.JsonObject;
import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper;
import com.renvivex.eclass.studentzone.notification.repository.NotificationRepository;
import com.renvivex.eclass.studentzone.repository.model.MaterialLink;
import com.renvivex.eclass.studentzone.repository.model.Notification;
import com.renvivex.eclass.studentzone.repository.model.task.UploadPolicyModel;
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo;
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory;
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException;
import io.reactivex.subscribers.TestSubscriber;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.LessonsServer;

/**
 * The repositories against the lessons server stand-in: the signed-in user's token goes with each
 * call, the {code,msg,data} envelope is unwrapped, an error envelope fails with its code and a 403
 * ends the session; the school server is reached the same way (the feedback tracker: ZoneTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LessonsRepositoryTest {

    private final List<String> cleared = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        Robolectric.setupContentProvider(InitContentProvider.class);
        String lessons = LessonsServer.start(); // before WebServiceFactory reads the settings
        WebServiceFactory.Companion.buildWebServiceWithURL(lessons);
        LessonsServer.load("{\"users\":[{\"userId\":\"u1\",\"token\":\"t1\",\"name\":\"Ann\",\"schoolId\":\"s1\"}],"
                + "\"schools\":[{\"schoolId\":\"s1\"}],"
                + "\"materials\":[{\"uid\":\"m1\",\"mimeType\":\"video/mp4\",\"downloadUrl\":\"http://127.0.0.1/m1.mp4\",\"fileSize\":42}]}");
        // as StudentUserService saves the signed-in user
        StudentDBHelper.INSTANCE.openDatabase("u1");
        UserDataInfo user = new UserDataInfo();
        user.userId = "u1";
        user.setToken("t1");
        user.setSchoolId("s1");
        StudentDBHelper.INSTANCE.getDatabase().userDao().insertUser(user);
        LoginHelper.Companion.init(RuntimeEnvironment.getApplication());
        LoginHelper.getInstance().addTokenChangeListener(new IUserTokenChangeListener() {
            @Override
            public void onTokenChanged(String oldToken, String newToken) {
            }

            @Override
            public void onTokenCleared() {
                cleared.add("cleared");
            }
        });
    }

    @After
    public void close() throws Exception {
        TestStudentApplication.signOut();
        // each test's BaseApplication registers the xizhi SDK's re-login listener; the app has one
        java.lang.reflect.Field listeners = XiZhiNet.class.getDeclaredField("mOnTokenInvalidateListeners");
        listeners.setAccessible(true);
        ((java.util.Collection<?>) listeners.get(XiZhiNet.getInstance())).clear();
    }

    @Test
    public void aTokenTheServerNoLongerKnowsEndsTheSession() {
        LessonsServer.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("token", "t2");
        TestSubscriber<UserDataInfo> call = new ZoneRepository().getStudentInfo().test();
        call.awaitTerminalEvent();
        ApiException error = (ApiException) call.errors().get(0);
        assertEquals(403, error.getStatusCode());
        assertEquals(-18, error.getCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cleared.size());
    }

    @Test
    public void theSchoolServerIsFoundThroughTheLessonsServer() throws Exception {
        String ip = new UserRepository().fetchSchoolBasedIP().blockingFirst();
        assertEquals(LessonsServer.start().replace("http://", "").replace("/", ""), ip);
        MaterialLink link = WebServiceFactory.Companion.getSchoolBaseInstance()
                .getSchoolBasedMaterialLink("m1").blockingFirst().getData();
        assertEquals("http://127.0.0.1/m1.mp4", link.getDownloadUrl());

        // a school the server doesn't know: no address, and no error for the caller
        LessonsServer.data().getAsJsonArray("schools").get(0).getAsJsonObject().addProperty("schoolId", "s2");
        assertEquals("", new UserRepository().fetchSchoolBasedIP().blockingFirst());
    }

    @Test
    public void theNotificationTabReadsNewNoticesThenTheReadOnesPageByPage() {
        LessonsServer.load("{\"users\":[{\"userId\":\"u1\",\"token\":\"t1\"}],\"notices\":["
                + "{\"id\":\"n1\",\"title\":\"Homework\",\"offset\":1,\"read\":true},"
                + "{\"id\":\"n2\",\"title\":\"Quiz\",\"offset\":2,\"read\":true},"
                + "{\"id\":\"n3\",\"title\":\"Exam\",\"offset\":3,\"read\":false}]}");
        NotificationRepository notifications = new NotificationRepository();
        List<Notification> fresh = notifications.loadNewNotifications().blockingFirst();
        assertEquals(1, fresh.size());
        assertEquals("Exam", fresh.get(0).getTitle());
        List<Notification> history = notifications.loadReadNotifications(null).blockingFirst();
        assertEquals(2, history.size());
        assertEquals(1, notifications.loadReadNotifications(history.get(0).getOffset()).blockingFirst().size());
    }

    @Test
    public void theUploadPolicyPointsAtTheLessonsServer() throws Exception {
        UploadPolicyModel.Policy policy = new SystemSettingRepository().fetchUploadPolicy().blockingFirst().getPolicyList().get(0);
        assertTrue(policy.getUploadUrl().startsWith(LessonsServer.start()));
        assertEquals("key", policy.getFormFields().get(0).getKey());
    }
}
