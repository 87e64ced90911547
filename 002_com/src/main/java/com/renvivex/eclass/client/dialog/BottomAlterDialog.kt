/*
 * Provides a bottom dialog with a title, a confirm button and a cancel button, each button running
 * a caller-supplied callback. Callers chain the setters and then call show(). The window type is
 * changed first when the dialog is not attached to an Activity.
 */
package com.renvivex.eclass.client.dialog

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.WindowManager
import android.widget.TextView
import com.renvivex.eclass.client.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.dialog.BottomDialogBase

class BottomAlterDialog(context: Context) : BottomDialogBase(context) {

    override fun onCreate() {
        setContentView(R.layout.dialog_bottom_base_client)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            confirmCallBack()
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            cancelCallBack()
        }
    }

    /**
     * Both callbacks default to no-ops, so a click before a setter is called does nothing. The
     * click listeners read these fields at click time, so setters called after onCreate still take
     * effect.
     */
    private var cancelCallBack: () -> Unit = {}
    private var confirmCallBack: () -> Unit = {}

    fun setTitleRes(title: Int): BottomAlterDialog {
        // Looks the title view up in the dialog's content, so it relies on the layout from
        // onCreate already being set.
        findViewById<TextView>(R.id.tvTitleView).setText(title)
        return this
    }

    fun setCancelCallBack(callback: () -> Unit): BottomAlterDialog {
        cancelCallBack = callback
        return this
    }

    fun setConfirmCallBack(callback: () -> Unit): BottomAlterDialog {
        confirmCallBack = callback
        return this
    }

    override fun show() {
        // Without an Activity there is no activity window to attach to, so the dialog becomes an
        // overlay window: TYPE_APPLICATION_OVERLAY on Android O and later, TYPE_SYSTEM_ALERT
        // before that.
        if (context !is Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            } else {
                window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
            }
        }
        super.show()
    }
}
