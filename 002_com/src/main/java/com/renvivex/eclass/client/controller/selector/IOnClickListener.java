/*
 * Callback for a click on a selector item, given its index.
 */
package com.renvivex.eclass.client.controller.selector;

import com.renvivex.eclass.client.view.quiz.choice.ISelectorItemView;

public interface IOnClickListener {
    void onClick(ISelectorItemView ISelectorItemView, int index);
}
