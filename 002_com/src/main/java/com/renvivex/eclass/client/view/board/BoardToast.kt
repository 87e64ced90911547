package com.renvivex.eclass.client.view.board

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import com.renvivex.eclass.client.R

/**
 * Tells the student that the touch board (the external drawing device) connected or went away.
 */
object BoardToast {

    @JvmField
    val instance = this

    fun showConnectedToast(context: Context) = show(context, R.string.board_connected)

    fun showDisconnectedToast(context: Context) = show(context, R.string.board_disconnected)

    private fun show(context: Context, text: Int) {
        val toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
