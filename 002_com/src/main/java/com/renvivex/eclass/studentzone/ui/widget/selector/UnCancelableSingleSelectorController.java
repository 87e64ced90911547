package com.renvivex.eclass.studentzone.ui.widget.selector;

public class UnCancelableSingleSelectorController extends BaseSelectorController {
    private ISelectorItemView mSelectedView;
    private int mSelection = -1;

    @Override
    public void initSelection(int position) {
        mSelection = position;
    }

    @Override
    public void updateSelection(int position, ISelectorItemView itemView) {
        // Tapping the current item never deselects it. It only stores the view and notifies no
        // listener.
        if (position == mSelection) {
            mIsSelectedList[mSelection] = true;
            mSelectedView = itemView;
            return;
        }
        // 取消原来的
        if (mSelectedView != null) {
            mSelectedView.setItemSelected(false);
            mIsSelectedList[mSelection] = false;
        }

        mSelectedView = itemView;
        mSelection = position;

        mSelectedView.setItemSelected(true);
        mIsSelectedList[mSelection] = true;
        if (mListener != null) {
            mListener.onSelectChanged(position, itemView, true);
        }
    }

    @Override
    public boolean canBeCanceled() {
        return false;
    }
}
