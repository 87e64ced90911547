package com.renvivex.eclass.client.model;

import java.util.List;

/**
 * The view point screen's state kept between openings: the task, its status (0 editing, 1 results
 * shown, 2 finished) and the entries.
 */
public class ViewPointModel {
    private String taskId;
    private int status;
    private List<String> data;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
