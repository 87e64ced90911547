/*
 * Wraps an EditText from the length_limit_edit_text layout with a character limit, an optional
 * line limit and a counter that appears near the limit. init reads the XML attributes for
 * maxLength, the warning threshold and the hint before initEditText installs the length filter, so
 * the filter uses the XML value. A TextWatcher counts lines, strips newlines beyond inputMaxLines,
 * reports the count to the listener and refreshes the counter through updateText. The background
 * and counter position switch between single-line and multi-line styles based on the view's
 * height, or through setHeightStatus.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R

class LengthLimitEditText @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    :LinearLayout(context, attributeSet, defStyleAttr){
    /**
     * Line cap for the watcher. Zero or below, like the default -1, turns off trimming and
     * line-count reports, except for the report of 1 on empty text.
     */
    private var inputMaxLines = -1
    private var lineCountChaneListener: OnLineCountChane? = null
    var editText: EditText? = null
    /**
     * Read once by initEditText when the length filter is built; assigning it later changes the
     * counter threshold and text but not the filter.
     */
    var maxLength = Int.MAX_VALUE
    /**
     * 字体的警告颜色
     */
    var warningColor: Int =0
    /**
     * 剩余多少字符后显示
     */
    var warningLeft: Int = 0
    init {
        orientation = HORIZONTAL
        View.inflate(context, R.layout.length_limit_edit_text, this)
        clipChildren = true
        clipToOutline = true
        editText = findViewById(R.id.input_edit_text)
        attributeSet?.let {
            // Attributes are read by position in the LengthLimitEditText styleable: 0 hint, 1 hint
            // colour, 2 max length, 3 warning colour, 4 warning threshold.
            val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.LengthLimitEditText)
            maxLength = typedArray.getInt(2, Int.MAX_VALUE)
            warningLeft = typedArray.getInt(4, 0)
            warningColor = typedArray.getColor(3, 0)
            val text = typedArray.getString(0)
            findViewById<EditText>(R.id.input_edit_text).hint = text
            findViewById<EditText>(R.id.input_edit_text).setHintTextColor(typedArray.getColor(1, 0))
            typedArray.recycle()
        }
        initEditText()
    }

   fun setQuestionId(questionId : Int){
       findViewById<FrameLayout>(R.id.question_id_container).visibility = View.VISIBLE
       findViewById<View>(R.id.id_divider).visibility = View.VISIBLE
       findViewById<TextView>(R.id.question_id_view).text = "$questionId"
   }

    /**
     * Deferred with post; moves the caret to the end, focuses the field and toggles the soft
     * keyboard.
     */
    fun startInput(){
        post {
            findViewById<EditText>(R.id.input_edit_text).setSelection(findViewById<EditText>(R.id.input_edit_text).text!!.length)

            findViewById<EditText>(R.id.input_edit_text).requestFocus()
            val inputManager = context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
    fun setText(text : String){
        findViewById<EditText>(R.id.input_edit_text).setText(text)
    }

    fun getInputText(): String{
        return findViewById<EditText>(R.id.input_edit_text).text.toString()
    }

    fun setTextPaddings(editTextPaddingLeft : Int, editTextPaddingTop : Int){
        val editText = findViewById<EditText>(R.id.input_edit_text)
        editText.setPadding(editTextPaddingLeft, editTextPaddingTop, editTextPaddingLeft, editTextPaddingTop)
    }

    fun setTextGravity(gravity : Int){
        findViewById<EditText>(R.id.input_edit_text).gravity = gravity
    }
    /**
     * Hides the whole view and the keyboard for this view's window in one posted step.
     */
    fun dismiss(){
        post {
            visibility = View.GONE
            val inputManager = context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(this.windowToken, 0)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: a 48 px single-line height gives a 57.6 px threshold. Taller views get the
        // multi-line background with the counter at the bottom right; others have it centred
        // vertically on the right.
        if(h>resources.getDimensionPixelSize(R.dimen.input_single_line_height) * 1.2){
            setBackgroundResource(R.drawable.bg_multi_line_edit_text)
            (findViewById<TextView>(R.id.text_available_left).layoutParams as FrameLayout.LayoutParams).gravity =
                    Gravity.BOTTOM or Gravity.RIGHT
        }else{
            setBackgroundResource(R.drawable.bg_single_line_edit_text)
            (findViewById<TextView>(R.id.text_available_left).layoutParams as FrameLayout.LayoutParams).gravity =
                    Gravity.CENTER_VERTICAL or Gravity.RIGHT
        }
    }

    private fun initEditText(){
        editText?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        editText?.addTextChangedListener(object : TextWatcher{
            // Start of the latest change, recorded in beforeTextChanged, so afterTextChanged can
            // find a newline that was just typed or pasted.
            var insertStart = 0
            override fun afterTextChanged(s: Editable?) {
                //如果当前行数超过最大行数，则删除多余的回车符
                s?.let {
                    if(s.isNotEmpty()&&inputMaxLines>0){
                        var lineCount = 0
                        for(char in s){
                            if(char == '\n'){
                                lineCount ++
                            }
                        }
                        if(lineCount>=0){
                            lineCountChaneListener?.onLineCountUpdate(lineCount + 1)
                        }
                        // Example with inputMaxLines 3: typing a newline at the end of "a\nb\nc"
                        // counts 3 newlines, reports 4 lines and deletes the trailing newline.
                        if(s[s.lastIndex] == '\n'){
                            if(lineCount>= inputMaxLines){
                                // Editing s inside afterTextChanged runs the watcher again on the
                                // shorter text, so the listener then receives the trimmed count (3
                                // in the example).
                                s.delete(s.lastIndex, s.lastIndex + 1)
                            }
                        }else{
                            // For a newline typed mid-text, only the first newline at or after the
                            // insertion start is removed, and each pass removes at most one.
                            if(lineCount>= inputMaxLines){
                                if(insertStart < s.length){
                                    for(i in insertStart until s.length){
                                        if(s[i]=='\n'){
                                            //当前插入的位置在回车符之前，删掉这个回车符
                                            s.delete(i, i + 1)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }else if(s.isEmpty()){
                        lineCountChaneListener?.onLineCountUpdate(1)
                    }
                }
                val length = s!!.length
                // Example: maxLength 200 and warningLeft 20 show the counter from 180 characters.
                // With the defaults the threshold is Int.MAX_VALUE, so the counter stays hidden.
                if(length>= (maxLength - warningLeft)){
                    findViewById<TextView>(R.id.text_available_left).visibility = View.VISIBLE
                    updateText(s)
                }else{
                    findViewById<TextView>(R.id.text_available_left).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                insertStart = start
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    private fun updateText(s: Editable){
        // The counter text is the input_limit_left string filled with the current length and
        // maxLength. The part before its first '/' takes warningColor, or the primary colour when
        // warningColor is 0.
        val spannableString = SpannableString(context.getString(R.string.input_limit_left, s.length, maxLength))
        //highlight the text before the / symbol
        if(warningColor!=0){
            spannableString.setSpan(ForegroundColorSpan(warningColor), 0, spannableString.indexOf('/'), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }else{
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context,R.color.primary)), 0, spannableString.indexOf('/'), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        findViewById<TextView>(R.id.text_available_left).text = spannableString
    }

    fun setInputMaxLines(maxLines : Int){
        this.inputMaxLines = maxLines
    }

    fun setLineCountChangeListener(listener : OnLineCountChane){
        lineCountChaneListener = listener
    }

    /**
     * Applies the same two styles as onSizeChanged without waiting for a size change; a later size
     * change overrides it.
     */
    fun setHeightStatus(isLarge : Boolean){
        if(isLarge){
            setBackgroundResource(R.drawable.bg_multi_line_edit_text)
            (findViewById<TextView>(R.id.text_available_left).layoutParams as FrameLayout.LayoutParams).gravity =
                    Gravity.BOTTOM or Gravity.RIGHT
        }else{
            setBackgroundResource(R.drawable.bg_single_line_edit_text)
            (findViewById<TextView>(R.id.text_available_left).layoutParams as FrameLayout.LayoutParams).gravity =
                    Gravity.CENTER_VERTICAL or Gravity.RIGHT
        }
    }
    companion object {
        const val TAG = "LengthLimitEditText"
    }
    interface OnLineCountChane{
        fun onLineCountUpdate(count : Int)
    }
}
