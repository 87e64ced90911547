package com.renvivex.eclass.client.model.message.group;

import com.renvivex.eclass.client.model.message.CommandMessage;
import java.util.List;

public class GroupMemberChangedNotification extends CommandMessage {
    private String groupId;
    private String groupName;
    private List<StudentInfo> students;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<StudentInfo> getStudents() {
        return students;
    }

    public void setStudents(List<StudentInfo> students) {
        this.students = students;
    }
}
