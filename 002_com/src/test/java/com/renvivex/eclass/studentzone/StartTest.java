package com.renvivex.eclass.studentzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.eclass.login.LoginHelper;
import com.renvivex.eclass.login.R;
import com.renvivex.eclass.login.ui.widget.UserLoginInputView;
import com.renvivex.eclass.studentzone.ui.activity.StudentLoadingActivity;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SignInServer;

/**
 * The start behind the signature check (the app is TestStudentApplication): the login screen and
 * its messages, a relaunch (the sign-in on to the main screen: MainScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void servers() throws Exception {
        SignInServer.start();
    }

    @Test
    public void startBehindTheCheckShowsTheLoginScreen() {
        StudentApplication app = (StudentApplication) RuntimeEnvironment.getApplication();
        Activity login = startNext(app);
        assertEquals(com.renvivex.eclass.login.ui.MainActivity.class, login.getClass());
        assertTrue(login.findViewById(R.id.user_code_input_view).isShown());
        assertTrue(login.findViewById(R.id.user_password_input_view).isShown());
    }

    @Test
    public void emptyFieldAndWrongPasswordShowTheLoginMessages() {
        StudentApplication app = (StudentApplication) RuntimeEnvironment.getApplication();
        Activity login = startNext(app);

        signIn(login, "", "123456");
        assertEquals(login.getString(R.string.login_code_empty), error(login, R.id.user_code_input_view));

        signIn(login, "20190101", "");
        assertEquals(login.getString(R.string.login_password_empty), error(login, R.id.user_password_input_view));

        signIn(login, "20190101", "000000");
        String wrong = login.getString(R.string.login_password_error);
        waitFor(() -> wrong.equals(error(login, R.id.user_password_input_view)));
        assertTrue(!login.isFinishing());
        assertEquals("", LoginHelper.getInstance().getUserInfo());
    }

    @Test
    public void relaunchReturnsToTheLoadingScreen() {
        StudentApplication app = (StudentApplication) RuntimeEnvironment.getApplication();
        startNext(app);
        StudentLoadingActivity loading = Robolectric.buildActivity(StudentLoadingActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();

        app.relaunch();
        assertTrue(loading.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StudentLoadingActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Builds the activity the app started last (as the device would show it). */
    private static Activity startNext(StudentApplication app) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app started no activity", next);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void signIn(Activity login, String code, String password) {
        ((UserLoginInputView) login.findViewById(R.id.user_code_input_view)).setInput(code);
        ((UserLoginInputView) login.findViewById(R.id.user_password_input_view)).setInput(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static String error(Activity login, int inputView) {
        TextView text = ((ViewGroup) login.findViewById(inputView)).findViewById(R.id.login_error_text_view);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    /** Runs the main looper on real time (the sign-in runs on its own thread) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        TestStudentApplication.waitFor(condition);
    }
}
