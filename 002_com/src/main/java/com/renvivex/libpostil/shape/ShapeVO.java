/*
 * Serializable holder of a board's four shape lists: current, cleared, redo and last complete. The
 * getters and setters store and return the caller's list references as they are, so a change made
 * through either side is seen by both. copy gives the new object lists of its own, keeps null
 * lists null and shares the shape objects themselves.
 */
package com.renvivex.libpostil.shape;

import com.renvivex.libpostil.interfaces.IShape;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShapeVO implements Serializable {
    /**
     * Any of the four lists may be null, because nothing here initialises them.
     */
    private List<IShape> shapes;
    private List<IShape> clearedShapes;
    private List<IShape> redoShapes;
    private List<IShape> lastCompleteShapes;

    public List<IShape> getShapes() {
        return shapes;
    }

    public void setShapes(List<IShape> shapes) {
        this.shapes = shapes;
    }

    public List<IShape> getClearedShapes() {
        return clearedShapes;
    }

    public void setClearedShapes(List<IShape> clearedShapes) {
        this.clearedShapes = clearedShapes;
    }

    public List<IShape> getRedoShapes() {
        return redoShapes;
    }

    public void setRedoShapes(List<IShape> redoShapes) {
        this.redoShapes = redoShapes;
    }

    public List<IShape> getLastCompleteShapes() {
        return lastCompleteShapes;
    }

    public void setLastCompleteShapes(List<IShape> lastCompleteShapes) {
        this.lastCompleteShapes = lastCompleteShapes;
    }

    /** A copy with lists of its own (the shapes themselves are shared), as BoardVO.copy() takes it. */
    public ShapeVO copy() {
        ShapeVO copy = new ShapeVO();
        copy.shapes = shapes == null ? null : new ArrayList<>(shapes);
        copy.clearedShapes = clearedShapes == null ? null : new ArrayList<>(clearedShapes);
        copy.redoShapes = redoShapes == null ? null : new ArrayList<>(redoShapes);
        copy.lastCompleteShapes = lastCompleteShapes == null ? null : new ArrayList<>(lastCompleteShapes);
        return copy;
    }
}
