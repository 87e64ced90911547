/*
 * The screen for joining a group. It shows the class name, a GroupGridView and a join button. The
 * button is turned off each time groups are loaded and turned on once the grid reports a selection
 * change. A click shows a progress dialog and posts the enter-group action with the selected group
 * id; the code that handles the result must call dismissProgressDialog.
 */
package com.renvivex.eclass.client.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.controller.selector.BaseSelectorController;
import com.renvivex.eclass.client.dialog.ProgressDialog;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.logic.GroupLogic;
import com.renvivex.eclass.client.model.message.group.GroupInfo;
import com.renvivex.eclass.client.view.quiz.choice.ISelectorItemView;

import java.util.List;

public class SelectGroupView extends RelativeLayout implements View.OnClickListener, BaseSelectorController.IOnSelectChangedListener {
    private GroupGridView groupGridView;
    private TextView joinButton;

    private ProgressDialog progressDialog;

    public SelectGroupView(Context context) {
        this(context, null);
    }

    public SelectGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.select_group_layout, this);
        TextView classNameView = (TextView) findViewById(R.id.group_class_text_view);
        classNameView.setText(UserHelper.getInstance().getClassName());
        groupGridView = (GroupGridView) findViewById(R.id.group_grid_view);
        joinButton = (TextView) findViewById(R.id.group_join_button);
        joinButton.setOnClickListener(this);
        // Registers this view so that onSelectChanged can turn the join button on.
        groupGridView.setOnSelectChangedListener(this);
    }

    public void setGroups(List<GroupInfo> groups) {
        groupGridView.setGroups(groups);
        // setGroups on the grid clears the selection, so the button waits for a new pick.
        joinButton.setEnabled(false);
    }

    public void updateMemberCount(String groupId, int count) {
        groupGridView.setMemberCount(groupId, count);
    }

    @Override
    public void onClick(View v) {
        // The dialog stays up until dismissProgressDialog is called from outside.
        showProgressDialog(R.string.waiting_to_join_group);
        CoreManager.getInstance().postAction(new Action(GroupLogic.ACTION_ENTER_GROUP), groupGridView.getSelectedGroupId());
    }

    @Override
    public void onSelectChanged(int index, ISelectorItemView selectedView, boolean isSelected) {
        // Turns the button on for any reported change, whatever isSelected says.
        joinButton.setEnabled(true);
    }

    /**
     * Each call creates a new dialog and replaces the field, so dismissProgressDialog only reaches
     * the latest one.
     */
    private void showProgressDialog(int messageId) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(messageId);
        progressDialog.show();
    }

    /**
     * Does nothing if no dialog has been shown yet.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
