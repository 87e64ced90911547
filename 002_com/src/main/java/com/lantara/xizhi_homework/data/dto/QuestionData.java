/*
 * Pairs a QuestionDto with the id of its history record and the answers given, stored as a String
 * array.
 */
package com.lantara.xizhi_homework.data.dto;

public class QuestionData {
    private QuestionDto question;
    private String question_history_id;  //历史问题id
    private String[] answer;  //回答结果

    public QuestionDto getQuestion() {
        return question;
    }

    public void setQuestion(QuestionDto question) {
        this.question = question;
    }

    public String getQuestion_history_id() {
        return question_history_id;
    }

    public void setQuestion_history_id(String question_history_id) {
        this.question_history_id = question_history_id;
    }

    /**
     * Returns the stored array itself rather than a copy, so writes by the caller show up in this
     * object.
     */
    public String[] getAnswer() {
        return answer;
    }

    public void setAnswer(String[] answer) {
        this.answer = answer;
    }
}
