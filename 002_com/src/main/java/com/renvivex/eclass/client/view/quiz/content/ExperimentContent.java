/*
 * Exposes an ExperimentContentView, built from a mode, a title and a time limit, as quiz content
 * under a fixed title resource. Destroy and action calls are forwarded to the view, and finishing
 * does nothing.
 */
package com.renvivex.eclass.client.view.quiz.content;

import android.content.Context;
import android.view.View;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.quiz.content.view.ExperimentContentView;

public class ExperimentContent implements IQuizContent {
    private ExperimentContentView contentView;
    private int experimentMode;
    private String experimentTitle;

    public ExperimentContent(Context context, int experimentMode, String experimentTitle, int timeLimit) {
        this.experimentMode = experimentMode;
        this.experimentTitle = experimentTitle;
        contentView = new ExperimentContentView(context, experimentMode, this.experimentTitle,timeLimit);
    }

    @Override
    public int getTitle() {
        // The fixed experiment_question string is used here, not experimentTitle, which only
        // reaches the view.
        return R.string.experiment_question;
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public void onFinish() {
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
