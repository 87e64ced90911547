/*
 * Keeps a single chosen item by remembering its view and index and clearing them before each new
 * choice.
 */
package com.renvivex.eclass.studentzone.ui.widget.selector;

public class SingleSelectorController extends BaseSelectorController {
    private ISelectorItemView mSelectedView;
    /**
     * -1 means nothing is chosen.
     */
    private int mSelection = -1;

    @Override
    public void initSelection(int position) {
        mSelection = position;
    }

    @Override
    public void updateSelection(int position, ISelectorItemView itemView) {
        mIsSelectedList[position] = itemView.isItemSelected();
        // 取消原来的
        if (mSelectedView != null) {
            mSelectedView.setItemSelected(false);
            mIsSelectedList[mSelection] = false;
            mSelectedView = null;
            mSelection = -1;
        }
        // 如果点击的不是原来选择的，选中当前
        if (itemView.isItemSelected()) {
            mSelection = position;
            mSelectedView = itemView;
            mIsSelectedList[mSelection] = true;
        }
        if (mListener != null) {
            mListener.onSelectChanged(position, itemView, itemView.isItemSelected());
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Forgets the old view too, so the next tap does not deselect a view from before the
        // reset.
        mSelectedView = null;
        mSelection = -1;
    }

    @Override

    public boolean canBeCanceled() {
        return true;
    }
}
