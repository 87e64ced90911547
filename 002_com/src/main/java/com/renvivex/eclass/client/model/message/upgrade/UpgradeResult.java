package com.renvivex.eclass.client.model.message.upgrade;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class UpgradeResult extends CommandMessage {
    private boolean success;
    private String taskId;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
