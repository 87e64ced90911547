/*
 * Shows a short centred toast with the layout for board connected or board disconnected.
 */
package com.renvivex.eclass.studentzone.ui.widget.board

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast

import com.renvivex.eclass.studentzone.R

object BoardToast {
    fun toastBoardConnected(context: Context) {
        val view = View.inflate(context, R.layout.toast_board_connected, null)
        toast(view)
    }

    fun toastBoardDisconnected(context: Context) {
        val view = View.inflate(context, R.layout.toast_board_disconnected, null)
        toast(view)
    }

    /**
     * The inflated layout becomes the toast's whole view, and its context creates the toast.
     */
    private fun toast(view: View) {
        val myToast = Toast(view.context)
        myToast.setGravity(Gravity.CENTER, 0, 0)
        myToast.duration = Toast.LENGTH_SHORT
        myToast.view = view
        myToast.show()
    }
}
