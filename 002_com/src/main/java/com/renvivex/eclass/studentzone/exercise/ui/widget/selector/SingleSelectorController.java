/*
 * Single-choice selector: a click first clears the remembered item, both its view and its
 * selectedStates entry, then remembers the clicked item only if its view reports selected, so at
 * most one position is tracked as selected.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.selector;

import com.renvivex.eclass.libexam.selector.BaseSelectorController;
import com.renvivex.eclass.libexam.selector.ISelectorItemView;

public class SingleSelectorController extends BaseSelectorController {
    private ISelectorItemView selectedView;
    /**
     * -1 means no item is remembered; it is only read while selectedView is non-null.
     */
    private int selectedPosition = -1;


    @Override
    public void onItemClick(int position, ISelectorItemView clickView) {

        this.selectedStates[position] = clickView.isItemSelected();
        if (this.selectedView != null) {
            this.selectedView.setItemSelected(false);
            this.selectedStates[selectedPosition] = false;
            selectedPosition = -1;
            this.selectedView = null;
        }
        // If the click left the view unselected, nothing is remembered and no position stays
        // selected.
        if (clickView.isItemSelected()) {
            this.selectedPosition = position;
            this.selectedView = clickView;
            this.selectedStates[position] = true;
        }
        if (this.selectListener != null) {
            this.selectListener.onItemSelected(position, clickView, clickView.isItemSelected());
        }
    }

    @Override
    public void reset() {
        // The remembered view is dropped as well, so a later click does not unselect a view from
        // before the reset.
        super.reset();
        this.selectedView = null;
        this.selectedPosition = -1;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }


}
