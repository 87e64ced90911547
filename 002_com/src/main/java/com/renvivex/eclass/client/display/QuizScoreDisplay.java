/*
 * Pops up a student's name and score with a scale animation, then closes itself. createView
 * inflates the layout and schedules finish after 2700 ms. Only the first intent is used: its name
 * and score are read, and the popup is built 200 ms later on the same Handler. Tapping the popup
 * closes it earlier.
 */
package com.renvivex.eclass.client.display;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.log.loglib.FLog;

import java.text.DecimalFormat;

public class QuizScoreDisplay extends BaseInteractModuleDisplay {

    private View rootView;
    private Handler handler;
    /**
     * Guards against later intents restarting the popup.
     */
    private boolean started;
    private Double score;
    private String studentName;

    @Override
    public View createView() {
        rootView = View.inflate(context, R.layout.quiz_score_pop_layout, null);
        handler = new Handler();
        // The timeout counts from createView, not from the intent, so the popup's time on screen
        // depends on when the intent arrives.
        handler.postDelayed(this::onTimeout, 2700);
        return rootView;
    }

    private void onTimeout() {
        FLog.info("QuizScoreDisplay", "finish on time out");
        finish();
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null && !started) {
            started = true;
            studentName = intent.getStringExtra("name");
            // A missing score reads as 0 and is shown as "0.00".
            score = intent.getDoubleExtra("score", 0);
            handler.postDelayed(this::showScorePopWin, 200);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    private void showScorePopWin() {
        FLog.info("QuizScoreDisplay", "showScorePopWin");

        View fl = rootView.findViewById(R.id.score_animation_layout);
        View center = rootView.findViewById(R.id.score_animation_center_layout);
        View scoreView = rootView.findViewById(R.id.score_animation_score_layout);
        TextView scoreText = (TextView) rootView.findViewById(R.id.score_animation_score_textView);
        TextView nameText = (TextView) rootView.findViewById(R.id.score_animation_name_textView);
        // Always two decimals: for example, 95.5 shows "95.50" and 3.14159 shows "3.14".
        DecimalFormat df = new DecimalFormat("0.00");
        scoreText.setText(df.format(score));
        nameText.setText(studentName);
        // Starts fully transparent, so the score appears only when the alpha animation runs.
        scoreView.setAlpha(0);
        fl.setVisibility(View.VISIBLE);
        fl.setOnClickListener(this::onDismissClick);

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scale_x_0 = ObjectAnimator.ofFloat(center, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scale_y_0 = ObjectAnimator.ofFloat(center, "scaleY", 0.0f, 1.0f);
        set.setDuration(300);
        set.setInterpolator(new AnticipateOvershootInterpolator(0.5f));

        AnimatorSet set1 = new AnimatorSet();
        ObjectAnimator scale_x = ObjectAnimator.ofFloat(scoreView, "scaleX", 1f, 0.666f);
        ObjectAnimator scale_y = ObjectAnimator.ofFloat(scoreView, "scaleY", 1f, 0.666f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(scoreView, "alpha", 0, 1);
        alpha.setDuration(20);
        set1.setDuration(800);
        set1.setInterpolator(new LinearInterpolator());
        // After the 200 ms delay, the score fades in while shrinking from full size to 0.666.
        set1.play(alpha).with(scale_y).with(scale_x);
        set1.setStartDelay(200);

        // The centre grows from 0 to full size while set1 starts alongside it.
        set.play(scale_x_0).with(scale_y_0).with(set1);
        set.start();
    }

    private void onDismissClick(View v) {
        finish();
    }

    @Override
    public void release() {

    }

    @Override
    public int getType() {
        return 2;
    }
}
