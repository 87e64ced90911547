/*
 * Sends analytics events for failed resource access, failed file uploads, empty picture URLs,
 * video playback errors and LaTeX parse errors through FridayUtil.trackEventWithProps. Each public
 * method fills a fresh map keyed by FridayConstants.FridayEventProps names and posts it under one
 * of the private event-name constants, so callers only pass strings and need no setup or call
 * order. Every report runs inside a try/catch that prints the stack trace, so an exception thrown
 * while building or tracking the event never reaches the caller.
 */
package com.renvivex.eclass.studentzone.utils

import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.UserRepository

object CatchExceptionUploadUtils {

    private const val ERROR_CODE_RESOURCE_ACCESS_FAILED = "error_code_resource_access_failed"
    private const val ERROR_CODE_FILE_UPLOAD_FAILED = "error_code_file_upload_failed"
    private const val ERROR_CODE_PICTURE_URL_EMPTY = "error_code_picture_url_empty"
    private const val ERROR_CODE_VIDEO_PLAY_ERROR = "error_code_video_play_error"
    private const val ERROR_CODE_JLATEX_PARSE_ERROR = "error_code_jlatex_parse_error"

    fun reportResourceAccessFailed(errorMsg: String, url: String, errorType: String) {
        try {
            // The event is sent only while a current user is known; with no user info the call
            // does nothing and returns normally.
            UserRepository.getCurrentUserInfo()?.let {

                val message = StringBuilder().append(
                    it.toString()
                ).append("\n").append(errorMsg)

                val props: MutableMap<String, String> = mutableMapOf()
                // Here the errorMsg property carries the errorType argument, and errorUrl carries
                // url.
                props[FridayConstants.FridayEventProps.errorMsg] = errorType
                props[FridayConstants.FridayEventProps.errorUrl] = url
                FridayUtil.trackEventWithProps(ERROR_CODE_RESOURCE_ACCESS_FAILED, props)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reportFileUploadFailed(errorMsg: String, url: String, errorType: String) {
        try {
            val props: MutableMap<String, String> = mutableMapOf()
            // As in the resource report, errorType fills the errorMsg property, but no user check
            // gates this event.
            props[FridayConstants.FridayEventProps.errorMsg] = errorType
            props[FridayConstants.FridayEventProps.errorUrl] = url
            FridayUtil.trackEventWithProps(ERROR_CODE_FILE_UPLOAD_FAILED, props)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reportPictureUrlEmpty(errorType: String) {
        try {
            val props: MutableMap<String, String> = mutableMapOf()
            props[FridayConstants.FridayEventProps.errorMsg] = errorType
            FridayUtil.trackEventWithProps(ERROR_CODE_PICTURE_URL_EMPTY, props)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reportVideoPlayError(errorMsg: String, url: String) {
        try {
            val props: MutableMap<String, String> = mutableMapOf()
            // Unlike the resource and upload reports, the video report stores its own errorMsg
            // argument under the errorMsg property.
            props[FridayConstants.FridayEventProps.errorMsg] = errorMsg
            props[FridayConstants.FridayEventProps.errorUrl] = url
            FridayUtil.trackEventWithProps(ERROR_CODE_VIDEO_PLAY_ERROR, props)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reportJlatexParseError(errorMsg: String) {
        try {
            val props: MutableMap<String, String> = mutableMapOf()
            props[FridayConstants.FridayEventProps.errorMsg] = errorMsg
            FridayUtil.trackEventWithProps(ERROR_CODE_JLATEX_PARSE_ERROR, props)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
