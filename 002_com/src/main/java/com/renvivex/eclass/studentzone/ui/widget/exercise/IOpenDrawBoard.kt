/*
 * Callbacks for adding a new image, editing one by clientTaskId, or opening the camera.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

interface IOpenDrawBoard {
    fun addNewImgRequest(): Unit
    fun editImgRequest(clientTaskId: String): Unit
    fun openCamera(): Unit
}
