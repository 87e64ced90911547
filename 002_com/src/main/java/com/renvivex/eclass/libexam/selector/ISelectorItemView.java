/*
 * Gives a selector controller read and write access to an item view's selected state.
 */
package com.renvivex.eclass.libexam.selector;

public interface ISelectorItemView {
    boolean isItemSelected();

    void setItemSelected(boolean isSelected);
}
