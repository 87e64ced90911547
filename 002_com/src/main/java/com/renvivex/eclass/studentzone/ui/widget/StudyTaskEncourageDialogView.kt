/*
 * Builds the content of an encouragement dialog around an existing AlertDialog, whose context it
 * also uses as its own. When it is constructed, it makes the dialog cancelable, clears the window
 * background, and inflates its layout into itself. The positive button closes the dialog.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.annotation.SuppressLint
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.R

import kotlinx.android.synthetic.main.layout_study_task_encourage_dialog_view.view.*

@SuppressLint("ViewConstructor")
class StudyTaskEncourageDialogView(
        val taskId: String,
        private val alertDialog: AlertDialog
) : FrameLayout(alertDialog.context) {

    init {
        alertDialog.apply {
            setCancelable(true)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // Inside apply, "this" is the dialog, so the qualified reference ensures the layout
            // inflates into this view rather than the dialog.
            LayoutInflater.from(this@StudyTaskEncourageDialogView.context).inflate(R.layout.layout_study_task_encourage_dialog_view, this@StudyTaskEncourageDialogView, true)
            text_view_positive.setOnClickListener {
                dismiss()
            }
        }
    }
}
