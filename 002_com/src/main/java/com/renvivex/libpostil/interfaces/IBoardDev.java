/*
 * Extends the board contract with a board size, a rotation that may be applied to display only,
 * plain and preview drawing, saving to a file, clearing and recycling.
 */
package com.renvivex.libpostil.interfaces;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The board as SimpleShapeDrawer drives it.
 */
public interface IBoardDev extends IBoard {

    void setBoardSize(RectF rect);

    void setRotation(int rotation, boolean onlyDisplay);

    void draw(Canvas canvas);

    void drawPreview(Canvas canvas, boolean cropped);

    void saveToFile(String filePath, Bitmap previewImg);

    void clear();

    void recycle();
}
