package com.renvivex.eclass.studentzone.exercise.ui.board.drawboard;

/**
 * 描述: 板书接口
 */

public interface IDrawBoardsController {

    /**
     * 设置画板尺寸
     * @param width 宽度
     * @param height 高度
     */
    void setBoardSize(int width, int height);

    /**
     * 设置画笔颜色
     * @param color 颜色值
     */
    void setPenColor(int color);

    /**
     * 设置画笔粗细
     * @param width 宽度
     */
    void setPenWidth(int width);

    /**
     * 清除画板
     */
    void clearBoard();

    /**
     * Lifecycle hooks with no parameters; what pausing stops is left to each implementation.
     */
    void pauseBoard();

    void resumeBoard();
}
