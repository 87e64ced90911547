package com.renvivex.libscreencamera.models;

/** A width and height in pixels (part of the screen encoder's stand-in). */
public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
