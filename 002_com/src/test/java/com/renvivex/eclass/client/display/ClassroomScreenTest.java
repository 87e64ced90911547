package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.NotifyListener;
import com.renvivex.eclass.client.Classroom;
import com.renvivex.eclass.client.helper.DisplayContextHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.renvivex.eclass.studentzone.TestStudentApplication;

import standin.TeacherPc;

/**
 * The classroom screens against the teacher's-PC stand-in: the student is connected, the PC sends
 * a command, the overlay host shows the display, and what the student does goes back to the PC.
 */
public abstract class ClassroomScreenTest {

    protected final List<String> notified = new CopyOnWriteArrayList<>();
    protected final List<Object[]> notifiedArgs = new CopyOnWriteArrayList<>();
    private final NotifyListener foreground = (action, args) -> {
        notifiedArgs.add(args);
        notified.add(action.getKey());
    };
    protected Application app;
    private DisplayService host;

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String address = Classroom.start(app);
        CoreManager.getInstance().addNotifyListener(foreground);
        Classroom.connect(address, notified);
    }

    @After
    public void disconnect() throws Exception {
        Classroom.hangUp();
        CoreManager.getInstance().removeNotifyListener(foreground);
    }

    /**
     * The overlay's display state is the process's (one DisplayContextHelper): what a test left open
     * is dropped with it, whether the test passed or not, so that it does not carry into the next.
     */
    @After
    public void dropDisplays() throws Exception {
        DisplayContextHelper helper = DisplayContextHelper.getInstance();
        for (String name : new String[]{"displays", "pendingActions"}) {
            Field field = DisplayContextHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            for (Object display : (List<?>) field.get(helper)) {
                if (display instanceof NotifyListener) {
                    CoreManager.getInstance().removeNotifyListener((NotifyListener) display);
                }
            }
            ((List<?>) field.get(helper)).clear();
        }
        for (String name : new String[]{"displayContext", "currentDisplay"}) {
            Field field = DisplayContextHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(helper, null);
        }
    }

    /** Runs the main looper, its clock following real time, until done or the time is up. */
    protected static boolean settle(BooleanSupplier done) throws InterruptedException {
        return Classroom.settle(done);
    }

    /** What the student sent to the PC with this "type/id", in order. */
    protected static List<String> sent(String typeAndId) {
        List<String> bodies = new ArrayList<>();
        for (String line : TeacherPc.log()) {
            if (line.startsWith(typeAndId + " ")) {
                bodies.add(line.substring(typeAndId.length() + 1));
            }
        }
        return bodies;
    }

    /** The overlay host that the first display asks for, created as Android would, laid out on a 1920x1080 screen. */
    protected ViewGroup screen() {
        if (host == null) {
            boolean up;
            try {
                up = settle(() -> {
                    // Other services the app starts meanwhile may come first: skip them.
                    Intent next;
                    while ((next = shadowOf(app).peekNextStartedService()) != null && (next.getComponent() == null
                            || !DisplayService.class.getName().equals(next.getComponent().getClassName()))) {
                        shadowOf(app).getNextStartedService();
                    }
                    return next != null;
                });
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            assertTrue("display host started", up);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(DisplayService.class.getName(), started.getComponent().getClassName());
            host = Robolectric.buildService(DisplayService.class, started).create().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = host.getContainer();
        container.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1920, 1080);
        return container;
    }

    /** The shown text views of a tree, in order. */
    protected static List<TextView> texts(View view) {
        List<TextView> found = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    protected static String text(View view) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : texts(view)) {
            sb.append(t.getText()).append('\n');
        }
        return sb.toString();
    }

    /** The first view of a class in a tree, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        return TestStudentApplication.find(view, type);
    }
}
