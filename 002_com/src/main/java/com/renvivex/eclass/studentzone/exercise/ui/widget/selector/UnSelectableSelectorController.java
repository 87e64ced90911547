/*
 * Click-only controller: it keeps no selection state and reports every click to the listener as
 * selected.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.selector;

import com.renvivex.eclass.libexam.selector.BaseSelectorController;
import com.renvivex.eclass.libexam.selector.ISelectorItemView;

public class UnSelectableSelectorController extends BaseSelectorController {


    @Override
    public void onItemClick(int position, ISelectorItemView clickView) {

        if (this.selectListener != null) {
            this.selectListener.onItemSelected(position, clickView, true);
        }
    }

    @Override
    public boolean isSelectable() {
        return false;
    }


}
