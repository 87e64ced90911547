/*
 * Describes a serializable drawable shape with a level and id. It draws onto a Canvas within a
 * rectangle, optionally at a scale, converts to and from PathDao, and reports bounds. It also
 * supports rotation and teardown.
 */
package com.renvivex.libpostil.interfaces;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvivex.libpostil.model.PathDao;

import java.io.Serializable;

public interface IShape extends Serializable {

    int getLevel();

    void setLevel(int level);

    String getId();

    void setId(String id);

    void drawShape(Canvas canvas, RectF rect, float scale);

    void drawShape(Canvas canvas, RectF rect);

    PathDao saveToDao();

    void buildFromDao(PathDao pathDao);

    void setPaintRect(RectF paintRect);

    void setDrawRect(RectF viewRect);

    Rect getBounds();

    void rotate(int rotation);

    void setInitRotation(int initRotation);

    void destroy();
}
