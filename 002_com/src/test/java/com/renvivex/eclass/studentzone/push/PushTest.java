package com.renvivex.eclass.studentzone.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.logic.AdminLogic;
import com.renvivex.eclass.login.R;
import com.renvivex.eclass.login.ui.widget.UserLoginInputView;
import com.renvivex.eclass.studentzone.StudentApplication;
import com.renvivex.eclass.studentzone.common.utils.SharedPreferencesUtil;
import com.renvivex.eclass.studentzone.repository.UserRepository;
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper;
import com.renvivex.eclass.studentzone.ui.activity.StudentLoadingActivity;
import com.renvivex.library.mc.McConfig;
import com.renvivex.library.mc.RenvivexMessageCenter;
import com.renvivex.library.mc.data.AppDataStore;
import com.renvivex.log.loglib.FLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.LessonsServer;

import standin.PushServer;
import standin.SignInServer;

/**
 * From the student app's start (behind its check): the login starts the user's session
 * (StudentUserService), which keeps the user in the per-user database and starts the message
 * centre; it connects through the gateway to the push server, the push service starts with the
 * client id it got, the alias is the signed-in user, and what the server pushes reaches the app.
 * The test plays the system's part of starting the services the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private StudentApplication app;
    private int startId;

    @Before
    public void servers() throws Exception {
        SignInServer.start();
        PushServer.start();
        app = (StudentApplication) RuntimeEnvironment.getApplication();
        registerManifestReceivers();
    }

    @After
    public void disconnect() {
        RenvivexMessageCenter.disconnect();
        settle(() -> !RenvivexMessageCenter.isConnected());
    }

    @Test
    public void pushedNewNoticeReachesTheSignedInStudent() throws Exception {
        String userId = signInAndConnect();

        List<Intent> rebroadcast = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                rebroadcast.add(intent);
            }
        }, new IntentFilter("com.renvivex.eclass.studentzone.MESSAGE_RECEIVE"));
        assertFalse(SharedPreferencesUtil.INSTANCE.getBoolean("notification_badge", false));
        assertEquals(1, PushServer.pushMessage(userId,
                "{\"msgType\":\"Notice\",\"msgBody\":{\"msgKey\":\"New-Notice\",\"msgValue\":{}}}"));
        assertTrue("rebroadcast", settle(() -> !rebroadcast.isEmpty()));
        assertTrue(rebroadcast.get(0).getBooleanExtra("key_message_receive", false));
        assertTrue(SharedPreferencesUtil.INSTANCE.getBoolean("notification_badge", false));
    }

    @Test
    public void pushedLogRequestUploadsTheDaysLogs() throws Exception {
        LessonsServer.start();
        // a tablet's shared storage is mounted; the log folders are taken when the logger and the logic start
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CoreManager.getInstance().unregisterLogic(AdminLogic.class);
        CoreManager.getInstance().registerLogic(AdminLogic.class);
        FLog.init(app, true, true, 7);
        FLog.info("PushTest", "a line of today's log");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String userId = signInAndConnect();

        int before = LessonsServer.list("logUploads").size();
        assertEquals(1, PushServer.pushMessage(userId, "{\"msgType\":\"Log-Service\",\"msgBody\":{\"msgKey\":\"GetLog\","
                + "\"msgValue\":{\"date\":\"" + today + "\",\"appId\":\"a|b\"}}}"));
        assertTrue("uploaded", settle(() -> LessonsServer.list("logUploads").size() > before));
        JsonObject upload = LessonsServer.list("logUploads").get(before).getAsJsonObject();
        assertEquals(app.getString(com.renvivex.eclass.client.R.string.sunday_app_id), upload.get("appId").getAsString());
        assertTrue(upload.toString(), upload.get("name").getAsString().endsWith("_log.zip"));
        // the uploaded zip holds the day's log file with the line logged
        assertTrue(LessonsServer.log().stream().anyMatch(l -> l.startsWith("POST /api/v1/apps/")
                && zippedLog(l, today + "~i~log.log").contains("a line of today's log")));
    }

    @Test
    public void storedClientIdHoldsOnlyForItsAppId() {
        McConfig.init(app);
        AppDataStore.setAppId("eclass-student");
        AppDataStore.setDeviceInfo("cid-1");
        assertEquals("cid-1", RenvivexMessageCenter.getToken());
        AppDataStore.setAppId("another-app");
        assertEquals("", RenvivexMessageCenter.getToken());
    }

    /** The text of the zip entries named so in a multipart upload's logged body. */
    private static String zippedLog(String post, String name) {
        byte[] body = post.getBytes(StandardCharsets.ISO_8859_1);
        int start = post.indexOf("PK\u0003\u0004");
        StringBuilder text = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, Math.max(start, 0), body.length))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().endsWith(name)) {
                    text.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return text.toString();
    }

    /** Signs in, lets the session connect, then enters the app again: the push service runs with the alias. */
    private String signInAndConnect() {
        signIn();
        String userId = UserRepository.Companion.getCachedUserId();
        assertNotNull("the session keeps the user in the per-user database", userId);
        assertEquals(1, StudentDBHelper.INSTANCE.getDatabase().userDao().queryAllUsers().size());
        assertTrue("connected through the gateway", settle(RenvivexMessageCenter::isConnected));
        assertTrue(PushServer.log().contains("getroute eclass-student"));
        // the message centre stores its connected state before the client id
        assertTrue("client id", settle(() -> !RenvivexMessageCenter.getToken().isEmpty()));
        String clientId = RenvivexMessageCenter.getToken();

        // the next entry of the app: the push service starts with the client id, the alias follows
        Robolectric.buildActivity(StudentLoadingActivity.class).setup();
        assertTrue("alias", settle(() -> PushServer.aliases().contains(userId)));
        assertEquals(clientId, RenvivexMessageCenter.getToken());
        return userId;
    }

    /** The manifest's receivers, registered as the system does (Robolectric registers none from this build's manifest). */
    private void registerManifestReceivers() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS);
        for (ActivityInfo receiver : info.receivers) {
            ComponentName name = new ComponentName(app, receiver.name);
            for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(name)) {
                app.registerReceiver((BroadcastReceiver) Class.forName(receiver.name).newInstance(), filter);
            }
        }
    }

    private void signIn() {
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(com.renvivex.eclass.login.ui.MainActivity.class, next).setup().get();
        StudentLoadingActivity loading = Robolectric.buildActivity(StudentLoadingActivity.class).setup().get();
        ((UserLoginInputView) login.findViewById(R.id.user_code_input_view)).setInput("20190101");
        ((UserLoginInputView) login.findViewById(R.id.user_password_input_view)).setInput("123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue("signed in", settle(loading::isFinishing));
        assertTrue("session", settle(() -> UserRepository.Companion.getCachedUserId() != null));
    }

    /** Creates and starts the services the app started, as the system does. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                } else {
                    service.withIntent(intent);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            service.startCommand(0, ++startId);
        }
    }

    /** Runs the main looper on real time and the started services until done, at most 10 s. */
    private boolean settle(BooleanSupplier done) {
        for (long t = 0; t < 30000 && !done.getAsBoolean(); t += 50) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }
}
