package com.renvivex.eclass.client.model.message.group;

import com.renvivex.eclass.client.model.message.CommandMessage;
import java.util.List;

public class GroupsInfoNotification extends CommandMessage {
    private int bgIndex;
    private List<GroupInfo> groups;

    public int getBgIndex() {
        return bgIndex;
    }

    public void setBgIndex(int bgIndex) {
        this.bgIndex = bgIndex;
    }

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }
}
