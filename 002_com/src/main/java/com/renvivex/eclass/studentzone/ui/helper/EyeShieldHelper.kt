/*
 * Stores the eye-protection switch and a time value in shared preferences under fixed keys. The
 * switch reads as on by default, and on its first read that default is written to storage.
 */
package com.renvivex.eclass.studentzone.ui.helper

import com.renvivex.eclass.studentzone.common.utils.SharedPreferencesUtil

/**
 * @description
 *  护眼模式
 */
class EyeShieldHelper {
    companion object {
        var eyeShieldStatus: Boolean
            // 默认开启护眼模式
            get() {
                if (!SharedPreferencesUtil.contains("eye_shield")) {
                    // This goes through the setter, so the key exists from then on.
                    eyeShieldStatus = true
                }
                return SharedPreferencesUtil.getBoolean("eye_shield", true)
            }
            set(isOpen) {
                SharedPreferencesUtil.put("eye_shield", isOpen)
            }

        /**
         * Reads as 0 until something is set.
         */
        var eyeShieldTime: Int
            get() = SharedPreferencesUtil.getInt("eye_shield_time", 0)
            set(time) {
                SharedPreferencesUtil.put("eye_shield_time", time)
            }
    }
}
