/*
 * Subtype of IShapeDrawer that declares no methods of its own.
 */
package com.renvivex.libpostil.interfaces;

public interface IBoardShapeDrawer extends IShapeDrawer {
}
