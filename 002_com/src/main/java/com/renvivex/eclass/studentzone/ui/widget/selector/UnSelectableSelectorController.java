/*
 * Items never become selected: a tap changes no flags or views and is reported to the listener as
 * selected.
 */
package com.renvivex.eclass.studentzone.ui.widget.selector;

public class UnSelectableSelectorController extends BaseSelectorController {


    @Override
    public void initSelection(int position) {
        //nothing to do
    }

    @Override
    public void updateSelection(int position, ISelectorItemView itemView) {
        if (mListener != null) {
            mListener.onSelectChanged(position, itemView, true);
        }
    }

    @Override
    public boolean canBeCanceled() {
        return false;
    }
}
