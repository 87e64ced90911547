/*
 * Collects a new password twice, checks it locally and sends it through ZoneViewModel.changePwd.
 * The commit button shows its loading state while the request runs. Every local rejection and
 * every failure callback calls stopLoading so the button can be pressed again. On success it
 * returns to StudentProfileActivity with FLAG_ACTIVITY_CLEAR_TOP and a true "data" extra, then
 * notifies LoginHelper that the user changed.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.renvivex.eclass.login.LoginHelper
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.ui.widget.CommitBtnView
import com.renvivex.eclass.studentzone.myzone.ui.widget.PwdInputView
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException

/**
 * 修改新密码界面
 */
class StudentUpdatePwdActivity : StudentBaseActivity() {

    private val zoneViewModelDelegate = viewModelDelegate(ZoneViewModel::class)
    /**
     * Property delegation reads zoneViewModel through zoneViewModelDelegate's getValue on each
     * access.
     */
    private val zoneViewModel by zoneViewModelDelegate

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, StudentUpdatePwdActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
        setContentView(R.layout.activity_student_new_pwd)
        initViews()
        initData()
    }

    private fun initViews() {
        // 按钮状态重置
        find<CommitBtnView>(R.id.commit_button_view)?.stopLoading()
        // 返回按钮点击事件
        find<LinearLayout>(R.id.layout_tool_bar_back)?.setOnClickListener { finish() }
        // 标题
        find<TextView>(R.id.tv_tool_bar_title)?.setText(R.string.account_update_to_new_pwd)
        find<CommitBtnView>(R.id.commit_button_view)?.let {button ->
            button.setBtnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // Both fields are read at tap time, so the checks below see whatever is typed
                    // at that moment.
                    val newPwd = find<PwdInputView>(R.id.pwd_input_view_new)?.getInputValue()
                    val rePwd = find<PwdInputView>(R.id.pwd_input_view_confirm)?.getInputValue()
                    // Checks run in a fixed order, and the first failure wins: empty new, empty
                    // confirmation, bad characters, length, mismatch. For example, "ab cd" reports
                    // bad characters, not length.
                    if (newPwd.isNullOrBlank()) {
                        showToastAndResetButton(R.string.account_pwd_input_required)
                        return
                    }
                    if (rePwd.isNullOrBlank()) {
                        showToastAndResetButton(R.string.account_pwd_confirm_input_required)
                        return
                    }
                    if (!isValidPassword(newPwd)) {
                        showToastAndResetButton(R.string.account_pwd_contains_invalid_code)
                        return
                    }
                    // Bounds are inclusive: "abc123" (6) and 16 characters pass, while "abc12" (5)
                    // is rejected.
                    if ((newPwd.length < 6) || (newPwd.length > 16)) {
                        showToastAndResetButton(R.string.account_pwd_length_limit)
                        return
                    }
                    // Reached only once the new password is known valid, so a mismatch message
                    // never hides a format problem in the first field.
                    if (newPwd != rePwd) {
                        showToastAndResetButton(R.string.account_pwd_not_same)
                        return
                    }
                    find<CommitBtnView>(R.id.commit_button_view)?.startLoading()
                    // Loading starts only after every local check passes; both callbacks below
                    // stop it again.
                    zoneViewModel.changePwd(newPwd, onSuccess = {
                        hideKeyboard()
                        find<CommitBtnView>(R.id.commit_button_view)?.stopLoading()
                        Toast.makeText(this@StudentUpdatePwdActivity, R.string.account_need_login_after_pwd_change, Toast.LENGTH_SHORT).show()

                        val intent = Intent(this@StudentUpdatePwdActivity, StudentProfileActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.putExtra("data", true)
                        startActivity(intent)
                        LoginHelper.getInstance().notifyUserChanged()
                    }, onFailure = { e ->
                        find<CommitBtnView>(R.id.commit_button_view)?.stopLoading()
                        e.let {
                            // Failures that are not ApiException only stop the loading state and
                            // show no message.
                            if (e is ApiException) {
                                // statusCode is checked before code. 41100 shows the too-simple
                                // message; otherwise code -19 shows nothing, -17 shows the refresh
                                // failure text and any other code shows the generic request
                                // failure.
                                if (e.statusCode == 41100) {
                                    Toast.makeText(this@StudentUpdatePwdActivity, R.string.zone_password_too_simple, Toast.LENGTH_SHORT).show()
                                } else {
                                    when (e.code) {
                                        -19 -> {}
                                        -17 -> {
                                            Toast.makeText(this@StudentUpdatePwdActivity, R.string.refresh_failure, Toast.LENGTH_SHORT).show()
                                        }
                                        else -> {
                                            Toast.makeText(this@StudentUpdatePwdActivity, R.string.common_request_failure, Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                            }
                        }

                    })

                }
            })
        }


    }

    private fun hideKeyboard() {
        try {
            val im = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // peekDecorView can return null before the window has a decor view. The resulting
            // exception is caught and printed, so the success handler still goes on to open the
            // profile screen.
            im.hideSoftInputFromWindow(window.peekDecorView().windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shared by every validation failure so the button ends idle even when loading never started.
     */
    private fun showToastAndResetButton(resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
        find<CommitBtnView>(R.id.commit_button_view)?.stopLoading()
    }

    /**
     * 密码只能包含数字、字母和指定的特殊字符
     */
    private fun isValidPassword(pwd: String): Boolean {
        // Accepted symbols. The escapes put a literal backslash and asterisk into this set, and
        // the dollar sign stays literal because no name follows it.
        val pattern = "~!@#$%^&\\*()_+-=,./;\\\\|<>"
        var isValid = true
        for (char in pwd) {
            // isDigit also accepts non-ASCII Unicode digits, while letters are limited to ASCII
            // a-z and A-Z. An empty string passes here, which is why blank input is rejected
            // before this check.
            if (!(char.isDigit() || (char in 'a'..'z') || (char in 'A'..'Z') || pattern.contains(char))) {
                isValid = false
                break
            }
        }
        return isValid
    }

    private fun initData() {

    }


    /**
     * The caller names the expected widget type, and the result is cast to it.
     */
    private inline fun <reified T : View> find(id: Int): T {
        return findViewById(id)
    }
}
