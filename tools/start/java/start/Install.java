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
