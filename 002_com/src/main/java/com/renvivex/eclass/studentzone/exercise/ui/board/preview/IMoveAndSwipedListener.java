package com.renvivex.eclass.studentzone.exercise.ui.board.preview;

/**
 * Two callbacks for reordering and removing list items by position; only a move reports a result.
 */
public interface IMoveAndSwipedListener {
    /**
     * when an item is swiped, should call this method, and implement item delete
     * @param position swiped item position
     */
    void onItemSwiped(int position);

    /**
     * when an item is moved, should call this method, and implement item position changed
     * @param fromPosition original position of the moved item
     * @param toPosition target position of the moved item
     */
    boolean onItemMoved(int fromPosition, int toPosition);

}
