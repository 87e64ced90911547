/*
 * Shows quiz answer options as a grid of AnswerItemView cells, built by an inner adapter, and
 * tracks which are chosen through a selector controller picked by setMode. setMode must run before
 * loadAnswers, getResult or any click, because the controller field is null until then. A tap goes
 * through onItemClick, which updates the controller and flips the tapped cell. It then refreshes
 * the adapter, so every cell is rebound from the controller's isSelected. setResult replays clicks
 * on the visible cells and then overwrites the controller with the given indexes.
 */
package com.renvivex.eclass.client.view.quiz.choice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.renvivex.eclass.client.controller.selector.BaseSelectorController;
import com.renvivex.eclass.client.controller.selector.MultiSelectorController;
import com.renvivex.eclass.client.controller.selector.SingleSelectorController;

import java.util.List;

public class AnswerGroupView extends GridView implements AdapterView.OnItemClickListener {

    /**
     * Applied only when getView creates a new cell, so it must be set before loadAnswers to reach
     * every cell.
     */
    private int itemSize;
    private BaseSelectorController selector;
    private int itemTextSize;

    public AnswerGroupView(Context context) {
        this(context, null);
    }

    public AnswerGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The grid handles its own item clicks, so onItemClick is the single entry point for taps.
        setOnItemClickListener(this);
    }

    /**
     * Mode 0 gives single choice and 1 gives multiple choice; any other value falls back to
     * single. Each call replaces the controller, so any earlier selection is dropped.
     */
    public void setMode(int mode) {
        switch (mode) {
            case 0:
                selector = new SingleSelectorController();
                break;
            case 1:
                selector = new MultiSelectorController();
                break;
            default:
                selector = new SingleSelectorController();
                break;
        }
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setItemTextSize(int itemTextSize) {
        this.itemTextSize = itemTextSize;
    }

    /**
     * Binds each answer string to a cell whose id is its position, which setResult and onItemClick
     * later read back as the option index.
     */
    private class AnswerGroupAdapter extends BaseAdapter {

        private String[] items;

        AnswerGroupAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AnswerItemView itemView;
            if (convertView == null) {
                itemView = new AnswerItemView(getContext());
                // Recycled cells keep the height they were created with.
                itemView.setHeight(itemSize);
            } else {
                itemView = (AnswerItemView) convertView;
            }
            itemView.setId(position);
            // The selected look is read from the controller, not from the recycled cell, so a
            // reused cell cannot carry another row's state.
            itemView.setItemSelected(selector.isSelected(position));
            itemView.setText(items[position]);
            return itemView;
        }
    }

    /**
     * Sizes the controller to the answer count before the adapter exists, so the first getView
     * already has a sized controller to query.
     */
    public void loadAnswers(int column, String[] answers) {
        setNumColumns(column);
        selector.setItemCount(answers.length);
        setAdapter(new AnswerGroupAdapter(answers));
    }

    public List<Integer> getResult() {
        return selector.getSelectedIndexes();
    }

    public void clearSelection() {
        selector.clearSelection();
        int count = getChildCount();
        // Only attached children are reset here; off-screen rows pick up the cleared controller
        // state when they are next bound.
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            ((ISelectorItemView)view).setItemSelected(false);
        }
    }

    /**
     * Example in single mode with indexes [1] and cells 0 to 3 on screen: cell 1 is unselected, so
     * it is reset and clicked, while cells 0, 2 and 3 are deselected.
     */
    public void setResult(List<Integer> indexes) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (indexes.contains(view.getId())) {
                // The cell is forced to unselected first, because onItemClick flips the cell's
                // flag and the flip must end at selected.
                if (!selector.isSelected(view.getId()) || !((ISelectorItemView) view).isItemSelected()) {
                    ((ISelectorItemView)view).setItemSelected(false);
                    // The cell id is passed as the position; the parent is null because
                    // onItemClick never reads it.
                    onItemClick(null, view, view.getId(), 0);
                }
            } else {
                ((ISelectorItemView)view).setItemSelected(false);
            }
        }
        // Sets the controller to exactly the requested indexes after the replayed clicks, which
        // also covers rows that are not on screen.
        selector.setSelectedIndexes(indexes);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Single mode clears all picks before the tap, while multi mode toggles only the tapped
        // index.
        if (selector instanceof SingleSelectorController) {
            selector.clearSelection();
        } else if (selector instanceof MultiSelectorController) {
            selector.toggle(position);
        }
        ((ISelectorItemView) view).setItemSelected(!((ISelectorItemView) view).isItemSelected());
        selector.onItemClick(position, (ISelectorItemView) view);
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }
}
