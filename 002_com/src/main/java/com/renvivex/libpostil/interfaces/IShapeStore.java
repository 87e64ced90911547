/*
 * Empty interface with no methods, so implementers take on no behaviour.
 */
package com.renvivex.libpostil.interfaces;

public interface IShapeStore {
}
