package standin;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.MotionEvent;

import com.renvivex.seewoboardservice.IAidlCallInterface;
import com.renvivex.seewoboardservice.IAidlCallbackInterface;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the tablet's writing-board service, the external board's side on the tablet (a
 * device; package com.renvivex.seewoboardservice, action com.renvivex.RenvivexBoardService), answering
 * IAidlCallInterface. A drawing board's dispatcher (libseewoboardservice) binds it and registers its
 * callback under its view's hash (sendMessageWithCallback; a null callback ends it); a try or test
 * sends the board's messages with connect() ("onSizeConfirmed" {"x","y"}, then "onConnect") and
 * disconnect() ("onDisConnect"), and a pen stroke's points with stroke() (onMotion, 0..65535 on each
 * axis), to every registered board. start() installs it for that Intent in Robolectric's bindService,
 * inside the sandbox (by reflection: Robolectric is on the class path of the tests and the start
 * command, not of the app), and forgets the boards registered before.
 */
public final class BoardService extends IAidlCallInterface.Stub {

    private static final String PACKAGE = "com.renvivex.seewoboardservice";
    private static final Map<String, IAidlCallbackInterface> sBoards = new ConcurrentHashMap<>();

    private BoardService() {
    }

    public static synchronized String start() throws ReflectiveOperationException {
        sBoards.clear();
        Intent intent = new Intent("com.renvivex.RenvivexBoardService").setPackage(PACKAGE);
        Class<?> shadow = Class.forName("org.robolectric.shadows.ShadowInstrumentation");
        Object instrumentation = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class)
                .invoke(null, shadow.getMethod("getInstrumentation").invoke(null));
        Method install = shadow.getDeclaredMethod("setComponentNameAndServiceForBindServiceForIntent",
                Intent.class, ComponentName.class, IBinder.class);
        install.setAccessible(true);
        install.invoke(instrumentation, intent, new ComponentName(PACKAGE, PACKAGE + ".RenvivexBoardService"),
                new BoardService());
        return intent.getAction();
    }

    /** Whether the board of this view (the view its dispatcher is attached to) has registered. */
    public static boolean serves(Object view) {
        return sBoards.containsKey(String.valueOf(view.hashCode()));
    }

    /** The board is plugged in: its size, then onConnect. */
    public static void connect(int width, int height) throws Exception {
        send("onSizeConfirmed", "{\"x\":" + width + ",\"y\":" + height + "}");
        send("onConnect", "");
    }

    public static void disconnect() throws Exception {
        send("onDisConnect", "");
    }

    /** A pen stroke through the points x0, y0, x1, y1, … (0..65535): down at the first, up at the last. */
    public static void stroke(float... points) throws Exception {
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            for (IAidlCallbackInterface board : sBoards.values()) {
                // x, y, pressure, action, as the dispatcher reads them
                board.onMotion(points[i], points[i + 1], 1f, action);
            }
        }
    }

    private static void send(String event, String message) throws Exception {
        for (IAidlCallbackInterface board : sBoards.values()) {
            board.onMessage(event, message);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** "active" with a view's hash: that board is shown; every registered board gets the pen here. */
    @Override
    public void sendMessage(String topic, String message) {
    }

    @Override
    public void sendMessageWithCallback(String topic, String message, IAidlCallbackInterface callback) {
        if (callback != null) {
            sBoards.put(message, callback);
        } else {
            sBoards.remove(message);
        }
    }
}
