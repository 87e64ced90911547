/*
 * Single selection in which a chosen item can only be replaced, never cleared by tapping it.
 * mSelection and mSelectedView track the current pick. A new tap unchecks the old view and flag,
 * checks the new ones, then notifies the listener.
 */
package com.renvivex.eclass.libexam.selector;

public class UnCancelableSingleSelectorController extends BaseSelectorController {
    private ISelectorItemView mSelectedView;
    private int mSelection = -1;

    @Override
    public void onItemClick(int position, ISelectorItemView itemView) {
        // Tapping the current item never deselects it. It only stores the view and notifies no
        // listener.
        if (position == mSelection) {
            selectedStates[mSelection] = true;
            mSelectedView = itemView;
            itemView.setItemSelected(true);
            return;
        }
        // 取消原来的
        if (mSelectedView != null) {
            mSelectedView.setItemSelected(false);
        }
        // mSelection is -1 until the first pick, so this guard skips clearing a flag on that first
        // tap.
        if (mSelection >= 0 && mSelection < selectedStates.length) {
            selectedStates[mSelection] = false;
        }

        mSelectedView = itemView;
        mSelection = position;

        mSelectedView.setItemSelected(true);
        selectedStates[mSelection] = true;
        if (selectListener != null) {
            selectListener.onItemSelected(position, itemView, true);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing both fields means the next tap, even on the old position, counts as a new
        // selection and notifies the listener.
        mSelectedView = null;
        mSelection = -1;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
