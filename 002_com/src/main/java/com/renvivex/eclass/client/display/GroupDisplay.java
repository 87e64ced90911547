/*
 * Shows a student's grouping screens: group selection, join success, waiting for grouping, and the
 * final grouping result. handleIntent parses the group notification JSON, resets all four layouts
 * and checks whether the current user is already in a group. It then either shows that group or
 * refreshes member counts, and posts GroupLogic.ACTION_BLOCK with false. After that,
 * actionCallback switches the layouts as GroupLogic actions arrive. The grouped flag records
 * whether this user joined and decides what happens when grouping finishes or is committed. After
 * a commit for a joined student, the result layout stays for five seconds before delayHandler
 * finishes the display.
 */
package com.renvivex.eclass.client.display;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.logic.GroupLogic;
import com.renvivex.eclass.client.model.message.group.GroupInfo;
import com.renvivex.eclass.client.model.message.group.GroupsInfoNotification;
import com.renvivex.eclass.client.model.message.group.StudentInfo;
import com.renvivex.eclass.client.utils.JsonParseUtil;
import com.renvivex.eclass.client.view.group.GroupingFinishLayout;
import com.renvivex.eclass.client.view.group.JoinGroupSuccessView;
import com.renvivex.eclass.client.view.group.SelectGroupView;
import com.renvivex.eclass.client.view.group.WaitForGroupingLayout;

import java.util.List;

public class GroupDisplay extends BaseInteractModuleDisplay {
    //背景图
    private static final int[] backgroundResIds = {
            R.mipmap.img_class_bg_1,
            R.mipmap.img_class_bg_2,
            R.mipmap.img_class_bg_3,
            R.mipmap.img_class_bg_4,
            R.mipmap.img_class_bg_5,
            R.mipmap.img_class_bg_6
    };
    private View rootView;
    private SelectGroupView selectGroupView;
    private JoinGroupSuccessView joinSuccessView;
    private WaitForGroupingLayout waitForGroupingLayout;
    private GroupingFinishLayout groupingFinishLayout;
    /**
     * Set only by showEnteredGroup and cleared by resetState on each new notification.
     */
    private boolean grouped;

    /**
     * Runs on the main looper, and its only job is finishing the display after the delay set on
     * commit. handleIntent removes a pending message so a new round is not closed early.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x111) {
                finish();
            }
        }
    };

    private ActionCallback actionCallback = new ActionCallback() {
        @Override
        public void callback(Action action, Object... params) {
            if (action.equals(GroupLogic.ACTION_ENTER_GROUP)) {
                // params[0] is the group name and params[1] the member names.
                String groupName = (String) params[0];
                List<String> members = (List<String>) params[1];
                showEnteredGroup(groupName, members);
            } else if (action.equals(GroupLogic.ACTION_GROUP_FINISHED)) {
                // A student who did not join just leaves the waiting layout. A student who joined
                // goes from the success view to the waiting layout.
                if (!grouped) {
                    waitForGroupingLayout.setVisibility(View.GONE);
                } else {
                    joinSuccessView.setVisibility(View.GONE);
                    waitForGroupingLayout.setVisibility(View.VISIBLE);
                }
            } else if (action.equals(GroupLogic.ACTION_GROUP_MEMBER_CHANGE)) {
                String groupId = (String) params[0];
                int memberCount = (int) params[1];
                selectGroupView.updateMemberCount(groupId, memberCount);
            } else if (action.equals(GroupLogic.ACTION_GROUP_COMMITTED)) {
                joinSuccessView.setVisibility(View.GONE);
                selectGroupView.setVisibility(View.GONE);
                selectGroupView.dismissProgressDialog();
                // The result layout appears only for a student who joined and when a group name
                // arrives. params[1] is the member count. Otherwise the display finishes at once.
                if (grouped && params[0] != null) {
                    groupingFinishLayout.setNameAndMemberCount((String) params[0], (Integer) params[1]);
                    groupingFinishLayout.setVisibility(View.VISIBLE);
                    // Keeps the result on screen for 5000 ms, then delayHandler calls finish.
                    delayHandler.sendEmptyMessageDelayed(0x111, 5000);
                } else {
                    finish();
                }
            } else if (action.equals(GroupLogic.ACTION_GROUP_REMOVED)) {
                // A removed group sends the student back to the waiting layout and hides the
                // selection and result layouts.
                selectGroupView.setVisibility(View.GONE);
                groupingFinishLayout.setVisibility(View.GONE);
                waitForGroupingLayout.setVisibility(View.VISIBLE);
            } else if (action.equals(GroupLogic.ACTION_GROUP_EXIT)) {
                finish();
            }
        }
    };

    /**
     * Marks the student as grouped, so later ACTION_GROUP_FINISHED and ACTION_GROUP_COMMITTED take
     * the joined branches.
     */
    private void showEnteredGroup(String groupName, List<String> members) {
        waitForGroupingLayout.setVisibility(View.GONE);
        selectGroupView.dismissProgressDialog();
        joinSuccessView.setVisibility(View.VISIBLE);
        joinSuccessView.setGroupAndMembers(groupName, members);
        selectGroupView.setVisibility(View.GONE);
        grouped = true;
    }

