/*
 * Wraps an inflated EditText in a horizontal LinearLayout that caps text length, can cap the
 * number of newlines, reports line counts to a listener, and shows a colored "length of max"
 * counter once the text nears the cap. The init block reads XML attributes and then calls
 * setupLimits, so the LengthFilter is built once with the maxLength known at that moment.
 * Assigning maxLength later changes only the counter and its threshold, not the filter. The
 * single-line or multi-line look (background and counter position) is chosen by onSizeChanged from
 * the measured height, or forced through setHeightStatus.
 */
package com.renvivex.eclass.client.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.client.R

class ClientLengthLimitEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The default of Integer.MAX_VALUE means no practical cap, and with warningLeft at 0 the
     * counter then never appears.
     */
    var maxLength: Int = Integer.MAX_VALUE
    /**
     * The counter appears once the length reaches maxLength - warningLeft; for example, with 200
     * and 20 it shows from 180 characters on.
     */
    var warningLeft: Int = 0
    /**
     * Newline limiting and line-count reports for non-empty text run only while this is above 0,
     * so the default -1 leaves both off.
     */
    private var inputMaxLines = -1
    var editText: EditText? = null
    private var lineCountListener: OnLineCountChane? = null
    fun getInputEditText() = editText

    init {
        orientation = HORIZONTAL
        // The layout must be inflated before any findViewById below can find input_edit_text.
        inflate(context, R.layout.length_limit_edit_text_1, this)
        clipChildren = true
        clipToOutline = true
        editText = findViewById(R.id.input_edit_text)
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.ClientLengthLimitEditText)
            maxLength = array.getInt(
                R.styleable.ClientLengthLimitEditText_max_input_length,
                Integer.MAX_VALUE
            )
            warningLeft =
                array.getInt(R.styleable.ClientLengthLimitEditText_waring_when_left, 0)
            findViewById<EditText>(R.id.input_edit_text).hint =
                array.getString(R.styleable.ClientLengthLimitEditText_edit_text_hint)
            // When the attribute is absent, the hint color falls back to 0.
            findViewById<EditText>(R.id.input_edit_text).setHintTextColor(
                array.getColor(
                    R.styleable.ClientLengthLimitEditText_edit_text_hint_color,
                    0
                )
            )
            array.recycle()
        }
        // This runs after the attributes are read so that the filter uses the XML max length.
        setupLimits()
    }

    fun setQuestionId(number: Int) {
        findViewById<FrameLayout>(R.id.question_id_container).visibility = View.VISIBLE
        findViewById<View>(R.id.id_divider).visibility = View.VISIBLE
        findViewById<TextView>(R.id.question_id_view).text = number.toString()
    }

    fun setText(text: String) {
        findViewById<EditText>(R.id.input_edit_text).setText(text)
    }

    fun getInputText(): String {
        return findViewById<EditText>(R.id.input_edit_text).text.toString()
    }

    fun setTextGravity(gravity: Int) {
        findViewById<EditText>(R.id.input_edit_text).gravity = gravity
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For example, with a single-line height of 48 px, any height above 57.6 px switches to
        // the multi-line background with the counter at the bottom right.
        if (h > resources.getDimensionPixelSize(R.dimen.input_single_line_height) * 1.2) {
            setBackgroundResource(R.drawable.bg_multi_line_edit_text)
            (findViewById<TextView>(R.id.text_available_left).layoutParams as FrameLayout.LayoutParams).gravity =
                Gravity.BOTTOM or Gravity.RIGHT
        } else {
            setBackgroundResource(R.drawable.bg_single_line_edit_text)
            (findViewById<TextView>(R.id.text_available_left).layoutParams as FrameLayout.LayoutParams).gravity =
                Gravity.CENTER_VERTICAL or Gravity.RIGHT
        }
    }

    private fun setupLimits() {
        editText?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        editText?.addTextChangedListener(object : TextWatcher {
            // Holds the start offset of the latest change, so afterTextChanged searches for a
            // newline only from where the edit began.
            private var previousStart = 0
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (it.isNotEmpty() && inputMaxLines > 0) {
                        var count = 0
                        // Counts '\n' characters, and the line count is one more; for example,
                        // "a\nb" gives 1 and reports 2 lines.
                        it.forEach { item ->
                            if (item == '\n') {
                                count++
                            }
                        }
                        if (count >= 0) {
                            lineCountListener?.onLineCountUpdate(count + 1)
                        }
                        // With inputMaxLines 2, "a\nb\n" has count 2, so the trailing newline is
                        // dropped. Editing the Editable here re-enters afterTextChanged, which
                        // then reports the reduced count.
                        if (it.last() == '\n') {
                            if (count >= inputMaxLines) {
                                it.delete(it.lastIndex, it.lastIndex + 1)
                            }
                        } else {
                            // For an insertion not ending in a newline (a paste, or typing
                            // mid-text), only the first newline at or after the edit start is
                            // removed. The re-entered pass, with previousStart reset by
                            // beforeTextChanged, removes further newlines while count stays at or
                            // above the limit.
                            if (count >= inputMaxLines && previousStart < it.length) {
                                for (index in previousStart until it.length) {
                                    if (it[index] == '\n') {
                                        it.delete(index, index + 1)
                                        break
                                    }
                                }
                            }
                        }
                    } else if (it.isEmpty()) {
                        // An empty field is reported as one line even while limiting is off.
                        lineCountListener?.onLineCountUpdate(1)
                    }
                }
                // This visibility check runs on every change, whether or not newline limiting is
                // on.
                if (s!!.length >= maxLength - warningLeft) {
                    findViewById<TextView>(R.id.text_available_left).visibility = View.VISIBLE
                    updateRemainingText(s)
                } else {
                    findViewById<TextView>(R.id.text_available_left).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                previousStart = start
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * The formatted text gets the primary color on every character before its first '/'.
     */
    private fun updateRemainingText(editable: Editable) {
        val text = context.getString(
            R.string.input_limit_left,
            editable.length,
            maxLength
        )
        val spanText = SpannableString(text)
        val colorSpan =
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary))
        val index = text.indexOf('/')
        spanText.setSpan(colorSpan, 0, index, 18)
        findViewById<TextView>(R.id.text_available_left).text = spanText
    }

    fun setInputMaxLines(maxLines: Int) {
        this.inputMaxLines = maxLines
    }

    fun setLineCountChangeListener(listener: OnLineCountChane) {
        this.lineCountListener = listener
    }

    /**
     * Receives the newline count plus one after each qualifying edit.
     */
    interface OnLineCountChane {

        fun onLineCountUpdate(lineCount: Int)
    }

    /**
     * Applies the same styling that onSizeChanged picks, and the next size change overrides it.
     */
    fun setHeightStatus(isMultiline: Boolean) {
        if (isMultiline) {
            setBackgroundResource(R.drawable.bg_multi_line_edit_text)
            (findViewById<TextView>(R.id.text_available_left).layoutParams as FrameLayout.LayoutParams).gravity =
                Gravity.BOTTOM or Gravity.RIGHT
        } else {
            setBackgroundResource(R.drawable.bg_single_line_edit_text)
            (findViewById<TextView>(R.id.text_available_left).layoutParams as FrameLayout.LayoutParams).gravity =
                Gravity.CENTER_VERTICAL or Gravity.RIGHT
        }
    }
}
