package com.lantara.xizhi_homework;

import static com.lantara.xizhi_homework.HomeworkTest.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lantara.xizhi_common.base.AsyncCallback;
import com.lantara.xizhi_homework.business.feedback.FeedbackActivity;
import com.lantara.xizhi_homework.business.markerror.MarkErrorActivity;
import com.lantara.xizhi_math_sdk.XizhiMathSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.LessonsServer;

/**
 * From a question's analysis the student marks the error reason of a step and sends a
 * feedback on the question; both reach the lessons server. An account whose membership has
 * expired gets the code 4000 and the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisNotesTest {

    @Before
    public void signIn() throws Exception {
        LessonsServer.start();
        LessonsServer.load(HomeworkTest.STORE.substring(0, HomeworkTest.STORE.length() - 1)
                + ",\"xizhiNoteTags\":[{\"id\":\"t1\",\"content\":\"审题不清\"},{\"id\":\"t2\",\"content\":\"计算错误\"}],"
                + "\"xizhiFeedbackTags\":[{\"id\":\"f1\",\"content\":\"答案有误\"},{\"id\":\"f2\",\"content\":\"题干有误\"}]}");
        XizhiMathSdk.INSTANCE.init(RuntimeEnvironment.getApplication(), false);
        List<Object> done = new ArrayList<>();
        XizhiMathSdk.INSTANCE.login("renvivex", "s1", new AsyncCallback<Object>() {
            @Override public void onSuccess(Object result) { done.add("ok"); }
            @Override public void onError(Integer errorCode, String errorMsg) { done.add(errorMsg); }
        });
        await(() -> !done.isEmpty());
    }

    /** The error reason of step "s2" of question h3-0, as the analysis opens it (no reason yet). */
    private static MarkErrorActivity markError() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkErrorActivity.class)
                .putExtra("ERROR_ID", new String[0])
                .putExtra("QUESTION_HISTORY_ID", "h3-0")
                .putExtra("STEP_ID", "s2")
                .putExtra("CUSTOM_ERROR", "");
        return Robolectric.buildActivity(MarkErrorActivity.class, intent).setup().get();
    }

    @Test
    public void errorReasonAndFeedbackReachTheServer() throws Exception {
        MarkErrorActivity mark = markError();
        ViewGroup tags = mark.findViewById(R.id.tfl_error_tags);
        await(() -> tags.getChildCount() == 2);
        tags.getChildAt(1).performClick();
        ((EditText) mark.findViewById(R.id.et_custom_error_reason)).setText("看错了符号");
        mark.findViewById(R.id.btn_submit_error_reason).performClick();
        await(() -> LessonsServer.list("xizhiNotes").size() == 1);
        JsonObject note = LessonsServer.list("xizhiNotes").get(0).getAsJsonObject();
        assertEquals("[\"t2\"]", note.get("tags").toString());
        assertEquals("看错了符号", note.get("text").getAsString());
        assertEquals("s2", note.get("id").getAsString());
        await(mark::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("QUESTION_ID", "q1");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ViewGroup feedbackTags = feedback.findViewById(R.id.tfl_feedback_tags);
        await(() -> feedbackTags.getChildCount() == 2);
        feedbackTags.getChildAt(0).performClick();
        feedback.findViewById(R.id.btn_submit_feed_back).performClick();
        await(() -> LessonsServer.list("xizhiFeedbacks").size() == 1);
        JsonObject sent = LessonsServer.list("xizhiFeedbacks").get(0).getAsJsonObject();
        assertEquals("q1", sent.get("question_id").getAsString());
        assertEquals("[\"f1\"]", sent.get("tags").toString());
    }

    /** The tags come again when the screen resumes, unchosen: a tag chosen before is not sent. */
    @Test
    public void aFeedbackSendsOnlyTheTagsChosenOnTheTagsShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("QUESTION_ID", "q1");
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        FeedbackActivity feedback = controller.get();
        ViewGroup tags = feedback.findViewById(R.id.tfl_feedback_tags);
        await(() -> tags.getChildCount() == 2);
        View chosen = tags.getChildAt(1);
        chosen.performClick();
        controller.pause().resume();
        await(() -> tags.getChildCount() == 2 && tags.getChildAt(1) != chosen);
        ((EditText) feedback.findViewById(R.id.et_custom_feedback)).setText("看不清");
        feedback.findViewById(R.id.btn_submit_feed_back).performClick();
        await(() -> LessonsServer.list("xizhiFeedbacks").size() == 1);
        assertEquals("[]", LessonsServer.list("xizhiFeedbacks").get(0).getAsJsonObject().get("tags").toString());
    }

    @Test
    public void anExpiredMembershipIsShownAndNothingIsKept() throws Exception {
        LessonsServer.list("xizhiUsers").get(0).getAsJsonObject().addProperty("member_expired", true);
        MarkErrorActivity mark = markError();
        await(() -> "会员过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewGroup) mark.findViewById(R.id.tfl_error_tags)).getChildCount());
        assertEquals(0, LessonsServer.list("xizhiNotes").size());
    }
}
