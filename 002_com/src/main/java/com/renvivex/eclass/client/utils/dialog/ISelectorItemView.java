/*
 * Contract for list item views that store and report their own selected state.
 */
package com.renvivex.eclass.client.utils.dialog;

public interface ISelectorItemView {
    void setItemSelected(boolean isSelected);
    boolean isItemSelected();
}
