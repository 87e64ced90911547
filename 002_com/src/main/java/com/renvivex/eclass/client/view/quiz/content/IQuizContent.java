package com.renvivex.eclass.client.view.quiz.content;

import android.view.View;

public interface IQuizContent extends IQuizActionHandler {
    /**
     * Returns a string resource id, not the text itself.
     */
    int getTitle();
    View getView();
    void onFinish();

    /**
     * The teacher started the quiz's model (command 503); the contents start themselves when built.
     */
    default void start() {
    }
}
