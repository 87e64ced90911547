package com.renvivex.eclass.client.classexam;

/**
 * Lets a list report selection changes and ask whether a position is selected.
 */
public interface OnItemChangeListener {
    void onItemChanged(int position, boolean isSelectAll);

    boolean isItemSelected(int position);
}
