/*
 * A test-mode answering screen, opened through an ARouter route, built on DoHomeworkActivity. It
 * differs from the homework mode in its timer. The display ignores the seconds passed in and shows
 * the assignment's remaining time minus stepIntoTime, clamped at zero, and it swaps the timer
 * background once nothing is left. initCurrentTime resets stepIntoTime and carries over the time
 * already spent only for assignments whose status is positive. Token injection and the post-submit
 * jump to the result screen follow the same order as the homework mode.
 */
package com.lantara.xizhi_homework.business.dohomework.testmodel;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.business.answerresult.topicanswerresult.AnswerSheetResultTopicActivity;
import com.lantara.xizhi_homework.business.dohomework.DoHomeworkActivity;
import com.lantara.xizhi_homework.utils.TimeUtil;

@Route(path = "/xizhiaihomework/DoHomeworkTModelActivity")
public class DoHomeworkTModelActivity extends DoHomeworkActivity {

    String token;

    @Override
    protected void updateToken() {
        String token_test = token;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must come before super.onCreate so the token is already set when the base
        // activity's setup runs.
        ARouter.getInstance().inject(this);
        updateToken();
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void updateTimer(int sec) {
        // The sec argument is not used. For example, remaining_time 300 with stepIntoTime 120
        // shows 180, while stepIntoTime 350 gives -50, which is clamped to 0.
        int restTimer = intentDoHomeworkBean.getRemaining_time() - stepIntoTime;
        if (restTimer < 0) {
            restTimer = 0;
        } else {
            restTimer = intentDoHomeworkBean.getRemaining_time() - stepIntoTime;
        }

        tvTimer.setText(TimeUtil.durationToClockLikeTime(restTimer));
        img_timer.setImageResource(R.drawable.xizhi_hw_icon_clock_test_model);
        // Exactly zero remaining selects a separate background drawable; any time left keeps the
        // same background the homework mode uses.
        if (restTimer == 0) {
            timerLayout.setBackgroundResource(R.drawable.xizhi_hw_bg_s_feba1a_c_4_a);
        } else {
            timerLayout.setBackgroundResource(R.drawable.xizhi_hw_bg_s_57cac6_c_4_a);
        }
    }


    @Override
    public void showSubmitAnswerSheetSuccessfully() {
        stopTimer = true;
        showToast("提交答题卡成功");

        Intent intent = new Intent(DoHomeworkTModelActivity.this, AnswerSheetResultTopicActivity.class);
        intent.putExtra("HOMEWORK_ID", intentDoHomeworkBean.getId());
        intent.putExtra("HOMEWORK_NAME", intentDoHomeworkBean.getName());
        intent.putExtra("FROM_ACTIVITY", "DoHomeworkTModelActivity");
        startActivity(intent);

        // finish removes this screen so that Back from the result screen does not return to the
        // submitted test.
        finish();
    }

    @Override
    protected void initCurrentTime() {
        // Resetting stepIntoTime means the countdown starts again from the full remaining_time
        // whenever this method runs.
        stepIntoTime = 0;
        // A positive status carries over the recorded cost duration; a status of 0 or below starts
        // the elapsed time at 0.
        if (intentDoHomeworkBean.getStatus() > 0) {
            curTimerTime = intentDoHomeworkBean.getCost_duration();
        } else {
            curTimerTime = 0;
        }
    }
}
