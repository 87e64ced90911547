/*
 * Callbacks for moving a list item to another position or dismissing it.
 */
package com.renvivex.eclass.studentzone.ui.board.preview;

public interface IMoveAndSwipedListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
