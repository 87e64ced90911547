/*
 * Integer codes distinguishing image, audio and text attachments: 1, 2, 3.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

object AttachmentType {

    const val IMAGE = 1

    const val AUDIO = 2

    const val TEXT = 3
}
