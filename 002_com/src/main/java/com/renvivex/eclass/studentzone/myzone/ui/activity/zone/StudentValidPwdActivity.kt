/*
 * Shows a screen that asks the student for their current password and checks it through
 * ZoneViewModel.validPwd before opening StudentUpdatePwdActivity. The commit button is put into
 * its loading state on submit. Loading ends 500 ms after a reply arrives, or at once on failure. A
 * reply that reads as "true" stores the password in the view model and moves on; any other reply
 * shows pwd_error. A forgot-password link opens a dialog with a single acknowledge action.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.base.widget.dialog.AlertDialog
import com.renvivex.eclass.studentzone.base.widget.dialog.IOnClickListener
import com.renvivex.eclass.studentzone.common.utils.showToast
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.ui.widget.CommitBtnView
import com.renvivex.eclass.studentzone.myzone.ui.widget.PwdInputView
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException

class StudentValidPwdActivity : StudentBaseActivity() {

    /**
     * zoneViewModel below is read through this delegate using Kotlin property delegation.
     */
    private val zoneViewModelDelegate = viewModelDelegate(ZoneViewModel::class)

    private val zoneViewModel by zoneViewModelDelegate

    companion object {

        /**
         * Launches the screen with a plain explicit intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, StudentValidPwdActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
        setContentView(R.layout.activity_student_update_pwd)
        initView()
        initData()
    }

    private fun initView() {
        // Puts the button in its idle state before any click can happen.
        findViewById<CommitBtnView>(R.id.commit_button_view).stopLoading()
        findViewById<LinearLayout>(R.id.layout_tool_bar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_tool_bar_title).text = getString(R.string.account_update_pwd)
        findViewById<CommitBtnView>(R.id.commit_button_view).setCommitTxt(getString(R.string.next))
        findViewById<CommitBtnView>(R.id.commit_button_view).setBtnClickListener {
            val pwd = findViewById<PwdInputView>(R.id.pwd_input_view).getInputValue()
            // Null or blank input is rejected with a toast, so validPwd is only reached with
            // non-blank text, which is also what the pwd!! below relies on.
            if (pwd.isNullOrBlank()) {
                showToast(R.string.account_pwd_input_current_required)
                return@setBtnClickListener
            }
            findViewById<CommitBtnView>(R.id.commit_button_view).startLoading()
            zoneViewModel.validPwd(pwd = pwd!!, onSuccess = {
                Handler().postDelayed({
                    findViewById<CommitBtnView>(R.id.commit_button_view).stopLoading()
                }, 500)
                if (it.isNullOrBlank()) {
                    showToast(R.string.pwd_error)
                    return@validPwd
                }
                val b = it.toBoolean()
                if (b) {
                    // The verified current password is kept in the view model before the next
                    // screen starts. This activity is not finished, so going back returns here.
                    zoneViewModel.setPassword(pwd)
                    StudentUpdatePwdActivity.start(this)
                } else {
                    showToast(R.string.pwd_error)
                }
            }, onFailure = {
                findViewById<CommitBtnView>(R.id.commit_button_view).stopLoading()
                when (it) {
                    is ApiException -> {
                        // Code -17 shows refresh_failure and any other ApiException code shows the
                        // generic request failure. Failures that are not an ApiException only stop
                        // the loading, with no message.
                        if (it.code == -17) {
                            showToast(R.string.refresh_failure)
                        } else {
                            showToast(R.string.common_request_failure)
                        }
                    }
                }
            })
        }
        //忘记密码
        findViewById<TextView>(R.id.tv_forgot_pwd).setOnClickListener {
            // The positive action dismisses the dialog; the negative callback does nothing.
            AlertDialog.Builder(this)
                    .setTitle(R.string.pwd_forget_title)
                    .setMessage(R.string.need_contact_teacher_for_pwd)
                    .setActionText(R.string.know, resources.getColor(R.color.textPrimary))
                    .setOnClickListener(object : IOnClickListener {
                        override fun onPositiveClick(dialog: AlertDialog) {
                            dialog.dismiss()
                        }

                        override fun onNegativeClick(dialog: AlertDialog) {
                        }
                    })
                    .build()
                    .show()
        }
    }

    private fun initData() {
    }
}
