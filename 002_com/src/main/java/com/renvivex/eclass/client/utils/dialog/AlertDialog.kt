/*
 * Displays a full-screen system-overlay dialog with title, message, action and cancel views from
 * dialog_alert_client, and reports button presses to an IOnClickListener. Callers usually
 * configure it through the nested Builder. The init block hides the status and navigation bars and
 * re-applies immersive flags whenever system UI visibility changes. show() sets the window type
 * before displaying and sizes the window afterward. Each part becomes visible only when its setter
 * is called, so parts that are never set keep the visibility from the layout.
 */
package com.renvivex.eclass.client.utils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.renvivex.eclass.client.R
import kotlinx.android.synthetic.main.dialog_alert_client.*

class AlertDialog(context: Context, style: Int = R.style.BaseDialog) : Dialog(context, style), View.OnClickListener {

    // Null until setOnClickListener is called; without it, clicks still dismiss the dialog.
    private var clickListener: IOnClickListener? = null

    init {
        // Re-applying the flags on every visibility change hides the bars again after the user
        // swipes them in.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            window?.decorView?.run {
                systemUiVisibility =
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
            window?.decorView?.setOnSystemUiVisibilityChangeListener {
                window?.decorView?.run {
                    systemUiVisibility =
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_FULLSCREEN
                }
            }
        }
        setContentView(R.layout.dialog_alert_client)
        // The inflated layout root is the first child of android.R.id.content. Clipping to its
        // outline keeps the children inside the shape of its background.
        val viewGroup = window!!.decorView.findViewById<View>(android.R.id.content) as ViewGroup
        val contentView = viewGroup.getChildAt(0)
        contentView.apply {
            clipToOutline = true
        }

        // action and cancel are synthetic references into the layout, so they are usable only
        // after setContentView.
        action.setOnClickListener(this)
        cancel.setOnClickListener(this)

    }

    override fun show() {
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            // Overlay window types let the dialog appear outside an activity, which requires the
            // overlay permission. API 26 and above need TYPE_APPLICATION_OVERLAY instead of
            // TYPE_SYSTEM_ALERT.
            window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        } else {
            window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }
        super.show()
        // Fixed width and height from dimens are written into the window attributes once the
        // dialog is showing.
        applyDialogSize()
    }

    private fun applyDialogSize() {
        val params = window!!.attributes
        params.width = context.resources.getDimensionPixelSize(R.dimen.dialog_width)
        params.height = context.resources.getDimensionPixelSize(R.dimen.dialog_height)
        window!!.attributes = params
    }

    override fun onClick(view: View?) {
        // The dialog is dismissed before the listener runs. Any view other than action, including
        // null, is reported as a cancel.
        dismiss()
        clickListener?.run {
            if (view === action) {
                onActionClick(this@AlertDialog)
            } else {
                onCancelClick(this@AlertDialog)
            }
        }
    }

    fun setTitleText(i: Int) {
        title_textView.visibility = View.VISIBLE
        title_textView.setText(i)

    }

    fun setMessage(i: Int) {
        message_textView.visibility = View.VISIBLE
        message_textView.setText(i)
    }

    // Only the first color argument is used; with none, the layout's text color stays.
    fun setActionText(i: Int, vararg color: Int) {
        action.visibility = View.VISIBLE
        action.setText(i)
        if (color.isNotEmpty()) {
            action.setTextColor(color[0])
        }
    }

    fun setCancelText(i: Int, vararg color: Int) {
        cancel.visibility = View.VISIBLE
        cancel.setText(i)
        if (color.isNotEmpty()) {
            cancel.setTextColor(color[0])
        }
    }

    fun setOnClickListener(listener: IOnClickListener) {
        clickListener = listener
    }

    // The dialog is created when the Builder is, so every setter changes the same instance.
    // Calling build() more than once returns that same dialog.
    class Builder(context: Context) {

        private val dialog = AlertDialog(context)

        fun setTitle(i: Int): Builder {
            dialog.setTitleText(i)
            return this
        }

        fun setMessage(i: Int): Builder {
            dialog.setMessage(i)
            return this
        }

        fun setActionText(i: Int, vararg color: Int): Builder {
            // The spread operator passes the colors on as the dialog's own vararg.
            dialog.setActionText(i, *color)
            return this
        }

        fun setCancelText(i: Int, vararg color: Int): Builder {
            dialog.setCancelText(i, *color)
            return this
        }

        fun setClickListener(listener: IOnClickListener): Builder {
            dialog.setOnClickListener(listener)
            return this
        }

        fun build(): AlertDialog {
            return dialog
        }
    }

}
