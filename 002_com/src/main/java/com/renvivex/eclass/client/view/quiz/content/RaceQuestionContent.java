/*
 * Exposes a RaceQuestionContentView as quiz content under a fixed title resource. Destroy and
 * action calls are forwarded to the view, and finishing resets it rather than reporting anything.
 */
package com.renvivex.eclass.client.view.quiz.content;

import android.content.Context;
import android.view.View;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.quiz.content.view.RaceQuestionContentView;

public class RaceQuestionContent implements IQuizContent {
    private RaceQuestionContentView contentView;

    public RaceQuestionContent(Context context) {
        contentView = new RaceQuestionContentView(context);
    }

    @Override
    public int getTitle() {
        return R.string.race_question_action;
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public void onFinish() {
        // The only finish step is the view's reset; no event is reported.
        contentView.reset();
    }

    @Override
    public void onDestroy() {
        contentView.onDestroy();
    }

    @Override
    public void handleAction(int action, Object data) {
        contentView.handleAction(action,data);
    }
}
