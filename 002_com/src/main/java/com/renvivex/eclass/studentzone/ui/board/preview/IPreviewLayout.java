/*
 * Operations for selecting, adding and stepping through write boards, refreshing page numbers and
 * setting the current position.
 */
package com.renvivex.eclass.studentzone.ui.board.preview;

public interface IPreviewLayout {
    void selectWriteBoard(int currentIndex);

    void addWriteBoard();

    void updatePageNumberState();

    void previousWriteBoard();

    void nextWriteBoard();

    void setCurrentPosition(int toPosition);
}
