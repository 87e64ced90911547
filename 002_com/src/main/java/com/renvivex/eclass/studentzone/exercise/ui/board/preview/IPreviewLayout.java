/*
 * Operations on the board preview: refresh the page-number display, step to the next or previous
 * board, or jump to a given position.
 */
package com.renvivex.eclass.studentzone.exercise.ui.board.preview;

/**
 * 描述: 预览界面操纵接口
 */

public interface IPreviewLayout {

    void updatePageNumberState();

    void nextWriteBoard();

    void previousWriteBoard();

    void setCurrentPosition(int position);

}
