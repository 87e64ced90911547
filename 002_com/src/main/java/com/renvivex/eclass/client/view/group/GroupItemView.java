/*
 * A single grid cell that inflates a layout holding a name, a member count and a selection marker.
 * setItemSelected shows or hides the marker and records the flag that isItemSelected returns.
 */
package com.renvivex.eclass.client.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.quiz.choice.ISelectorItemView;

public class GroupItemView extends FrameLayout implements ISelectorItemView {
    private View selectedView;
    private TextView nameView;
    private TextView memberCountView;

    private boolean selected;


    public GroupItemView(Context context) {
        this(context, null);
    }

    public GroupItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.group_item_layout, this);
        selectedView = findViewById(R.id.group_selected_view);
        nameView = (TextView) findViewById(R.id.group_name_text_view);
        memberCountView = (TextView) findViewById(R.id.group_member_count_text_view);
        setBackgroundResource(R.drawable.group_item_bg);
    }

    public void setNameAndMemberCount(String name, int memberCount) {
        nameView.setText(name);
        // The count goes through a formatted string resource, with memberCount as its argument.
        memberCountView.setText(getContext().getString(R.string.group_member_count, memberCount));
    }

    public void setMemberCount(int memberCount) {
        memberCountView.setText(getContext().getString(R.string.group_member_count, memberCount));
    }

    @Override
    public void setItemSelected(boolean selected) {
        if (selected) {
            selectedView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space in the layout, so the cell keeps
            // its size when it is toggled.
            selectedView.setVisibility(INVISIBLE);
        }
        // isItemSelected reads this flag, not the marker's visibility.
        this.selected = selected;
    }

    @Override
    public boolean isItemSelected() {
        return this.selected;
    }
}
