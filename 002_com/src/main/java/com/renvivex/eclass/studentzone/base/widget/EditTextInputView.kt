/*
 * An InputView whose editing and display views are supplied by the caller, with an optional
 * bindView TextView that receives the typed text. The draft setters fill the input and then focus
 * it and show the keyboard. They prefer any text already on bindView over the draft passed in.
 * updateBindView copies the input back to bindView and dismisses. The taskId and formula-list
 * arguments are ignored here.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView

open class EditTextInputView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : InputView(context, attrs, defStyleAttr) {

    protected var textInputView: EditText? = null
    private var shownView: View? = null

    var bindView: TextView? = null

    protected var formulaList: List<BlankFormula> = emptyList()

    fun setDisplayView(displayView: View?) {
        this.shownView = displayView
        // attachDisplayView is inherited from InputView and receives the newly stored view.
        attachDisplayView()
    }

    fun setInputView(inputView: EditText?) {
        this.textInputView = inputView
    }

    fun updateBindView() {
        bindView?.text = textInputView?.text
        dismiss()
    }

    private fun setTextToEditView(text: String) {
        // With no bindView the check is true, so the given draft is used.
        if (bindView?.text.isNullOrBlank()) {
            textInputView?.setText(text)
        } else {
            textInputView?.setText(bindView?.text)
        }
        super.focusAndShowKeyboard()
    }

    override val inputView: EditText?
        get() = textInputView

    override val displayView: View?
        get() = shownView

    open fun setDraft(taskId: String, draft: String) {
        setTextToEditView(draft)
    }

    fun setDraftText(draft: String) {
        setTextToEditView(draft)
    }

    open fun setDraftWithFormulas(taskId: String, draft: String, list: List<BlankFormula>) {
        setTextToEditView(draft)
    }

    data class BlankFormula(val formulaId: String, val formula: String, val formulaSrc: String)
}
