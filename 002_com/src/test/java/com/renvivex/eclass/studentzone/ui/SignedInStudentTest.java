package com.renvivex.eclass.studentzone.ui;

import static com.renvivex.eclass.studentzone.TestStudentApplication.find;
import static com.renvivex.eclass.studentzone.TestStudentApplication.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrebex.util.AppUtil;
import com.google.gson.JsonObject;
import com.renvivex.eclass.login.ui.widget.UserLoginInputView;
import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.common.utils.SystemUtil;
import com.renvivex.eclass.studentzone.exercise.ui.activity.QuestionDetailActivity;
import com.renvivex.eclass.studentzone.myzone.R;
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.StudentProfileActivity;
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.StudentUpdatePwdActivity;
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.StudentValidPwdActivity;
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.WeekStudyStatusActivity;
import com.renvivex.eclass.studentzone.myzone.ui.widget.MultiProgressView;
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper;
import com.renvivex.eclass.studentzone.router.Router;
import com.renvivex.eclass.studentzone.service.StudentUserService;
import com.renvivex.eclass.studentzone.studytask.ui.widget.TaskView;
import com.renvivex.eclass.studentzone.ui.activity.MainActivity;
import com.renvivex.eclass.studentzone.ui.activity.StudentLoadingActivity;
import com.renvivex.eclass.studentzone.wrongset.ui.activity.ChapterWrongQuestionActivity;
import com.renvivex.library.mc.RenvivexMessageCenter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.LessonsServer;
import standin.PushServer;
import standin.SignInServer;
import standin.UpdateServer;

