/*
 * Callback for a change in brush width, colour or eraser mode.
 */
package com.renvivex.eclass.client.view.board;

public interface IBrushChangedListener {

    /**
     * 笔刷变化，包括宽度、颜色、橡皮擦模式变化
     */
    void onBrushChanged(int width, int color, boolean isEraser);
}
