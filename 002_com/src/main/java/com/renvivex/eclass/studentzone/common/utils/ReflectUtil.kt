/*
 * Reads an Android system property through reflection on the SystemProperties class, and falls
 * back to the default value when that fails.
 */
package com.renvivex.eclass.studentzone.common.utils

object ReflectUtil {

    @JvmStatic
    fun getSystemProperty(key: String, defaultValue: String): String {
        var ret = defaultValue
        try {
            try {
                val clz = Class.forName("android.os.SystemProperties")
                val methods = clz.getMethod("get", *arrayOf<Class<*>>(String::class.java, String::class.java))
                // The method is static, so the receiver passed to invoke is ignored; any failure
                // leaves ret as defaultValue.
                ret = methods.invoke(clz, *arrayOf<Any>(key, defaultValue)) as String
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Throwable) {
        }

        return ret
    }

}
