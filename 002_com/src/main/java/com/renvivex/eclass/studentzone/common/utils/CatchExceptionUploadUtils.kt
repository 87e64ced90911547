/*
 * Reports resource-access, file-upload and picture-URL failures as events through
 * FridayUtil.onEvent, each with a small ordered property map. Every method catches its own
 * exceptions and prints the stack trace, so a failed report never throws to the caller.
 */
package com.renvivex.eclass.studentzone.common.utils

import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.UserRepository

object CatchExceptionUploadUtils {

    /**
     * 上传异常信息
     */
    fun uploadException(errorMsg: String, url: String, errorType: String) {

        try {
            // Nothing is reported when there is no current user; errorType goes under ERROR_MSG
            // and url goes under ERROR_URL.
            UserRepository.getCurrentUser()?.let {
                val errorInfo = it.toString() + "\n" + errorMsg
                val properties = LinkedHashMap<String, String>().apply {
                    this[FridayConstants.FridayEventProps.ERROR_MSG] = errorType
                    this[FridayConstants.FridayEventProps.ERROR_URL] = url
                }
                FridayUtil.onEvent("error_code_resource_access_failed", properties)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上传图片异常
     */
    fun uploadImageUploadError(errorMsg: String, url: String, errorType: String) {
        // Unlike uploadException, this sends whether or not there is a current user, and errorMsg
        // is not put in the properties.
        try {
            val properties = LinkedHashMap<String, String>().apply {
                this[FridayConstants.FridayEventProps.ERROR_MSG] = errorType
                this[FridayConstants.FridayEventProps.ERROR_URL] = url
            }
            FridayUtil.onEvent("error_code_file_upload_failed", properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取图片结果异常
     */
    fun uploadImageResultError(errorType: String) {
        try {
            // Only the error type is sent, under ERROR_MSG.
            val properties = LinkedHashMap<String, String>().apply {
                this[FridayConstants.FridayEventProps.ERROR_MSG] = errorType
            }
            FridayUtil.onEvent("error_code_picture_url_empty", properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
