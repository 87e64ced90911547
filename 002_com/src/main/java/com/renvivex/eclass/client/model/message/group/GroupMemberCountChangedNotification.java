package com.renvivex.eclass.client.model.message.group;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class GroupMemberCountChangedNotification extends CommandMessage {
    private String groupId;
    private int groupNum;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }
}
