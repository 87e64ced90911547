package com.lorvora.xizhi_wrongquestion;

import static com.lantara.xizhi_homework.HomeworkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lantara.xizhi_homework.HomeworkTest;
import com.lantara.xizhi_homework.business.analysis.AnalysisWroQueModActivity;
import com.lantara.xizhi_homework.business.answerresult.AnswerSheetResultActivity;
import com.lantara.xizhi_homework.business.dohomework.wrongquestionmodel.WroQueModelActivity;
import com.lorvora.xizhi_wrongquestion.business.knowledgemap.JsKMapEvent;
import com.lorvora.xizhi_wrongquestion.business.wrongquestion.WrongQuestionActivity;
import com.lorvora.xizhi_wrongquestion.business.wrongquestionlist.WrongQuestionListAdapter;
import com.lorvora.xizhi_wrongquestion.common.dto.FinishQuestionData;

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
 * From XiZhiWrongQuestion's launch: the book lists the questions answered wrong in the
 * homework that a try submitted, a question opens its analysis, its filter tree narrows them (and hands the filter to the
 * knowledge map's page), the export posts the chosen questions and shares the file, and the redo
 * is done question by question (the server records each answer) and its result shown.
 */
@RunWith(RobolectricTestRunner.class)
public class WrongQuestionBookTest {

    static final String STORE = "{\"xizhiUsers\":[{\"channel\":\"renvivex\",\"user_id\":\"s1\",\"id\":7,\"username\":\"stu1\"}],"
            + "\"xizhiQuestions\":[{\"id\":\"q1\",\"stem\":{\"text\":\"x+1=3\"},\"options\":[{\"text\":\"1\"},{\"text\":\"2\"}],\"right_answers\":[\"1\"],"
            + "\"book_id\":\"b1\",\"chapter_id\":\"c1\",\"section_id\":\"s1\"},"
            + "{\"id\":\"q2\",\"stem\":{\"text\":\"2x=8\"},\"options\":[{\"text\":\"4\"},{\"text\":\"3\"}],\"right_answers\":[\"0\"],"
            + "\"book_id\":\"b1\",\"chapter_id\":\"c2\",\"section_id\":\"s2\"},"
            + "{\"id\":\"q3\",\"stem\":{\"text\":\"3+4\"},\"options\":[{\"text\":\"7\"},{\"text\":\"8\"}],\"right_answers\":[\"0\"],"
            + "\"book_id\":\"b1\",\"chapter_id\":\"c1\",\"section_id\":\"s1\"}],"
            + "\"xizhiHomeworks\":[{\"id\":\"h1\",\"name\":\"方程练习\",\"type\":0,\"questions\":[\"q1\",\"q2\",\"q3\"]}],"
            + "\"xizhiUserHomeworks\":[{\"user\":\"s1\",\"id\":\"h1\",\"status\":2,\"start_time\":1,\"finish_time\":1600000000,"
            + "\"do_homework_duration\":60,\"answers\":{\"h1-0\":{\"answer\":[\"0\"],\"do_question_duration\":20},"
            + "\"h1-1\":{\"answer\":[\"1\"],\"do_question_duration\":20},\"h1-2\":{\"answer\":[\"0\"],\"do_question_duration\":20}}}],"
            + "\"xizhiTextbooks\":[{\"edition\":\"e1\",\"version\":\"1\",\"level\":1,\"name\":\"数学\",\"books\":[{\"id\":\"b1\",\"name\":\"七年级上册\","
            + "\"type\":\"book\",\"chapters\":[{\"id\":\"c1\",\"name\":\"有理数\",\"type\":\"chapter\",\"sections\":[{\"id\":\"s1\",\"name\":\"正数\",\"type\":\"section\"}]},"
            + "{\"id\":\"c2\",\"name\":\"方程\",\"type\":\"chapter\",\"sections\":[{\"id\":\"s2\",\"name\":\"一元一次方程\",\"type\":\"section\"}]}]}]}]}";

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        HomeworkTest.signIn(STORE);
    }

    /** Opens the book as its launch call does; waits for the list and the filter tree. */
    private WrongQuestionActivity open() throws InterruptedException {
        XiZhiWrongQuestion.INSTANCE.launchWrongQuestionListPage();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(WrongQuestionActivity.class.getName(), intent.getComponent().getClassName());
        WrongQuestionActivity book = Robolectric.buildActivity(WrongQuestionActivity.class, intent).setup().get();
        RecyclerView tree = book.findViewById(R.id.rv_choose);
        await(() -> tree.getAdapter() != null && tree.getAdapter().getItemCount() == 1);
        return book;
    }

    private static List<String> stems(WrongQuestionActivity book) {
        RecyclerView list = book.findViewById(R.id.rv);
        List<String> stems = new ArrayList<>();
        for (FinishQuestionData data : ((WrongQuestionListAdapter) list.getAdapter()).getData()) {
            stems.add(data.getQuestion().getStem().getText());
        }
        return stems;
    }

    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600); // a tap within 500 ms of the last one is dropped (ClickUtil)
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aQuestionOpensItsAnalysis() throws Exception {
        WrongQuestionActivity book = open();
        await(() -> stems(book).size() == 2);
        tap(((RecyclerView) book.findViewById(R.id.rv)).getChildAt(1));   // 2x=8
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AnalysisWroQueModActivity.class.getName(), intent.getComponent().getClassName());
        AnalysisWroQueModActivity analysis = Robolectric.buildActivity(AnalysisWroQueModActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = analysis.findViewById(com.lantara.xizhi_homework.R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        await(() -> LessonsServer.log().stream().anyMatch(l -> l.startsWith("GET /error-question/questions/q2/analysis")));
        TextView number = analysis.findViewById(com.lantara.xizhi_homework.R.id.tv_total_num);
        assertEquals("2", number.getText().toString());
    }

    @Test
    public void listsTheQuestionsAnsweredWrongAndAChapterOfTheTreeNarrowsTheListAndTheMap() throws Exception {
        WrongQuestionActivity book = open();
        await(() -> stems(book).size() == 2);
        assertEquals("[x+1=3, 2x=8]", stems(book).toString()); // q3 was right
        WebView map = book.findViewById(R.id.zw_content);
        shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        assertTrue(shadowOf(map).getLastEvaluatedJavascript(), shadowOf(map).getLastEvaluatedJavascript().startsWith("javascript:setData("));

        tap(book.findViewById(R.id.iv_choose));
        assertEquals(View.VISIBLE, book.findViewById(R.id.layout_choose).getVisibility());
        RecyclerView tree = book.findViewById(R.id.rv_choose);
        assertEquals("2", ((android.widget.TextView) tree.getChildAt(0).findViewById(R.id.page_number_tv)).getText().toString());
        assertEquals("初中·数学", ((android.widget.TextView) book.findViewById(R.id.activity_xizhi_wrong_question_subject_version)).getText().toString());
        tap(tree.getChildAt(0).findViewById(R.id.item_left_icon_1));   // the book opens its chapters
        await(() -> tree.getChildCount() == 3);
        tap(tree.getChildAt(1).findViewById(R.id.select_layout));       // chapter c1
        await(() -> stems(book).size() == 1);
        assertEquals("[x+1=3]", stems(book).toString());
        assertEquals(View.GONE, book.findViewById(R.id.layout_choose).getVisibility());
        assertTrue(LessonsServer.log().toString(), LessonsServer.log().stream()
                .anyMatch(l -> l.startsWith("GET /error-question/error-questions/") && l.contains("chapter_id=c1")));
        String js = shadowOf(map).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:filterData(") && js.contains("c1"));
    }

    /** The map's page shows the spinner through its bridge, which the WebView calls on its own thread. */
    @Test
    public void theMapsPageShowsTheSpinnerFromTheBridgeThread() throws Exception {
        WrongQuestionActivity book = open();
        WebView map = book.findViewById(R.id.zw_content);
        JsKMapEvent bridge = (JsKMapEvent) shadowOf(map).getJavascriptInterface("mJsKMapEventObj");
        List<Throwable> thrown = new ArrayList<>();
        Thread call = new Thread(() -> {
            try {
                bridge.showProDialog();
            } catch (Throwable t) {
                thrown.add(t);
            }
        }, "JavaBridge");
        call.start();
        call.join();
        assertEquals(new ArrayList<Throwable>(), thrown);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exportPostsTheChosenQuestionsAndSharesTheFile() throws Exception {
        WrongQuestionActivity book = open();
        await(() -> stems(book).size() == 2);
        tap(book.findViewById(R.id.iv_export));
        RecyclerView list = book.findViewById(R.id.rv);
        View second = list.getChildAt(1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.cb).getVisibility());
        tap(second);                                                    // 2x=8
        View export = book.findViewById(R.id.tv_export);
        assertEquals("导出(1)", ((android.widget.TextView) export).getText().toString());
        tap(export);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        JsonObject posted = LessonsServer.list("xizhiExports").get(0).getAsJsonObject();
        assertEquals("[\"q2\"]", posted.get("question_ids").toString());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertEquals(View.VISIBLE, book.findViewById(R.id.ll_tab).getVisibility()); // export mode ends
    }

    @Test
    public void redoOpensTheWrongQuestionsAsAHomework() throws Exception {
        WrongQuestionActivity book = open();
        await(() -> stems(book).size() == 2);
        tap(book.findViewById(R.id.tv_redo));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WroQueModelActivity.class.getName(), intent.getComponent().getClassName());
        String redo = intent.getStringExtra("homeworkId");
        assertEquals("[" + redo + "-0, " + redo + "-1]", intent.getStringArrayListExtra("questionHistoryList").toString());
        WroQueModelActivity doing = Robolectric.buildActivity(WroQueModelActivity.class, intent).setup().get();

        // each question is answered and submitted on its own, its analysis shown; the last leads to the result
        TextView next = doing.findViewById(com.lantara.xizhi_homework.R.id.btn_next_or_see_result);
        redoAnswer(doing, 1);
        await(() -> "[\"1\"]".equals(HomeworkTest.answer(redo, redo + "-0")));
        await(() -> "下一题".equals(next.getText().toString()));
        tap(next);
        redoAnswer(doing, 0);
        await(() -> "[\"0\"]".equals(HomeworkTest.answer(redo, redo + "-1")));
        await(() -> "查看结果".equals(next.getText().toString()));
        tap(next);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AnswerSheetResultActivity.class.getName(), shown.getComponent().getClassName());
        AnswerSheetResultActivity result = Robolectric.buildActivity(AnswerSheetResultActivity.class, shown).setup().get();
        TextView right = result.findViewById(com.lantara.xizhi_homework.R.id.tv_right_num);
        await(() -> "2".equals(right.getText().toString()));
    }

    /** Chooses option {@code option} of the redo's current question once it shows, and submits it. */
    private static void redoAnswer(WroQueModelActivity doing, int option) throws InterruptedException {
        View submit = doing.findViewById(com.lantara.xizhi_homework.R.id.btn_submit);
        View[] choice = new View[1];
        await(() -> {
            RecyclerView rv = doing.findViewById(com.lantara.xizhi_homework.R.id.rv_options);
            choice[0] = submit.getVisibility() == View.VISIBLE && rv != null && rv.getChildCount() > option
                    ? rv.getChildAt(option).findViewById(com.lantara.xizhi_homework.R.id.scrollview) : null;
            return choice[0] != null;
        });
        tap(choice[0]);
        assertTrue(submit.isEnabled());
        tap(submit);
    }
}
