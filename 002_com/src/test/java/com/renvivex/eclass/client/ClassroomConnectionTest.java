package com.renvivex.eclass.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.NotifyListener;
import com.renvivex.eclass.client.display.DisplayService;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.HttpHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.logic.HeartBeatLogic;
import com.renvivex.eclass.client.logic.RemoteControlLogic;
import com.renvivex.eclass.client.logic.TestLogic;
import com.renvivex.eclass.client.model.http.ReceiverInfo;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.view.LockView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LessonsServer;
import standin.TeacherPc;

/**
 * J2/J3 against the teacher's-PC stand-in: the client connects and completes the handshake, keeps
 * the heartbeat, times out, notices a dropped socket, and shows and removes the lock screen. The
 * test plays the part of EClassControlService (EClassControlServiceTest starts the real one) where
 * it posts the next connection step, so that each step is seen alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomConnectionTest {

    private final List<String> notified = new CopyOnWriteArrayList<>();
    private final List<Object[]> notifiedArgs = new CopyOnWriteArrayList<>();
    private final NotifyListener foreground = (action, args) -> {
        notifiedArgs.add(args);
        notified.add(action.getKey());
    };
    private Application app;
    private String address;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        address = Classroom.start(app);
        CoreManager.getInstance().addNotifyListener(foreground);
    }

    @After
    public void tearDown() throws Exception {
        CoreManager.getInstance().removeNotifyListener(service);
        Classroom.hangUp();
        CoreManager.getInstance().removeNotifyListener(foreground);
        LessonsServer.load("{}");
    }

    private static boolean settle(BooleanSupplier done, long millis) throws InterruptedException {
        return Classroom.settle(done, millis);
    }

    private static boolean settle(BooleanSupplier done) throws InterruptedException {
        return Classroom.settle(done);
    }

    private static boolean sent(String prefix) {
        return TeacherPc.log().stream().anyMatch(line -> line.startsWith(prefix));
    }

    private void connect() throws InterruptedException {
        Classroom.connect(address, notified);
        assertEquals("Math", ConnectionInfoHelper.getInstance().getSubject());
    }

    @Test
    public void connectsAndCompletesTheHandshake() throws Exception {
        connect();
        String request = TeacherPc.log().stream().filter(l -> l.startsWith("1/1 ")).findFirst().orElse("");
        assertTrue(request, request.contains("\"id\":\"s1\"") && request.contains("\"functionVersions\":{\"4\":2}"));
        // after the 1001 answer the student pings, and the PC's status answers it
        assertTrue(settle(() -> sent("4/1 ")));
        assertEquals(TeacherPc.httpPort, ConnectionInfoHelper.getInstance().getPort());
    }

    @Test
    public void keepsTheHeartbeatAndTimesOutWithoutMessages() throws Exception {
        connect();
        CoreManager.getInstance().postAction(new Action(HeartBeatLogic.ACTION_START));
        // 8 s without traffic: the student sends the empty heartbeat frame, the PC echoes it
        assertTrue("heartbeat sent", settle(() -> sent("0/0 "), 12000));
        Thread.sleep(300);
        assertTrue(!notified.contains(HeartBeatLogic.ACTION_TIMEOUT));
        // then 20 s without any message: timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue("timeout", settle(() -> notified.contains(HeartBeatLogic.ACTION_TIMEOUT)));
    }

    @Test
    public void showsTheLockScreenOnLockAndRemovesItOnUnlock() throws Exception {
        connect();
        TeacherPc.send(4, 501, "{\"lockWindow\":1}");
        DisplayService service = displayHost();
        assertTrue("locked", settle(() -> lockView(service) != null && lockView(service).getVisibility() == View.VISIBLE));

        TeacherPc.send(4, 501, "{\"lockWindow\":0}");
        assertTrue("unlocked", settle(() -> lockView(service) == null));
    }

    @Test
    public void locksOnTopWhileTheTeacherPlays() throws Exception {
        connect();
        TeacherPc.send(4, 503, "{\"isPlaying\":1}");
        DisplayService service = displayHost();
        assertTrue("top lock", settle(() -> lockView(service) != null && lockView(service).getVisibility() == View.VISIBLE));
        assertTrue(texts(lockView(service)).contains(app.getString(R.string.showing)));

        TeacherPc.send(4, 503, "{\"isPlaying\":0}");
        assertTrue("released", settle(() -> lockView(service) == null));
    }

    @Test
    public void changesTheSubjectAndRelaysTheShutdown() throws Exception {
        connect();
        TeacherPc.send(4, 601, "{\"subjectName\":\"Physics\"}");
        assertTrue(settle(() -> "Physics".equals(ConnectionInfoHelper.getInstance().getSubject())));
        assertTrue(settle(() -> notified.contains(RemoteControlLogic.ACTION_SUBJECT_CHANGED)));

        TeacherPc.send(4, 504, "");
        assertTrue("shutdown sent to the launcher", settle(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> RemoteControlLogic.ACTION_POWER_OFF.equals(i.getAction())
                        && "com.android.launcher3".equals(i.getPackage()))));
    }

    /** The overlay host that the first display asks for, created as Android would. */
    private DisplayService displayHost() throws InterruptedException {
        assertTrue("display host started", settle(() -> shadowOf(app).peekNextStartedService() != null));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DisplayService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(DisplayService.class, started).create().get();
    }

    private static String texts(android.view.ViewGroup group) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof android.widget.TextView) {
                sb.append(((android.widget.TextView) child).getText()).append('\n');
            } else if (child instanceof android.view.ViewGroup) {
                sb.append(texts((android.view.ViewGroup) child));
            }
        }
        return sb.toString();
    }

    @Test
    public void relaysTheTestChannelsCommands() throws Exception {
        connect();
        TeacherPc.send(100, 502, "{\"username\":\"u7\",\"password\":\"pw\"}");
        assertTrue(settle(() -> notified.contains(TestLogic.ACTION_REQUEST_LOGIN)));
        Object[] args = notifiedArgs.get(notified.indexOf(TestLogic.ACTION_REQUEST_LOGIN));
        assertEquals("u7", args[0]);
        assertEquals("pw", args[1]);
        // 504: the image to upload is the one the client copied from its assets
        TeacherPc.send(100, 504, "");
        assertTrue(settle(() -> notified.contains(TestLogic.ACTION_REQUEST_UPLOAD_IMAGE)));
        String path = (String) notifiedArgs.get(notified.indexOf(TestLogic.ACTION_REQUEST_UPLOAD_IMAGE))[0];
        assertTrue(path, new java.io.File(path).length() > 0);
    }

    /** The school server knows the student (token tk1) and has class c1 in session with the stand-in PC. */
    private void classInSession(String otherLogin) throws Exception {
        classInSession(otherLogin, "");
    }

    private void classInSession(String otherLogin, String roomId) throws Exception {
        LessonsServer.start();
        LessonsServer.load("{\"users\":[{\"userId\":\"s1\",\"token\":\"tk1\",\"name\":\"Lily\""
                + (otherLogin == null ? "" : ",\"otherLogin\":" + otherLogin) + "}],"
                + "\"classes\":[{\"classId\":\"c1\",\"teacherId\":\"t1\",\"roomId\":\"" + roomId + "\","
                + "\"students\":[\"s9\",\"s1\"]}]}");
        HttpHelper.getInstance(app).setAuthToken("tk1");
    }

    /** What EClassControlService does on the connection's steps. */
    private final NotifyListener service = new NotifyListener() {
        private ReceiverInfo receiverInfo;

        @Override
        public void onNotify(Action action, Object... args) {
            CoreManager bus = CoreManager.getInstance();
            if (action.equals(ConnectLogic.ACTION_CLASS_DISCOVERED)) {
                receiverInfo = (ReceiverInfo) args[0];
                bus.postAction(new Action(ConnectLogic.ACTION_CONNECT_TO_WIFI), receiverInfo.getSsid(), receiverInfo.getPassword());
            } else if (action.equals(ConnectLogic.ACTION_WIFI_CONNECTED)) {
                bus.postAction(new Action(ConnectLogic.ACTION_CONNECT_SERVER), receiverInfo);
            } else if (action.equals(ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED) || action.equals(HeartBeatLogic.ACTION_TIMEOUT)) {
                bus.postAction(new Action(HeartBeatLogic.ACTION_STOP));
                bus.postAction(new Action(ConnectLogic.ACTION_SERVER_DISCONNECTED));
                CommandClient.getInstance().disconnect();
                bus.postAction(new Action(ConnectLogic.ACTION_START_CLASS_QUERY), UserHelper.getInstance().getUserId());
            }
        }
    };

    private long handshakes() {
        return TeacherPc.log().stream().filter(line -> line.startsWith("1/1 ")).count();
    }

    @Test
    public void findsTheClassAfterLoginConnectsAndReconnectsAfterADrop() throws Exception {
        classInSession(null);
        CoreManager.getInstance().addNotifyListener(service);
        long before = handshakes();
        CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_START_CLASS_QUERY), "s1");
        assertTrue("connected", settle(() -> notified.contains(ConnectLogic.ACTION_CONNECTING_SERVER_COMPLETE), 8000));
        assertTrue(LessonsServer.log().stream().anyMatch(line -> line.startsWith("GET /api/teaching/v1/class/status/student?studentid=s1")));
        assertTrue(settle(() -> handshakes() == before + 1 && sent("4/1 ")));

        notified.clear();
        TeacherPc.dropAll();
        assertTrue("closed", settle(() -> notified.contains(ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED)));
        assertTrue("connected again", settle(() -> notified.contains(ConnectLogic.ACTION_CONNECTING_SERVER_COMPLETE), 8000));
        assertTrue(settle(() -> handshakes() == before + 2 && TeacherPc.connectedStudents() == 1));
    }

    @Test
    public void reachesThePcThroughItsRoomOnTheMisRelay() throws Exception {
        TeacherPc.openRoom("r1", "t1");
        classInSession(null, "r1");
        CoreManager.getInstance().addNotifyListener(service);
        long before = handshakes();
        CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_START_CLASS_QUERY), "s1");
        assertTrue("connected", settle(() -> notified.contains(ConnectLogic.ACTION_CONNECTING_SERVER_COMPLETE), 8000));
        assertTrue("handshake and ping", settle(() -> handshakes() == before + 1 && sent("4/1 ")));
        assertEquals(0, TeacherPc.connectedStudents());
        TeacherPc.send(4, 601, "{\"subjectName\":\"Chemistry\"}");
        assertTrue(settle(() -> "Chemistry".equals(ConnectionInfoHelper.getInstance().getSubject())));
    }

    @Test
    public void aKickOffAnswerLogsOut() throws Exception {
        classInSession("{\"deviceName\":\"pad-2\"}");
        connect();
        // connected, the client checks (then every 5 s) that the session is still its own
        assertTrue("kicked off", settle(() -> notified.contains(ConnectLogic.ACTION_LOGOUT_FOR_KICK_OFF), 8000));
        assertTrue(LessonsServer.log().stream().anyMatch(line -> line.startsWith("GET /api/security/v1/online")));
        Object[] args = notifiedArgs.get(notified.indexOf(ConnectLogic.ACTION_LOGOUT_FOR_KICK_OFF));
        assertEquals(R.string.account_kicked_off, args[0]);
    }

    private static LockView lockView(DisplayService service) {
        for (int i = 0; i < service.getContainer().getChildCount(); i++) {
            if (service.getContainer().getChildAt(i) instanceof LockView) {
                return (LockView) service.getContainer().getChildAt(i);
            }
        }
        return null;
    }
}
