/*
 * Allows exactly one selected item; clicking the selected item again does not deselect it.
 */
package com.renvivex.eclass.client.controller.selector;

import com.renvivex.eclass.client.view.quiz.choice.ISelectorItemView;

public class UnCancelableSingleSelectorController extends BaseSelectorController {

    private ISelectorItemView selectedView;
    private int selectedIndex = -1;

    @Override
    public void onItemClick(int position, ISelectorItemView view) {
        // A repeat click on the current item returns early, without a listener call.
        if (position == selectedIndex) {
            return;
        }
        if (selectedView != null) {
            selectedView.setItemSelected(false);
            if (selectedIndex < selected.length) {
                selected[selectedIndex] = false;
            }
        }
        selectedView = view;
        selectedIndex = position;
        // Forces the view selected, whatever state it had when clicked.
        selectedView.setItemSelected(true);
        selected[selectedIndex] = true;

        if (listener != null) {
            listener.onSelectChanged(position, view, true);
        }
    }
}
