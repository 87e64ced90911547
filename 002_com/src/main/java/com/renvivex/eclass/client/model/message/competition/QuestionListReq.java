/*
 * Message carrying the task id, the overall countdown and the question list. These three fields,
 * read by reflection in the inherited toJsonString, are the whole JSON body. They share their
 * names and types with ClassExamRequest, which adds only usedTime.
 */
package com.renvivex.eclass.client.model.message.competition;

import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion;

import java.util.List;

/**
 * 比拼页面正式开始请求问题列表
 *
 */
public class QuestionListReq extends CommandMessage {
    private String taskId;
    private int totalCountDown;
    private List<ExamQuestion> questions;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getTotalCountDown() {
        return totalCountDown;
    }

    public void setTotalCountDown(int totalCountDown) {
        this.totalCountDown = totalCountDown;
    }

    public List<ExamQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<ExamQuestion> questions) {
        this.questions = questions;
    }
}
