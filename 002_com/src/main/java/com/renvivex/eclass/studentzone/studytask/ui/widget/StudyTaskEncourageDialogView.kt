/*
 * Serves as the content view of an AlertDialog, built from that dialog's context. It makes the
 * dialog cancelable with a transparent window background, inflates its layout into itself and
 * dismisses the dialog when the positive text is tapped.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget

import android.annotation.SuppressLint
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.studytask.R

@SuppressLint("ViewConstructor")
class StudyTaskEncourageDialogView(
    val taskId: String,
    private val alertDialog: AlertDialog
) : FrameLayout(alertDialog.context) {

    init {
        alertDialog.run {
            setCancelable(true)
            // Clearing the window background lets the inflated layout's own background show
            // instead of the default dialog frame.
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        LayoutInflater.from(context).inflate(
            R.layout.layout_study_task_encourage_dialog_view,
            this,
            true
        )
        findViewById<TextView>(R.id.text_view_positive).setOnClickListener {
            alertDialog.dismiss()
        }
    }
}
