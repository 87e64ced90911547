package com.renvivex.eclass.client.model.test;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class AnswerQuestionRequest extends CommandMessage {
    private int mode;
    private String answer;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
