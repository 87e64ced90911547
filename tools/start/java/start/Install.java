package start;

import android.app.Application;
import android.app.UiAutomation;
import android.content.pm.PackageParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Properties;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageParser;

/**
 * Starts the app as a device does after `adb install -g`: the permissions its manifest requests are
 * granted (Robolectric grants none), then its Application is created. Used with
 * {@code @LazyApplication(LazyLoad.ON)}, so that the grant comes before Application.onCreate.
 */
public final class Install {

    private Install() {
    }

    /**
     * Creates the app's Application as start() does, with System.exit trapped, and returns what
     * ended the app in Application.onCreate (the student app's SignatureChecker): the trapped exit
     * or the exception that left onCreate, as it ends the process on a device; null when the app
     * was not ended. The created Application stays the test's Application.
     */
    public static Throwable startTrapped() {
        ExitTrap.arm();
        try {
            start();
            return null;
        } catch (RuntimeException e) {
            Application app = currentApplication();
            if (app == null) {
                throw e;
            }
            RuntimeEnvironment.setApplicationSupplier(() -> app);
            RuntimeEnvironment.application = app;
            ExitTrap.ExitException exit = ExitTrap.exitOf(e);
            return exit != null ? exit : e;
        } finally {
            ExitTrap.disarm();
        }
    }

    /** Where the end came from: the first frame of the app's own code (not the JDK or Robolectric). */
    public static StackTraceElement origin(Throwable end) {
        for (Throwable t = end; t != null; t = t.getCause()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                String cls = frame.getClassName();
                if (!cls.startsWith("java.") && !cls.startsWith("jdk.") && !cls.startsWith("kotlin.")
                        && !cls.startsWith("start.") && !cls.startsWith("android.")) {
                    return frame;
                }
            }
        }
        return null;
    }

    /**
     * Starts the app from behind the check that ends it in Application.onCreate: startTrapped(),
     * then the Application goes on with its method resume (onCreate's steps after the check).
     */
    public static Application startBehind(String resume) {
        Throwable end = startTrapped();
        if (end == null) {
            throw new IllegalStateException("the app was not ended in Application.onCreate");
        }
        System.out.println("the app ended in Application.onCreate (" + end + " at " + origin(end)
                + "); going on with " + resume);
        Application app = RuntimeEnvironment.getApplication();
        try {
            app.getClass().getMethod(resume).invoke(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(resume, e);
        }
        return app;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application start() {
        Properties config = new Properties();
        try (InputStream in = Install.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("no resource apk (target/test-classes/com/android/tools)", e);
        }
        PackageParser.Package pkg = ShadowPackageParser.callParsePackage(
                Paths.get(config.getProperty("android_resource_apk")));
        UiAutomation automation = ShadowInstrumentation.getInstrumentation().getUiAutomation();
        for (String permission : pkg.requestedPermissions) {
            automation.grantRuntimePermission(pkg.packageName, permission);
        }
        return RuntimeEnvironment.getApplication();
    }
}
