/*
 * Operations to select, add, remove, step through and reorder a set of draw boards by index.
 */
package com.renvivex.eclass.studentzone.ui.board.drawboard;

public interface IDrawBoardsController {

    void selectBoard(int index);

    void addBoard();

    void removeBoard(int index);

    void previousBoard();

    void nextBoard();

    void moveBoard(int fromPosition, int toPosition);
}
