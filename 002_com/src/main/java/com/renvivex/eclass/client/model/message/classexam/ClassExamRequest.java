/*
 * Class exam message with four fields: task id, question list, time already used and total
 * countdown. These make up the whole JSON body produced by the inherited toJsonString, which
 * leaves out the header values from CommandMessage. The setters keep the caller's list rather than
 * a copy.
 */
package com.renvivex.eclass.client.model.message.classexam;

import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion;

import java.util.List;

/**
 * Class exam request message model.
 *
 */
public class ClassExamRequest extends CommandMessage {
    private String taskId;
    private int usedTime;//已经使用的时间
    private int totalCountDown;
    private List<ExamQuestion> questions;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public List<ExamQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<ExamQuestion> questions) {
        this.questions = questions;
    }

    public int getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }

    public int getTotalCountDown() {
        return totalCountDown;
    }

    public void setTotalCountDown(int totalCountDown) {
        this.totalCountDown = totalCountDown;
    }
}
