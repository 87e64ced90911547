package com.renvivex.eclass.studentzone;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory;
import com.renvivex.eclass.studentzone.common.SignatureChecker;
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper;
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo;
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory;

import standin.LessonsServer;

import start.ExitTrap;
import start.Install;

/**
 * The student app of the tests, started from behind its signature check. Robolectric takes this
 * class ("Test" + the manifest's application) for StudentApplication: it is created as the app
 * does, the manifest's providers first (Robolectric installs none by itself), StudentApplication's
 * onCreate runs and its SignatureChecker ends the unsigned app (the package has no signature: the
 * check's exception leaves onCreate, as it ends the process on a device; a mismatch would be its
 * System.exit, trapped); then it goes on with StudentApplication's own steps after the check. A test of the plain start names
 * StudentApplication in its @Config.
 */
public class TestStudentApplication extends StudentApplication {

    @Override
    public void onCreate() {
        installProviders();
        ExitTrap.arm();
        try {
            super.onCreate();
            throw new IllegalStateException("the signature check let the unsigned app go on");
        } catch (RuntimeException e) {
            StackTraceElement origin = Install.origin(e);
            if (origin == null || !origin.getClassName().equals(SignatureChecker.class.getName())) {
                throw e;
            }
        } finally {
            ExitTrap.disarm();
        }
        afterSignatureCheck();
    }

    @SuppressWarnings("unchecked")
    private void installProviders() {
        try {
            // FileProvider keeps its paths per authority in a static cache, which outlives the data
            // directory of an earlier test in this class loader (a device starts a new process).
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // so does ViewModelFactory's process-wide cache of view models (one holds the wrong-answer reasons)
            Field factory = ViewModelFactory.class.getDeclaredField("INSTANCE");
            factory.setAccessible(true);
            factory.set(null, null);
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name))
                        .create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The lessons server holds the given data, and the user is signed in as StudentUserService saves a
     * signed-in user: the user's database holds the user with its token. signOut closes the database.
     */
    public static void signIn(String userId, String token, String lessonsData) throws Exception {
        WebServiceFactory.Companion.buildWebServiceWithURL(LessonsServer.start());
        LessonsServer.load(lessonsData);
        StudentDBHelper.INSTANCE.openDatabase(userId);
        UserDataInfo user = new UserDataInfo();
        user.userId = userId;
        user.setToken(token);
        StudentDBHelper.INSTANCE.getDatabase().userDao().insertUser(user);
    }

    public static void signOut() {
        StudentDBHelper.INSTANCE.getDatabase().close();
        StudentDBHelper.INSTANCE.release();
    }

    /** The first view of a class in a tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tests' one wait: runs the main looper until the condition holds, 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
