/*
 * Multi-choice selector: each click copies the clicked view's selected state into that position
 * and passes it on to the listener, leaving every other position as it was.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.selector;

import com.renvivex.eclass.libexam.selector.BaseSelectorController;
import com.renvivex.eclass.libexam.selector.ISelectorItemView;

public class MultiSelectorController extends BaseSelectorController {

    @Override
    public void onItemClick(int position, ISelectorItemView clickView) {
        // The state is read from the view, not flipped here, so any number of positions can be
        // true at once.
        selectedStates[position] = clickView.isItemSelected();
        if (this.selectListener != null) {
            this.selectListener.onItemSelected(position, clickView, clickView.isItemSelected());
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
