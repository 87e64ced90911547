/*
 * Tracks one selected flag per item position and routes taps to subclass logic. setItemCount sizes
 * and clears the flag array, select drops out-of-range taps and passes the rest to onItemClick,
 * and getSelectedList reads the flags back as indexes. A caller's IOnSelectChangedListener is
 * kept, wrapped as an ISelectListener, in selectListener for subclasses to call.
 */
package com.renvivex.eclass.libexam.selector;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSelectorController {

    public static final int SINGLE_MODE = 0;
    public static final int MULTI_MODE = 1;

    /**
     * Indexed by item position; empty until setItemCount, so every select is ignored before then.
     */
    protected boolean[] selectedStates = new boolean[0];
    protected ISelectListener selectListener;

    /**
     * Must be called before the items are selected: it clears every flag and, through reset(), the
     * selection a subclass remembers.
     */
    public void setItemCount(int size) {
        selectedStates = new boolean[size];
        reset();
    }

    /**
     * No range check here, unlike select: a position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean isSelected(int position) {
        return selectedStates[position];
    }

    /**
     * Builds a new list in ascending order on each call, e.g. flags {false, true, true} give [1,
     * 2]; empty if no flag is set.
     */
    public List<Integer> getSelectedList() {
        List<Integer> selectionList = new ArrayList<>();
        for (int i = 0; i < selectedStates.length; i++) {
            if (selectedStates[i]) {
                selectionList.add(i);
            }
        }
        return selectionList;
    }

    public List<Integer> getSelectedIndexes() {
        return getSelectedList();
    }

    /** A tap on the item at position, whose view is clickView. */
    public void select(int position, ISelectorItemView clickView) {
        // Negative or too-large positions return quietly, so onItemClick only gets valid indexes.
        if (position < 0 || position >= selectedStates.length) {
            return;
        }
        onItemClick(position, clickView);
    }

    public void selectItem(int position, ISelectorItemView clickView) {
        select(position, clickView);
    }

    public void reset() {
        for (int i = 0; i < selectedStates.length; i++) {
            selectedStates[i] = false;
        }
    }

    public void clear() {
        reset();
    }

    public void setOnSelectChangedListener(final IOnSelectChangedListener listener) {
        // A null listener clears selectListener; otherwise the adapter passes each call's three
        // arguments through unchanged.
        selectListener = listener == null ? null : new ISelectListener() {
            @Override
            public void onItemSelected(int position, ISelectorItemView view, boolean isSelected) {
                listener.onSelectChanged(position, view, isSelected);
            }
        };
    }

    public abstract void onItemClick(int position, ISelectorItemView clickView);

    /**
     * Tells callers whether a tap changes the selection at all.
     */
    public abstract boolean isSelectable();

    public interface ISelectListener {
        void onItemSelected(int position, ISelectorItemView view, boolean isSelected);
    }

    public interface IOnSelectChangedListener {
        void onSelectChanged(int position, ISelectorItemView view, boolean isSelected);
    }
}
