/*
 * Advances an expected index on each matching checkProgress call and sets a lasting time-up flag
 * once a later index arrives; lower indexes are ignored.
 */
package com.renvivex.eclass.client.controller;

public class QuestionController {

    private int currentIndex = 0;
    private boolean timeUp;

    public void checkProgress(int index) {
        if (currentIndex < index) {
            timeUp = true;
        } else if (currentIndex == index) {
            currentIndex++;
        }
    }

    public boolean isTimeUp() {
        return timeUp;
    }
}
