/*
 * Wraps an EditText with a counter label and a length limit. CJK and other non-ASCII characters
 * count as two units, the rest as one, and leading or trailing spaces are ignored. A TextWatcher
 * records the cursor in beforeTextChanged, prepares a possibly truncated copy in onTextChanged,
 * and in afterTextChanged either refreshes the counter or swaps in that copy. The counter shows
 * (units + 1) / 2 against maxLength and turns colored once that value reaches maxLength -
 * warningLeft.
 */
package com.renvivex.eclass.client.view.quiz

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.renvivex.eclass.client.R

@Suppress("DEPRECATION")
class ClientLengthLimitEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * This is the counter limit. Truncation keeps the unit count at or below twice this value, and
     * Int.MAX_VALUE applies when the attribute is absent.
     */
    var maxLength = Int.MAX_VALUE
    var editText: EditText? = null
    var warningLeft = 0
    /**
     * Cursor position carried across watcher callbacks and restored after a truncating setText.
     */
    var selection = 0

    init {
        View.inflate(context, R.layout.length_limit_edit_text_client, this)
        setClipChildren(true)
        setClipToOutline(true)
        editText = findViewById(R.id.input_edit_text)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.ClientLengthLimitEditText)
            maxLength = typedArray.getInt(R.styleable.ClientLengthLimitEditText_max_input_length, Int.MAX_VALUE)
            warningLeft = typedArray.getInt(R.styleable.ClientLengthLimitEditText_waring_when_left, 0)
            findViewById<EditText>(R.id.input_edit_text).hint = typedArray.getString(R.styleable.ClientLengthLimitEditText_edit_text_hint)
            findViewById<EditText>(R.id.input_edit_text).setHintTextColor(typedArray.getColor(R.styleable.ClientLengthLimitEditText_edit_text_hint_color, Color.TRANSPARENT))
            typedArray.recycle()
        }

        findViewById<EditText>(R.id.input_edit_text).imeOptions = EditorInfo.IME_ACTION_DONE
        findViewById<EditText>(R.id.input_edit_text).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                editDoneListener?.onEditDone()
            }
            // Returning true consumes every editor action, but only Done reaches editDoneListener.
            true
        }

        setupWatcher()
    }

    var editDoneListener: IEditDoneListener? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Views hosted in an Activity skip this. Otherwise, on a later UI loop pass, the keyboard
        // is toggled and the field is focused and clicked.
        if(context is Activity) return
        post {
            val imm = context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInputFromWindow(windowToken, 0, InputMethodManager.HIDE_NOT_ALWAYS)
            editText?.requestFocus()
            editText?.performClick()
        }
    }

    fun setText(text: String) {
        findViewById<EditText>(R.id.input_edit_text).setText(text)
        findViewById<EditText>(R.id.input_edit_text).setSelection(text.length)

        // Chooses the label form by raw character count, not by units. setText has already fired
        // the watcher, and this call overwrites the label the watcher set.
        if (text.length >= maxLength - warningLeft) {
            updateWarningSpan(text)
        } else {
            updateWarningPlain(text)
        }
    }

    fun getInputText(): String = findViewById<EditText>(R.id.input_edit_text).text.toString()

    fun setTextGravity(gravity: Int) {
        findViewById<EditText>(R.id.input_edit_text).gravity = gravity
    }

    private fun setupWatcher() {
        editText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.quiz_view_point_edit_text_text_size))
        editText?.addTextChangedListener(object : TextWatcher {
            private var truncatedText: CharSequence? = null

            override fun afterTextChanged(s: Editable?) {
                val length = s?.length
                val truncatedLength = truncatedText?.length
                // Equal lengths mean onTextChanged kept the text unchanged, so only the counter
                // updates. For example, "abc" is 3 units and shows (3 + 1) / 2 = 2.
                if (length == truncatedLength) {
                    if ((getTextLength(s!!) + 1) / 2 >= (maxLength - warningLeft)) {
                        updateWarningSpan(s)
                    } else {
                        updateWarningPlain(s)
                    }
                    return
                }
                // Input exceeded the limit: replace it with the truncated text
                editText?.setText(truncatedText)
                // The setText above runs this watcher again. On that pass the lengths match, so
                // the counter refreshes. Afterwards the cursor is clamped to the new length.
                truncatedText?.let {
                    val len = truncatedText?.length ?: 0
                    editText?.setSelection(if (selection > len) len else selection)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Cleared on each edit so that a copy from an earlier change is never compared.
                truncatedText = null
                editText?.selectionEnd?.let {
                    selection = it
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    val calcLength = getTextLength(it)
                    // Compares units against maxLength. truncateText itself only shortens text
                    // above maxLength * 2 and otherwise returns it unchanged.
                    truncatedText = if (calcLength > maxLength) {
                        truncateText(it, start, count)
                    } else {
                        it
                    }
                    if (before > count) {
                        // On deletion the remembered cursor moves back by the number of removed
                        // characters.
                        selection -= (before - count)
                    }
                }
            }
        })
    }

    private fun updateWarningSpan(s: CharSequence) {
        // The span covers the text before the first '/' in the formatted counter.
        val quizLeft = context.getString(R.string.input_limit_left, (getTextLength(s) + 1) / 2, maxLength)
        val span = SpannableString(quizLeft)
        span.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.primary)), 0, quizLeft.indexOf('/'), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.text_available_left).text = span
    }

    private fun updateWarningPlain(s: CharSequence) {
        findViewById<TextView>(R.id.text_available_left).text = context.getString(R.string.input_limit_left, (getTextLength(s) + 1) / 2, maxLength)
    }

    // CJK ideographs and other multi-byte characters count as two units
    private fun isDoubleWidth(c: Char): Boolean {
        return c in '\u4e00'..'\u9fa5' || "${c}".toByteArray().size > 1
    }

    private fun truncateText(s: CharSequence, start: Int, count: Int): String {
        val stringBuilder = StringBuilder()
        var length = getTextLength(s)
        // Drops characters from the end of the just-inserted run until the total fits. With
        // maxLength 2, inserting "中中" after "ab" gives 6 units, and dropping one 中 leaves 4, so
        // the result is "ab中".
        if (length > maxLength * 2) {
            stringBuilder.append(s.subSequence(0, start))
            val end = start + count
            val modifiedSize = s.subSequence(start, end)
            var i = modifiedSize.length - 1
            loop@ while (i >= 0) {
                length -= if (isDoubleWidth(modifiedSize[i]))
                    2 else 1
                if (length <= maxLength * 2) {
                    break@loop
                } else {
                    i--
                }
            }
            if (i < 0) {
                // If even the whole inserted run must go, i ends at -1 and is clamped so that none
                // of the run is kept.
                i = 0
            }
            stringBuilder.append(modifiedSize.subSequence(0, i))
            // The cursor lands right after the kept part of the inserted run.
            selection = stringBuilder.length
            stringBuilder.append(s.subSequence(end, s.length))
        } else {
            stringBuilder.append(s)
        }
        return stringBuilder.toString()
    }

    private fun getTextLength(s: CharSequence): Int {
        var length = 0
        // Only leading and trailing ' ' characters are ignored; spaces inside the text count one
        // unit each.
        val trimmedStr = trimSpaces(s)
        for (i in 0 until trimmedStr.length) {
            if (isDoubleWidth(trimmedStr[i])) {
                length += 2
            } else {
                length += 1
            }
        }
        return length
    }

    private fun trimSpaces(s: CharSequence): CharSequence {
        if (s.isEmpty()) return s
        var start = 0
        var end = s.length
        while (start < s.length && (s[start] ==' ')) {
            start++
        }
        while (end > start && s[end - 1] == ' ') {
            end--
        }
        return s.subSequence(start, end).toString()
    }

    interface IEditDoneListener {
        fun onEditDone()
    }
}
