/*
 * Stores the eye-protection switch and a time value in shared preferences under the keys
 * eye_shield and eye_shield_time.
 */
package com.renvivex.eclass.studentzone.helper

import com.renvivex.eclass.studentzone.common.utils.SharedPreferencesUtil

class EyeShieldHelper {

    companion object {

        /**
         *  获取是否护眼状态
         */
        fun isEyeShield(): Boolean {
            // 默认护眼
            if (!SharedPreferencesUtil.contains("eye_shield")) {
                // Writing true on the first read stores the default, so later reads find the key
                // and return the saved value.
                setEyeShield(true)
            }
            return SharedPreferencesUtil.getBoolean(
                "eye_shield",
                true
            )

        }

        /**
         * 设置护眼状态
         */
        fun setEyeShield(shield: Boolean) {
            SharedPreferencesUtil.put("eye_shield", shield)
        }

        fun setEyeShieldTime(time: Int){
            SharedPreferencesUtil.put("eye_shield_time", time)
        }


        fun getEyeShieldTime(): Int {
            // Returns 0 until setEyeShieldTime has stored a value.
            return SharedPreferencesUtil.getInt("eye_shield_time", 0)
        }

    }

}
