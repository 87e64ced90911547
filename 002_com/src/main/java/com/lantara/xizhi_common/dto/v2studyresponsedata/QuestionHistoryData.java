/*
 * Records one answered question: its history id, the answer strings, the time spent on it, an
 * optional position and a result. Both constructors leave result at zero, and only setResult
 * changes it.
 */
package com.lantara.xizhi_common.dto.v2studyresponsedata;

public class QuestionHistoryData {
    private String question_history_id;
    private int result;
    private int do_question_duration;
    /**
     * Both constructors and setAnswer store the caller's array by reference, so later edits to
     * that array show up through getAnswer.
     */
    private String[] answer;
    private int index;

    /**
     * Leaves index at zero, so use the four-argument form whenever the question's position
     * matters.
     */
    public QuestionHistoryData(String question_history_id, String[] answer, int do_question_duration) {
        this.question_history_id = question_history_id;
        this.do_question_duration = do_question_duration;
        this.answer = answer;
    }


    /**
     * Works like the other constructor but also records index.
     */
    public QuestionHistoryData(int index, String question_history_id, String[] answer, int do_question_duration) {
        this.question_history_id = question_history_id;
        this.index = index;
        this.answer = answer;
        this.do_question_duration = do_question_duration;
    }

    public String getQuestion_history_id() {
        return question_history_id;
    }

    public void setQuestion_history_id(String question_history_id) {
        this.question_history_id = question_history_id;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getDo_question_duration() {
        return do_question_duration;
    }

    public void setDo_question_duration(int do_question_duration) {
        this.do_question_duration = do_question_duration;
    }

    public String[] getAnswer() {
        return answer;
    }

    public void setAnswer(String[] answer) {
        this.answer = answer;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
