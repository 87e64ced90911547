/*
 * A password field built from the account_pwd_input layout. The hint comes from the PwdInputView
 * styleable, an eye icon switches between plain and masked text, and getInputValue returns the
 * current text. Views are looked up by id each time, so the layout must contain edit_input_pwd and
 * img_show_pwd.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.renvivex.eclass.studentzone.R

/**
 * view，密码的输入框
 */
class PwdInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs) {

    /**
     * False means masked. Each click flips it before applying the change, so the first click shows
     * the password.
     */
    private var isShowPwd = false

    init {
        inflate(context, R.layout.account_pwd_input, this)
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.PwdInputView)
        // Index 0 is the first attribute of the PwdInputView styleable; if it is not set, the
        // field gets a null hint.
        val hint = array.getString(0)
        val editInputPwd = findViewById<EditText>(R.id.edit_input_pwd)
        editInputPwd.hint = hint
        // The typed array is recycled only after the hint has been read from it.
        array.recycle()

        val imgShowPwd = findViewById<ImageView>(R.id.img_show_pwd)
        imgShowPwd.setOnClickListener {
            isShowPwd = !isShowPwd
            if (isShowPwd) {
                findViewById<EditText>(R.id.edit_input_pwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.img_show_pwd).setImageResource(R.drawable.selector_ic_eye_open)
            } else {
                findViewById<EditText>(R.id.edit_input_pwd).transformationMethod = PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.img_show_pwd).setImageResource(R.drawable.selector_ic_eye_close)
            }
            val pwd = findViewById<EditText>(R.id.edit_input_pwd).text.toString()
            // Moves the cursor to the end of the text after the switch; empty text skips this
            // step.
            if (!TextUtils.isEmpty(pwd)) {
                findViewById<EditText>(R.id.edit_input_pwd).setSelection(pwd.length)
            }
        }
    }

    /**
     * Get input value
     *
     */
    fun getInputValue(): String {
        return findViewById<EditText>(R.id.edit_input_pwd).text.toString()
    }
}
