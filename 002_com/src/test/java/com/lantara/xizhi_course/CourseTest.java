package com.lantara.xizhi_course;

import static com.lantara.xizhi_math_sdk.XizhiMathSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lantara.xizhi_common.base.AsyncCallback;
import com.lantara.xizhi_course.business.courselist.CourseListActivity;
import com.lantara.xizhi_course.business.doproblems.DoProblemsPresenter;
import com.lantara.xizhi_course.business.doproblems.IDoProblemsView;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.bean.CQTButtonBean;
import com.lantara.xizhi_course.dto.bean.CQTCorpusBean;
import com.lantara.xizhi_course.dto.bean.CQTUtilsBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lantara.xizhi_course.dto.data.courselist.CourseListPageData;
import com.lantara.xizhi_course.dto.data.courselist.HomeworkCourse;
import com.lantara.xizhi_course.net.CourseHttpServiceManager;
import com.lantara.xizhi_course.router.RouterActivity;
import com.lantara.xizhi_math_sdk.XizhiMathSdk;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.LessonsServer;

/**
 * J12, J13, J16, J20, J21: courses that a try wrote in the lessons server are started by id and by
 * question through the SDK, listed, answered through the problems presenter (the server records and
 * marks the answers), summarised with the score computed from them, and given up.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    /** The problems screen as the presenter sees it (the activity itself is not in the build yet). */
    public static class ProblemsScreen extends Activity implements IDoProblemsView {
        final List<String> shown = new ArrayList<>();

        @Override public void showProDialog() { }
        @Override public void closeProDialog() { }
        @Override public void showToast(String msg) { shown.add("toast " + msg); }
        @Override public void showButtons(ArrayList<CQTButtonBean> buttons) { shown.add("buttons " + buttons.size()); }
        @Override public void loadCorpus(ArrayList<CQTCorpusBean> corpus) { }
        @Override public void closeDiyDialog() { }
        @Override public void loadDataAndUpdateViews(ProblemsLibCQTQuestionBean q, ProblemsLibOptionsInfoBean o) { shown.add("question " + q.getId()); }
        @Override public void hideRetryAndShowProblemViews() { }
        @Override public int timerTime() { return 12; }
        @Override public void hideProblemAndShowRetryViews() { shown.add("retry"); }
        @Override public void showCurrentStage(String stage) { }
        @Override public void loadVoiceEffect(boolean isCorrect) { shown.add("correct " + isCorrect); }
        @Override public void loadOptionAnimation(boolean iscorrect) { }
        @Override public void updateUtilsView(CQTUtilsBean utilsBean) { }
        @Override public void onDestroyUtils() { }
        @Override public void onTimerResume() { }
        @Override public void onTimerPause() { }
    }

    private static final String STORE = "{\"xizhiUsers\":[{\"channel\":\"renvivex\",\"user_id\":\"s1\",\"id\":7,\"username\":\"stu1\"}],"
            + "\"xizhiCourses\":[{\"id\":\"c1\",\"name\":\"一元二次方程\",\"questions\":[\"q1\",\"q2\"]},"
            + "{\"id\":\"c2\",\"name\":\"勾股定理\",\"questions\":[\"q2\"]}],"
            + "\"xizhiQuestions\":[{\"id\":\"q1\",\"stem\":{\"text\":\"x^2=4, x>0\"},\"options\":[{\"text\":\"1\"},{\"text\":\"2\"}],\"right_answers\":[\"1\"]},"
            + "{\"id\":\"q2\",\"stem\":{\"text\":\"3,4,?\"},\"options\":[{\"text\":\"5\"},{\"text\":\"6\"}],\"right_answers\":[\"0\"]}]}";

    @Before
    public void signIn() throws Exception {
        LessonsServer.start();
        LessonsServer.load(STORE);
        XizhiMathSdk.INSTANCE.init(RuntimeEnvironment.getApplication(), false);
        List<Object> done = new ArrayList<>();
        XizhiMathSdk.INSTANCE.login("renvivex", "s1", new AsyncCallback<Object>() {
            @Override public void onSuccess(Object result) { done.add("ok"); }
            @Override public void onError(Integer errorCode, String errorMsg) { done.add(errorMsg); }
        });
        await(() -> !done.isEmpty());
        assertEquals("ok", done.get(0));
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
    static Intent started(Application app) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    private static List<HomeworkCourse> list(int type) throws InterruptedException {
        List<HomeworkCourse> courses = new ArrayList<>();
        List<Object> done = new ArrayList<>();
        CourseHttpServiceManager.getInstance().courseList(new BaseSubscriber<ResultData<CourseListPageData>>() {
            @Override public void onNext(ResultData<CourseListPageData> r) { courses.addAll(r.getData().getHomework_course_list()); done.add(r); }
            @Override protected void onError(ErrorData e) { done.add(e); }
        }, type, 1);
        await(() -> !done.isEmpty());
        return courses;
    }

    /** J12: the list (from the SDK's entry) shows the courses; a card begins its course and opens its step. */
    @Test
    public void theListShowsTheCoursesAndACardBeginsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ARouterTables.load(app);
        XizhiMathSdk.INSTANCE.launchCourseListPage();
        Intent intent = shadowOf(app).getNextStartedActivity();
        CourseListActivity activity = Robolectric.buildActivity(CourseListActivity.class, intent).setup().get();
        RecyclerView unfinished = activity.findViewById(R.id.rv_topiclist);
        await(() -> unfinished.getChildCount() > 2);
        assertEquals("一元二次方程", ((TextView) unfinished.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("开始上课", ((TextView) unfinished.getChildAt(0).findViewById(R.id.tv_bottom)).getText().toString());

        unfinished.getChildAt(1).performClick();
        await(() -> history("c2") != null);
        Intent next = started(app);
        assertEquals(RouterActivity.class.getName(), next.getComponent().getClassName());
        Bundle step = next.getBundleExtra("bundle");
        assertEquals("do_question", step.getString("activity"));
        assertEquals("c2", step.getString("courseId"));
    }

    @Test
    public void startedByIdAndByQuestionAndListed() throws Exception {
        assertEquals(2, list(1).size());
        assertEquals(0, list(1).get(0).getStatus());

        XizhiMathSdk.INSTANCE.launchCoursePage("c1");
        await(() -> history("c1") != null);
        assertEquals(1, history("c1").get("status").getAsInt());
        assertEquals(1, list(1).get(0).getStatus());

        XizhiMathSdk.INSTANCE.launchQuestionCoursePage("q2");
        await(() -> history("question-q2") != null);
        assertEquals("question", history("question-q2").get("type").getAsString());
    }

    @Test
    public void problemsAreRecordedScoredAndTheCourseGivenUp() throws Exception {
        XizhiMathSdk.INSTANCE.launchCoursePage("c1");
        await(() -> history("c1") != null);
        ProblemsScreen screen = Robolectric.buildActivity(ProblemsScreen.class).setup().get();
        DoProblemsPresenter<ProblemsScreen> presenter = new DoProblemsPresenter<>();
        presenter.attachView(screen);
        presenter.currentActivityCode = "do_question";

        presenter.displayProblems();
        await(() -> screen.shown.contains("question q1"));
        presenter.submitAnswer(new ProblemsLibOptionsInfoBean(1, 3));
        await(() -> screen.shown.contains("correct true"));
        presenter.displayProblems();
        await(() -> screen.shown.contains("question q2"));
        presenter.submitAnswer(new ProblemsLibOptionsInfoBean(1, 3));
        await(() -> screen.shown.contains("correct false"));

        JsonObject c1 = history("c1");
        assertEquals("[\"1\"]", c1.getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").toString());
        assertEquals(0, c1.getAsJsonArray("answers").get(1).getAsJsonObject().get("result").getAsInt());

        List<ResultData<ResultBean<CourseQuestionTeachData>>> report = new ArrayList<>();
        CourseHttpServiceManager.getInstance().homeworkCourseHistoryIdReport(new BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>>() {
            @Override public void onNext(ResultData<ResultBean<CourseQuestionTeachData>> r) { report.add(r); }
            @Override protected void onError(ErrorData e) { }
        }, "c1", 0);
        await(() -> !report.isEmpty());
        assertEquals("50", report.get(0).getData().getData().getScore().getTag());

        // back-confirm / give up: the course is suspended with end status 1 and the lesson ends
        presenter.finishCourse();
        await(() -> c1.has("end_status"));
        assertEquals(1, c1.get("end_status").getAsInt());
        assertEquals(1, c1.get("status").getAsInt());
        await(() -> screen.shown.contains("toast 课堂结束"));
        assertTrue(!LessonsServer.list("xizhiUsers").get(0).getAsJsonObject().has("current_course"));
    }
}
