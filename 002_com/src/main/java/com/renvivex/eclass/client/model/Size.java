/*
 * Mutable width and height pair; the choice classes fill it with pixel sizes.
 */
package com.renvivex.eclass.client.model;

public class Size {
    public int mWidth;
    public int mHeight;

    public Size(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }
}
