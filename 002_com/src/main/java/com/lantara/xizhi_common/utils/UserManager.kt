/*
 * Keeps the logged-in UserData in memory and as JSON in the "user_data" SharedPreferences file,
 * loading it once when the object initialises. Every change goes through updateUserData, which
 * replaces the memory copy, persists it, and notifies registered listeners with the current token.
 * Login state comes from the token: a null or empty token means logged out. Listeners are held
 * through weak references.
 */
package com.lantara.xizhi_common.utils

import com.blankj.utilcode.util.SPUtils
import com.lantara.xizhi_common.bean.User
import com.lantara.xizhi_common.bean.UserData
import com.lorvora.xizhi_net.util.GsonUtil
import java.lang.ref.WeakReference

object UserManager {
    private val spUtils = SPUtils.getInstance("user_data")
    private const val SP_USER_KEY = "userData"
    /**
     * This is declared after spUtils so the preferences instance exists when this initialiser
     * runs.
     */
    private var mUserData: UserData? = getPersistedUserData()

    fun getToken(): String? = getUserData()?.token

    fun getUserData() = mUserData

    fun getUser(): User? = getUserData()?.user

    fun getUsername(): String? = getUserData()?.user?.username

    fun isLogin(): Boolean = !getToken().isNullOrEmpty()

    fun updateUserData(userData: UserData?) {
        mUserData = userData
        persistUserData(mUserData)
        notifyTokenChange()
    }

    fun updateUser(user: User) {
        // If no data is held, the user is discarded and null is persisted and notified again.
        mUserData?.user = user
        updateUserData(mUserData)
    }

    fun clearUserInfo() {
        updateUserData(null)
    }

    private fun persistUserData(data: UserData?) {
        spUtils.put(SP_USER_KEY, GsonUtil.gson.toJson(data))
    }

    private fun getPersistedUserData(): UserData? {
        val json = spUtils.getString(SP_USER_KEY)
        return GsonUtil.gson.fromJson(json, UserData::class.java)
    }

    interface TokenChangeListener {
        fun onTokenChange(token: String?)
    }

    private val mTokenChangeListener = mutableListOf<WeakReference<TokenChangeListener?>>()

    fun registerTokenChangeListener(listener: TokenChangeListener?) {
        mTokenChangeListener.add(WeakReference(listener))
    }

    fun unregisterTokenChangeListener(listener: TokenChangeListener) {
        val iterator = mTokenChangeListener.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.get() == listener) {
                iterator.remove()
            }
        }
    }

    fun notifyTokenChange() {
        mTokenChangeListener.forEach {
            // Listeners whose referent has been collected are skipped but stay in the list.
            it.get()?.onTokenChange(getToken())
        }
    }
}
