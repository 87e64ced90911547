/*
 * Click listener for a warning alert dialog whose positive and negative buttons both trigger no
 * extra action here.
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity

import com.renvivex.eclass.studentzone.base.widget.dialog.AlertDialog
import com.renvivex.eclass.studentzone.base.widget.dialog.IOnClickListener

class WarningDialogListener : IOnClickListener {
    override fun onPositiveClick(dialog: AlertDialog) {
        //nothing to do
    }

    override fun onNegativeClick(dialog: AlertDialog) {
        //nothing to do
    }
}
