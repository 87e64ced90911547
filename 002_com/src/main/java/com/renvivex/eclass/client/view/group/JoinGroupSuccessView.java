/*
 * Shows the group a user has joined: its name, a member count and the member names. All three are
 * filled by setGroupAndMembers from a single list.
 */
package com.renvivex.eclass.client.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.AutoChangLineTextView;

import java.util.List;

public class JoinGroupSuccessView extends RelativeLayout {
    private TextView groupNameView;
    private TextView memberCountView;
    private AutoChangLineTextView memberListView;

    public JoinGroupSuccessView(Context context) {
        this(context, null);
    }

    public JoinGroupSuccessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoinGroupSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.join_group_success_layout, this);
        groupNameView = (TextView) findViewById(R.id.group_name_view);
        memberCountView = (TextView) findViewById(R.id.group_member_count_text_view);
        memberListView = (AutoChangLineTextView) findViewById(R.id.group_member_list_view);
    }

    public void setGroupAndMembers(String groupName, List<String> members) {
        groupNameView.setText(groupName);
        // The count comes from the list size, so an empty list shows zero while the list view is
        // given no names.
        memberCountView.setText(getResources().getString(R.string.member_count_msg, members.size()));
        // The names are given to the line-wrapping text view as they are, in list order.
        memberListView.setStringList(members);
    }
}
