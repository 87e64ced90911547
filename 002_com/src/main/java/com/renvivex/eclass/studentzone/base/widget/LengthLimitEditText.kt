/*
 * Wraps an EditText with an optional question-number label and a remaining-count label, and
 * enforces a length limit in which formula markup is not counted. Construction reads styled
 * attributes. Then setupEditText installs FormulaLengthFilter, which truncates input as it
 * arrives, and a TextWatcher. The watcher reports the line count, removes newlines beyond
 * inputMaxLines and shows the count once the text nears maxLength. The background and count
 * position switch between single-line and multi-line looks on size changes or through
 * setHeightStatus.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.renvivex.eclass.studentzone.base.R

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.length_limit_edit_text.view.*

/**
 * Edit Text which also show how many chars left
 */

class LengthLimitEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // The default means no limit. The filter copies this value when setupEditText runs in init, so
    // assigning it afterwards changes the shown limit and the warning threshold but not the
    // filter.
    var maxLength: Int = Integer.MAX_VALUE
    // The count label appears once the counted length reaches maxLength minus this value.
    var warningLeft: Int = 0
    // 0 means unset, in which case the count uses R.color.primary.
    var warningColor = 0
    // Only a value above 0 turns on line limiting; the default -1 leaves newlines alone.
    private var inputMaxLines: Int = -1
    private var lineCountListener: OnLineCountChane? = null

    var editText: EditText? = null

    init {
        orientation = HORIZONTAL
        inflate(context, R.layout.length_limit_edit_text, this)
        clipChildren = true
        clipToOutline = true
        editText = findViewById(R.id.input_edit_text)

        // Read before setupEditText so that the filter gets the styled max_input_length.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.LengthLimitEditText)
            maxLength = typedArray.getInt(R.styleable.LengthLimitEditText_max_input_length, Integer.MAX_VALUE)
            warningLeft = typedArray.getInt(R.styleable.LengthLimitEditText_waring_when_left, 0)
            warningColor = typedArray.getColor(R.styleable.LengthLimitEditText_waring_left_color, 0)
            input_edit_text.hint = typedArray.getString(R.styleable.LengthLimitEditText_edit_text_hint)
            input_edit_text.setHintTextColor(typedArray.getColor(R.styleable.LengthLimitEditText_edit_text_hint_color, 0))
            typedArray.recycle()
        }

        setupEditText()
    }

    fun setQuestionId(questionId: Int) {
        question_id_container.visibility = VISIBLE
        id_divider.visibility = VISIBLE
        question_id_view.text = questionId.toString()
    }

    fun setText(text: String) {
        input_edit_text.setText(text)
    }

    fun getInputText(): String{
        return input_edit_text.text.toString()
    }

    fun setInputPadding(paddingHorizontal: Int, paddingVertical: Int) {
        input_edit_text.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
    }

    fun setTextGravity(gravity: Int) {
        input_edit_text.gravity = gravity
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The field counts as multi-line when it is taller than 1.2 single-line heights. With a
        // 40px single-line height, any height over 48px switches to the multi-line background and
        // moves the count to the bottom-right corner.
        if (h > resources.getDimensionPixelSize(R.dimen.input_single_line_height) * 1.2) {
            setBackgroundResource(R.drawable.bg_multi_line_edit_text)
            (text_available_left.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM or Gravity.RIGHT
        } else {
            setBackgroundResource(R.drawable.bg_single_line_edit_text)
            (text_available_left.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        }
    }

    private fun setupEditText() {
        // Replaces any filters already set on the inflated EditText, so only this length rule
        // applies.
        editText?.filters = arrayOf(FormulaLengthFilter(maxLength))
        editText?.let { editText ->
            editText.addTextChangedListener(object : TextWatcher {
                // Start offset of the latest change, saved in beforeTextChanged and used below to
                // find a newline that was just typed mid-text.
                var lastStart: Int = 0
                override fun afterTextChanged(editable: Editable?) {
                    editable?.let { editable ->
                        if (editable.isNotEmpty() && inputMaxLines > 0) {
                            // Counts newlines. The reported line count is that number plus one, so
                            // "a\nb" reports 2, and it is sent before any extra newline is
                            // removed.
                            var editContentLineNum = 0
                            editable.indices
                                .forEach { editable[it].takeIf { it == '\n' }?.let { editContentLineNum++ } }
                            if (editContentLineNum >= 0) {
                                lineCountListener?.onLineCountChanged(editContentLineNum + 1)
                            }
                            // A newline typed at the end is deleted when the newline count reaches
                            // inputMaxLines. With inputMaxLines 3, "a\nb\nc\n" has 3 newlines and
                            // loses the last one.
                            if (editable[editable.lastIndex] == '\n') {
                                // 输入一个换行后达到最大行数
                                if (editContentLineNum >= inputMaxLines) {
                                    editable.delete(editable.lastIndex, editable.lastIndex + 1)
                                }
                            } else {
                                // 输入中时达到最大行数
                                if (editContentLineNum >= inputMaxLines) {
                                    // Otherwise the first newline at or after lastStart is
                                    // removed, which targets one just inserted or pasted in the
                                    // middle. Deleting from the editable fires this watcher again
                                    // with the shorter text.
                                    for (position in lastStart until editable.length) {
                                        if (editable[position] == '\n') {
                                            editable.delete(position, position + 1)
                                            break
                                        }
                                    }
                                }
                            }
                        } else if (editable.isEmpty()) {
                            // Empty text still counts as one line.
                            lineCountListener?.onLineCountChanged(1)
                        }
                    }

                    val editContent = editable?.toString() ?: ""
                    // Formula markup is removed before counting, matching the filter, which also
                    // leaves formulas out of the limit.
                    val sourceEditContent = editContent.replace("<Formula.*?>(.*?)</Formula>".toRegex(), "")
                    // With maxLength 100 and warningLeft 10, the label shows from 90 counted
                    // characters on.
                    if(sourceEditContent.length >= maxLength - warningLeft) {
                        text_available_left.visibility = View.VISIBLE
                        editable?.let { showRemainingCount(sourceEditContent.length) }
                    } else {
                        text_available_left.visibility = View.GONE
                    }

                }

                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                    lastStart = start
                }

                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }
    }

    private fun showRemainingCount(numLeft: Int) {
        // input_limit_left is formatted with the counted length and maxLength. The span colours
        // from the start up to the first '/', so the formatted text needs a '/'.
        SpannableString(context.getString(R.string.input_limit_left, numLeft, maxLength)).apply {
            if (warningColor != 0) {
                setSpan(ForegroundColorSpan(warningColor), 0, indexOf('/'), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            } else {
                setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary)),
                    0,
                    indexOf('/'),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            text_available_left.text = this
        }
    }

    fun setInputMaxLines(inputMaxLines: Int) {
        this.inputMaxLines = inputMaxLines
    }

    fun setLineCountChangeListener(listener: OnLineCountChane) {
        lineCountListener = listener
    }

    // Forces the same looks that onSizeChanged picks; the next size change applies its own height
    // test again.
    fun setHeightStatus(isMultiLine: Boolean) {
        if (isMultiLine) {
            setBackgroundResource(R.drawable.bg_multi_line_edit_text)
            (text_available_left.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM or Gravity.RIGHT
        } else {
            setBackgroundResource(R.drawable.bg_single_line_edit_text)
            (text_available_left.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        }
    }

    interface OnLineCountChane {
        fun onLineCountChanged(lineCount: Int)
    }

    companion object {}

    // Inner so that it can read editText and measure formulas already in the field.
    inner class FormulaLengthFilter(private val max: Int) : InputFilter {

        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            // Room left after replacing dest[dstart, dend), plus all formula lengths, since markup
            // is not counted. With max 10, 8 chars present and no formulas, keep is 2. Counted as a
            // Long, as the default max (no limit) plus a formula's length overflows an Int.
            val keep = max.toLong() - (dest.length - (dend - dstart)) +
                    (editText?.let { formulaLength(it.editableText.toString()) + formulaLength(source.toString()) } ?: 0)

            // A keep at or below 0 rejects the whole insertion, and a keep covering all of
            // source[start, end) accepts it unchanged. Anything in between truncates the
            // insertion.
            return when {
                keep <= 0 -> ""
                keep >= end - start -> null // keep original
                else -> {
                    // 只控制最大长度
                    var cutPosition = start + keep.toInt()
                    // Backs off one char rather than split a surrogate pair; if that leaves
                    // nothing, the insertion is dropped.
                    if (Character.isHighSurrogate(source[cutPosition - 1])) {
                        --cutPosition
                        if (cutPosition == start) {
                            return ""
                        }
                    }

                    source.subSequence(start, cutPosition)
                }
            }
        }

        private fun formulaLength(text: String): Int {
            // Sums whole matches with their markup, so "<Formula x>ab</Formula>" adds 23. The dot
            // does not match line terminators by default, so a formula that spans a newline is not
            // found.
            val pattern = Pattern.compile("<Formula.*?>(.*?)</Formula>")
            val matcher = pattern.matcher(text)
            var allFormulaLength = 0
            while (matcher.find()) {
                allFormulaLength += matcher.end() - matcher.start()
            }
            return allFormulaLength
        }
    }
}
