package com.renvivex.eclass.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.NotifyListener;
import com.renvivex.eclass.client.display.DisplayService;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.logic.RemoteControlLogic;
import com.renvivex.eclass.client.logic.TestLogic;
import com.renvivex.eclass.client.view.LockView;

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

import standin.TeacherPc;

/**
 * The classroom connection against the teacher's-PC stand-in, once the class is found
 * (Classroom.connect posts the control service's connect step): the handshake, the lock screen and the top lock, the subject and
 * the shutdown, the test channel. The service's own steps (start, heartbeat, reconnect, MIS room,
 * kick-off) are in service/EClassControlServiceTest.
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
        Classroom.hangUp();
        CoreManager.getInstance().removeNotifyListener(foreground);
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
        String request = TeacherPc.log().stream().filter(l -> l.startsWith("1/1 ")).reduce((a, b) -> b).orElse("");
        assertTrue(request, request.contains("\"id\":\"s1\"") && request.contains("\"functionVersions\":{\"4\":2}"));
        // after the 1001 answer the student pings, and the PC's status answers it
        assertTrue(settle(() -> sent("4/1 ")));
        assertEquals(TeacherPc.httpPort, ConnectionInfoHelper.getInstance().getPort());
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

    private static LockView lockView(DisplayService service) {
        for (int i = 0; i < service.getContainer().getChildCount(); i++) {
            if (service.getContainer().getChildAt(i) instanceof LockView) {
                return (LockView) service.getContainer().getChildAt(i);
            }
        }
        return null;
    }
}
