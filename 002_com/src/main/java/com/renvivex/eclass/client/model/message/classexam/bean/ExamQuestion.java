package com.renvivex.eclass.client.model.message.classexam.bean;

import java.util.List;

/**
 * A question of the class exam; type 1 single choice, 2 multiple choice, 5 subjective (as the display reads it).
 */
public class ExamQuestion {
    private String questionId;
    private int questionOrder;
    private int type;
    private String body;
    private List<Option> options;
    private String answer;
    private int answerStatus;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getQuestionOrder() {
        return questionOrder;
    }

    public void setQuestionOrder(int questionOrder) {
        this.questionOrder = questionOrder;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(int answerStatus) {
        this.answerStatus = answerStatus;
    }

    public static class Option {
        private String option;
        private String body;

        public String getOption() {
            return option;
        }

        public String getBody() {
            return body;
        }
    }
}
