/*
 * Provides a base overlay for text entry: a FrameLayout with a translucent backdrop, with the
 * subclass's display view pinned to the bottom. Subclasses supply the editor and display views and
 * call initView once those exist. startInput focuses the editor with the cursor at the end and
 * toggles the soft keyboard. dismiss hides the overlay, passes the current text to dismissListener
 * and hides the keyboard.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.renvivex.eclass.studentzone.R

abstract class InputView constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // A click that reaches this frame itself closes the overlay.
        setOnClickListener {
            dismiss()
        }
    }

    /**
     * Relies on the abstract getDisplayView, so subclasses call it once their views are ready.
     */
    protected fun initView() {
        setBackgroundResource(R.color.translate_black)
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.BOTTOM
        getDisplayView()?.layoutParams = lp
        addView(getDisplayView())
    }

    open fun startInput() {
        post {
            // Moves the cursor after the last character.
            getInputView()?.setSelection(getInputView()?.text?.length!!)
            getInputView()?.requestFocus()
            val imm = context.applicationContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the keyboard state, so it hides the keyboard if it is already
            // shown.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    abstract fun getInputView(): EditText?

    abstract fun getDisplayView(): View?

    var dismissListener: IEditTextDismissListener? = null

    fun dismiss() {
        post {
            visibility = GONE
            // The draft is null when there is no input view.
            dismissListener?.onDismiss(getInputView()?.text?.toString())
            val imm = context.applicationContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }


    interface IEditTextDismissListener {
        fun onDismiss(draft: String?)
    }
}
