/*
 * AlertDialog invokes these callbacks after it dismisses itself, one per button.
 */
package com.renvivex.eclass.client.utils.dialog

interface IOnClickListener {
    fun onActionClick(dialog: AlertDialog)
    fun onCancelClick(dialog: AlertDialog)
}