/**
 * A new student's day: signed in through the login screen with an account of the sign-in
 * stand-in, the lessons server knows the student by the sign-in's token; each tab from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedInStudentTest {

    private static final String LOGIN = com.renvivex.eclass.login.ui.MainActivity.class.getName();

    private JsonObject account;

    @BeforeClass
    public static void servers() throws Exception {
        SignInServer.start();
        LessonsServer.start(); // before the app reads its settings
        UpdateServer.start();
        PushServer.start(); // the session's push connection
    }

    /** The student u-20190101 (account 20190101) and a classmate, a finished exercise, a week's records. */
    @Before
    public void store() {
        long[] week = {SystemUtil.INSTANCE.getCurrentWeekRange()[0], SystemUtil.INSTANCE.getCurrentWeekRange()[1]};
        long mid = (week[0] + week[1]) / 2;
        LessonsServer.load("{\"users\":[{\"userId\":\"u-20190101\",\"name\":\"Li Lei\",\"className\":\"Class 3\"},"
                + "{\"userId\":\"u-20190102\",\"name\":\"Han Meimei\",\"className\":\"Class 3\"}],"
                + "\"subjects\":[{\"code\":\"math\",\"name\":\"Math\"}],"
                + "\"performances\":[{\"userId\":\"u-20190101\",\"time\":" + mid + ",\"kind\":\"recommend\"}],"
                + "\"answers\":[{\"time\":" + mid + ",\"subjectCode\":\"math\",\"bookId\":\"b1\",\"chapterId\":\"c1\","
                + "\"chapterName\":\"Fractions\",\"questionId\":\"q1\",\"correct\":false}],"
                + "\"tasks\":[{\"taskId\":\"t1\",\"taskName\":\"Drill\",\"taskType\":6,\"subjectCode\":\"math\",\"subjectName\":\"Math\","
                + "\"questions\":[{\"type\":1,\"answer\":\"A\"},{\"type\":1,\"answer\":\"B\"},{\"type\":1,\"answer\":\"C\"}]}],"
                + "\"taskStates\":{\"u-20190101\":{\"t1\":{\"status\":2,\"answers\":{\"taskId\":\"t1\",\"answers\":["
                + "{\"questionOrder\":0,\"answer\":\"A\"},{\"questionOrder\":1,\"answer\":\"A\"},{\"questionOrder\":2,\"answer\":\"A\"}]}}}}}");
    }

    @After
    public void close() {
        if (account != null) { // the sign-in's accounts outlive the test
            account.remove("passwordMd5");
            account.addProperty("password", "123456");
        }
        TestStudentApplication.closeMain(); // the tabs' fragments are kept until the main screen ends
        // the session's background work (its push connection, the update agent's download) settles, 10 s at most;
        // then its connection, which is process-wide, ends
        for (long end = System.currentTimeMillis() + 10000; !RenvivexMessageCenter.isConnected() && System.currentTimeMillis() < end; ) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        RenvivexMessageCenter.disconnect();
        waitFor(() -> !RenvivexMessageCenter.isConnected());
        if (StudentDBHelper.INSTANCE.getDatabase() != null) TestStudentApplication.signOut();
    }

    @Test
    public void aPasswordChangedInTheProfileSignsOutToTheLoginScreenWhereTheNewOneSignsIn() {
        MainActivity main = signIn("123456");
        account = SignInServer.accountOf(token());
        main.navigationView.selectItem(2);
        waitFor(() -> main.findViewById(R.id.layout_profile_update) != null);
        main.findViewById(R.id.layout_profile_update).performClick();
        Activity profile = open(StudentProfileActivity.class);
        profile.findViewById(R.id.layout_user_update_pwd).performClick();
        Activity valid = open(StudentValidPwdActivity.class);
        type(valid, R.id.pwd_input_view, "123456");
        valid.findViewById(R.id.commit_button_view).performClick();
        Activity update = open(StudentUpdatePwdActivity.class);
        type(update, R.id.pwd_input_view_new, "abc789");
        type(update, R.id.pwd_input_view_confirm, "abc789");
        update.findViewById(R.id.commit_button_view).performClick();
        // the change succeeds once: one message, the profile screen brought back and the loading screen started once each
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) started.add(next);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList(StudentProfileActivity.class.getName(), StudentLoadingActivity.class.getName()),
                started.stream().map(i -> i.getComponent().getClassName()).sorted().collect(Collectors.toList()));

        // signed out: the loading screen, with no one signed in, opens the login screen
        StudentLoadingActivity loading = Robolectric.buildActivity(StudentLoadingActivity.class, started.stream()
                .filter(i -> StudentLoadingActivity.class.getName().equals(i.getComponent().getClassName())).findFirst().get()).setup().get();
        assertEquals(LOGIN, shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertNotNull(signIn("abc789"));
    }

    @Test
    public void aFinishedExerciseWithOneOfThreeRightOpensItsReportFromTheTaskList() {
        MainActivity main = signIn("123456");
        waitFor(() -> find(main.getWindow().getDecorView(), TaskView.class) != null);
        find(main.getWindow().getDecorView(), TaskView.class).performClick();
        next(QuestionDetailActivity.class);
    }

    @Test
    public void theZoneShowsTheWeeksRecommendationAndItsUpdateCheckOffersTheDownload() throws Exception {
        File apk = File.createTempFile("release", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), new byte[4096]);
        UpdateServer.release(RuntimeEnvironment.getApplication().getPackageName(),
                AppUtil.getVersionCode(RuntimeEnvironment.getApplication()) + 1, "9.0", "Faster.", apk);
        // background work runs side by side (an earlier session's push host look-up may still be retrying on the serial one)
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        MainActivity main = signIn("123456");
        main.navigationView.selectItem(2);
        waitFor(() -> main.findViewById(R.id.numView1) != null);
        assertEquals("+1", ((TextView) main.findViewById(R.id.numView1)).getText().toString());

        main.findViewById(R.id.layout_upgrade).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.upgradeVersionView) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.action).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertNotNull(find(download.getWindow().getDecorView(), MultiProgressView.class));
        UpdateServer.clear();
    }

    @Test
    public void theStudyDataListsTheWeakChapterAndOpensItsWrongQuestions() {
        MainActivity main = signIn("123456");
        Router.INSTANCE.getMyZone().openMyZone(main); // the study data's entry
        Activity data = open(WeekStudyStatusActivity.class);
        waitFor(() -> data.findViewById(R.id.tv_chapter_name) != null);
        assertEquals("Fractions", ((TextView) data.findViewById(R.id.tv_chapter_name)).getText().toString());
        data.findViewById(R.id.tv_wrong_question_check).performClick();
        Intent wrong = shadowOf(data).getNextStartedActivity();
        assertEquals(ChapterWrongQuestionActivity.class.getName(), wrong.getComponent().getClassName());
        assertEquals("b1", wrong.getStringExtra("book_id"));
        assertEquals("c1", wrong.getStringExtra("chapter_id"));
    }

    /** Signs in through the login screen that the launcher's loading screen opens; returns the main screen it opens then. */
    private MainActivity signIn(String password) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the app's start opened one too
        StudentLoadingActivity loading = Robolectric.buildActivity(StudentLoadingActivity.class).setup().get();
        Activity login = open(com.renvivex.eclass.login.ui.MainActivity.class);
        ((UserLoginInputView) login.findViewById(com.renvivex.eclass.login.R.id.user_code_input_view)).setInput("20190101");
        ((UserLoginInputView) login.findViewById(com.renvivex.eclass.login.R.id.user_password_input_view)).setInput(password);
        login.findViewById(com.renvivex.eclass.login.R.id.btn_login).performClick();
        waitFor(loading::isFinishing);
        // the system starts the session's user service and binds the update agent's service
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (StudentUserService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(StudentUserService.class, service).create().startCommand(0, 1);
            }
        }
        return TestStudentApplication.mainFrom(loading);
    }

    private static String token() {
        return StudentDBHelper.INSTANCE.getDatabase().userDao().queryAllUsers().get(0).getToken();
    }

    /** Builds the activity of that class that is started next (passing over those started before it). */
    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, next(cls)).setup().get();
    }

    /** The intent of the activity of that class that is started next (passing over those started before it). */
    private static Intent next(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void type(Activity activity, int input, String text) {
        ((EditText) activity.findViewById(input).findViewById(R.id.edit_input_pwd)).setText(text);
    }
}
