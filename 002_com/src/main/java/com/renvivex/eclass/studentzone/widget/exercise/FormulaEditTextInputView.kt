/*
 * Edits answer text in which each formula is kept as a tag inside the plain text and shown as a
 * bitmap image span that can be tapped. Setting a draft, inserting a formula and updating a
 * formula all rebuild the whole text through renderFormulas. renderFormulas parses the tag
 * positions and takes each bitmap from the database when a taskId is given, or from a supplied
 * list when it is not. The inherited formulaList is shared with the click spans, which read it
 * when tapped to reopen the formula keyboard with that formula's source.
 */
package com.renvivex.eclass.studentzone.widget.exercise

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import com.renvivex.eclass.studentzone.base.widget.EditTextInputView
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.task.BlankFormulaCache
import com.renvivex.eclass.studentzone.utils.FormulaUtils
import com.renvivex.eclass.studentzone.vo.fomula.FormulaBean

class FormulaEditTextInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : EditTextInputView(context, attrs, defStyleAttr) {
    /**
     * A draft with no formula data is rendered with an empty formula list.
     */
    override fun setDraft(taskId: String, draft: String) {
        setDraftWithFormulas(taskId, draft, emptyList())
    }

    /**
     * setDraft时采用全量刷新的方式
     */
    override fun setDraftWithFormulas(
            taskId: String,
            draft: String,
            list: List<BlankFormula>
    ) {
        formulaList = list
        // Non-blank text already in bindView is used in place of the passed draft, so text the
        // user has typed is kept.
        val draftPreferred = bindView?.text?.takeIf { it.isNotBlank() }?.toString() ?: draft

        textInputView?.let {
            // LinkMovementMethod is needed so that taps reach the ClickableSpans on the formulas.
            it.movementMethod = LinkMovementMethod.getInstance()
            renderFormulas(taskId, it, draftPreferred, null, formulaList)
        }

        super.focusAndShowKeyboard()
    }

    fun insertFormula(taskId: String, formulaId: String, list: List<BlankFormulaCache>? = null) {
        inputView?.let {
            var offset = 0
            // selectionStart can be -1 when there is no selection. The insert then throws, and the
            // catch puts the tag at the start of the text.
            val cursorPos = it.selectionStart
            val oldText = it.text.toString()
            val newText = StringBuilder(oldText)
            val appendChars = "<Formula>$formulaId</Formula>"
            try {
                newText.insert(cursorPos, appendChars)
            } catch (e: Exception) {
                e.printStackTrace()
                offset = cursorPos
                newText.insert(0, appendChars)
            }
            val tmpList = list?.map { f -> BlankFormula(f.formulaId, f.formula, f.formulaSrc) }
            renderFormulas(taskId,it, newText.toString(), null, tmpList)

            val formulaTag = FormulaUtils.buildFormulaTag(formulaId)
            // The cursor is placed just after the new tag. For example, if the tag is 20
            // characters long and starts at 1, offset becomes 21. If the tag is not found, offset
            // keeps its earlier value.
            offset = it.editableText.toString().indexOf(formulaTag).let { formulaIndex ->
                if (formulaIndex < 0) offset else formulaIndex + formulaTag.length
            }

            // An offset past the end is clamped to the text length. A negative offset leaves the
            // selection that renderFormulas set.
            if (offset > it.length()) {
                it.setSelection(it.length())
            } else if (offset >= 0) {
                it.setSelection(offset)
            }

        }
    }


    /**
     * Clears the editable text, then inserts a copy of textStr that has image and click spans over
     * each parsed tag. The tag characters stay in the text, so later indexOf searches for a tag
     * still work.
     */
    private fun renderFormulas(taskId: String, textView: EditText, textStr: String, formulaId: String? = null, list: List<BlankFormula>? = null) {
        var formulaPosition = 0
        textView.text.run {
            clear()
            val formulaBeanList = FormulaUtils.parseFormulas(textStr)
            val span = SpannableString(textStr)
            formulaBeanList.forEach { f ->
                if (taskId.isNotBlank()) {
                    val blankFormula = StudentDBHelper.getDatabase()?.blankFormulaDao()
                        ?.queryBlankFormulaByTaskAndQuestion(taskId, f.formulaId)
                    if (blankFormula != null) {
                        if ((formulaId != null && formulaId == f.formulaId)) {
                            formulaPosition = f.end
                        }
                        val bitmap = FormulaUtils.decodeBase64Bitmap(blankFormula.formulaSrc)
                        addFormulaSpan(taskId, span, bitmap, blankFormula.formulaId, f.start, f.end)
                    }
                } else {
                    // Without a taskId, formulaList is replaced by list. Every tag gets spans, and
                    // a tag with no matching entry is decoded from an empty source. The cursor
                    // ends up after the last tag that matched.
                    formulaList = list ?: emptyList()
                    val blankFormula = list?.find { b -> b.formulaId == f.formulaId }
                    if (blankFormula != null) {
                        formulaPosition = f.end
                    }
                    val bitmap = FormulaUtils.decodeBase64Bitmap(blankFormula?.formulaSrc ?: "")
                    addFormulaSpan(taskId, span, bitmap, f.formulaId, f.start, f.end)
                }
            }

            this.insert(0, span)
            // formulaPosition stays 0 when nothing matched, so the cursor goes to the start.
            textView.setSelection(formulaPosition)
        }
    }

    private fun addFormulaSpan(taskId: String, span: SpannableString, bitmap: Bitmap, formulaId: String, start: Int, end: Int) {
        span.setSpan(ImageSpan(context, bitmap), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // The formula is looked up at tap time, so it reflects the current
                        // formulaList. The view's context must be an Activity.
                        FormulaUtils.showKeyboard(context as Activity, taskId, formulaId, formulaList.find { it.formulaId == formulaId }?.formula)
                    }
                },
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * 内容更新：插入新公式|编辑公式|删除单个公式等
     */
    fun updateFormula(blankFormula: BlankFormulaCache, list: List<BlankFormulaCache>? = null, allRefresh: Boolean = false) {
        textInputView?.let {
            // A blank formula means the formula is being deleted.
            if (blankFormula.formula.isBlank()) {
                //删除公式，需要重置光标
                val text = it.text.toString()
                val formulaTag = FormulaUtils.buildFormulaTag(blankFormula.formulaId)
                // The cursor goes back to where the tag started. For example, "ab"+tag+"c" becomes
                // "abc" with the cursor at 2.
                val offset = text.indexOf(formulaTag)
                val finalStr = text.replace(formulaTag, "")


                val formulaList = ArrayList<BlankFormula>()
                // Formula data is passed for the other formulas only when a full refresh is asked
                // for with a non-empty list.
                if (allRefresh && !list.isNullOrEmpty()) {
                    formulaList.addAll(list.map { f -> BlankFormula(f.formulaId, f.formula, f.formulaSrc) })
                }
                renderFormulas(blankFormula.taskId, it, finalStr, null, formulaList)
                if (offset >= 0) {
                    // The offset may be past the end of the new text, which would make
                    // setSelection throw.
                    try {
                        it.setSelection(offset)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // 编辑普通公式或者新增公式，需要重新解析公式位置，更新光标位置
                val tmpFormulaList = list?.map { f -> BlankFormula(f.formulaId, f.formula, f.formulaSrc) }
                formulaList = tmpFormulaList ?: emptyList()
                // The current text is rendered again with the edited formula's id, so that in the
                // taskId path the cursor lands after that formula.
                renderFormulas(blankFormula.taskId, it, it.text.toString(), blankFormula.formulaId, formulaList)
            }
        }
    }
}
