/*
 * Turns group commands from the teacher into screen changes for this client, and sends the
 * client's request to join a group. A 501 resets the cached group and opens GroupDisplay with the
 * message JSON under "key_groups". Codes 502 to 507 become foreground actions. The cached id, name
 * and member count are set by a 502 and read back by a later 502 and by 504. ACTION_ENTER_GROUP is
 * used both ways: as an incoming action it sends an enter-group request, and as an outgoing
 * notification it carries a group name and member names.
 */
package com.renvivex.eclass.client.logic;

import android.os.Bundle;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.display.GroupDisplay;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.group.GroupMemberChangedNotification;
import com.renvivex.eclass.client.model.message.group.GroupMemberCountChangedNotification;
import com.renvivex.eclass.client.model.message.group.StudentInfo;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupLogic extends BlockableLogic {
    private static final String TAG = GroupLogic.class.getSimpleName();


    /**
     * The action's first parameter must be a CommandMessage; handleReceiveMessage switches on its
     * command id.
     */
    public static final String ACTION_RECEIVE = TAG + "_receive";
    /**
     * Incoming, params[0] is the group id to join; outgoing, the parameters are the group name and
     * a List of member names.
     */
    public static final String ACTION_ENTER_GROUP = TAG + "_enter_group";
    public static final String ACTION_GROUP_MEMBER_CHANGE = TAG + "_group_member_change";
    public static final String ACTION_GROUP_FINISHED = TAG + "group_finished";
    public static final String ACTION_GROUP_COMMITTED = TAG + "group_committed";
    public static final String ACTION_GROUP_REMOVED = TAG + "group_removed";
    public static final String ACTION_GROUP_EXIT = TAG + "group_exit";

    public static final String ACTION_BLOCK = TAG + "_block";


    /**
     * Null means the client is not in a group. A 501 sets it to null and a 502 fills it in, which
     * picks the branch taken by the next 502.
     */
    private String mGroupId;
    private String mGroupName;
    private int mGroupMemberCount;

    public GroupLogic(CoreManager manager) {
        // ACTION_BLOCK is not in this list; it is only returned by getBlockAction.
        super(manager, ACTION_RECEIVE, ACTION_ENTER_GROUP, ACTION_GROUP_MEMBER_CHANGE, ACTION_GROUP_FINISHED,
                ACTION_GROUP_COMMITTED, ACTION_GROUP_REMOVED, ACTION_GROUP_EXIT);
    }


    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }


    @Override
    protected void handleUnBlockAction(Action action, Object... params) {
        // Only ACTION_RECEIVE and ACTION_ENTER_GROUP do anything here. Any other registered action
        // reaching this method is ignored.
        if (action.equals(ACTION_RECEIVE)) {
            handleReceiveMessage((CommandMessage) params[0]);
        } else if (action.equals(ACTION_ENTER_GROUP)) {
            // The request pairs the signed-in user's id with the group id, which must be a String
            // in params[0].
            CommandClient.getInstance().sendMessage(
                    MessageUtil.createEnterGroupRequest(UserHelper.getInstance().getId(), (String) params[0]));
        }
    }

    private void handleReceiveMessage(CommandMessage msg) {
        switch (msg.getCommandId()) {
            case 501:
                // Clearing the id sends the next 502 down the not-in-group path, so a new grouping
                // round never compares against the previous round's group.
                mGroupId = null;
                mGroupMemberCount = 0;
                mGroupName = null;
                Bundle bundle = new Bundle();
                bundle.putString("key_groups", msg.getJsonString());
                DisplayContextHelper.getInstance().startDisplay(EClassModule.getContext(), bundle, GroupDisplay.class);
                // Raised only after the display has been started, using the flag inherited from
                // BlockableLogic.
                mIsNotifyBlocked = true;
                break;
            case 502:
                // A 502 takes the not-in-group path while no group is cached, and the in-group path otherwise.
                if (mGroupId == null) {
                    notifyMemberChangOnNotInGroup((GroupMemberChangedNotification) msg);
                } else {
                    notifyMemberChangOnInGroup((GroupMemberChangedNotification) msg);
                }
                break;
            case 503:
                notifyForeGround(new Action(ACTION_GROUP_FINISHED));
                break;
            case 504:
                // The name and count come from the group cached by 502 since the most recent 501,
                // not from this message.
                notifyForeGround(new Action(ACTION_GROUP_COMMITTED), mGroupName, mGroupMemberCount);
                break;
            case 505:
                notifyForeGround(new Action(ACTION_GROUP_REMOVED));
                break;
            case 506:
                // A 506 only forwards another group's id and count. It leaves the cached group
                // unchanged.
                GroupMemberCountChangedNotification countChangedNotification = (GroupMemberCountChangedNotification) msg;
                // Parameters are (group id, count), the same shape as the other-group branch of a
                // 502.
                notifyForeGround(new Action(ACTION_GROUP_MEMBER_CHANGE),
                        countChangedNotification.getGroupId(),
                        countChangedNotification.getGroupNum());
                break;
            // There is no default case, so command ids outside 501 to 507 are dropped.
            case 507:
                notifyForeGround(new Action(ACTION_GROUP_EXIT));
                break;
        }
    }

    // 老师推送的消息前端未加入任何分组
    private void notifyMemberChangOnNotInGroup(GroupMemberChangedNotification notification) {
        mGroupId = notification.getGroupId();
        mGroupName = notification.getGroupName();
        mGroupMemberCount = notification.getStudents().size();
        notifyForeGround(new Action(ACTION_ENTER_GROUP),
                notification.getGroupName(),
                buildNameList(notification.getStudents()));
    }


    // 老师推送的消息前端已加入某个分组
    private void notifyMemberChangOnInGroup(GroupMemberChangedNotification notification) {
        // Same group: the cache is refreshed and ACTION_ENTER_GROUP is sent again with the new
        // member list. Another group: only its id and student count go out as
        // ACTION_GROUP_MEMBER_CHANGE, and the cache stays as it was.
        if (mGroupId.equals(notification.getGroupId())) {
            mGroupId = notification.getGroupId();
            mGroupName = notification.getGroupName();
            mGroupMemberCount = notification.getStudents().size();
            notifyForeGround(new Action(ACTION_ENTER_GROUP),
                    notification.getGroupName(),
                    buildNameList(notification.getStudents()));
        } else {
            notifyForeGround(new Action(ACTION_GROUP_MEMBER_CHANGE),
                    notification.getGroupId(),
                    notification.getStudents().size());
        }
    }


    /**
     * Keeps the students' order and any repeated names. An empty list gives an empty list.
     */
    public static List<String> buildNameList(List<StudentInfo> students) {
        List<String> names = new ArrayList<>();
        for (StudentInfo stu : students) {
            names.add(stu.getName());
        }
        return names;
    }
}
