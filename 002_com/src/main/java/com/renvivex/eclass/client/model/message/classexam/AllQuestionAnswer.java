package com.renvivex.eclass.client.model.message.classexam;

import com.renvivex.eclass.client.model.message.classexam.bean.Answer;

import java.util.List;

/**
 * All the answers of a class exam, sent to the teacher when the exam ends (12/2).
 */
public class AllQuestionAnswer {
    private String taskId;
    private String userId;
    private List<Answer> answers;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }
}
