package com.renvivex.eclass.studentzone.ui.widget.selector;

/**
 * The view keeps its own selected state, which controllers read and may overwrite.
 */
public interface ISelectorItemView {
    boolean isItemSelected();

    void setItemSelected(boolean isSelected);
}
