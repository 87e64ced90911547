/*
 * Shows groups as a grid where one group can be picked, using one GroupItemView per group.
 * setGroups clears the cached member counts and the selection, chooses the column count and
 * padding from the number of groups, and installs a new adapter. That adapter builds each cell
 * from the group list, the cached counts and the selector state. Taps go through onItemClick to
 * the selector controller, which keeps the chosen position that getSelectedGroupId turns back into
 * a group id. setMemberCount caches a count by group id and updates any attached cell with that
 * id, so the count is still shown after a cell is recycled.
 */
package com.renvivex.eclass.client.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.controller.selector.BaseSelectorController;
import com.renvivex.eclass.client.controller.selector.UnCancelableSingleSelectorController;
import com.renvivex.eclass.client.model.message.group.GroupInfo;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.view.quiz.choice.ISelectorItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展示分组列表的视图
 */
public class GroupGridView extends GridView implements AdapterView.OnItemClickListener {
    /**
     * Tracks the selection by position in the current group list; setGroups clears it and gives it
     * the new item count.
     */
    private UnCancelableSingleSelectorController selectorController;
    /**
     * Width of one cell in pixels. For example, with a 1080 screen, 40 padding and 20 spacing, it
     * is (1080 - 80 - 60) / 4 = 235.
     */
    private int itemWidth;
    private List<GroupInfo> groups;
    /**
     * Member counts keyed by group id; getView reads them when it binds a cell, so a count set
     * before the cell was created is still shown.
     */
    private Map<String, Integer> memberCounts = new HashMap<>();

    public GroupGridView(Context context) {
        this(context, null);
    }

    public GroupGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        selectorController = new UnCancelableSingleSelectorController();
        setOnItemClickListener(this);
        // Four cells fill the screen width once the two outer paddings and the three gaps between
        // the four cells are taken off.
        itemWidth = (SystemUtil.getScreenWidth() - 2 * getContext().getResources().getDimensionPixelSize(R.dimen.group_horizontal_padding)- 3 * getContext().getResources().getDimensionPixelSize(R.dimen.group_item_spacing)) / 4;
    }

    public void setOnSelectChangedListener(BaseSelectorController.IOnSelectChangedListener onSelectChangedListener) {
        selectorController.setOnSelectChangedListener(onSelectChangedListener);
    }

    /**
     * Only cells attached right now are updated, matched by the group-id tag that getView sets;
     * cells created later read the cached value in getView.
     */
    public void setMemberCount(String groupId, int count) {
        memberCounts.put(groupId, count);
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            GroupItemView itemView = (GroupItemView) getChildAt(i);
            if (itemView.getTag().equals(groupId)) {
                itemView.setMemberCount(count);
            }
        }
    }

    public void setGroups(List<GroupInfo> groups) {
        // An empty list returns before any reset, so the previous groups, counts and selection
        // stay as they were.
        if (groups.isEmpty()) {
            return;
        }
        memberCounts.clear();
        selectorController.clearSelection();
        this.groups = groups;
        selectorController.setItemCount(groups.size());
        int count = groups.size();
        // Fewer than four groups are centred by padding. With 2 groups, a 1080 screen, itemWidth
        // 235, spacing 20 and padding 40: gridViewWidth is 1080 - 470 = 610, and horizontalPadding
        // is (610 - 20 - 80) / 2 = 255.
        if (count < 4) {
            setNumColumns(count);
            int gridViewWidth = SystemUtil.getScreenWidth() - itemWidth * count;
            int horizontalPadding = (gridViewWidth - getContext().getResources().getDimensionPixelSize(R.dimen.group_item_spacing) * (count - 1) - 2 * getContext().getResources().getDimensionPixelSize(R.dimen.group_horizontal_padding)) / 2;
            setPadding(horizontalPadding, 0, horizontalPadding, getContext().getResources().getDimensionPixelSize(R.dimen.group_item_spacing));
        } else {
            setNumColumns(4);
            setPadding(0, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.group_item_spacing));
        }
        // A new adapter makes the grid rebind every cell against the new list.
        GroupAdapter adapter = new GroupAdapter();
        setAdapter(adapter);
    }


    /**
     * Returns null when nothing is selected; the index refers to the list given to the latest
     * setGroups.
     */
    public String getSelectedGroupId() {
        List<Integer> indexes = selectorController.getSelectedIndexes();
        if (indexes.isEmpty()) {
            return null;
        } else {
            return groups.get(indexes.get(0)).getId();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because GroupAdapter only creates GroupItemView cells, which implement
        // ISelectorItemView.
        ISelectorItemView selectorItemView = (ISelectorItemView) view;
        selectorController.onItemClick(position, selectorItemView);
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when one is given, so each field must be set again; the count
            // falls back to 0 when none has been cached.
            GroupItemView itemView;
            if (convertView == null) {
                //如果之前没有则创建
                itemView = new GroupItemView(getContext());
            } else {
                itemView = (GroupItemView) convertView;
            }
            int memberCount = 0;
            if (memberCounts.containsKey(groups.get(position).getId())) {
                memberCount = memberCounts.get(groups.get(position).getId());
            }
            // The tag is the group id that setMemberCount matches on.
            itemView.setTag(groups.get(position).getId());
            itemView.setNameAndMemberCount(groups.get(position).getName(), memberCount);
            // A recycled cell may still carry the state of another position, so the selection
            // state is set every time.
            itemView.setItemSelected(selectorController.isSelected(position));
            if (selectorController.isSelected(position)) {
                itemView.setItemSelected(true);
            }
            return itemView;
        }
    }
}
