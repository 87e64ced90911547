/*
 * Shows the result once grouping has finished: it inflates its layout and fills in the group's
 * name and member count.
 */
package com.renvivex.eclass.client.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

public class GroupingFinishLayout extends RelativeLayout {
    private TextView groupNameView;
    private TextView memberCountView;

    public GroupingFinishLayout(Context context) {
        this(context, null);
    }

    public GroupingFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupingFinishLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.grouping_finish_layout, this);
        groupNameView = (TextView) findViewById(R.id.group_name_text_view);
        memberCountView = (TextView) findViewById(R.id.group_member_count_text_view);
    }

    public void setNameAndMemberCount(String name, int memberCount) {
        groupNameView.setText(name);
        // The count is shown as a bare number made by string concatenation, unlike the formatted
        // resource strings in the other group views.
        memberCountView.setText("" + memberCount);
    }
}
