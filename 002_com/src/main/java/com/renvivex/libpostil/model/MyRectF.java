/*
 * writeObject copies the four edges into private fields before the default write, and readObject
 * sets the edges back from those fields after the default read.
 */
package com.renvivex.libpostil.model;

import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable rect; the edges are copied into private fields because RectF's own fields are not serialized.
 */
public class MyRectF extends RectF implements Serializable{

    private static final long serialVersionUID = -7857677614814478211L;
    /**
     * These hold the edges only as of the last writeObject; until then they stay zero.
     */
    private float serializableLeft, serializableTop, serializableRight, serializableBottom;

    public MyRectF(){
        super();
    }
    public MyRectF(RectF rectF){
        super(rectF);
    }

    /**
     * RectF is not serializable, so its no-arg constructor runs first and the edges stay zero
     * until set restores them.
     */
    private void readObject(java.io.ObjectInputStream in)throws IOException, ClassNotFoundException{
        in.defaultReadObject();
        set(serializableLeft, serializableTop, serializableRight, serializableBottom);
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException{
        serializableLeft = left;
        serializableBottom = bottom;
        serializableRight = right;
        serializableTop = top;
        out.defaultWriteObject();
    }
}
