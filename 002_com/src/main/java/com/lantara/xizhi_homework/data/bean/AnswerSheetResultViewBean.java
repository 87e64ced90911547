/*
 * Holds one int array of card background colors, and its getter returns the very array that was
 * set.
 */
package com.lantara.xizhi_homework.data.bean;

public class AnswerSheetResultViewBean {
    private int[] cardBackgroundColors;

    public int[] getCardBackgroundColors() {
        return cardBackgroundColors;
    }

    public void setCardBackgroundColors(int[] cardBackgroundColors) {
        this.cardBackgroundColors = cardBackgroundColors;
    }
}
