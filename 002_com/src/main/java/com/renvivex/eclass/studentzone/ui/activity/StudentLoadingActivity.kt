package com.renvivex.eclass.studentzone.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.renvivex.eclass.login.LoginHelper
import com.renvivex.eclass.login.listeners.IUserTokenChangeListener
import com.renvivex.eclass.studentzone.service.StudentUserService
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import org.json.JSONObject

/**
 * Where every (re)entry starts: it waits for a signed-in user (the saved login, or the token the
 * login screen gets; with no one signed in it opens the login screen, as the app's start does) and
 * then opens the main screen with the entry's extras (start_position, target_type, data).
 */
class StudentLoadingActivity : StudentBaseActivity(), IUserTokenChangeListener {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_loading)
        if (hasToken(LoginHelper.getInstance().getUserInfo())) {
            openMain()
        } else {
            LoginHelper.getInstance().addTokenChangeListener(this)
            LoginHelper.getInstance().openMainActivity(this)
        }
    }

    override fun onTokenChanged(token: String?, loginInfo: String?) {
        if (!token.isNullOrBlank()) {
            handler.post { openMain() }
        }
    }

    override fun onTokenCleared() {}

    override fun onDestroy() {
        LoginHelper.getInstance().removeTokenChangeListener(this)
        super.onDestroy()
    }

    private fun hasToken(userInfo: String): Boolean =
        try {
            JSONObject(userInfo).optString("token").isNotBlank()
        } catch (e: Exception) {
            false
        }

    private fun openMain() {
        if (isFinishing) {
            return
        }
        // by name: the main screen stays out of the build until the client's EmptyActivity compiles
        val main = Intent().setClassName(this, "com.renvivex.eclass.studentzone.ui.activity.MainActivity")
        intent.extras?.let { main.putExtras(it) }
        startService(Intent(this, StudentUserService::class.java))
        startActivity(main)
        finish()
    }
}
