/*
 * A pop-up text editor that edits the text of a bound TextView. applyDraft fills the field from
 * the bound view's text, or from a draft if that text is blank, then opens the keyboard. confirm
 * writes the field back to the bound view and closes.
 */
package com.renvivex.eclass.client.view.quiz

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView

class EditTextInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    InputView(context, attrs, defStyleAttr) {

    override var inputView: EditText? = null
    var bindView: TextView? = null

    override var displayView: View? = null
        set(value) {
            field = value
            // Assigning a view also attaches it to the overlay at the bottom.
            addDisplayView()
        }

    fun confirm() {
        bindView?.let {
            it.text = inputView?.text
        }
        // Passing true makes listeners receive an empty string rather than the typed text.
        dismiss(true)
    }

    fun applyDraft(draft: String) {
        val bindText = bindView?.text
        if (bindText != null && bindText.isNotBlank()) {
            inputView?.setText(bindView?.text)
        } else {
            inputView?.setText(draft)
        }
        super.showSoftInput()
    }
}
