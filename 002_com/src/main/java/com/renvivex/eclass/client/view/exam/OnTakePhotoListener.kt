package com.renvivex.eclass.client.view.exam

/** The add-picture button of an answer was tapped. */
interface OnTakePhotoListener {
    fun onTakePhoto()
}
