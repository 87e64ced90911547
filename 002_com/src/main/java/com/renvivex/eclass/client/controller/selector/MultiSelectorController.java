/*
 * Lets several items be selected at once, taking each item's state from its view.
 */
package com.renvivex.eclass.client.controller.selector;

import com.renvivex.eclass.client.view.quiz.choice.ISelectorItemView;

public class MultiSelectorController extends BaseSelectorController {

    @Override
    public void onItemClick(int position, ISelectorItemView view) {
        // The view already holds its new state, which is copied here and reported.
        selected[position] = view.isItemSelected();
        if (listener != null) {
            listener.onSelectChanged(position, view, view.isItemSelected());
        }
    }
}
