/*
 * Keeps one selection flag per item for a choice list, and subclasses decide how a click changes
 * those flags. setItemCount must be called first, because it creates the array; the query methods
 * and toggle read that array directly.
 */
package com.renvivex.eclass.client.controller.selector;

import com.renvivex.eclass.client.view.quiz.choice.ISelectorItemView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSelectorController {
    protected boolean[] selected;
    protected IOnSelectChangedListener listener;

    public void setItemCount(int count) {
        // Replaces any earlier flags, so every item starts unselected.
        selected = new boolean[count];
    }

    public boolean isSelected(int position) {
        return selected[position];
    }

    public List<Integer> getSelectedIndexes() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                result.add(i);
            }
        }
        return result;
    }

    public void toggle(int position) {
        // Positions outside the range are ignored silently, and no listener is notified.
        if (position >= 0 && position < selected.length) {
            selected[position] = !selected[position];
        }
    }

    public void setSelectedIndexes(List<Integer> indexes) {
        // Returns early when there is no list or no item count yet. Otherwise each position is set
        // from the list. For example, with a count of 4 and indexes [0, 2], the flags become true,
        // false, true, false, and indexes of 4 or more are ignored.
        if (indexes == null || selected == null) {
            return;
        }
        for (int i = 0; i < selected.length; i++) {
            selected[i] = indexes.contains(i);
        }
    }

    public void clearSelection() {
        if (selected == null) {
            return;
        }
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
    }

    public void setOnSelectChangedListener(IOnSelectChangedListener listener) {
        this.listener = listener;
    }

    public abstract void onItemClick(int position, ISelectorItemView view);

    public interface IOnSelectChangedListener {
        void onSelectChanged(int position, ISelectorItemView view, boolean selected);
    }
}
