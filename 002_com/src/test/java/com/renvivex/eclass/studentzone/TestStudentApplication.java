package com.renvivex.eclass.studentzone;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import com.evrebex.myou.update.DownLoadService;
import com.renvivex.eclass.login.util.SharedPreferenceUtils;
import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory;
import com.renvivex.eclass.studentzone.common.SignatureChecker;
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper;
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo;
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory;
import com.renvivex.eclass.studentzone.ui.activity.MainActivity;
import com.renvivex.eclass.studentzone.ui.activity.StudentLoadingActivity;
import com.tencent.bugly.crashreport.CrashReport;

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
        // Bugly's crash server is not rebuilt: its reports go to this machine, where nothing answers
        CrashReport.setServerUrl("http://127.0.0.1:9/");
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
     * The lessons server holds the given data, and the user is signed in as the login screen and
     * StudentUserService save a signed-in user: the login's record with the token, the user's database
     * holding the user with its token. signOut closes the main screens opened since, and the database.
     */
    public static void signIn(String userId, String token, String lessonsData) throws Exception {
        WebServiceFactory.Companion.buildWebServiceWithURL(LessonsServer.start());
        LessonsServer.load(lessonsData);
        StudentDBHelper.INSTANCE.openDatabase(userId);
        UserDataInfo user = new UserDataInfo();
        user.userId = userId;
        user.setToken(token);
        StudentDBHelper.INSTANCE.getDatabase().userDao().insertUser(user);
        SharedPreferenceUtils.saveString("key_user_info", "{\"userId\":\"" + userId + "\",\"token\":\"" + token + "\"}");
    }

    private static final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    /** The main screen as the app opens it: the loading screen of the given entry (a launcher's, a deep link's) hands its extras on. */
    public static MainActivity main(Intent entry) {
        return mainFrom(Robolectric.buildActivity(StudentLoadingActivity.class, entry).setup().get());
    }

    /** The main screen that the loading screen started, the update agent's service bound as the system binds it (the zone tab's upgrade check). */
    public static MainActivity mainFrom(StudentLoadingActivity loading) {
        StudentApplication app = (StudentApplication) loading.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadService.class),
                Robolectric.setupService(DownLoadService.class).onBind(new Intent(app, DownLoadService.class)));
        Intent next = shadowOf(loading).getNextStartedActivity();
        if (next == null) throw new AssertionError("the loading screen opened no main screen");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        mains.add(main);
        return main.get();
    }

    /**
     * The main screen opened from the launcher, the classroom client it starts left aside, on the tab
     * (0 study tasks, 1 wrong set, 2 my zone, 3 notifications) that a user's tap selects.
     */
    public static MainActivity openMain(int tab) {
        MainActivity main = main(new Intent());
        shadowOf(main).clearNextStartedActivities();
        return showTab(main, tab);
    }

    public static MainActivity showTab(MainActivity main, int tab) {
        View item = main.navigationView.getItem(tab).getItemView();
        long now = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // a single tap is confirmed once the double tap's time has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    /** Ends the main screens as a device does: MainActivity.onDestroy clears the process-wide tabs (FragmentFactory). */
    public static void closeMain() {
        for (ActivityController<MainActivity> main : mains) {
            if (!main.get().isDestroyed()) main.pause().stop().destroy();
        }
        mains.clear();
    }

    public static void signOut() {
        closeMain();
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

    /** The text of the toast shown last (a toast showing its own text view), once the main looper's posts have run. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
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
