package com.lantara.xizhi_course;

import static com.lantara.xizhi_math_sdk.XizhiMathSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lantara.xizhi_common.base.AsyncCallback;
import com.lantara.xizhi_course.business.coursegoal.CourseGoalsActivity;
import com.lantara.xizhi_course.business.courselist.CourseListActivity;
import com.lantara.xizhi_course.business.coursemap.MapActivity;
import com.lantara.xizhi_course.business.coursesummarises.CourseSummarisesActivity;
import com.lantara.xizhi_course.business.doproblems.DoProblemsActivity;
import com.lantara.xizhi_course.business.questionanalysis.QuestionAnalysisActivity;
import com.lantara.xizhi_course.business.questionreview.QuestionReviewActivity;
import com.lantara.xizhi_course.business.questionreview.view.KnowledgePointListView;
import com.lantara.xizhi_course.business.questionreview.view.PatternView;
import com.lantara.xizhi_course.business.questionteach.QuestionTeachActivity;
import com.lantara.xizhi_course.common.views.MyCompressView;
import com.lantara.xizhi_course.dto.bean.CQTTopicBean;
import com.lantara.xizhi_course.router.RouterActivity;
import com.lantara.xizhi_math_sdk.XizhiMathSdk;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.LessonsServer;

/**
 * The course jobs from the app's start, against courses a try wrote in the lessons server: the
 * list, the start by id and by question, the problems answered on the screen and
 * recorded by the server, the step after an answer (RouterActivity), the summary with the
 * score computed from the answers, back-confirm and give-up.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    private static final String STORE = "{\"xizhiUsers\":[{\"channel\":\"renvivex\",\"user_id\":\"s1\",\"id\":7,\"username\":\"stu1\"}],"
            + "\"xizhiCourses\":[{\"id\":\"c1\",\"name\":\"一元二次方程\",\"questions\":[\"q1\",\"q2\"]},"
            + "{\"id\":\"c2\",\"name\":\"勾股定理\",\"questions\":[\"q2\"]}],"
            + "\"xizhiQuestions\":[{\"id\":\"q1\",\"stem\":{\"text\":\"x^2=4, x>0\"},\"options\":[{\"text\":\"1\"},{\"text\":\"2\"}],\"right_answers\":[\"1\"]},"
            + "{\"id\":\"q2\",\"stem\":{\"text\":\"3,4,?\"},\"options\":[{\"text\":\"5\"},{\"text\":\"6\"}],\"right_answers\":[\"0\"]}]}";

    private Application app;

    @Before
    public void signIn() throws Exception {
        LessonsServer.start();
        LessonsServer.load(STORE);
        app = RuntimeEnvironment.getApplication();
        // the right and wrong sounds (R.raw.correct, incorrect) play as 0.5 s clips
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        XizhiMathSdk.INSTANCE.init(app, false);
        ARouterTables.load(app);
        List<Object> done = new ArrayList<>();
        XizhiMathSdk.INSTANCE.login("renvivex", "s1", new AsyncCallback<Object>() {
            @Override public void onSuccess(Object result) { done.add("ok"); }
            @Override public void onError(Integer errorCode, String errorMsg) { done.add(errorMsg); }
        });
        await(() -> !done.isEmpty());
        assertEquals("ok", done.get(0));
        // the login screen that the app's start opened
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** The app's guards against fast taps are static: the next test's first tap is not one. */
    @After
    public void letTheTapGuardsLapse() throws InterruptedException {
        Thread.sleep(510);
    }

    private static JsonObject history(String id) {
        for (com.google.gson.JsonElement e : LessonsServer.list("xizhiCourseHistories")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The next activity the app starts, once it has started one. */
    private Intent started() throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** A tap, after the screens' guard against taps less than 500 ms apart. */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(510);
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int answers(String course) {
        JsonObject history = history(course);
        return history == null ? 0 : history.getAsJsonArray("answers").size();
    }

    /** The problems screen of course c1 (begun by id), at its next unanswered question. */
    private DoProblemsActivity problemsOfC1() throws Exception {
        XizhiMathSdk.INSTANCE.launchCoursePage("c1");
        assertEquals(CourseGoalsActivity.class.getName(), started().getComponent().getClassName());
        Bundle step = RouterActivity.getLaunchBundle(null, "do_question");
        RouterActivity.launchActivity(app, step);
        DoProblemsActivity screen = Robolectric.buildActivity(DoProblemsActivity.class, started()).setup().get();
        RecyclerView problems = screen.findViewById(R.id.rv_problems);
        await(() -> problems.getChildCount() > 0 && options(screen) != null && options(screen).getChildCount() == 2);
        return screen;
    }

    private static ViewGroup options(Activity screen) {
        return screen.findViewById(R.id.layout_problems_pattern_choose);
    }

    /** Picks option index on the screen and submits it; the server records the answer. */
    private void answer(DoProblemsActivity screen, String course, int index) throws InterruptedException {
        int before = answers(course);
        tap(options(screen).getChildAt(index));
        tap(screen.findViewById(R.id.submit_compressLayout));
        await(() -> answers(course) == before + 1);
        await(() -> screen.findViewById(R.id.submit_compressLayout).getVisibility() == View.VISIBLE
                && "下一题".contentEquals(((cc.ibooker.zcompressviewlib.CompressView) screen.findViewById(R.id.submit_compressLayout)).getCompressText()));
    }

    /** The list (from the SDK's entry) shows the courses; a card begins its course and opens its step. */
    @Test
    public void theListShowsTheCoursesAndACardBeginsOne() throws Exception {
        XizhiMathSdk.INSTANCE.launchCourseListPage();
        CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class, started()).setup().get();
        RecyclerView unfinished = activity.findViewById(R.id.rv_topiclist);
        await(() -> unfinished.getChildCount() == 2);
        assertEquals("一元二次方程", ((TextView) unfinished.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("开始上课", ((TextView) unfinished.getChildAt(0).findViewById(R.id.tv_bottom)).getText().toString());
        assertEquals(View.GONE, unfinished.getChildAt(0).findViewById(R.id.tv_time).getVisibility());

        unfinished.getChildAt(1).performClick();
        await(() -> history("c2") != null);
        Intent next = started();
        assertEquals(RouterActivity.class.getName(), next.getComponent().getClassName());
        Bundle step = next.getBundleExtra("bundle");
        assertEquals("do_question", step.getString("activity"));
        assertEquals("c2", step.getString("courseId"));
        Robolectric.buildActivity(RouterActivity.class, next).setup();
        assertEquals(DoProblemsActivity.class.getName(), started().getComponent().getClassName());
    }

    /** By question a question course opens its problems (by id: the goals test). */
    @Test
    public void startedByQuestion() throws Exception {
        // from the report screen of the host: any screen of the app on top
        Robolectric.buildActivity(CourseListActivity.class).setup();
        XizhiMathSdk.INSTANCE.launchQuestionCoursePage("q2");
        Intent problems = started();
        while (!DoProblemsActivity.class.getName().equals(problems.getComponent().getClassName())) {
            problems = started();
        }
        assertEquals("question", problems.getStringExtra("course_type"));
        assertEquals("course_error_show_answer", problems.getStringExtra("activity"));
        assertEquals("question", history("question-q2").get("type").getAsString());
    }

    /** By id the course is begun and its goals show its module; their button opens the problems, where an answer is recorded. */
    @Test
    public void theGoalsShowTheModuleAndTheirButtonStartsTheProblemsWhereAnAnswerIsRecorded() throws Exception {
        XizhiMathSdk.INSTANCE.launchCoursePage("c1");
        Intent shown = started();
        assertEquals(CourseGoalsActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(1, history("c1").get("status").getAsInt());
        CourseGoalsActivity goals = Robolectric.buildActivity(CourseGoalsActivity.class, shown).setup().get();
        TextView content = goals.findViewById(R.id.tv_statistic_left);
        await(() -> "共 2 题".contentEquals(content.getText()));
        View start = goals.findViewById(R.id.right_compressLayout);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals("前往学习", ((cc.ibooker.zcompressviewlib.CompressView) start).getCompressText().toString());
        tap(start);
        Intent next = started();
        assertEquals(DoProblemsActivity.class.getName(), next.getComponent().getClassName());
        DoProblemsActivity screen = Robolectric.buildActivity(DoProblemsActivity.class, next).setup().get();
        await(() -> options(screen) != null && options(screen).getChildCount() == 2);
        answer(screen, "c1", 1);
        assertEquals("q1", history("c1").getAsJsonArray("answers").get(0).getAsJsonObject().get("question_id").getAsString());
    }

    /**
     * A question is answered on the problems screen, the server records and marks it, the next
     * step opens; after the last answer the map shows the stage reached and goes on to the summary, which shows the
     * score of the answers (one of two right: B); its review shows each answered question with the answer given.
     */
    @Test
    public void problemsAreAnsweredThenTheMapTheSummaryWithTheirScoreAndTheirReview() throws Exception {
        DoProblemsActivity screen = problemsOfC1();
        answer(screen, "c1", 1);
        JsonObject record = history("c1").getAsJsonArray("answers").get(0).getAsJsonObject();
        assertEquals("q1", record.get("question_id").getAsString());
        assertEquals("[\"1\"]", record.get("answer").toString());
        assertEquals(1, record.get("result").getAsInt());
        tap(screen.findViewById(R.id.submit_compressLayout));
        Intent next = started();
        assertEquals(DoProblemsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("do_question", next.getStringExtra("activity"));
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(DoProblemsActivity.class, next).setup().get();
        DoProblemsActivity second = screen;
        await(() -> options(second) != null && options(second).getChildCount() == 2);
        answer(screen, "c1", 1);
        assertEquals(0, history("c1").getAsJsonArray("answers").get(1).getAsJsonObject().get("result").getAsInt());

        tap(screen.findViewById(R.id.submit_compressLayout));
        Intent map = started();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        ViewGroup stages = Robolectric.buildActivity(MapActivity.class, map).setup().get().findViewById(R.id.ll_map_stages);
        await(() -> stages.getChildCount() == 2);
        assertEquals("summary", ((TextView) stages.getChildAt(1)).getText().toString());
        assertTrue(stages.getChildAt(1).isSelected());
        assertFalse(stages.getChildAt(0).isSelected());
        // a few seconds later the map goes on
        Intent summary = started();
        assertEquals(CourseSummarisesActivity.class.getName(), summary.getComponent().getClassName());
        CourseSummarisesActivity report = Robolectric.buildActivity(CourseSummarisesActivity.class, summary).setup().get();
        ImageView score = report.findViewById(R.id.iv_score_real);
        await(() -> score.getDrawable() != null);
        assertEquals(R.drawable.xizhi_topic_img_score_b, shadowOf(score.getDrawable()).getCreatedFromResId());

        ViewGroup circles = report.findViewById(R.id.layout_problems_history_view3_result_layout);
        assertEquals(2, circles.getChildCount());
        tap(circles.getChildAt(1).findViewById(R.id.cell_problem_history_view_layout_icon));
        QuestionReviewActivity review = Robolectric.buildActivity(QuestionReviewActivity.class, started()).setup().get();
        android.support.v4.view.ViewPager pages = review.findViewById(R.id.vp_tqreview);
        assertEquals(1, pages.getCurrentItem());
        assertEquals("3,4,?", reviewed(pages, 1, "你的答案：B. 6（错误）"));
        pages.setCurrentItem(0);
        assertEquals("x^2=4, x>0", reviewed(pages, 0, "你的答案：B. 2（正确）"));
    }

    /** The stem that the review's page shows, once its first step reads the answer given. */
    private static String reviewed(android.support.v4.view.ViewPager pages, int page, String answer) throws InterruptedException {
        View shown = ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(page).getView();
        RecyclerView steps = shown.findViewById(R.id.rv_analysis);
        await(() -> steps.getAdapter() != null && steps.getAdapter().getItemCount() == 2);
        assertEquals(answer, step(steps, 0));
        return ((TextView) shown.findViewById(R.id.rtv_question)).getText().toString();
    }

    /** The text of the teaching's step at position, scrolled into view. */
    private static String step(RecyclerView steps, int position) {
        steps.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((QFlexibleRichTextView) steps.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.qrt_step)).getText();
    }

    /**
     * A question given up is recorded as unanswered, its analysis shows what is known and what is asked,
     * and its teaching asks which option is right: the answer is recorded and marked, the right option shown as
     * the next step, and the course goes on to its next question.
     */
    @Test
    public void aQuestionGivenUpIsAnalysedThenTaught() throws Exception {
        DoProblemsActivity screen = problemsOfC1();
        tap(screen.findViewById(R.id.give_up_compressLayout));
        Intent next = started();
        assertEquals("[]", history("c1").getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").toString());
        assertEquals(QuestionAnalysisActivity.class.getName(), next.getComponent().getClassName());
        QuestionAnalysisActivity analysis = Robolectric.buildActivity(QuestionAnalysisActivity.class, next).setup().get();
        RecyclerView features = analysis.findViewById(R.id.rv_topic_analysis);
        await(() -> features.getChildCount() == 3);
        assertEquals("x^2=4, x>0", ((TextView) analysis.findViewById(R.id.rtv_question)).getText().toString());
        assertEquals("A. 1；B. 2", ((QFlexibleRichTextView) features.getChildAt(1).findViewById(R.id.qrt_desc)).getText());
        assertEquals("B. 2", ((QFlexibleRichTextView) features.getChildAt(2).findViewById(R.id.qrt_desc)).getText());
        MyCompressView go = analysis.findViewById(R.id.cview_next);
        assertEquals("下一步", go.getCompressText().toString());
        tap(go);
        assertEquals("听讲解", go.getCompressText().toString());
        tap(go);

        next = started();
        assertEquals(QuestionTeachActivity.class.getName(), next.getComponent().getClassName());
        QuestionTeachActivity teach = Robolectric.buildActivity(QuestionTeachActivity.class, next).setup().get();
        RecyclerView steps = teach.findViewById(R.id.rv_analysis);
        ViewGroup qa = teach.findViewById(R.id.layout_qa_options);
        await(() -> steps.getChildCount() == 1 && qa.getChildCount() == 2);
        assertEquals("读题：x^2=4, x>0", step(steps, 0));
        assertEquals("这道题应选哪一项？", ((QFlexibleRichTextView) teach.findViewById(R.id.qrt_q)).getText());
        tap(qa.getChildAt(1));
        tap(teach.findViewById(R.id.cview_one));
        await(() -> history("c1").has("qa_answers") && steps.getAdapter().getItemCount() == 2);
        assertEquals(1, history("c1").getAsJsonArray("qa_answers").get(0).getAsJsonObject().get("result").getAsInt());
        assertEquals(R.drawable.xizhi_topic_problems_icon_right,
                shadowOf(((ImageView) qa.getChildAt(1).findViewById(R.id.iv_option_letter)).getDrawable()).getCreatedFromResId());
        assertEquals("正确答案：B. 2", step(steps, 1));
        // the reading step's mark toggles the dialogue: shut, then its answer as the server recorded it
        View dialogue = teach.findViewById(R.id.questionAnswerView);
        View answered = qa.getChildAt(1);
        step(steps, 0);
        View mark = steps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_q);
        tap(mark);
        assertEquals(View.GONE, dialogue.getVisibility());
        tap(mark);
        await(() -> dialogue.getVisibility() == View.VISIBLE && qa.getChildCount() == 2 && qa.getChildAt(1) != answered);
        assertEquals(R.drawable.xizhi_topic_problems_icon_right,
                shadowOf(((ImageView) qa.getChildAt(1).findViewById(R.id.iv_option_letter)).getDrawable()).getCreatedFromResId());
        tap(teach.findViewById(R.id.cview_one));
        assertEquals(DoProblemsActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Back asks first and confirming leaves the screen; giving up in the settings ends the lesson on the server. */
    @Test
    public void backConfirmAndGiveUp() throws Exception {
        DoProblemsActivity screen = problemsOfC1();
        screen.onBackPressed();
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        assertTrue(confirm.isShowing());
        assertFalse(screen.isFinishing());
        tap(confirm.getContentView().findViewById(R.id.compress_view_give_up_sure));
        assertFalse(confirm.isShowing());
        assertTrue(screen.isFinishing());
        assertNull(history("c1").get("end_status"));

        screen = problemsOfC1();
        tap(screen.findViewById(R.id.iv_settings));
        PopupWindow settings = shadowOf(app).getLatestPopupWindow();
        tap(settings.getContentView().findViewById(R.id.give_up_lesson));
        assertEquals(View.VISIBLE, settings.getContentView().findViewById(R.id.layout_session_second).getVisibility());
        tap(settings.getContentView().findViewById(R.id.compress_view_give_up_sure));
        await(() -> history("c1").has("end_status"));
        assertEquals(1, history("c1").get("end_status").getAsInt());
        assertEquals(1, history("c1").get("status").getAsInt());
        await(() -> "课堂结束".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
    }

    /** A give-up the server refuses (the lesson is gone) shows its message and leaves the screen open. */
    @Test
    public void aRefusedGiveUpKeepsTheScreen() throws Exception {
        DoProblemsActivity screen = problemsOfC1();
        LessonsServer.list("xizhiCourseHistories").remove(history("c1"));
        tap(screen.findViewById(R.id.iv_settings));
        PopupWindow settings = shadowOf(app).getLatestPopupWindow();
        tap(settings.getContentView().findViewById(R.id.give_up_lesson));
        tap(settings.getContentView().findViewById(R.id.compress_view_give_up_sure));
        await(() -> ShadowToast.showedToast("课程不存在"));
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /** The teaching's pattern panel keeps its knowledge points' heading when it has no other thoughts to show. */
    @Test
    public void thePatternKeepsItsKnowledgeHeadingWithoutOtherThoughts() throws Exception {
        XizhiMathSdk.INSTANCE.launchCoursePage("c1");
        started();
        RouterActivity.launchActivity(app, RouterActivity.getLaunchBundle(null, "question_teach"));
        QuestionTeachActivity teach = Robolectric.buildActivity(QuestionTeachActivity.class, started()).setup().get();
        PatternView pattern = teach.findViewById(R.id.patternView);
        CQTTopicBean topic = new CQTTopicBean();
        topic.setName("一元二次方程");
        pattern.setPatternTopicData(java.util.Collections.singletonList(topic));
        pattern.setPatternParallelThoughtData(new ArrayList<>());
        assertEquals(View.VISIBLE, pattern.findViewById(R.id.tv_pattern_knowledge_points).getVisibility());
    }

    /** A question with no knowledge points, after one with some, shows none of the earlier rows. */
    @Test
    public void aQuestionWithoutKnowledgePointsShowsNoneOfTheQuestionBefore() throws Exception {
        XizhiMathSdk.INSTANCE.launchCoursePage("c1");
        started();
        RouterActivity.launchActivity(app, RouterActivity.getLaunchBundle(null, "question_teach"));
        QuestionTeachActivity teach = Robolectric.buildActivity(QuestionTeachActivity.class, started()).setup().get();
        KnowledgePointListView points = teach.findViewById(R.id.knowledgePointView);
        ViewGroup rows = points.findViewById(R.id.layout_knowledge_points_list);
        CQTTopicBean topic = new CQTTopicBean();
        topic.setName("一元二次方程");
        points.setTopicListData(java.util.Collections.singletonList(topic));
        assertEquals(1, rows.getChildCount());
        points.setTopicListData(new ArrayList<>());
        assertEquals(0, rows.getChildCount());
    }

    /** The activity codes a step can name, and the screens they open; an unknown code opens nothing. */
    @Test
    public void routerOpensTheScreenOfEachCode() throws Exception {
        String[][] codes = {{"course_map", MapActivity.class.getName()}, {"do_question", DoProblemsActivity.class.getName()},
                {"course_error_show_answer", DoProblemsActivity.class.getName()},
                {"question_analysis_feature", QuestionAnalysisActivity.class.getName()},
                {"question_teach", QuestionTeachActivity.class.getName()},
                {"course_summary", CourseSummarisesActivity.class.getName()},
                {"homework_analysis", CourseGoalsActivity.class.getName()}};
        for (String[] code : codes) {
            RouterActivity.launchActivity(app, RouterActivity.getLaunchBundle("h1", code[0]));
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(code[0], code[1], next.getComponent().getClassName());
            assertEquals("h1", next.getStringExtra("hash"));
        }
        RouterActivity.launchActivity(app, RouterActivity.getLaunchBundle("h1", "micro_topic"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
