package com.renvivex.eclass.studentzone.exercise.ui.board.drawboard;

/**
 * Declares no members of its own; every method comes from IDrawBoardsController.
 */
public interface IDrawBoards extends IDrawBoardsController {
}
