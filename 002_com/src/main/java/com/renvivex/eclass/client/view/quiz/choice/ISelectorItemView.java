/*
 * Contract for a row or cell that draws and reports its own selected state, so controllers can
 * drive it without knowing its class.
 */
package com.renvivex.eclass.client.view.quiz.choice;

public interface ISelectorItemView {

    void setItemSelected(boolean selected);

    boolean isItemSelected();
}
