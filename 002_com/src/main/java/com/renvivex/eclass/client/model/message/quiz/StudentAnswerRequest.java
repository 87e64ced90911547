package com.renvivex.eclass.client.model.message.quiz;

import java.util.List;

public class StudentAnswerRequest extends BaseQuizRequest {
    private String id;
    private int index;
    private String answer;
    private List<StudentAnswerInfo> answers;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<StudentAnswerInfo> getAnswers() {
        return answers;
    }

    public void setAnswers(List<StudentAnswerInfo> answers) {
        this.answers = answers;
    }
}
