/*
 * Adds to the shape drawer contract one call that takes a ShapeVO to change the board and redraw
 * it.
 */
package com.renvivex.eclass.client.board.drawboard;

import com.renvivex.libpostil.interfaces.IShapeDrawer;
import com.renvivex.libpostil.shape.ShapeVO;

public interface IBoardShapeDrawer extends IShapeDrawer {

    void changeBoardAndRedraw(ShapeVO shapeVO);
}
