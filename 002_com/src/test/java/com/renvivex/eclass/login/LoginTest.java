package com.renvivex.eclass.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.eclass.login.ui.MainActivity;
import com.renvivex.eclass.login.ui.widget.UserLoginInputView;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SignInServer;

/**
 * The login screen and its worker chain against the sign-in stand-in: an account it holds signs in
 * (token, authorisation, analytics profile and student record saved), an empty field and a wrong
 * password show the screen's own messages.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Activity login;

    @BeforeClass
    public static void servers() throws Exception {
        SignInServer.start();
    }

    @Before
    public void openLoginScreen() {
        LoginHelper.Companion.init(RuntimeEnvironment.getApplication());
        login = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void anAccountOfTheServiceSignsIn() throws Exception {
        signIn("20190101", "123456");
        waitFor(login::isFinishing);
        JSONObject user = new JSONObject(LoginHelper.getInstance().getUserInfo());
        assertFalse(user.getString("token").isEmpty());
        assertEquals(2, user.getInt("auth"));
        assertEquals("u-20190101", user.getString("userId"));
        assertEquals("Li Lei", user.getString("name"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheScreensMessages() {
        signIn("", "123456");
        assertEquals(login.getString(R.string.login_code_empty), error(R.id.user_code_input_view));

        signIn("20190101", "");
        assertEquals(login.getString(R.string.login_password_empty), error(R.id.user_password_input_view));

        signIn("20190101", "000000");
        String wrong = login.getString(R.string.login_password_error);
        waitFor(() -> wrong.equals(error(R.id.user_password_input_view)));
        assertTrue(!login.isFinishing());
        assertEquals("", LoginHelper.getInstance().getUserInfo());
    }

    private void signIn(String code, String password) {
        ((UserLoginInputView) login.findViewById(R.id.user_code_input_view)).setInput(code);
        ((UserLoginInputView) login.findViewById(R.id.user_password_input_view)).setInput(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private String error(int inputView) {
        TextView text = ((ViewGroup) login.findViewById(inputView)).findViewById(R.id.login_error_text_view);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    /** Runs the main looper on real time (the sign-in runs on its own thread) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        com.renvivex.eclass.studentzone.TestStudentApplication.waitFor(condition);
    }
}
