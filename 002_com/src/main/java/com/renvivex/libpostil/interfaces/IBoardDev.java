package com.renvivex.libpostil.interfaces;

/**
 * Declares nothing beyond IBoard. It exists so implementations can be typed separately.
 */
public interface IBoardDev extends IBoard {
}
