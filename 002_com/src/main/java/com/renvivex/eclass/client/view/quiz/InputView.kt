/*
 * A full-screen overlay base class that hosts an EditText inside a display view and manages the
 * soft keyboard. Subclasses supply both views. Setting the display view should trigger
 * addDisplayView. showSoftInput and dismiss post their work to the view's queue. dismiss hides the
 * overlay and the keyboard and reports the result through dismissListener.
 */
package com.renvivex.eclass.client.view.quiz

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.renvivex.eclass.client.R

abstract class InputView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    abstract val inputView: EditText?
    abstract val displayView: View?
    var dismissListener: IEditTextDismissListener? = null

    init {
        // A tap that reaches the overlay itself dismisses it without discarding, so the listener
        // receives the current text.
        setOnClickListener {
            dismiss()
        }
    }

    protected fun addDisplayView() {
        // The half-transparent background dims the screen behind the panel, which spans the full
        // width and sits at the bottom.
        setBackgroundResource(R.color.half_transparent)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM
        displayView?.layoutParams = params
        addView(displayView)
    }

    open fun showSoftInput() {
        // Posted so it runs after pending layout. The caret moves to the end of the text before
        // focus is requested and the keyboard is toggled.
        post {
            inputView?.setSelection(inputView?.text?.length!!)
            inputView?.requestFocus()
            (context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
                0,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    fun dismiss(discard: Boolean = false) {
        post {
            visibility = GONE
            // When discard is true, the listener gets an empty string instead of the field's text.
            if (discard) {
                dismissListener?.onDismiss("")
            } else {
                dismissListener?.onDismiss(inputView?.text?.toString())
            }
            (context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(windowToken, 0)
        }
    }

    interface IEditTextDismissListener {
        fun onDismiss(text: String?)
    }
}
