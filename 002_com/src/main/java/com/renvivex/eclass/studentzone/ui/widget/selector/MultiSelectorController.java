/*
 * Lets items be selected independently: each tap copies the view's own state into the flag array
 * and reports it.
 */
package com.renvivex.eclass.studentzone.ui.widget.selector;

public class MultiSelectorController extends BaseSelectorController {

    @Override
    public void initSelection(int position) {

    }

    @Override
    public void updateSelection(int position, ISelectorItemView itemView) {
        // The view's current state is taken as given; no toggling happens here.
        mIsSelectedList[position] = itemView.isItemSelected();
        if (mListener != null) {
            mListener.onSelectChanged(position, itemView, itemView.isItemSelected());
        }
    }

    @Override
    public boolean canBeCanceled() {
        return true;
    }

}
