/*
 * Declares the callbacks that open a draw board from an image, a path or the camera.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

interface IOpenDrawBoard {
    fun openDrawBoardFromImage()
    fun openDrawBoardWithPath(path: String)
    fun openDrawBoardFromCamera()
}
