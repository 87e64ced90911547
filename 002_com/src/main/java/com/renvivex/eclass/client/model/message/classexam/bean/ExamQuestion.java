package com.renvivex.eclass.client.model.message.classexam.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A question of the class exam or competition; type 1 single choice, 2 multiple choice, 3 judgment,
 * 4 fill-in, 5 subjective.
 */
public class ExamQuestion implements Serializable {
    private String questionId;
    private int questionOrder;
    private Type type;
    private String body;
    private List<Option> options;
    private String answer;
    /** option → how many students chose it (the competition's result). */
    private Map<String, Integer> answerStatus;
    /** of a subjective question: 0 pictures, 1 audio, 2 both. */
    private int answerWay;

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

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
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

    public Map<String, Integer> getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(Map<String, Integer> answerStatus) {
        this.answerStatus = answerStatus;
    }

    public int getAnswerWay() {
        return answerWay;
    }

    /** The question type as the teacher sends it (its number) and as the answers keep it (getState). */
    public enum Type {
        @SerializedName("1") SINGLE_CHOICE(1),
        @SerializedName("2") MULTIPLE_CHOICE(2),
        @SerializedName("3") JUDGMENT(3),
        @SerializedName("4") COMPLETION(4),
        @SerializedName("5") SUBJECTIVE(5);

        private final int state;

        Type(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public static class Option implements Serializable {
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
