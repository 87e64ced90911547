/*
 * Builds a dialog from a fixed layout with a title, a message, a replaceable content area and two
 * buttons, and reports button clicks to an optional IOnClickListener. The init block sets the
 * layout, clips it to its rounded outline and sends both buttons to onClick, so the setters can be
 * called right after construction. Each setter makes its hidden view visible as it fills it, and
 * Builder chains the same calls. The window size is set only after super.show(), either from
 * dimension resources or from a given Size.
 */
package com.renvivex.eclass.studentzone.base.widget.dialog

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.base.R

/**
 * Custom dialog with default layout
 * - 1.default width & height
 * - 2.rounded rectangle background
 * - 3.dialog action and cancel
 */
open class AlertDialog(context: Context, theme: Int = R.style.BaseDialog) : Dialog(context,theme), View.OnClickListener {
    /**
     * Null until setOnClickListener is called; until then a click only dismisses the dialog.
     */
    private var clickListener: IOnClickListener? = null

    init {
        // default content view
        setContentView(R.layout.dialog_alert)

        // make content view rounded rectangle background
        (window!!.decorView.findViewById<View>(android.R.id.content) as ViewGroup).let {
            // The first child of the content frame is the layout set above; clipping it to its
            // outline keeps its children inside the rounded shape of its background.
            it.getChildAt(0).clipToOutline = true
        }

        // action
        findViewById<TextView>(R.id.action).setOnClickListener(this)

        // cancel
        findViewById<TextView>(R.id.cancel).setOnClickListener(this)
    }

    /**
     * Skips applyDefaultSize, so the given pixel width and height are used in place of the
     * dimension resources.
     */
    fun showWithSize(size: Size) {
        super.show()
        window!!.attributes = window!!.attributes.apply {
            width = size.width
            height = size.height
        }
    }

    override fun show() {
        // Window attributes are written after showing, so they replace the size the window had
        // when it was shown.
        super.show()
        // apply the default dialog size
        applyDefaultSize()
    }

    private fun applyDefaultSize() {
        window!!.attributes = window!!.attributes.apply {
            width = context.resources.getDimensionPixelSize(R.dimen.dialog_width)
            height = context.resources.getDimensionPixelSize(R.dimen.dialog_height)
        }
    }

    /**
     * Dismisses before the callback runs, so the listener always receives a dialog that is already
     * dismissed.
     */
    override fun onClick(v: View?) {
        dismiss()
        clickListener?.let {
            // Any view other than the action button counts as a negative click; only the action
            // and cancel buttons are routed here.
            if (v == findViewById<TextView>(R.id.action)) it.onPositiveClick(this) else it.onNegativeClick(this)
        }
    }

    fun setTitleRes(stringRes: Int) {
        findViewById<TextView>(R.id.title_textView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title_textView).setText(stringRes)
    }

    fun setTitle(msg: String) {
        findViewById<TextView>(R.id.title_textView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title_textView).text = msg
    }

    fun setMessage(stringRes: Int) {
        findViewById<TextView>(R.id.message_textView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.message_textView).setText(stringRes)
    }

    fun setMessage(msg: String) {
        findViewById<TextView>(R.id.message_textView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.message_textView).text = msg
    }

    fun setMessageHtml(msg: String) {
        findViewById<TextView>(R.id.message_textView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.message_textView).text = Html.fromHtml(msg)
    }

    /**
     * Removes every child already in dialog_content, so repeated calls leave only the last view.
     */
    fun setCustomView(view: View) {
        findViewById<LinearLayout>(R.id.dialog_content).removeAllViews()
        findViewById<LinearLayout>(R.id.dialog_content).addView(view)
    }

    /**
     * Only the first color is used, and with none the layout's text color stays;
     * setActionText(res, red, blue) colors the text red.
     */
    fun setActionText(stringRes: Int, vararg color: Int) {
        findViewById<TextView>(R.id.action).visibility = View.VISIBLE
        findViewById<TextView>(R.id.action).setText(stringRes)
        if (color.isNotEmpty()) {
            findViewById<TextView>(R.id.action).setTextColor(color[0])
        }
    }

    fun setCancelText(stringRes: Int, vararg color: Int) {
        findViewById<TextView>(R.id.cancel).visibility = View.VISIBLE
        findViewById<TextView>(R.id.cancel).setText(stringRes)
        if (color.isNotEmpty()) {
            findViewById<TextView>(R.id.cancel).setTextColor(color[0])
        }
    }

    /**
     * setActionText and setCancelText show the buttons again but do not restore this row or its
     * divider.
     */
    fun hideActions() {
        findViewById<View>(R.id.viewActionsDivider).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutActions).visibility = View.GONE
    }

    fun setOnClickListener(listener: IOnClickListener) {
        clickListener = listener
    }

    /**
     * Creates its dialog up front; each setter forwards to it and returns the builder, and build
     * returns that same instance on every call.
     */
    class Builder(context: Context) {
        private val dialog = AlertDialog(context)

        fun setTitle(stringRes: Int): Builder {
            dialog.setTitleRes(stringRes)
            return this
        }

        fun setTitle(title: String): Builder {
            dialog.setTitle(title)
            return this
        }

        fun setMessage(stringRes: Int): Builder {
            dialog.setMessage(stringRes)
            return this
        }

        fun setMessage(msg: String): Builder {
            dialog.setMessage(msg)
            return this
        }

        fun setMessageHtml(msg: String): Builder {
            dialog.setMessageHtml(msg)
            return this
        }

        fun setCustomView(view: View): Builder {
            dialog.setCustomView(view)
            return this
        }

        fun setActionText(stringRes: Int, vararg color: Int): Builder {
            dialog.setActionText(stringRes, *color)
            return this
        }

        fun setCancelText(stringRes: Int, vararg color: Int): Builder {
            dialog.setCancelText(stringRes, *color)
            return this
        }

        fun setOnClickListener(listener: IOnClickListener): Builder {
            dialog.setOnClickListener(listener)
            return this
        }

        fun build() = dialog
    }
}
