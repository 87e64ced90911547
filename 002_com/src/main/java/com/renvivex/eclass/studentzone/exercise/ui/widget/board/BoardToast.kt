/*
 * Shows short toasts centered on screen with custom layouts that report the board connecting or
 * disconnecting. Each public function inflates its own layout and passes it to showToast.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.board

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.renvivex.eclass.studentzone.exercise.R

object BoardToast {
    fun showConnectedToast(context: Context) {
        val view = View.inflate(context,R.layout.toast_board_connected,null)
        showToast(view)
    }
    
    fun showDisconnectedToast(context: Context) {
        val view = View.inflate(context,R.layout.toast_board_disconnected,null)
        showToast(view)
    }
    private fun showToast(view:View) {
        val toast = Toast(view.context)
        // Zero offsets with CENTER gravity put the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER,0,0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = view
        toast.show()
    }
}
