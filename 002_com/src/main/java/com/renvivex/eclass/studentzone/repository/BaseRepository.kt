package com.renvivex.eclass.studentzone.repository

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.renvivex.eclass.login.LoginHelper
import com.renvivex.eclass.studentzone.base.BaseApplication
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.R

open class BaseRepository : AbstractBaseRepository() {

    /**
     * Synchronized so that concurrent 403 failures run this handling one at a time.
     */
    @Synchronized
    override fun onTokenError() {
        val application = (InitContentProvider.getAppContext() as BaseApplication)
        val isWeiYun = UserRepository.isWeiYun(application)
        Logger.i("BaseRepository", "isWeiYun $isWeiYun")
        // In the "local" environment the user is told it is unsupported and every activity is
        // closed. Otherwise the user change is signalled. Both run on the main thread.
        if (isWeiYun) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(application, R.string.error_not_support_in_offline_status, Toast.LENGTH_LONG).show()
                application.clearAllActivities()
            }
        } else {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(application, R.string.account_has_been_kit_off, Toast.LENGTH_LONG).show()
                LoginHelper.getInstance().notifyUserChanged()
            }
        }
    }

}
