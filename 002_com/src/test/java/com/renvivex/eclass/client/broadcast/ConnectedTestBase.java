package com.renvivex.eclass.client.broadcast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.NotifyListener;
import com.renvivex.eclass.client.EClassApplication;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.model.http.ReceiverInfo;
import com.renvivex.eclass.client.model.http.UserInfo;
import com.renvivex.eclass.client.socket.CommandClient;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TeacherPc;

/** Connects the client to the teacher's-PC stand-in, as ClassroomConnectionTest does; the broadcast tests go on from there. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConnectedTestBase {

    protected final List<String> notified = new CopyOnWriteArrayList<>();
    protected final List<Object[]> notifiedArgs = new CopyOnWriteArrayList<>();
    private final NotifyListener foreground = (action, args) -> {
        notifiedArgs.add(args);
        notified.add(action.getKey());
    };
    protected Application app;

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EClassApplication.init(app);
        String address = TeacherPc.start();
        CoreManager.getInstance().addNotifyListener(foreground);
        UserInfo user = new UserInfo();
        user.setId("s1");
        user.setName("Lily");
        UserHelper.getInstance().setUserInfo(user);
        ReceiverInfo info = new ReceiverInfo();
        info.setClassId("c1");
        info.setRoomId("");
        info.setTeacherId("t1");
        info.setAddress(address);
        CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_CONNECT_SERVER), info);
        assertTrue("connected", settle(() -> notified.contains(ConnectLogic.ACTION_CONNECTING_SERVER_COMPLETE)));
    }

    @After
    public void disconnect() throws Exception {
        CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_SERVER_DISCONNECTED));
        CommandClient.getInstance().disconnect();
        TeacherPc.dropAll();
        settle(() -> TeacherPc.connectedStudents() == 0);
        CoreManager.getInstance().removeNotifyListener(foreground);
    }

    /** Runs the main looper, its clock following real time, until done or the time is up. */
    protected static boolean settle(BooleanSupplier done) throws InterruptedException {
        for (long t = 0; t < 5000 && !done.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
