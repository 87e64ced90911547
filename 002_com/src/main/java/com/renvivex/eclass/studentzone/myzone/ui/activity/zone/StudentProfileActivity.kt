/*
 * Shows the signed-in student's account screen. On creation it sets up the toolbar, the default
 * avatar and the dream record entry. It then fills in name, school, class and account from the
 * current user row in the local database. The password and logout rows get click handlers only
 * when that row exists. A launch carrying a true "data" extra sends the app to the background
 * after a delay and reports the token as invalid.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.eclass.login.LoginHelper
import com.renvivex.eclass.studentzone.CommonApplication
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.base.widget.dialog.AlertDialog
import com.renvivex.eclass.studentzone.base.widget.dialog.IOnClickListener
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.utils.DeviceUtils
import com.renvivex.eclass.studentzone.myzone.InitContentProvider
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.router.Router

/**
 * 学生账号管理界面，展示基本信息，可修改密码和退出登录
 */
class StudentProfileActivity : StudentBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
        setContentView(R.layout.activity_student_profile)
        // Both helpers look views up in the layout just set, so they must run after
        // setContentView.
        initViews()
        populateUserInfo()
    }

    private fun populateUserInfo() {
        // Null when there is no database or no current user. The text fields then keep their
        // layout defaults, and neither row below becomes clickable.
        val user = StudentDBHelper.getDatabase()?.userDao()?.queryCurrentUser()
        user?.let {
            find<TextView>(R.id.tv_student_name)?.text = it.name
            find<TextView>(R.id.tv_school_name)?.text = it.schoolName
            find<TextView>(R.id.tv_class_name)?.text = it.className
            find<TextView>(R.id.tv_student_account)?.text = it.account

            find<RelativeLayout>(R.id.layout_user_update_pwd)?.setOnClickListener { StudentValidPwdActivity.start(this@StudentProfileActivity) }
            // 退出登录
            find<RelativeLayout>(R.id.layout_user_logout)?.setOnClickListener {
                // Only the positive action notifies LoginHelper; the negative handler is empty, so
                // cancelling only closes the dialog.
                AlertDialog.Builder(this)
                    .setTitle(R.string.account_logout_hint)
                    .setActionText(R.string.account_logout, resources.getColor(R.color.red_fb))
                    .setCancelText(R.string.cancel)
                    .setOnClickListener(object : IOnClickListener{
                        override fun onPositiveClick(dialog: AlertDialog) {
                            LoginHelper.getInstance().notifyUserChanged()
                        }

                        override fun onNegativeClick(dialog: AlertDialog) {
                        }
                    })
                    .build().show()

            }
        }

        // 修改密码后跳转到此界面时，延迟退到后台并通知登录失效
        intent?.let {
            // StudentUpdatePwdActivity sets this to true after a successful change, and plain
            // launches default to false. It is read only during onCreate, so it takes effect only
            // when the launch creates a new instance.
            if (it.getBooleanExtra("data", false)) {
                // The 1000 ms delay lets this screen show before the task moves to the background
                // and the application is notified.
                Handler().postDelayed({
                    moveTaskToBack(true)
                    (InitContentProvider.getAppContext() as CommonApplication).notifyTokenInvalidAfterPwdChange()
                }, 1000)
            }
        }
    }

    private fun initViews() {
        // 返回按钮点击事件
        find<LinearLayout>(R.id.layout_tool_bar_back)?.setOnClickListener { finish() }

        // The dream record entry is shown only when DeviceUtils.isByod() is set.
        if (DeviceUtils.isByod()) find<TextView>(R.id.dream_record)?.visibility = View.VISIBLE else find<TextView>(R.id.dream_record).visibility = View.GONE
        // 梦录点击事件
        find<TextView>(R.id.dream_record)?.setOnClickListener {
            // If Router.notification is null nothing opens, but the screen still finishes.
            Router.notification?.openNotification(this)
            finish()
        }

        // 标题
        find<TextView>(R.id.tv_tool_bar_title)?.setText(R.string.account_manage)
        // 默认头像
        ImageLoader.displayCircleResource(R.drawable.student_default_avatar, find<ImageView>(R.id.img_student_avatar))
    }
    private inline fun <reified T : View> find(id: Int) : T {
        return findViewById(id)
    }

    companion object {
        /**
         * Launches without extras, so the delayed background-and-notify path stays off.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, StudentProfileActivity::class.java))
        }
    }
}
