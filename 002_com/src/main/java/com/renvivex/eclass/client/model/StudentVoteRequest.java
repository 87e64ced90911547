package com.renvivex.eclass.client.model;

import com.renvivex.eclass.client.model.message.CommandMessage;
import java.util.List;

public class StudentVoteRequest extends CommandMessage {
    private String taskId;
    private int type;
    private List<StudentVoteData> data;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<StudentVoteData> getData() {
        return data;
    }

    public void setData(List<StudentVoteData> data) {
        this.data = data;
    }
}
