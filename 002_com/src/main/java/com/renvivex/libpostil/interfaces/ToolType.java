/*
 * The three tools a board can be set to: brush, selector, eraser.
 */
package com.renvivex.libpostil.interfaces;

public enum ToolType {
    BRUSH, SELECTOR, ERASER;
}
