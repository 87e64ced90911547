/*
 * Keeps an Android Path that can be rebuilt after Java serialization by logging moveTo, lineTo,
 * quadTo, reset, set, transform and computeBounds as serializable actions. On deserialization
 * Path's no-arg constructor gives an empty path, defaultReadObject restores the log and
 * drawThisPath replays it through the superclass methods. reset and set first clear the log, so it
 * describes the path from its last reset or copy onward; the drawing calls keep appending.
 * transform and computeBounds take MyMatrix and MyRectF, so their matrix and rectangle are
 * serialized with the path; calls with a plain Matrix or RectF reach Path directly and are not
 * logged.
 */
package com.renvivex.libpostil.model;

import android.graphics.Path;
import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable path that records its operations so it can be replayed after deserialization.
 */
public class MyPath extends Path implements Serializable{

    private static final long serialVersionUID = -5974912367682897467L;
    /**
     * Log of operations in call order; it is the only geometry the object writes to the stream.
     */
    private ArrayList<PathAction> actions = new ArrayList<>();
    public MyPath(){
        super();
    }

    /**
     * Copies the native geometry and appends the source's action objects, so both paths share the
     * same action instances.
     */
    public MyPath(MyPath path){
        super(path);
        actions.addAll(path.actions);
    }

    /**
     * Replay has to run after defaultReadObject, since the log is empty until then.
     */
    private void readObject(java.io.ObjectInputStream in)throws IOException, ClassNotFoundException{
        in.defaultReadObject();
        drawThisPath();
        RectF rectF = new RectF();
        computeBounds(rectF, false);
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException{
        RectF rectF = new RectF();
        computeBounds(rectF, false);
        out.defaultWriteObject();
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        actions.add(new ActionQuadTo(x1, y1, x2, y2));
        super.quadTo(x1, y1, x2, y2);
    }

    @Override
    public void moveTo(float x, float y) {
        actions.add(new ActionMove(x, y));
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        actions.add(new ActionLine(x, y));
        super.lineTo(x, y);
    }

    /**
     * Clears the log, then copies src only when its bounds pass the check below. The log then
     * holds a single SET entry pointing at src, which is serialized with this path and rebuilt by
     * its own readObject before this path replays it.
     */
    public void set(MyPath src){
        actions.clear();
        RectF rectF = new RectF();
        src.computeBounds(rectF, false);
        // Returns early when left equals both right and bottom, e.g. bounds (5, 0, 5, 5), without
        // copying src or logging a SET entry.
        if (rectF.left == rectF.right && rectF.left == rectF.bottom ){
            return;
        }
        super.set(src);
        actions.add(new ActionSet(src));
    }

    @Override
    public void reset() {
        actions.clear();
        actions.add(new ActionReset());
        super.reset();
    }

    /**
     * Overload, not override: only MyMatrix arguments are logged. The matrix is kept by reference,
     * so a serialized path carries the matrix as it stands at write time.
     */
    public void transform(MyMatrix matrix){
        actions.add(new ActionTransform(matrix));
        super.transform(matrix);
    }

    /**
     * Logs the target rectangle so replay refills the same MyRectF with the bounds the path has at
     * that point in the sequence.
     */
    public void computeBounds(MyRectF bounds, boolean exact){
        actions.add(new ActionComputeBounds(bounds, exact));
        super.computeBounds(bounds, exact);
    }

    /**
     * Uses super calls so replay applies the geometry without logging it a second time. Example: a
     * log of MOVE_TO (0, 0), LINE_TO (10, 0), QUAD_TO (15, 0, 20, 5) replays as moveTo, lineTo and
     * quadTo with the same values, rebuilding the line to (10, 0) and the curve to (20, 5).
     */
    private void drawThisPath(){
        for(PathAction act : actions){
            if (act.getType().equals(PathAction.PathActionType.MOVE_TO)){
                super.moveTo(act.getX(), act.getY());
            }else if (act.getType().equals(PathAction.PathActionType.LINE_TO)){
                super.lineTo(act.getX(), act.getY());
            }else if (act.getType().equals(PathAction.PathActionType.TRANSFORM)){
                // The MyMatrix inside the action has already been rebuilt by its own readObject
                // when the action was read from the stream.
                super.transform(act.getMatrix());
            }else if (act.getType().equals(PathAction.PathActionType.LINE_TO)){
                super.lineTo(act.getX(), act.getY());
            }else if(act.getType().equals(PathAction.PathActionType.RESET)){
                super.reset();
            }else if(act.getType().equals(PathAction.PathActionType.SET)){
                super.set(act.getMyPath());
            }else if(act.getType().equals(PathAction.PathActionType.QUAD_TO)){
                super.quadTo(act.getX(), act.getY(), act.getX2(), act.getY2());
            }else if (act.getType().equals(PathAction.PathActionType.COMPUTE_BOUNDS)){
                super.computeBounds(act.getMyRectF(), act.getExact());
            }
        }
    }
    /**
     * Common shape of a logged step; each action returns its own data and gives 0, false or null
     * from getters that do not apply to its type.
     */
    public interface PathAction{
        enum PathActionType{
            LINE_TO, MOVE_TO, TRANSFORM, QUAD_TO, RESET, SET, COMPUTE_BOUNDS
        }
        PathActionType getType();
        float getX();
        float getY();
        float getX2();
        float getY2();
        MyMatrix getMatrix();
        boolean getExact();
        MyPath getMyPath();
        MyRectF getMyRectF();
    }

    /**
     * The action classes are non-static inner classes, so each holds a reference to the MyPath
     * that created it, and that path is serialized with it.
     */
    public class ActionMove implements PathAction, Serializable{

        private static final long serialVersionUID = -7293185389238654685L;
        private float x, y;
        public ActionMove(float x, float y){
            this.x = x;
            this.y = y;
        }
        @Override
        public PathActionType getType() {
            return PathActionType.MOVE_TO;
        }

        @Override
        public float getX() {
            return x;
        }

        @Override
        public float getY() {
            return y;
        }

        @Override
        public float getX2() {
            return 0;
        }

        @Override
        public float getY2() {
            return 0;
        }

        @Override
        public MyMatrix getMatrix() {
            return null;
        }

        @Override
        public boolean getExact() {
            return false;
        }

        @Override
        public MyPath getMyPath() {
            return null;
        }

        @Override
        public MyRectF getMyRectF() {
            return null;
        }
    }

    public class ActionLine implements PathAction, Serializable{

        private static final long serialVersionUID = -2745274445450251317L;
        private float x, y;
        public ActionLine(float x, float y){
            this.x = x;
            this.y = y;
        }
        @Override
        public PathActionType getType() {
            return PathActionType.LINE_TO;
        }

        @Override
        public float getX() {
            return x;
        }

        @Override
        public float getY() {
            return y;
        }

        @Override
        public float getX2() {
            return 0;
        }

        @Override
        public float getY2() {
            return 0;
        }

        @Override
        public MyMatrix getMatrix() {
            return null;
        }

        @Override
        public boolean getExact() {
            return false;
        }

        @Override
        public MyPath getMyPath() {
            return null;
        }

        @Override
        public MyRectF getMyRectF() {
            return null;
        }
    }

    public class ActionTransform implements PathAction, Serializable{

        private static final long serialVersionUID = -5689381941923920523L;
        private MyMatrix myMatrix;

        public ActionTransform(MyMatrix myMatrix){
            this.myMatrix = myMatrix;
        }
        @Override
        public PathActionType getType() {
            return PathActionType.TRANSFORM;
        }

        @Override
        public float getX() {
            return 0;
        }

        @Override
        public float getY() {
            return 0;
        }

        @Override
        public float getX2() {
            return 0;
        }

        @Override
        public float getY2() {
            return 0;
        }

        @Override
        public MyMatrix getMatrix() {
            return myMatrix;
        }

        @Override
        public boolean getExact() {
            return false;
        }

        @Override
        public MyPath getMyPath() {
            return null;
        }

        @Override
        public MyRectF getMyRectF() {
            return null;
        }
    }

    public class ActionQuadTo implements PathAction, Serializable{

        private static final long serialVersionUID = -7293185389238654685L;
        private float x, y, x2, y2;
        public ActionQuadTo(float x, float y, float x2, float y2){
            this.x = x;
            this.y = y;
            this.x2 = x2;
            this.y2 = y2;
        }
        @Override
        public PathActionType getType() {
            return PathActionType.QUAD_TO;
        }

        @Override
        public float getX() {
            return x;
        }

        @Override
        public float getY() {
            return y;
        }

        @Override
        public float getX2() {
            return x2;
        }

        @Override
        public float getY2() {
            return y2;
        }

        @Override
        public MyMatrix getMatrix() {
            return null;
        }

        @Override
        public boolean getExact() {
            return false;
        }

        @Override
        public MyPath getMyPath() {
            return null;
        }

        @Override
        public MyRectF getMyRectF() {
            return null;
        }
    }

    public class ActionReset implements PathAction, Serializable{

        private static final long serialVersionUID = 8955343444975359067L;
        @Override
        public PathActionType getType() {
            return PathActionType.RESET;
        }

        @Override
        public float getX() {
            return 0;
        }

        @Override
        public float getY() {
            return 0;
        }

        @Override
        public float getX2() {
            return 0;
        }

        @Override
        public float getY2() {
            return 0;
        }

        @Override
        public MyMatrix getMatrix() {
            return null;
        }

        @Override
        public boolean getExact() {
            return false;
        }

        @Override
        public MyPath getMyPath() {
            return null;
        }

        @Override
        public MyRectF getMyRectF() {
            return null;
        }
    }

    /**
     * exact is handed back unchanged to Path.computeBounds on replay.
     */
    public class ActionComputeBounds implements PathAction, Serializable{

        private static final long serialVersionUID = 7823712827213349973L;
        private MyRectF myRectF;
        private boolean exact;

        public ActionComputeBounds(MyRectF myRectF, boolean exact){
            this.myRectF = myRectF;
            this.exact = exact;
        }
        @Override
        public PathActionType getType() {
            return PathActionType.COMPUTE_BOUNDS;
        }

        @Override
        public float getX() {
            return 0;
        }

        @Override
        public float getY() {
            return 0;
        }

        @Override
        public float getX2() {
            return 0;
        }

        @Override
        public float getY2() {
            return 0;
        }

        @Override
        public MyMatrix getMatrix() {
            return null;
        }

        @Override
        public boolean getExact() {
            return exact;
        }

        @Override
        public MyPath getMyPath() {
            return null;
        }

        @Override
        public MyRectF getMyRectF() {
            return myRectF;
        }
    }

    /**
     * Holds the source path itself, not a copy, so replay reproduces src as it stands when this
     * path is serialized.
     */
    public class ActionSet implements PathAction, Serializable{

        private static final long serialVersionUID = -6921575580946119198L;

        private MyPath myPath;

        public ActionSet(MyPath myPath){
            this.myPath = myPath;
        }
        @Override
        public PathActionType getType() {
            return PathActionType.SET;
        }

        @Override
        public float getX() {
            return 0;
        }

        @Override
        public float getY() {
            return 0;
        }

        @Override
        public float getX2() {
            return 0;
        }

        @Override
        public float getY2() {
            return 0;
        }

        @Override
        public MyMatrix getMatrix() {
            return null;
        }

        @Override
        public boolean getExact() {
            return false;
        }

        @Override
        public MyPath getMyPath() {
            return myPath;
        }

        @Override
        public MyRectF getMyRectF() {
            return null;
        }
    }
}
