/*
 * Holds a stroke in a transferable form: colour, width, rotation, initial rotation, a rectangle
 * and an ordered list of integer points taken from PointsPool. IShape declares conversion to and
 * from it through saveToDao and buildFromDao.
 */
package com.renvivex.libpostil.model;

import android.graphics.Point;
import android.graphics.RectF;

import com.renvivex.libpostil.util.PointsPool;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PathDao {

    /**
     * Wrapped by Collections.synchronizedList, so each single add or clear locks the list; points
     * keep the order they were pushed in.
     */
    private List<Point> mList = Collections.synchronizedList(new LinkedList<Point>());

    private int mColor, mRotation, mWidth, mInitRotation;

    private RectF mRectF;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public void setInitRotation(int initRotation) {
        mInitRotation = initRotation;
    }

    public int getRotation() {
        return mRotation;
    }

    public int getInitRotation() {
        return mInitRotation;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setRectF(RectF rectF) {
        mRectF = rectF;
    }

    public RectF getRectF() {
        return mRectF;
    }

    /**
     * Takes its Point from PointsPool.obtain, and clear is what passes it back through recycle.
     */
    public void push(int x, int y) {
        Point point = PointsPool.obtain();
        point.x = x;
        point.y = y;
        mList.add(point);
    }

    public List<Point> getList() {
        return mList;
    }

    /**
     * Recycles each Point before emptying the list, so Points read earlier through getList should
     * not be kept afterwards.
     */
    public void clear() {
        for (Point point : mList) {
            PointsPool.recycle(point);
        }
        mList.clear();
    }
}
