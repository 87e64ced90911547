/*
 * Reports BYOD mode only when the system property ro.sw.byod equals exactly "true".
 */
package com.renvivex.eclass.studentzone.common.utils

class DeviceUtils {
    companion object {

        private var byodFlag: String = "true"

        fun isByod(): Boolean {
            return ReflectUtil.getSystemProperty("ro.sw.byod", "false") == byodFlag
        }
    }
}
