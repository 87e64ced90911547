/*
 * A password field built from the account_pwd_input layout. Its hint comes from the hintText
 * attribute, and an eye icon toggles the text between masked and plain. The toggle state is kept
 * in isShow, and getInputValue reads whatever text is currently entered.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

import android.content.Context
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import com.renvivex.eclass.studentzone.myzone.R

class PwdInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs) {

    private var isShow: Boolean = false

    init {
        // Inflates with this view as the parent, so the ids looked up below are found among its
        // own children.
        inflate(context, R.layout.account_pwd_input, this)
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.PwdInputView)
        val hintStr = array.getString(R.styleable.PwdInputView_hintText)
        val editPwd = findViewById<EditText>(R.id.edit_input_pwd)
        // If the attribute is absent, getString gives null, and the field shows no hint.
        editPwd.hint = hintStr
        array.recycle()
        findViewById<ImageView>(R.id.img_show_pwd).setOnClickListener {
            // isShow starts false, so the first tap switches to plain text and the open-eye icon.
            isShow = !isShow
            if (isShow) {
                findViewById<EditText>(R.id.edit_input_pwd).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.img_show_pwd).setImageResource(R.drawable.selector_ic_eye_open)
            } else {
                findViewById<EditText>(R.id.edit_input_pwd).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.img_show_pwd).setImageResource(R.drawable.selector_ic_eye_close)
            }
            // Keep the cursor at the end after switching the transformation
            val text = findViewById<EditText>(R.id.edit_input_pwd).text.toString()
            // When the text is empty, the cursor needs no move.
            if (!TextUtils.isEmpty(text)) {
                findViewById<EditText>(R.id.edit_input_pwd).setSelection(text.length)
            }
        }
    }

    fun getInputValue(): String {
        // Returns the text exactly as typed, with no trimming; the result is empty when nothing
        // has been entered.
        return findViewById<EditText>(R.id.edit_input_pwd).text.toString()
    }
}
