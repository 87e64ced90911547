package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command of the README: starts one app under Robolectric from its real start and shows
 * the screen it reaches. Not a test (surefire's default run leaves it out by its name); run it with
 *
 *   mvn -B -q -pl MODULE test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [options]
 *
 *   -Dstart.activity=CLASS   the activity to start (default: the manifest's launcher activity)
 *   -Dstart.extras=k=v,k=v   String extras of the starting Intent
 *   -Dstart.png=PATH         where the screenshot goes (default target/start.png)
 *   -Dstart.wait=MS          how long the app runs after the start (default 2000)
 *   -Dstart.servers=CLASSES  stand-in servers the app needs, classes with a static start(), started
 *                            before the app (the module pom sets them)
 *   -Dstart.behind=METHOD    start from behind a check that ends the app in Application.onCreate:
 *                            once it has, the Application goes on with this method of its own
 *                            (the student app: afterSignatureCheck)
 *
 * The app is installed with the permissions its manifest requests (Install), the Application of the
 * manifest starts, then the activity with an explicit Intent. The main
 * looper runs with its clock following real time, so background work (an HTTP call) and delayed
 * messages happen. It prints the visible view tree (class, id entry name, text) and saves a
 * screenshot (native graphics). An app that ends its process with System.exit is reported as
 * "finished" (ExitTrap). Activities that the app and its screens start (startActivity) are started
 * in turn; the screen shown is the last of them that is not finishing.
 */
@RunWith(AppStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    /**
     * The app's runner. (Where a module's tests take another Application, its
     * src/test/resources/start/robolectric.properties names the app's.)
     */
    public static class Runner extends RobolectricTestRunner {
        /** The app's providers are installed before its Application's onCreate, as on a device. */
        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        // the stand-in servers, in the sandbox as the tests start them, before the (lazy) app is built
        for (String server : System.getProperty("start.servers", "").split(",")) {
            if (!server.trim().isEmpty()) {
                Object where = Class.forName(server.trim()).getMethod("start").invoke(null);
                System.out.println("server " + server.trim() + (where != null ? ": " + where : ""));
            }
        }
        String behind = System.getProperty("start.behind", "");
        Application app;
        if (behind.isEmpty()) {
            Throwable end = Install.startTrapped();
            if (end != null) {
                printLog();
                System.out.println("finished: the app ended in " + RuntimeEnvironment.getApplication().getClass().getName()
                        + ".onCreate: " + end + " at " + Install.origin(end));
                return;
            }
            app = RuntimeEnvironment.getApplication();
        } else {
            app = Install.startBehind(behind);
        }
        System.out.println("application " + app.getClass().getName());
        Intent intent = new Intent();
        String activity = System.getProperty("start.activity", "");
        if (activity.isEmpty()) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null || launch.getComponent() == null) {
                System.out.println("no launcher activity in the manifest: give -Dstart.activity");
                return;
            }
            activity = launch.getComponent().getClassName();
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setClassName(app, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                intent.putExtra(extra.substring(0, eq).trim(), extra.substring(eq + 1).trim());
            }
        }
        System.out.println("start " + activity + " " + intent.getExtras());

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(activity, true,
                AppStart.class.getClassLoader());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        ExitTrap.arm();
        try {
            controller.setup();
            long end = System.currentTimeMillis() + Long.getLong("start.wait", 2000);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        } catch (Throwable t) {
            ExitTrap.ExitException exit = ExitTrap.exitOf(t);
            if (exit == null) {
                throw t;
            }
            printLog();
            System.out.println("finished: " + cls.getSimpleName() + " ended the app with System.exit("
                    + exit.status + ")");
            return;
        } finally {
            ExitTrap.disarm();
        }

        printLog();
        Activity shown = controller.get();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            System.out.println("start " + next.getComponent().getClassName() + " " + next.getExtras());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(
                    next.getComponent().getClassName(), true, AppStart.class.getClassLoader());
            Activity started = Robolectric.buildActivity(nextClass, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (!started.isFinishing()) {
                shown = started;
            }
        }
        System.out.println("screen " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
        View root = shown.getWindow().getDecorView();
        print(root, "  ");
        File png = new File(System.getProperty("start.png", "target/start.png"));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x"
                + bitmap.getHeight() + ")");
    }

    /** What the app wrote to logcat. */
    private static void printLog() {
        System.out.println("log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("  " + "??VDIWEA".charAt(Math.min(item.type, 7)) + "/" + item.tag + ": " + item.msg);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
