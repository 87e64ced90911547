package com.renvivex.eclass.studentzone.exercise.ui.board.drawboard;

/**
 * 描述: 板书接口
 */

public interface IDrawBoardsController {

    /**
     * Moves the board at fromPosition to toPosition.
     * @param fromPosition the board's index before the move
     * @param toPosition its index after the move
     */
    void moveBoard(int fromPosition, int toPosition);

    /**
     * Removes a board.
     * @param index the board's index
     */
    void removeBoard(int index);

    /**
     * Makes a board the current one.
     * @param index the board's index
     */
    void selectBoard(int index);

    /**
     * Adds a board.
     */
    void addBoard();

    /**
     * Step to the next and to the previous board.
     */
    void nextBoard();

    void previousBoard();
}
