package com.renvivex.eclass.client.model.message.competition;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class SingleQuestionStatusReq extends CommandMessage {
    private int questionOrder;
    private int state;

    public int getQuestionOrder() {
        return questionOrder;
    }

    public void setQuestionOrder(int questionOrder) {
        this.questionOrder = questionOrder;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
