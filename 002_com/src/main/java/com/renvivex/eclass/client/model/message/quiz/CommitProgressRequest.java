package com.renvivex.eclass.client.model.message.quiz;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class CommitProgressRequest extends CommandMessage {
    private String studentId;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
