package com.renvivex.eclass.client.model.message.quiz;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class BaseQuizRequest extends CommandMessage {
    private int mode;
    private String taskId;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
