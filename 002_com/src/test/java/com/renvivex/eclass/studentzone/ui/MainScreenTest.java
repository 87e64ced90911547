package com.renvivex.eclass.studentzone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.eclass.client.activity.EmptyActivity;
import com.renvivex.eclass.login.LoginHelper;
import com.renvivex.eclass.login.R;
import com.renvivex.eclass.login.ui.widget.UserLoginInputView;
import com.renvivex.eclass.studentzone.StudentApplication;
import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.ui.activity.MainActivity;
import com.renvivex.eclass.studentzone.ui.activity.StudentLoadingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LessonsServer;
import standin.SignInServer;

/**
 * The main screen and the notifications badge: after the sign-in (the account saved) the loading screen opens
 * MainActivity with its four tabs, the first tab's fragment shown, and the classroom client's
 * start; a pushed New-Notice message shows the badge on the notifications tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void signInReachesTheMainScreenWithItsTabsAndTheBadgeFollowsANewNotice() throws Exception {
        SignInServer.start();
        LessonsServer.start();
        StudentApplication app = (StudentApplication) RuntimeEnvironment.getApplication();
        Activity login = build(shadowOf(app).getNextStartedActivity());
        StudentLoadingActivity loading = Robolectric.buildActivity(StudentLoadingActivity.class).setup().get();
        // with no one signed in it opens the login screen, as the app's start does
        assertEquals(login.getClass().getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        ((UserLoginInputView) login.findViewById(R.id.user_code_input_view)).setInput("20190101");
        ((UserLoginInputView) login.findViewById(R.id.user_password_input_view)).setInput("123456");
        login.findViewById(R.id.btn_login).performClick();
        TestStudentApplication.waitFor(login::isFinishing);
        // the account's token, authorisation, analytics profile and student record are saved
        JSONObject user = new JSONObject(LoginHelper.getInstance().getUserInfo());
        assertFalse(user.getString("token").isEmpty());
        assertEquals(2, user.getInt("auth"));
        assertEquals("u-20190101", user.getString("userId"));
        assertEquals("Li Lei", user.getString("name"));

        MainActivity main = TestStudentApplication.mainFrom(loading);
        assertTrue(loading.isFinishing());
        int[] tabs = {com.renvivex.eclass.studentzone.R.string.study_task, com.renvivex.eclass.studentzone.R.string.mistake_collection,
                com.renvivex.eclass.studentzone.R.string.my_zone, com.renvivex.eclass.studentzone.R.string.notification};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(main.getString(tabs[i]), main.navigationView.getItem(i).getText());
        }
        TestStudentApplication.waitFor(() -> main.getSupportFragmentManager().findFragmentById(
                com.renvivex.eclass.studentzone.R.id.container) != null);
        assertEquals(EmptyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        View badge = badge(main.navigationView.getItem(3).getItemView());
        assertEquals(View.INVISIBLE, badge.getVisibility());
        app.sendBroadcast(new Intent("com.renvivex.library.push.intent.MESSAGE_RECEIVED")
                .addCategory(app.getPackageName())
                .putExtra("extra_message", "{\"msgType\":\"Notice\",\"msgBody\":{\"msgKey\":\"New-Notice\",\"msgValue\":{}}}"));
        TestStudentApplication.waitFor(() -> badge.getVisibility() == View.VISIBLE);
    }

    @After
    public void close() {
        TestStudentApplication.closeMain(); // as a device ends it
    }

    private static Activity build(Intent intent) throws ClassNotFoundException {
        assertNotNull("no activity started", intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The tab's badge: the item view's last child. */
    private static View badge(ViewGroup item) {
        return item.getChildAt(item.getChildCount() - 1);
    }
}
