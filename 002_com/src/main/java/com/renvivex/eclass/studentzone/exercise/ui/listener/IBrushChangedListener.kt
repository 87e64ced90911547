/*
 * Callback for brush changes: color, size, eraser flag and an optional brush name.
 */
package com.renvivex.eclass.studentzone.exercise.ui.listener

interface IBrushChangedListener {

    fun onBrushChanged(color: Int, brushSize: Int, isEraser: Boolean, brushName: String?)

}
