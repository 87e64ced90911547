/*
 * Carries one answer record: two int positions, display text, a tag, a difficulty value, whether
 * the answer was right, and the question history id it belongs to. Setters only store; nothing is
 * checked or derived.
 */
package com.lantara.xizhi_course.dto.data;

public class CircleBean {
    private int              index;
    private int              indexI;
    private String           text;
    private String tag;
    /**
     * Stored as a double with no range check on set.
     */
    private double difficultyValue;
    private boolean isAnswerRight;
    private String question_history_id;

    public String getQuestion_history_id() {
        return question_history_id;
    }

    public void setQuestion_history_id(String question_history_id) {
        this.question_history_id = question_history_id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndexI() {
        return indexI;
    }

    public void setIndexI(int indexI) {
        this.indexI = indexI;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public double getDifficultyValue() {
        return difficultyValue;
    }

    public void setDifficultyValue(double difficultyValue) {
        this.difficultyValue = difficultyValue;
    }

    /**
     * The field isAnswerRight is exposed as isAnswerRight() and setAnswerRight, so JavaBeans-style
     * tools see this boolean property as answerRight.
     */
    public boolean isAnswerRight() {
        return isAnswerRight;
    }

    public void setAnswerRight(boolean answerRight) {
        isAnswerRight = answerRight;
    }
}