    @Override
    public View createView() {
        initViews();
        bindActions();
        return rootView;
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            GroupsInfoNotification notification = JsonParseUtil.fromJson(
                    intent.getStringExtra("key_groups"), GroupsInfoNotification.class);
            selectGroupView.setGroups(notification.getGroups());
            setBackground(backgroundResIds[notification.getBgIndex()]);
            // A delayed finish left from an earlier commit is cancelled, so the new round stays
            // open.
            delayHandler.removeMessages(0x111);

            // Reset before the search, so a grouped flag from an earlier round cannot carry over.
            resetState();
            GroupInfo theGroup = null;
            boolean hasStudent = false;
            boolean foundTheGroup = false;
            // The outer loop keeps going after the user is found so hasStudent is computed over
            // all groups. The inner search stops at the first match.
            for (GroupInfo group : notification.getGroups()) {
                if (group.getStudents() != null && !group.getStudents().isEmpty()) {
                    hasStudent = true;
                }
                if (!foundTheGroup && group.getStudents() != null) {
                    for (StudentInfo studentInfo : group.getStudents()) {
                        if (studentInfo.getId().equals(UserHelper.getInstance().getId())) {
                            theGroup = group;
                            foundTheGroup = true;
                            break;
                        }
                    }
                }
            }

            // A group containing the user is non-empty, so foundTheGroup implies hasStudent. The
            // first branch runs whenever the user is found.
            if (hasStudent && foundTheGroup) { // 本人已经加入小组
                showEnteredGroup(theGroup.getName(), GroupLogic.buildNameList(theGroup.getStudents()));
            } else if (hasStudent) { // 没有本人
                for (GroupInfo group : notification.getGroups()) { // 更新人数
                    // A group with a null student list counts as 0 members.
                    int memberCount = group.getStudents() != null ? group.getStudents().size() : 0;
                    selectGroupView.updateMemberCount(group.getId(), memberCount);
                }
            }

            // Posted for every non-null intent, whichever branch was taken.
            CoreManager.getInstance().postAction(new Action(GroupLogic.ACTION_BLOCK), false);
        }
    }

    private void initViews() {
        rootView = View.inflate(context, R.layout.group_layout, null);
        selectGroupView = rootView.findViewById(R.id.select_group_layout);
        joinSuccessView = rootView.findViewById(R.id.join_group_success_layout);
        waitForGroupingLayout = rootView.findViewById(R.id.wait_for_group_finish_layout);
        groupingFinishLayout = rootView.findViewById(R.id.grouping_finish_success_layout);
    }

    private void setBackground(int resId) {
        // The background is applied both to the root and to the waiting layout, which draws its
        // own copy.
        rootView.setBackgroundResource(resId);
        waitForGroupingLayout.setBackGround(resId);
    }

    private void bindActions() {
        registerActions(actionCallback
                , GroupLogic.ACTION_GROUP_COMMITTED
                , GroupLogic.ACTION_GROUP_MEMBER_CHANGE
                , GroupLogic.ACTION_GROUP_FINISHED
                , GroupLogic.ACTION_ENTER_GROUP
                , GroupLogic.ACTION_GROUP_REMOVED
                , GroupLogic.ACTION_GROUP_EXIT);
    }

    private void unbindActions() {
        // Removes exactly the actions bindActions registered.
        removeActions(GroupLogic.ACTION_GROUP_COMMITTED
                , GroupLogic.ACTION_GROUP_MEMBER_CHANGE
                , GroupLogic.ACTION_GROUP_FINISHED
                , GroupLogic.ACTION_ENTER_GROUP
                , GroupLogic.ACTION_GROUP_REMOVED
                , GroupLogic.ACTION_GROUP_EXIT);
    }

    private void resetState() {
        // Returns to the initial state: only the selection view is visible and the student counts
        // as not grouped.
        grouped = false;
        selectGroupView.setVisibility(View.VISIBLE);
        groupingFinishLayout.setVisibility(View.GONE);
        joinSuccessView.setVisibility(View.GONE);
        waitForGroupingLayout.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        // Dismisses any progress dialog from the selection view before the actions are unbound.
        selectGroupView.dismissProgressDialog();
        unbindActions();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public View getView() {
        return rootView;
    }
}
