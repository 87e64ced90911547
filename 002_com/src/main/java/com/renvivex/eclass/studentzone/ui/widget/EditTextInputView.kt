/*
 * Ties an EditText input field to a TextView that shows the committed result, working with the
 * InputView base class through the input and display views it returns. When input starts, the
 * field is filled from the bound text or a draft, and commit copies the field back to the bound
 * view and dismisses.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView

class EditTextInputView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : InputView(context, attrs, defStyleAttr) {

    var bindView: TextView? = null
    private var textInputView: EditText? = null
    private var displayView: View? = null

    fun setDisplayView(view: View?) {
        displayView = view
        initView()
    }

    fun setInputView(view: EditText?) {
        this.textInputView = view
    }

    fun commit() {
        bindView?.text = textInputView?.text
        dismiss()
    }

    fun startInput(draft: String = "") {
        val text = bindView?.text
        // The bound view's current text wins over the draft, and the draft is used only when that
        // text is null or blank.
        if (text != null && !text.isBlank()) {
            textInputView?.setText(bindView?.text)
        } else {
            textInputView?.setText(draft)
        }
        super.startInput()
    }

    override fun getInputView(): EditText? {
        return textInputView
    }

    override fun getDisplayView(): View? {
        return displayView
    }
}
