/*
 * Dialog click listener whose cancel and action callbacks both do nothing.
 */
package com.renvivex.eclass.studentzone.ui.activity

import com.renvivex.eclass.studentzone.ui.dialog.AlertDialog
import com.renvivex.eclass.studentzone.ui.listener.IOnClickListener

class WarningDialogListener : IOnClickListener {

    override fun onCancel(dialog: AlertDialog) {
    }

    override fun onAction(dialog: AlertDialog) {
    }
}
