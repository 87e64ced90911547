package com.renvivex.eclass.client.model.message.quiz;

import java.util.List;

public class StudentAnswerInfo {
    private String id;
    private int index;
    private String answer;
    private List<String> answers;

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

    public List<String> getAnswers() {
        return answers;
    }
}
