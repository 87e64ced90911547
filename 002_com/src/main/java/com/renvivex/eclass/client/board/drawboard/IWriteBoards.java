package com.renvivex.eclass.client.board.drawboard;

/**
 * The board pages as the preview strip drives them: undo, redo, clear of the current page, and the
 * pen and background of the page at a position.
 */
public interface IWriteBoards {

    void undo();

    void redo();

    void clear();

    void setPenSize(int position);
}
