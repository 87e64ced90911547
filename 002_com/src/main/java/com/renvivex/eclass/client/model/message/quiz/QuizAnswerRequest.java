package com.renvivex.eclass.client.model.message.quiz;

public class QuizAnswerRequest extends BaseQuizRequest {
    private String answer;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
