package com.renvivex.eclass.client.model.message.group;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class EnterGroupRequest extends CommandMessage {
    private String studentId;
    private String groupId;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
