/*
 * Destroy and action hooks shared by quiz contents and the views they forward to.
 */
package com.renvivex.eclass.client.view.quiz.content;

public interface IQuizActionHandler {
    void onDestroy();
    void handleAction(int action, Object data);
}
