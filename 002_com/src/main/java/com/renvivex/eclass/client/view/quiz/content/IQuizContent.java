package com.renvivex.eclass.client.view.quiz.content;

import android.view.View;

public interface IQuizContent extends IQuizActionHandler {
    /**
     * Returns a string resource id, not the text itself.
     */
    int getTitle();
    View getView();
    void onFinish();
}
