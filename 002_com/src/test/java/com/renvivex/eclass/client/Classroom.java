package com.renvivex.eclass.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.logic.HeartBeatLogic;
import com.renvivex.eclass.client.model.http.ReceiverInfo;
import com.renvivex.eclass.client.model.http.UserInfo;
import com.renvivex.eclass.client.socket.CommandClient;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.TeacherPc;

/** The classroom tests' shared steps: the student s1 in the stand-in PC's class, its connection, the wait. */
public final class Classroom {

    private Classroom() {
    }

    /** The client as the app starts it, the teacher's-PC stand-in and the signed-in student s1 (token tk1); returns the PC's address. */
    public static String start(Application app) throws IOException {
        EClassApplication.init(app);
        String address = TeacherPc.start();
        UserInfo user = new UserInfo();
        user.setId("s1");
        user.setName("Lily");
        UserHelper.getInstance().setUserInfo(user);
        // as the control service keeps the saved login's token
        UserHelper.getInstance().setToken("tk1");
        return address;
    }

    /** The control service's steps once the class is found: keeps the class id, connects to the PC, waits for the handshake and the PC's status. */
    public static void connect(String address, List<String> notified) throws InterruptedException {
        ReceiverInfo info = new ReceiverInfo();
        info.setClassId("c1");
        info.setRoomId("");
        info.setTeacherId("t1");
        info.setAddress(address);
        ConnectionInfoHelper.getInstance().setSubject(null);
        UserHelper.getInstance().setClassId(info.getClassId());
        CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_CONNECT_SERVER), info);
        assertTrue("connected", settle(() -> notified.contains(ConnectLogic.ACTION_CONNECTING_SERVER_COMPLETE)));
        assertTrue("PC status received", settle(() -> ConnectionInfoHelper.getInstance().getSubject() != null));
    }

    /** Ends the connection on both sides. */
    public static void hangUp() throws InterruptedException {
        CoreManager.getInstance().postAction(new Action(HeartBeatLogic.ACTION_STOP));
        CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_SERVER_DISCONNECTED));
        CommandClient.getInstance().disconnect();
        TeacherPc.dropAll();
        settle(() -> TeacherPc.connectedStudents() == 0);
    }

    /** Runs the main looper, its clock following real time, until done or the time is up. */
    public static boolean settle(BooleanSupplier done, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    public static boolean settle(BooleanSupplier done) throws InterruptedException {
        return settle(done, 5000);
    }
}
