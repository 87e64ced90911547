/*
 * Serializable sample point with float coordinates and a pressure that starts at 1.
 */
package com.renvivex.libpostil.model;

import java.io.Serializable;

public class MyPoint implements Serializable, Cloneable{

    private static final long serialVersionUID = 8916086424535604738L;

    public float mPx, mPy;

    public float mPressure = 1;
}
