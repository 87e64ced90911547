/*
 * A themed Dialog built from R.layout.dialog_alert with an optional title, a message or custom
 * content, and an action and a cancel button. The setters change the inflated views directly, so
 * they work at any time after construction. The nested Builder only forwards to them on a dialog
 * it creates up front. Both buttons go through onClick, which dismisses first and then tells the
 * stored IOnClickListener which button was pressed. show() sizes the window from dimension
 * resources after showing, while show(Size) uses the size passed in.
 */
package com.renvivex.eclass.studentzone.ui.dialog

import android.app.Dialog
import android.content.Context
import android.support.annotation.ColorInt
import android.support.annotation.StringRes
import android.text.Html
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.listener.IOnClickListener

@Suppress("unused")
open class AlertDialog(context: Context, style: Int = R.style.BaseDialog) :
    Dialog(context, style), View.OnClickListener {

    /**
     * setContentView must run before the lookups below. The first child of the content frame is
     * the layout root, and clipToOutline makes its children clip to that root's outline.
     */
    init {
        setContentView(R.layout.dialog_alert)
        val view = window!!.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        view.clipToOutline = true
        findViewById<TextView>(R.id.action).setOnClickListener(this)
        findViewById<TextView>(R.id.cancel).setOnClickListener(this)
    }

    /**
     * Applies the given pixel width and height instead of the dimension resources, because it
     * calls super.show() directly and skips updateDialogSize(). The params are reassigned to the
     * window so the change is applied.
     */
    fun show(size: Size) {
        super.show()
        val window = this.window!!
        val wlp = window.attributes

        wlp.width = size.width
        wlp.height = size.height
        window.attributes = wlp

    }

    /**
     * Sizing runs after super.show(), so the shown window ends up with the dimension-resource
     * size.
     */
    override fun show() {
        super.show()
        updateDialogSize()
    }

    /**
     * Reads dialog_width and dialog_height as pixel sizes and writes them back through
     * window.attributes, which is what applies the edited params.
     */
    private fun updateDialogSize() {
        val window = this.window!!
        val wlp = window.attributes

        wlp.width = context.resources.getDimensionPixelSize(R.dimen.dialog_width)
        wlp.height = context.resources.getDimensionPixelSize(R.dimen.dialog_height)
        window.attributes = wlp
    }

    /**
     * The dialog is dismissed before the listener runs, and it is dismissed even when no listener
     * is set. Only the action view counts as positive; any other view, here the cancel button,
     * triggers onCancel.
     */
    override fun onClick(v: View?) {
        dismiss()
        onClickListener?.let {
            if (v == findViewById<TextView>(R.id.action)) {
                it.onAction(this)
            } else {
                it.onCancel(this)
            }
        }
    }

    fun setTitleRes(@StringRes msg: Int) {
        findViewById<TextView>(R.id.title_textView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title_textView).setText(msg)
    }

    fun setTitleString(msg: String) {
        findViewById<TextView>(R.id.title_textView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title_textView).text = msg
    }

    fun setMessage(@StringRes msg: Int) {
        findViewById<TextView>(R.id.message_textView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.message_textView).setText(msg)
    }

    fun setMessage(msg: String) {
        findViewById<TextView>(R.id.message_textView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.message_textView).text = msg
    }

    fun setHtmlMessage(msg: String) {
        findViewById<TextView>(R.id.message_textView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.message_textView).text = Html.fromHtml(msg)
    }

    /**
     * Clears dialog_content first, so repeated calls keep only the latest view.
     */
    fun setView(view: View) {
        findViewById<LinearLayout>(R.id.dialog_content).removeAllViews()
        findViewById<LinearLayout>(R.id.dialog_content).addView(view)
    }

    /**
     * Only color[0] is used and any further values are ignored; with no colour passed, the text
     * keeps its layout colour.
     */
    fun setPositiveButton(@StringRes msg: Int, @ColorInt vararg color: Int) {
        findViewById<TextView>(R.id.action).visibility = View.VISIBLE
        findViewById<TextView>(R.id.action).setText(msg)
        if (color.isNotEmpty()) {
            findViewById<TextView>(R.id.action).setTextColor(color[0])
        }
    }

    /**
     * Same colour rule as setPositiveButton: only the first value applies.
     */
    fun setNegativeButton(@StringRes msg: Int, @ColorInt vararg color: Int) {
        findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
        findViewById<TextView>(R.id.cancel).setText(msg)
        if (color.isNotEmpty()) {
            findViewById<TextView>(R.id.cancel).setTextColor(color[0])
        }
    }

    /**
     * Hides the divider and the whole button row with GONE, so they take no space. A later
     * setPositiveButton makes the button visible, but its row stays hidden.
     */
    fun hideActionButtons() {
        findViewById<View>(R.id.viewActionsDivider).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutActions).visibility = View.GONE
    }

    /**
     * Null until set; onClick then only dismisses.
     */
    private var onClickListener: IOnClickListener? = null

    fun setOnClickListener(listener: IOnClickListener) {
        onClickListener = listener
    }

    /**
     * The dialog is created together with the Builder, and each call changes it at once. build()
     * returns that same instance, so two builds give one shared dialog.
     */
    class Builder(context: Context) {
        private val alertDialog = AlertDialog(context)

        fun setTitle(@StringRes title: Int): Builder {
            alertDialog.setTitleRes(title)
            return this
        }

        fun setTitle(title: String): Builder {
            alertDialog.setTitleString(title)
            return this
        }

        fun setMessage(@StringRes msg: Int): Builder {
            alertDialog.setMessage(msg)
            return this
        }

        fun setMessage(msg: String): Builder {
            alertDialog.setMessage(msg)
            return this
        }

        fun setHtmlMessage(msg: String): Builder {
            alertDialog.setHtmlMessage(msg)
            return this
        }

        fun setView(view: View): Builder {
            alertDialog.setView(view)
            return this
        }

        fun setPositiveButton(@StringRes msg: Int, @ColorInt vararg color: Int): Builder {
            alertDialog.setPositiveButton(msg, *color)
            return this
        }

        fun setNegativeButton(@StringRes msg: Int, @ColorInt vararg color: Int): Builder {
            alertDialog.setNegativeButton(msg, *color)
            return this
        }

        fun setOnClickListener(listener: IOnClickListener): Builder {
            alertDialog.setOnClickListener(listener)
            return this
        }

        fun build(): AlertDialog {
            return alertDialog
        }
    }
}
