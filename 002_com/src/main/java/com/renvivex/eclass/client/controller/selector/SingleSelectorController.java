/*
 * Allows at most one selected item that a second click can deselect; it remembers the selected
 * view so it can turn that view off when another item is picked.
 */
package com.renvivex.eclass.client.controller.selector;

import com.renvivex.eclass.client.view.quiz.choice.ISelectorItemView;

public class SingleSelectorController extends BaseSelectorController {

    private ISelectorItemView selectedView;
    private int selectedIndex = -1;

    @Override
    public void onItemClick(int position, ISelectorItemView view) {
        selected[position] = view.isItemSelected();
        if (selectedView != null) {
            selectedView.setItemSelected(false);
            // The index can lie beyond a smaller array set later by setItemCount.
            if (selectedIndex < selected.length) {
                selected[selectedIndex] = false;
            }
            selectedView = null;
            selectedIndex = -1;
        }
        // If the clicked view is now unselected, nothing is remembered. For example, clicking
        // selected item 2 again leaves the selected index at -1.
        if (view.isItemSelected()) {
            selectedIndex = position;
            selectedView = view;
            selected[position] = true;
        }

        if (listener != null) {
            listener.onSelectChanged(position, view, view.isItemSelected());
        }

    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        // Forgets the remembered view without calling setItemSelected on it.
        selectedView = null;
        selectedIndex = -1;
    }
}
