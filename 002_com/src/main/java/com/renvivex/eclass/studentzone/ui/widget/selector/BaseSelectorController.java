package com.renvivex.eclass.studentzone.ui.widget.selector;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one selected flag per item position. Subclasses decide how taps change those flags.
 */
public abstract class BaseSelectorController {

    public static final int SINGLE_MODE = 0;
    public static final int MULTI_MODE = 1;

    protected boolean[] mIsSelectedList;
    protected IOnSelectChangedListener mListener;

    /**
     * Must be called before isSelected, getSelectedList or updateSelection. Those methods do not
     * check for a null array.
     */
    public void initSize(int size) {
        mIsSelectedList = new boolean[size];
    }

    public boolean isSelected(int position) {
        return mIsSelectedList[position];
    }

    public List<Integer> getSelectedList() {
        List<Integer> selectionList = new ArrayList<>();
        for (int i = 0; i < mIsSelectedList.length; i++) {
            if (mIsSelectedList[i]) {
                selectionList.add(i);
            }
        }
        return selectionList;
    }

    /**
     * Positions outside 0..size-1 are ignored, and duplicates have no effect.
     */
    public void setSelections(List<Integer> selections) {
        if (selections == null) {
            return;
        }
        if (mIsSelectedList == null) {
            return;
        }
        for (int i = 0; i < mIsSelectedList.length; i++) {
            mIsSelectedList[i] = selections.contains(i);
        }
    }

    public void reset() {
        if (mIsSelectedList == null) {
            return;
        }
        for (int i = 0; i < mIsSelectedList.length; i++) {
            mIsSelectedList[i] = false;
        }
    }

    public void setOnSelectChangedListener(IOnSelectChangedListener listener) {
        mListener = listener;
    }

    public abstract void initSelection(int position);

    public abstract void updateSelection(int position, ISelectorItemView view);

    /**
     * Tells callers whether tapping a selected item may deselect it.
     */
    public abstract boolean canBeCanceled();

    public interface IOnSelectChangedListener {
        void onSelectChanged(int position, ISelectorItemView view, boolean isSelected);
    }
}
