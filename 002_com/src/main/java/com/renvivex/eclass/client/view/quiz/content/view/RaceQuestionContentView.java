/*
 * Runs a race-to-answer screen: a three-second countdown on the race button, then a button that
 * sends one commit message with an empty answer, and finally a ranked result list. A
 * java.util.Timer fires once a second on its own thread and posts each tick to the main thread.
 * There the image changes, and after the three count images the button is made ready and the timer
 * is cancelled. The action button and the ready race button share the hasAnswered flag, so each
 * instance sends at most one answer message. handleAction takes the winner list and shows the
 * place of the current user.
 */
package com.renvivex.eclass.client.view.quiz.content.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.QuizResultContent;
import com.renvivex.eclass.client.model.Student;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.eclass.client.view.quiz.content.IQuizActionHandler;
import com.renvivex.eclass.client.view.quiz.widget.BubbleView;
import com.renvivex.eclass.client.view.quiz.widget.QuizResultView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RaceQuestionContentView extends FrameLayout implements View.OnClickListener, IQuizActionHandler{

    private BubbleView bubbleView;

    private TextView contentText;

    private TextView actionButton;

    private QuizResultView resultView;

    private TextView topBarText;

    private ImageView headerBackground;

    /**
     * Shared by every path that submits; it is set after the first message, so later clicks send
     * nothing.
     */
    private boolean hasAnswered;


    private ImageView raceButton;

    /**
     * Created by startCountDown during construction, and cancelled when the countdown ends or when
     * enableRaceButton runs.
     */
    private Timer countDownTimer;

    /**
     * Prevents the ready step from running twice, since both tickCountDown and enableRaceButton
     * can perform it.
     */
    private boolean buttonReady = false;

    /**
     * Decremented once per tick; the values 3, 2 and 1 pick count images, and anything lower makes
     * the button ready.
     */
    private int countDown = 3;

    public RaceQuestionContentView(Context context) {
        this(context, null);
    }

    public RaceQuestionContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RaceQuestionContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bubbleView.start();
    }

    /**
     * Posted to the main looper so the image and listener change runs on the UI thread.
     */
    private void scheduleEnableButton() {
        new Handler(Looper.getMainLooper()).post(() -> enableRaceButton());
    }

    private void enableRaceButton() {
        // Cancelling stops further timer runs; buttonReady keeps the ready step from being
        // repeated.
        countDownTimer.cancel();
        if (!buttonReady) {
            raceButton.setImageResource(R.drawable.ic_race_button_sel);
            buttonReady = true;
            raceButton.setOnClickListener(view -> submitRaceAnswer(view));
        }
    }

    private void submitRaceAnswer(View view) {
        if (!hasAnswered) {
            CommandClient.getInstance().sendMessage(
                    MessageUtil.createCommitAnswerMessage(
                            3, 1, ""));
            hasAnswered = true;
        }
    }

    private void bindViews(Context context) {
        inflate(context, R.layout.race_question_layout, this);
        bubbleView = (BubbleView) findViewById(R.id.bubble_view);
        contentText = (TextView) findViewById(R.id.content_text_view);
        actionButton = (TextView) findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);
        resultView = (QuizResultView) findViewById(R.id.quiz_result_view);
        topBarText = (TextView) findViewById(R.id.quiz_container_top_bar_text);
        topBarText.setText(context.getResources().getString(R.string.race_question_action));
        topBarText.setTextColor(context.getResources().getColor(R.color.white));
        setBackgroundResource(R.drawable.bg_race);
        headerBackground = (ImageView) findViewById(R.id.bg_header);
        // The header background stays hidden until a result arrives in handleAction.
        headerBackground.setVisibility(GONE);
        raceButton = (ImageView) findViewById(R.id.race_button);
        // The countdown starts at construction, not when the view is attached.
        startCountDown();
    }

    // 只提交一次抢答,忽略后续点击
    @Override
    public void onClick(View v) {
        if (!hasAnswered) {
            // Only the action button path reports this click event, labelled with the current
            // subject.
            FridayUtil.reportLabelEvent("fast_answer_click",
                    ConnectionInfoHelper.getInstance().getSubject());
            CommandClient.getInstance().sendMessage(
                    MessageUtil.createCommitAnswerMessage(
                            3, 1, ""));
            hasAnswered = true;
        }
    }

    public void reset() {
        // Clears the result and stops the bubble animation that onAttachedToWindow started.
        resultView.clear();
        bubbleView.stop();
    }

    @Override
    public void onDestroy() {
        // Posts enableRaceButton, which cancels the countdown timer and makes the race button
        // ready if it is not ready yet.
        scheduleEnableButton();
    }

    @Override
    public void handleAction(int action, Object data) {
        // The action code is ignored; data is cast to a list of Student in finishing order, and a
        // null list leaves only the failed hint and empty name and id lists.
        headerBackground.setVisibility(VISIBLE);
        actionButton.setVisibility(GONE);
        this.raceButton.setVisibility(GONE);
        QuizResultContent resultClass = new QuizResultContent();
        resultClass.mNameList = new ArrayList<>();
        resultClass.mIdList = new ArrayList<>();
        List<Student> winners = (List<Student>) data;
        resultClass.mUserHint = getResources().getString(R.string.race_question_race_failed);
        if (winners != null) {
            for (int i = 0; i < winners.size(); i++) {
                if (winners.get(i) != null) {
                    resultClass.mNameList.add(winners.get(i).getName());
                    resultClass.mIdList.add(winners.get(i).getId());
                    // The current user's id sets the hint: at index 0 it is the first-place text,
                    // at any later index the success text, and otherwise the failed hint set above
                    // stays; null entries are skipped.
                    if (winners.get(i).getId().equals(UserHelper.getInstance().getId())
                            && (i == 0)) {
                        resultClass.mUserHint = getResources().getString(R.string.race_question_race_first);
                        resultClass.mSuccess = true;
                    } else if (winners.get(i).getId().equals(UserHelper.getInstance().getId())) {
                        resultClass.mUserHint = getResources().getString(R.string.race_question_race_success);
                        resultClass.mSuccess = true;
                    }
                }
            }
        }
        if (resultClass.mSuccess) {
            FridayUtil.reportEvent("fast_answer_success");
        }
        resultClass.mListTitle = getResources().getString(R.string.race_question_student_name_list);
        resultView.showResult(resultClass, true);
        resultView.setVisibility(VISIBLE);
        resultView.resetSelection();
    }

    private void startCountDown() {
        countDownTimer = new Timer();
        // With a delay of 0 and a period of 1000 ms, ticks at about 0, 1, 2 and 3 seconds show
        // three, two, one and then the ready button.
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                scheduleCountDownTick();
            }
        }, 0, 1000);
    }

    private void scheduleCountDownTick() {
        // Timer tasks run on the Timer's own thread, so the view update is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(() -> tickCountDown());
    }

    private void tickCountDown() {
        switch (countDown) {
            case 3:
                raceButton.setImageResource(R.drawable.ic_count_down_three);
                break;
            case 2:
                raceButton.setImageResource(R.drawable.ic_count_down_two);
                break;
            case 1:
                raceButton.setImageResource(R.drawable.ic_count_down_one);
                break;
            default:
                // Performs the same ready step as enableRaceButton; buttonReady stops it from
                // running twice.
                if (!buttonReady) {
                    raceButton.setImageResource(R.drawable.ic_race_button_sel);
                    buttonReady = true;
                    raceButton.setOnClickListener(
                            view -> submitCountdownAnswer(view));
                }
                countDownTimer.cancel();
                break;
        }
        // Every value at or below 0 falls into the default branch.
        countDown--;
    }

    private void submitCountdownAnswer(View view) {
        if (!hasAnswered) {
            CommandClient.getInstance().sendMessage(
                    MessageUtil.createCommitAnswerMessage(
                            3, 1, ""));
            hasAnswered = true;
        }
    }

}
