/*
 * Callbacks for the dialog's action and cancel buttons, each given the dialog.
 */
package com.renvivex.eclass.studentzone.base.widget.dialog

interface IOnClickListener {
    fun onPositiveClick(dialog: AlertDialog)

    fun onNegativeClick(dialog: AlertDialog)
}
