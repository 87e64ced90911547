/*
 * Base for a bottom-anchored input overlay. Subclasses supply displayView and inputView, then call
 * attachDisplayView to dim the frame and pin the panel to the bottom before using the keyboard
 * helpers. A tap on the frame dismisses it: the frame is hidden, the typed text goes to
 * dismissListener and the soft keyboard closes. Every keyboard and dismiss step is posted to the
 * view's queue, so it runs after pending layout.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.base.R

abstract class InputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        setOnClickListener {
            dismiss()
        }
    }

    abstract val displayView: View?

    protected fun attachDisplayView() {
        setBackgroundResource(R.color.translate_black)
        displayView?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM
        }
        addView(displayView)
    }

    abstract val inputView: EditText?

    open fun focusAndShowKeyboard() {
        this.post {
            // Places the cursor after the last character before focusing.
            inputView?.setSelection(inputView?.text?.length!!)

            inputView?.requestFocus()
            val inputMethodManager =
                context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so
            // calling this while the keyboard is up closes it.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun showSoftInput() {
        this.post {
            val inputMethodManager = context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun dismiss() {
        this.post {
            this.visibility = View.GONE

            dismissListener?.let {
                // Passes null when the subclass has no inputView.
                it.onDismiss(inputView?.text?.toString())
            }

            val inputMethodManager = context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    var dismissListener: IEditTextDismissListener? = null

    interface IEditTextDismissListener {
        fun onDismiss(input: String?)
    }
}
