package com.lantara.xizhi_homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.lantara.xizhi_course.ARouterTables;
import com.lantara.xizhi_common.base.AsyncCallback;
import com.lantara.xizhi_homework.business.analysis.AnalysisActivity;
import com.lantara.xizhi_homework.business.answerresult.topicanswerresult.AnswerSheetResultTopicActivity;
import com.lantara.xizhi_homework.business.dohomework.exercisemodel.DoHomeworkEModelActivity;
import com.lantara.xizhi_homework.business.dohomework.homeworkmodel.DoHomeworkHModelActivity;
import com.lantara.xizhi_homework.business.dohomework.testmodel.DoHomeworkTModelActivity;
import com.lantara.xizhi_homework.business.homeworklist.HomeworkListActivity;
import com.lantara.xizhi_homework.business.vedioplay.VedioPlayerActivity;
import com.lantara.xizhi_math_sdk.XizhiMathSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.LessonsServer;

/**
 * Through the SDK's entries: the homework a try wrote in the lessons server is listed
 * (unfinished and finished), opened by id, done question by question (the server records each
 * answer), its answer sheet submitted and marked, and the result shows what was answered; the
 * timed test, the exercise, an expired homework, the analysis with its video and the draft board.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    public static final String STORE = "{\"xizhiUsers\":[{\"channel\":\"renvivex\",\"user_id\":\"s1\",\"id\":7,\"username\":\"stu1\"}],"
            + "\"xizhiQuestions\":[{\"id\":\"q1\",\"stem\":{\"text\":\"x^2=4, x>0\"},\"options\":[{\"text\":\"1\"},{\"text\":\"2\"}],\"right_answers\":[\"1\"]},"
            + "{\"id\":\"q2\",\"stem\":{\"text\":\"3,4,?\"},\"options\":[{\"text\":\"5\"},{\"text\":\"6\"}],\"right_answers\":[\"0\"]}],"
            + "\"xizhiHomeworks\":[{\"id\":\"h1\",\"name\":\"方程练习\",\"deadline\":4102444800,\"type\":0,\"squad_name\":\"一班\",\"questions\":[\"q1\",\"q2\"]},"
            + "{\"id\":\"h2\",\"name\":\"勾股测验\",\"deadline\":4102444800,\"type\":1,\"duration\":600,\"questions\":[\"q2\"]},"
            + "{\"id\":\"h3\",\"name\":\"上周作业\",\"deadline\":4102444800,\"type\":0,\"questions\":[\"q1\"]},"
            + "{\"id\":\"h4\",\"name\":\"随堂练习\",\"deadline\":4102444800,\"type\":2,\"questions\":[\"q1\"]}],"
            + "\"xizhiUserHomeworks\":[{\"user\":\"s1\",\"id\":\"h3\",\"status\":2,\"start_time\":1,\"finish_time\":2,"
            + "\"do_homework_duration\":30,\"answers\":{\"h3-0\":{\"answer\":[\"1\"],\"do_question_duration\":30}}}]}";

    final Application app = RuntimeEnvironment.getApplication();

    /** Waits for the condition while the main thread runs, its clock (frames, timers) going on. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        com.renvivex.eclass.studentzone.TestStudentApplication.waitFor(done);
    }

    @Before
    public void signIn() throws Exception {
        signIn(STORE);
    }

    /** Loads the store into the lessons server, starts the SDK and signs s1 in through it. */
    public static void signIn(String store) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LessonsServer.start();
        LessonsServer.load(store);
        XizhiMathSdk.INSTANCE.init(app, false);
        ARouterTables.load(app);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the app's own start opened its login screen
        }
        List<Object> done = new ArrayList<>();
        XizhiMathSdk.INSTANCE.login("renvivex", "s1", new AsyncCallback<Object>() {
            @Override public void onSuccess(Object result) { done.add("ok"); }
            @Override public void onError(Integer errorCode, String errorMsg) { done.add(errorMsg); }
        });
        await(() -> !done.isEmpty());
        assertEquals("ok", done.get(0));
    }

    static JsonObject state(String homeworkId) {
        for (com.google.gson.JsonElement e : LessonsServer.list("xizhiUserHomeworks")) {
            if (homeworkId.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public static String answer(String homeworkId, String questionHistoryId) {
        JsonObject state = state(homeworkId);
        JsonObject answer = state == null ? null : state.getAsJsonObject("answers").getAsJsonObject(questionHistoryId);
        return answer == null ? null : answer.get("answer").toString();
    }

    /** Starts the activity that the app asked for last, as Android would. */
    <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void listShowsUnfinishedAndFinished() throws Exception {
        // a homework whose deadline passed unsubmitted, one of its two questions answered
        LessonsServer.list("xizhiHomeworks").add(JsonParser.parseString("{\"id\":\"h5\",\"name\":\"过期作业\","
                + "\"deadline\":1600000000,\"type\":0,\"questions\":[\"q1\",\"q2\"]}"));
        LessonsServer.list("xizhiUserHomeworks").add(JsonParser.parseString("{\"user\":\"s1\",\"id\":\"h5\",\"status\":1,"
                + "\"start_time\":1,\"finish_time\":0,\"do_homework_duration\":20,\"answers\":{\"h5-0\":{\"answer\":[\"1\"],\"do_question_duration\":20}}}"));
        XizhiMathSdk.INSTANCE.launchHomeworkListPage();
        HomeworkListActivity list = next(HomeworkListActivity.class);
        ViewPager pager = list.findViewById(R.id.viewpager);
        RecyclerView unfinished = ((EasyRecyclerView) pager.getChildAt(0).findViewById(R.id.rv)).getRecyclerView();
        await(() -> unfinished.getAdapter().getItemCount() == 4 && unfinished.getChildCount() >= 2);
        List<String> shown = texts(unfinished, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("方程练习") && shown.contains("勾股测验") && shown.contains("一班"));
        assertTrue(shown.toString(), shown.contains("开始作业"));

        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView finished = ((EasyRecyclerView) pager.getChildAt(1).findViewById(R.id.rv)).getRecyclerView();
        await(() -> finished.getChildCount() == 2);
        assertTrue(texts(finished, new ArrayList<>()).toString(), texts(finished, new ArrayList<>()).contains("100"));

        // the expired row shows its stamp in place of the accuracy, and opens what was answered
        View expired = finished.getChildAt(1);
        assertEquals(View.VISIBLE, expired.findViewById(R.id.img_expired).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.fl_accuracy).getVisibility());
        Thread.sleep(600);
        expired.performClick();
        AnswerSheetResultTopicActivity result = next(AnswerSheetResultTopicActivity.class);
        TextView right = result.findViewById(R.id.tv_right_num);
        await(() -> "1".equals(right.getText().toString()));
        assertEquals("1", ((TextView) result.findViewById(R.id.tv_wrong_num)).getText().toString());
    }

    /** An unfinished homework's time left counts down while its list stays open. */
    @Test
    public void unfinishedListCountsTheTimeLeftDown() throws Exception {
        // Robolectric empties the main looper between tests, and with it the shared timer's next tick
        com.lantara.xizhi_homework.utils.TickManager.INSTANCE.setMCountDownTimer(null);
        LessonsServer.list("xizhiHomeworks").get(0).getAsJsonObject().addProperty("deadline", System.currentTimeMillis() / 1000 + 68);
        XizhiMathSdk.INSTANCE.launchHomeworkListPage();
        HomeworkListActivity list = next(HomeworkListActivity.class);
        ViewPager pager = list.findViewById(R.id.viewpager);
        RecyclerView unfinished = ((EasyRecyclerView) pager.getChildAt(0).findViewById(R.id.rv)).getRecyclerView();
        await(() -> texts(unfinished, new ArrayList<>()).contains("0时1分"));
        System.gc();
        await(() -> texts(unfinished, new ArrayList<>()).contains("0时0分"));
    }

    @Test
    public void homeworkIsDoneSubmittedAndItsResultShown() throws Exception {
        XizhiMathSdk.INSTANCE.launchHomeworkPage("h1");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        DoHomeworkHModelActivity doing = next(DoHomeworkHModelActivity.class);
        await(() -> state("h1").get("status").getAsInt() == 1);
        ViewPager pager = doing.findViewById(R.id.viewpager);

        choose(pager, 0, 1);
        await(() -> "[\"1\"]".equals(answer("h1", "h1-0")));
        await(() -> pager.getCurrentItem() == 1);
        choose(pager, 1, 1);
        await(() -> "[\"1\"]".equals(answer("h1", "h1-1")));

        // past the last question the answer sheet shows; all answered, it submits
        await(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.tv_submit).performClick();
        await(() -> state("h1").get("status").getAsInt() == 2);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提交答题卡成功", ShadowToast.getTextOfLatestToast());

        AnswerSheetResultTopicActivity result = next(AnswerSheetResultTopicActivity.class);
        TextView right = result.findViewById(R.id.tv_right_num);
        await(() -> "1".equals(right.getText().toString()));
        assertEquals("1", ((TextView) result.findViewById(R.id.tv_wrong_num)).getText().toString());
        assertEquals("50", ((TextView) result.findViewById(R.id.tv_accuracy)).getText().toString());
    }

    @Test
    public void exerciseShowsEachAnswersAnalysisThenTheResult() throws Exception {
        XizhiMathSdk.INSTANCE.launchHomeworkPage("h4");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        DoHomeworkEModelActivity doing = next(DoHomeworkEModelActivity.class);
        await(() -> state("h4").get("status").getAsInt() == 1);
        View[] option = new View[1];
        await(() -> {
            RecyclerView rv = doing.findViewById(R.id.rv_options);
            option[0] = rv != null && rv.getChildCount() > 1 ? rv.getChildAt(0).findViewById(R.id.scrollview) : null;
            return option[0] != null;
        });
        Thread.sleep(600);
        option[0].performClick();
        View submit = doing.findViewById(R.id.btn_submit);
        assertTrue(submit.isEnabled());
        Thread.sleep(600);
        submit.performClick();
        await(() -> "[\"0\"]".equals(answer("h4", "h4-0")));
        // the question's analysis shows at once; the last question's button leads to the result
        await(() -> LessonsServer.log().stream().anyMatch(l -> l.startsWith("GET /homework/question/h4-0/analysis/")));
        TextView next = doing.findViewById(R.id.btn_next_or_see_result);
        await(() -> "查看结果".equals(next.getText().toString()));
        Thread.sleep(600);
        next.performClick();
        await(() -> state("h4").get("status").getAsInt() == 2);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        AnswerSheetResultTopicActivity result = next(AnswerSheetResultTopicActivity.class);
        TextView wrong = result.findViewById(R.id.tv_wrong_num);
        await(() -> "1".equals(wrong.getText().toString()));
    }

    /** An exercise whose homework was withdrawn before its submit tells the refusal and opens no result. */
    @Test
    public void aRefusedExerciseSubmitIsShownAsFailed() throws Exception {
        XizhiMathSdk.INSTANCE.launchHomeworkPage("h4");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        DoHomeworkEModelActivity doing = next(DoHomeworkEModelActivity.class);
        await(() -> state("h4").get("status").getAsInt() == 1);
        View[] option = new View[1];
        await(() -> {
            RecyclerView rv = doing.findViewById(R.id.rv_options);
            option[0] = rv != null && rv.getChildCount() > 1 ? rv.getChildAt(0).findViewById(R.id.scrollview) : null;
            return option[0] != null;
        });
        Thread.sleep(600);
        option[0].performClick();
        Thread.sleep(600);
        doing.findViewById(R.id.btn_submit).performClick();
        TextView next = doing.findViewById(R.id.btn_next_or_see_result);
        await(() -> "查看结果".equals(next.getText().toString()));
        LessonsServer.list("xizhiHomeworks").remove(3);   // the teacher withdraws h4
        Thread.sleep(600);
        next.performClick();
        await(() -> "提交答题卡失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    /** A timed test counts its time down; past the limit the result says it was finished over time. */
    @Test
    public void timedTestCountsDownAndIsMarkedOverTime() throws Exception {
        LessonsServer.list("xizhiHomeworks").get(1).getAsJsonObject().addProperty("duration", 2);
        XizhiMathSdk.INSTANCE.launchHomeworkPage("h2");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        DoHomeworkTModelActivity doing = next(DoHomeworkTModelActivity.class);
        await(() -> state("h2").get("status").getAsInt() == 1);
        TextView timer = doing.findViewById(R.id.tv_timer);
        await(() -> "00:00".equals(timer.getText().toString()));
        Thread.sleep(1500);

        choose(doing.findViewById(R.id.viewpager), 0, 0);
        await(() -> "[\"0\"]".equals(answer("h2", "h2-0")));
        await(() -> shadowOf(app).getLatestPopupWindow() != null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_submit).performClick();
        await(() -> state("h2").get("status").getAsInt() == 2);
        assertTrue(state("h2").get("do_homework_duration").getAsInt() > 2);

        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        AnswerSheetResultTopicActivity result = next(AnswerSheetResultTopicActivity.class);
        TextView time = result.findViewById(R.id.tv_time_left);
        await(() -> "超时完成".equals(time.getText().toString()));
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("100", ((TextView) result.findViewById(R.id.tv_accuracy)).getText().toString());
    }

    /** With a question unanswered the answer sheet's submit takes no tap: nothing is sent. */
    @Test
    public void anUnansweredSheetCannotBeSubmitted() throws Exception {
        XizhiMathSdk.INSTANCE.launchHomeworkPage("h1");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        DoHomeworkHModelActivity doing = next(DoHomeworkHModelActivity.class);
        await(() -> state("h1").get("status").getAsInt() == 1);
        doing.findViewById(R.id.ll_answer_sheet).performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        RecyclerView cells = sheet.getContentView().findViewById(R.id.rv_answers);
        await(() -> cells.getChildCount() == 2);
        int blank = app.getResources().getColor(R.color.xizhi_FFFFFF);
        assertEquals(blank, ((CardView) cells.getChildAt(0).findViewById(R.id.cv_answer_sheet)).getCardBackgroundColor().getDefaultColor());

        View submit = sheet.getContentView().findViewById(R.id.tv_submit);
        assertFalse(submit.isClickable());
        long now = SystemClock.uptimeMillis();
        submit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        submit.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(LessonsServer.log().stream().noneMatch(l -> l.startsWith("POST /homework/user_homeworks/h1/submit/")));
        assertEquals(1, state("h1").get("status").getAsInt());
    }

    /** The draft board over a question takes strokes, undoes and redoes them, and closes. */
    @Test
    public void draftBoardTakesAStrokeAndUndoesIt() throws Exception {
        XizhiMathSdk.INSTANCE.launchHomeworkPage("h1");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        DoHomeworkHModelActivity doing = next(DoHomeworkHModelActivity.class);
        doing.findViewById(R.id.ll_draft).performClick();
        PopupWindow draft = shadowOf(app).getLatestPopupWindow();
        assertTrue(draft.isShowing());
        View board = draft.getContentView().findViewById(R.id.z_wring_board_view_writing_board);
        View undo = draft.getContentView().findViewById(R.id.ib_img_undo);
        View redo = draft.getContentView().findViewById(R.id.ib_img_redo);
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 60, 40, 0));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        Thread.sleep(600); // ClickUtil drops a tap within 500 ms of the last one
        undo.performClick();
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        Thread.sleep(600);
        draft.getContentView().findViewById(R.id.iv_img_close).performClick();
        assertFalse(draft.isShowing());
    }

    /**
     * From the result, the analysis of each question shows its steps; a step's topic opens its
     * explanation, whose video button plays the topic's video until it ends.
     */
    @Test
    public void analysisShowsTheStepsAndATopicsVideoPlays() throws Exception {
        String video = LessonsServer.start() + "media/t1.mp4";
        LessonsServer.list("xizhiQuestions").get(0).getAsJsonObject().add("analysis", JsonParser.parseString(
                "[{\"id\":\"s1\",\"type\":1,\"level\":0,\"simple_description\":\"开平方\",\"text\":\"x=2\",\"topic\":{\"id\":\"t1\"},"
                + "\"image_list\":[{\"name\":\"a\",\"url\":\"" + video + ".a.png\"},{\"name\":\"b\",\"url\":\"" + video + ".b.png\"}]}]"));
        LessonsServer.list("xizhiTopics").add(JsonParser.parseString("{\"id\":\"t1\",\"name\":\"平方根\","
                + "\"explanation\":\"a 的平方根\",\"video\":[{\"name\":\"讲解\",\"url\":\"" + video + "\"}]}"));
        Intent open = new Intent(app, AnswerSheetResultTopicActivity.class).putExtra("HOMEWORK_ID", "h3")
                .putExtra("HOMEWORK_NAME", "上周作业").putExtra("FROM_ACTIVITY", "HomeworkListActivity");
        AnswerSheetResultTopicActivity result = Robolectric.buildActivity(AnswerSheetResultTopicActivity.class, open).setup().get();
        TextView right = result.findViewById(R.id.tv_right_num);
        await(() -> "1".equals(right.getText().toString()));
        result.findViewById(R.id.tv_all_analysis).performClick();

        AnalysisActivity analysis = next(AnalysisActivity.class);
        RecyclerView steps = analysis.findViewById(R.id.rv_analysis);
        await(() -> steps.getChildCount() == 1);
        View step = steps.getChildAt(0);
        assertEquals(View.VISIBLE, step.findViewById(R.id.ll_step_block).getVisibility());
        assertEquals(View.VISIBLE, step.findViewById(R.id.interception_ll_topic).getVisibility());
        // the step's two images: back four times, then forward once, stays on an image of the list
        assertEquals(View.VISIBLE, step.findViewById(R.id.img_picker).getVisibility());
        for (int i = 0; i < 4; i++) {
            step.findViewById(R.id.img_left_change_img).performClick();
        }
        step.findViewById(R.id.img_right_change_img).performClick();
        Thread.sleep(600);
        step.findViewById(R.id.interception_ll_topic).performClick();
        await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        RecyclerView buttons = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_buttons);
        await(() -> buttons.getChildCount() == 1);
        buttons.getChildAt(0).findViewById(R.id.ll_button).performClick();

        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VedioPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getDataString());
        VedioPlayerActivity player = Robolectric.buildActivity(VedioPlayerActivity.class, play).setup().get();
        VideoView view = player.findViewById(R.id.videoview);
        assertEquals(video, shadowOf(view).getVideoURIString());
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(view.isPlaying());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    /** Taps option {@code option} of question {@code page} once it shows. */
    static void choose(ViewPager pager, int page, int option) throws InterruptedException {
        View[] options = new View[1];
        Thread.sleep(600); // a tap within 500 ms of the last one is dropped (NoFastClickListener)
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView rv = pager.getChildAt(i).findViewById(R.id.rv_options);
                TextView number = pager.getChildAt(i).findViewById(R.id.tv_current_num);
                if (rv != null && rv.getChildCount() > option && String.valueOf(page + 1).equals(number.getText().toString())) {
                    options[0] = rv.getChildAt(option).findViewById(R.id.scrollview);
                    return true;
                }
            }
            return false;
        });
        options[0].performClick();
    }
}
