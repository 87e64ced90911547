/*
 * Keeps an Android Matrix that survives Java serialization by logging each post-rotate,
 * post-translate, reset and rectangle mapping as a serializable action, in call order. Matrix
 * itself is not serializable, so deserialization starts from the superclass's no-arg constructor,
 * an identity matrix. The action list is then restored and replayed through the superclass methods
 * to rebuild the same transform. Only these four methods are logged; any other Matrix call changes
 * the native matrix without being recorded, so it is lost after a round trip.
 */
package com.renvivex.libpostil.model;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable matrix that records its operations so it can be rebuilt after deserialization.
 */
public class MyMatrix extends Matrix implements Serializable{

    private static final long serialVersionUID = -1315404069179210547L;
    /**
     * Ordered history of logged operations; it only grows, since reset appends a RESET entry
     * instead of clearing the list.
     */
    private ArrayList<MatrixAction> actions = new ArrayList<>();

    /**
     * Replay must come after defaultReadObject, because the action list is empty until the stream
     * has restored it.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        restoreThisMatrix();
    }

    @Override
    public boolean postRotate(float degrees) {
        actions.add(new ActionPostRotate(degrees));
        return super.postRotate(degrees);
    }

    /**
     * Named apart from mapRect so plain RectF calls stay unlogged; dst and src are kept by
     * reference and mapped again on replay, which refills dst. The return value is whatever
     * Matrix.mapRect returns.
     */
    public boolean mapMyRect(MyRectF dst, MyRectF src){
        actions.add(new ActionMapRect(dst, src));
        return super.mapRect(dst, src);
    }

    @Override
    public void reset() {
        actions.add(new ActionReset());
        super.reset();
    }

    @Override
    public boolean postTranslate(float dx, float dy) {
        actions.add(new ActionPostTranslate(dx, dy));
        return super.postTranslate(dx, dy);
    }

    /**
     * Calls the super methods rather than the overrides so replaying does not append the same
     * actions again. Example: a log of POSTROTATE 90 then POSTTRANSLATE (10, 20) gives
     * postRotate(90) then postTranslate(10, 20) on the fresh identity matrix.
     */
    private void restoreThisMatrix(){
        for(MatrixAction act : actions){
            if (act.getType().equals(MatrixAction.MatrixActionType.POSTROTATE)){
                super.postRotate(act.getDegress());
            }else if(act.getType().equals(MatrixAction.MatrixActionType.MAP_RECT)){
                super.mapRect(act.getRectFDst(), act.getRectFSrc());
            }else if (act.getType().equals(MatrixAction.MatrixActionType.RESET)){
                super.reset();
            }else if (act.getType().equals(MatrixAction.MatrixActionType.POSTTRANSLATE)){
                // The interface has no getters for the offsets, so the action is cast to read its
                // dx and dy fields directly.
                super.postTranslate(((ActionPostTranslate) act).dx, ((ActionPostTranslate) act).dy);
            }
        }
    }

    /**
     * Common shape of a logged step; getters that do not apply to a given type return 0 or null.
     */
    public interface MatrixAction{
        enum MatrixActionType{
            POSTROTATE, MAP_RECT, RESET, POSTTRANSLATE
        }
        MatrixActionType getType();
        float getDegress();
        MyRectF getRectFDst();
        MyRectF getRectFSrc();
    }

    /**
     * Each action is a non-static inner class, so it keeps a reference to its enclosing matrix,
     * and that matrix is serialized along with it.
     */
    public class ActionReset implements MatrixAction, Serializable{

        private static final long serialVersionUID = -8751860339145714414L;
        @Override
        public MatrixActionType getType() {
            return MatrixActionType.RESET;
        }

        @Override
        public float getDegress() {
            return 0;
        }

        @Override
        public MyRectF getRectFDst() {
            return null;
        }

        @Override
        public MyRectF getRectFSrc() {
            return null;
        }
    }

    public class ActionMapRect implements MatrixAction, Serializable{
        private static final long serialVersionUID = 2929394770252871088L;
        private MyRectF dst;
        private MyRectF src;

        public ActionMapRect(MyRectF dst, MyRectF src){
            this.dst = dst;
            this.src = src;
        }
        @Override
        public MatrixActionType getType() {
            return MatrixActionType.MAP_RECT;
        }

        @Override
        public MyRectF getRectFDst() {
            return dst;
        }

        @Override
        public MyRectF getRectFSrc() {
            return src;
        }

        @Override
        public float getDegress() {
            return 0;
        }
    }

    public class ActionPostRotate implements MatrixAction, Serializable{

        private static final long serialVersionUID = 6944611487739581491L;
        private float degrees;
        public ActionPostRotate(float degrees){
            this.degrees = degrees;
        }
        @Override
        public MatrixActionType getType() {
            return MatrixActionType.POSTROTATE;
        }

        @Override
        public float getDegress() {
            return degrees;
        }

        @Override
        public MyRectF getRectFDst() {
            return null;
        }

        @Override
        public MyRectF getRectFSrc() {
            return null;
        }
    }

    public class ActionPostTranslate implements MatrixAction, Serializable{

        private static final long serialVersionUID = 3190254627811235063L;
        private float dx;
        private float dy;
        public ActionPostTranslate(float dx, float dy){
            this.dx = dx;
            this.dy = dy;
        }
        @Override
        public MatrixActionType getType() {
            return MatrixActionType.POSTTRANSLATE;
        }

        @Override
        public float getDegress() {
            return 0;
        }

        @Override
        public MyRectF getRectFDst() {
            return null;
        }

        @Override
        public MyRectF getRectFSrc() {
            return null;
        }
    }
}
