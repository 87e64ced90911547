package com.renvivex.eclass.client.model.message.quiz;

public class EnterQuizRequest extends BaseQuizRequest {
    private int count;
    private int countdown;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
}
