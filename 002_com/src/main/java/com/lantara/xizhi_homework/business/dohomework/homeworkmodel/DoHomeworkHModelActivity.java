/*
 * A homework-mode answering screen, opened through an ARouter route, that reuses
 * DoHomeworkActivity and replaces only token setup, the timer display, the starting timer value
 * and what follows a successful answer-sheet submission. onCreate injects the token before the
 * base activity sets itself up. The timer shows the seconds it is given and starts from the time
 * already spent on the assignment. After a successful submission it stops the timer, opens the
 * result screen for this homework and closes itself.
 */
package com.lantara.xizhi_homework.business.dohomework.homeworkmodel;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.business.answerresult.topicanswerresult.AnswerSheetResultTopicActivity;
import com.lantara.xizhi_homework.business.dohomework.DoHomeworkActivity;
import com.lantara.xizhi_homework.utils.TimeUtil;

@Route(path = "/xizhiaihomework/DoHomeworkHModelActivity")
public class DoHomeworkHModelActivity extends DoHomeworkActivity {
    String token;

    @Override
    protected void updateToken() {
        String token_test=token;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before updateToken and super.onCreate, so the token field is filled from
        // the intent before either of them runs.
        ARouter.getInstance().inject(this);
        updateToken();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void updateTimer(int sec) {
        // The passed-in seconds are shown as they are, unlike the test mode, which computes its
        // own countdown.
        tvTimer.setText(TimeUtil.durationToClockLikeTime(sec));
        timerLayout.setBackgroundResource(R.drawable.xizhi_hw_bg_s_57cac6_c_4_a);
    }

    @Override
    public void showSubmitAnswerSheetSuccessfully() {
        stopTimer = true ;
        showToast("提交答题卡成功");

        Intent intent = new Intent(DoHomeworkHModelActivity.this, AnswerSheetResultTopicActivity.class);
        intent.putExtra("HOMEWORK_ID", intentDoHomeworkBean.getId());
        intent.putExtra("HOMEWORK_NAME", intentDoHomeworkBean.getName());
        intent.putExtra("FROM_ACTIVITY", "DoHomeworkHModelActivity");
        startActivity(intent);

        // finish removes this screen so that Back from the result screen does not return to the
        // submitted homework.
        finish();
    }

    @Override
    protected void initCurrentTime() {
        // Starts from the cost duration recorded on the assignment, whatever its status, unlike
        // the test mode, which checks status first.
        curTimerTime = intentDoHomeworkBean.getCost_duration() ;
    }
}
