package com.renvivex.eclass.studentzone.exercise.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

/**
 * A dialog at the bottom of the screen, as wide as it. The subclass sets its content in onCreate(),
 * which runs while the dialog is built, so its views can be set up before show().
 */
abstract class BottomDialogBase(context: Context) : Dialog(context) {

    init {
        onCreate()
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    abstract fun onCreate()
}
