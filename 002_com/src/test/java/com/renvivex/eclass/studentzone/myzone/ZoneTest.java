package com.renvivex.eclass.studentzone.myzone;

import static com.renvivex.eclass.studentzone.TestStudentApplication.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.common.utils.SystemUtil;
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.WeekStudyStatusActivity;
import com.renvivex.eclass.studentzone.myzone.ui.widget.StudentRadarChartView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LessonsServer;

/**
 * The my-zone tab of the main screen as the app opens it for a signed-in student (TestStudentApplication),
 * and the screens of its drawer, against the lessons server holding the student's records.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest {

    static final long HOUR = 3600000L;

    @BeforeClass
    public static void servers() throws Exception {
        LessonsServer.start(); // before the app reads its settings
    }

    @Before
    public void signIn() throws Exception {
        long now = System.currentTimeMillis();
        TestStudentApplication.signIn("u1", "t1", "{\"users\":[{\"userId\":\"u1\",\"token\":\"t1\",\"name\":\"Ann\","
                + "\"className\":\"Class 1\",\"schoolName\":\"North School\",\"password\":\"old123\","
                + "\"stageCode\":\"CodeSchoolStage_1\"}],"
                + "\"subjects\":[{\"code\":\"CodeCourseSubject_1\",\"name\":\"数学\"}],"
                + "\"answers\":[" + String.join(",", answer("k1", "Fractions", "q1", true), answer("k1", "Fractions", "q2", false),
                answer("k1", "Fractions", "q3", false), answer("k2", "Decimals", "q4", false),
                answer("k2", "Decimals", "q5", false), answer("k3", "Angles", "q6", true), answer("k3", "Angles", "q7", true))
                + "],\"knowledgeRelations\":[{\"knowledge1Id\":\"k1\",\"knowledge2Id\":\"k2\",\"relate\":\"<\"},"
                + "{\"knowledge1Id\":\"k1\",\"knowledge2Id\":\"k9\",\"relate\":\">\"}],"
                + "\"coursewares\":[{\"id\":\"w1\",\"name\":\"Monday's lesson\",\"url\":\"file:///w1.pptx\",\"time\":1000},"
                + "{\"id\":\"w2\",\"name\":\"Tuesday's lesson\",\"url\":\"file:///w2.pptx\",\"time\":2000}],"
                + "\"videos\":[{\"vodClassUid\":\"v1\",\"vodClassName\":\"Circles\",\"teacherName\":\"Mr Lee\",\"subjectName\":\"数学\","
                + "\"videoDuration\":125,\"time\":1000,\"coursewareUrl\":\"file:///v1.pptx\",\"vodSubStreamList\":[{\"vodVideoUrl\":\"file:///v1.mp4\"}]}],"
                + "\"interactions\":[{\"time\":" + (SystemUtil.INSTANCE.getCurrentWeekRange()[0] + HOUR) + ",\"subjectCode\":\"CodeCourseSubject_1\",\"subjectName\":\"数学\","
                + "\"parentCode\":\"l1\",\"parentName\":\"Lesson 1\",\"eventCode\":\"quick_answer\",\"eventName\":\"Quick answer\",\"urlName\":\"\",\"participate\":true}],"
                + "\"studySeconds\":[{\"time\":" + (now - HOUR) + ",\"seconds\":7200},"
                + "{\"time\":" + (now - 49 * HOUR) + ",\"seconds\":3600},"
                + "{\"time\":" + (now - 30 * 24 * HOUR) + ",\"seconds\":3600}]}");
    }

    @After
    public void close() {
        TestStudentApplication.signOut();
    }

    @Test
    public void theTabShowsTheStudentAndTheWeeksStudyTime() {
        // this week the student beat one of two classmates
        for (String user : new String[] {"u2", "u3"}) {
            LessonsServer.list("users").add(JsonParser.parseString("{\"userId\":\"" + user + "\",\"className\":\"Class 1\"}"));
        }
        for (String user : new String[] {"u1", "u3", "u3"}) {
            LessonsServer.list("performances").add(JsonParser.parseString("{\"userId\":\"" + user + "\",\"time\":" + weekMid() + ",\"kind\":\"recommend\"}"));
        }
        FragmentActivity main = TestStudentApplication.openMain(2);

        waitFor(() -> "Ann".equals(text(main, R.id.studentNameView)));
        assertEquals("Class 1 | North School", text(main, R.id.studentClassInfoView));
        waitFor(() -> "击败了 50% 的同学".equals(text(main, R.id.defeatOthersStatisticsView)));
        // the last seven days hold 3 of the 4 hours
        waitFor(() -> "3.0 小时".equals(text(main, R.id.totalTimeView)));
        // the outline and one page per subject
        waitFor(() -> ((ViewPager) main.findViewById(R.id.courseInfoViewPager)).getAdapter() != null);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.courseInfoViewPager)).getAdapter().getCount());
    }

    @Test
    public void aWrongOldPasswordShowsTheMessageAndTheRightOneChangesIt() throws Exception {
        Activity profile = openFromTheTab(R.id.layout_profile_update);
        profile.findViewById(R.id.layout_user_update_pwd).performClick();
        Activity valid = startNext(profile);

        type(valid, R.id.pwd_input_view, "wrong1");
        valid.findViewById(R.id.commit_button_view).performClick();
        waitFor(() -> valid.getString(R.string.pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(valid).getNextStartedActivity());

        type(valid, R.id.pwd_input_view, "old123");
        valid.findViewById(R.id.commit_button_view).performClick();
        waitFor(() -> shadowOf(valid).peekNextStartedActivity() != null);
        Activity update = startNext(valid);
        type(update, R.id.pwd_input_view_new, "new456");
        type(update, R.id.pwd_input_view_confirm, "new456");
        update.findViewById(R.id.commit_button_view).performClick();
        waitFor(() -> update.getString(R.string.account_need_login_after_pwd_change).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(md5("new456"), LessonsServer.list("users").get(0).getAsJsonObject().get("passwordMd5").getAsString());
    }

    @Test
    public void theCollectionsAreListedWithTheirSubject() {
        // a material the student collected
        LessonsServer.list("collections").add(JsonParser.parseString("{\"uid\":\"c1\",\"sourceId\":\"task1\",\"resourceId\":\"m1\",\"resourceName\":"
                + "\"Fractions\",\"resourceType\":1,\"subjectCode\":\"CodeCourseSubject_1\",\"subjectName\":\"数学\",\"updateTime\":1000,\"ext\":{}}"));
        Activity collections = openFromTheTab(R.id.rlCollection);
        waitFor(() -> texts(collections.getWindow().getDecorView()).contains("Fractions"));
        assertTrue(texts(collections.getWindow().getDecorView()).contains("数学"));
    }

    @Test
    public void anUnavailableCollectionRemovedFromTheDialogStaysGoneWhenTheNextPageLoads() {
        // the newer courseware is no longer offered
        LessonsServer.list("collections").add(JsonParser.parseString("{\"uid\":\"c1\",\"sourceId\":\"task1\",\"resourceId\":\"m1\",\"resourceName\":"
                + "\"Fractions\",\"resourceType\":6,\"subjectCode\":\"CodeCourseSubject_1\",\"updateTime\":2000,\"ext\":{},\"linkError\":6465}"));
        LessonsServer.list("collections").add(JsonParser.parseString("{\"uid\":\"c2\",\"sourceId\":\"task1\",\"resourceId\":\"m2\",\"resourceName\":"
                + "\"Decimals\",\"resourceType\":3,\"subjectCode\":\"CodeCourseSubject_1\",\"updateTime\":1000,\"ext\":{}}"));
        Activity collections = openFromTheTab(R.id.rlCollection);
        ViewGroup list = collections.findViewById(R.id.collectionRecyclerView);
        waitFor(() -> texts(list).contains("Fractions") && texts(list).contains("Decimals"));
        ViewGroup grid = find(list, android.support.v7.widget.RecyclerView.class);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if ("Fractions".contentEquals(((TextView) item.findViewById(R.id.tvTitle)).getText())) item.findViewById(R.id.linearLayoutRoot).performClick();
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.action).performClick();
        waitFor(() -> !texts(list).contains("Fractions"));

        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) list).autoLoadMore();
        waitFor(() -> collections.getString(R.string.resource_collection_no_more).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(list).contains("Decimals"));
        assertFalse(texts(list).contains("Fractions"));
    }

    @Test
    public void theShareCardAsksAgainWhenReloadIsTappedAfterAFailure() {
        // the server has no share cards, so loading them fails
        FragmentActivity main = TestStudentApplication.openMain(2);
        main.findViewById(R.id.two_dimension_code).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        View failure = card.findViewById(R.id.relativeLayoutLoadingFailure);
        waitFor(() -> failure.getVisibility() == View.VISIBLE);
        long asked = LessonsServer.log().stream().filter(line -> line.contains("/share/card")).count();

        card.findViewById(R.id.textViewReloadShare).performClick();
        assertEquals(View.GONE, failure.getVisibility());
        waitFor(() -> failure.getVisibility() == View.VISIBLE);
        assertTrue(LessonsServer.log().stream().filter(line -> line.contains("/share/card")).count() > asked);
    }

    @Test
    public void theEyeShieldSwitchWarnsAfterThirtyMinutesOfScreenOnTime() {
        FragmentActivity main = TestStudentApplication.openMain(2);
        ((Switch) main.findViewById(R.id.switch_eye_shield)).setChecked(true);
        String warning = main.getString(com.renvivex.eclass.studentzone.common.R.string.waring_eye_sheild);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertNotEquals(warning, ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackFromTheDrawerReachesTheTracker() {
        Activity feedback = openFromTheTab(R.id.layout_feedback);
        ((EditText) feedback.findViewById(R.id.editTextFeedback)).setText("The video stops");
        feedback.findViewById(R.id.tvCommitFeedback).performClick();
        waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.zone_feedback_commit_success), ShadowToast.getTextOfLatestToast());
        JsonObject issue = LessonsServer.list("feedback").get(0).getAsJsonObject();
        assertEquals("The video stops", issue.get("content").getAsString());
        assertEquals("The video ", issue.get("title").getAsString());
        assertEquals("u1", issue.get("userId").getAsString());
    }

    @Test
    public void aWeakPointsReviewIsPublishedFromTheDialogAndAPointNoLongerHeldShowsTheMessage() {
        FragmentActivity main = TestStudentApplication.openMain(2);
        waitFor(() -> "Ann".equals(text(main, R.id.studentNameView)));
        waitFor(() -> main.findViewById(R.id.weakKnowledgeItemGroup) != null && weakPoints(main) != null && weakPoints(main).getChildCount() == 2);
        // under 60 percent right, the weakest first
        assertEquals(List.of("0%", "Decimals", "33%", "Fractions"), texts(weakPoints(main)));
        // shown once the subject page has the student's record (its stage) too
        waitFor(() -> main.findViewById(R.id.smartReviewTextView).getVisibility() == View.VISIBLE);
        // the radar chart's dimension tapped shows its page: 3 of 7 answers right
        ((StudentRadarChartView) main.findViewById(R.id.courseRadarChartView)).setSelection(2);
        waitFor(() -> texts(main.findViewById(R.id.studyInfoViewPager)).contains("答题  一般"));
        // the week's interactions in the subject, which open the week's study status
        waitFor(() -> "1".equals(text(main, R.id.weeklyInteractionCountView)));
        main.findViewById(R.id.checkCurrentInteractionButton).performClick();
        assertEquals(WeekStudyStatusActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the records changed since: the point's answers are gone
        JsonArray answers = LessonsServer.list("answers");
        for (int i = answers.size() - 1; i >= 0; i--) {
            if ("k2".equals(answers.get(i).getAsJsonObject().get("knowledgeId").getAsString())) answers.remove(i);
        }
        weakPoints(main).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.textViewStartAnswer).performClick();
        waitFor(() -> main.getString(R.string.cannot_find_knowledge).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.textViewChapter2).performClick();
        dialog.findViewById(R.id.textViewStartAnswer).performClick();
        waitFor(() -> !dialog.isShowing());
        JsonObject task = LessonsServer.list("reviewTasks").get(0).getAsJsonObject();
        assertEquals("k1", task.get("knowledgeId").getAsString());
        assertEquals("CodeSchoolStage_1", task.get("stage").getAsString());
        assertEquals("[\"q2\",\"q3\"]", task.get("questionIds").toString());
    }

    @Test
    public void theRecentCoursewareListsTheLatestLessonsAndOpensOne() {
        Activity recent = openFromTheTab(R.id.layout_latest_en_file);
        waitFor(() -> texts(recent.findViewById(R.id.recycler_view_courseware)).size() == 2);
        assertEquals(List.of("Tuesday's lesson", "Monday's lesson"), texts(recent.findViewById(R.id.recycler_view_courseware)));
        ((ViewGroup) recent.findViewById(R.id.recycler_view_courseware)).getChildAt(0).performClick();
        Intent view = shadowOf(recent).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file:///w2.pptx", view.getDataString());
    }

    @Test
    public void theOnlineLessonsListTheRecordedLessonsAndOneShowsItsEntries() {
        Activity lessons = openFromTheTab(R.id.layout_online_course);
        waitFor(() -> texts(lessons.getWindow().getDecorView()).contains("Circles"));
        assertTrue(texts(lessons.getWindow().getDecorView()).containsAll(List.of("Mr Lee", "02:05")));
        lessons.findViewById(R.id.resource_root_layout).performClick();
        Activity detail = startNext(lessons);
        waitFor(() -> detail.findViewById(R.id.layout_en).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_video).getVisibility());
    }

    @Test
    public void theLearningStatusEntryListsTheWeeksInteractions() {
        // another app opens the study status through the loading screen
        Activity main = TestStudentApplication.main(new Intent().putExtra("start_position", 2).putExtra("target_type", "learning_status"));
        Intent next;
        do next = shadowOf(main).getNextStartedActivity(); while (!next.getComponent().getClassName().equals(WeekStudyStatusActivity.class.getName()));
        Activity status = Robolectric.buildActivity(WeekStudyStatusActivity.class, next).setup().get();
        ((ViewPager) status.findViewById(R.id.viewPager)).setCurrentItem(1);
        // the first day's records
        waitFor(() -> texts(status.findViewById(R.id.recyclerView_record)).contains("Quick answer"));
    }

    /** The subject page's weak points (WeakKnowledgeItemGroup's row of columns). */
    static ViewGroup weakPoints(Activity main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.weakKnowledgeItemGroup)).getChildAt(0);
    }

    /** The middle of the week that the zone's charts start on. */
    static long weekMid() {
        return (SystemUtil.INSTANCE.getCurrentWeekRange()[0] + SystemUtil.INSTANCE.getCurrentWeekRange()[1]) / 2;
    }

    /** An answer of the week on a knowledge point of maths. */
    static String answer(String knowledgeId, String name, String questionId, boolean correct) {
        return "{\"time\":" + weekMid() + ",\"subjectCode\":\"CodeCourseSubject_1\",\"knowledgeId\":\"" + knowledgeId
                + "\",\"knowledgeName\":\"" + name + "\",\"questionId\":\"" + questionId + "\",\"correct\":" + correct + "}";
    }

    static void type(Activity activity, int input, String text) {
        ((EditText) activity.findViewById(input).findViewById(R.id.edit_input_pwd)).setText(text);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Builds the activity that the given one started last (as the device would show it). */
    public static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** A screen that the my-zone tab's drawer opens. */
    public static Activity openFromTheTab(int entry) {
        Activity main = TestStudentApplication.openMain(2);
        main.findViewById(entry).performClick();
        return startNext(main);
    }

    static String text(FragmentActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Runs the main looper on real time (the requests run on their own threads) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        com.renvivex.eclass.studentzone.TestStudentApplication.waitFor(condition);
    }
}
