package com.renvivex.eclass.client.screenshot

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.renvivex.clvlib.core.Action
import com.renvivex.clvlib.core.CoreManager
import com.renvivex.commons.utils.BitmapUtils
import com.renvivex.eclass.client.EClassModule
import com.renvivex.eclass.client.logic.CourseWareLogic
import com.renvivex.log.loglib.FLog
import java.io.File

/**
 * Takes the screenshot that the courseware display uploads: the screen as the student sees it
 * (the display has hidden its buttons) is saved as a JPEG under the client's storage folder, and
 * CourseWareLogic is told (success, the upload address, the file), or of the failure.
 */
class ScreenShotActivity : Activity() {

    companion object {
        private const val TAG = "ScreenShotActivity"
        private const val KEY_UPLOAD_URL = "upload_url"

        fun start(context: Context, uploadUrl: String) {
            val intent = Intent(context, ScreenShotActivity::class.java)
            intent.putExtra(KEY_UPLOAD_URL, uploadUrl)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action = Action(CourseWareLogic.ACTION_CAPTURE_SCREEN_SHOT_SUCCESS)
        try {
            val bitmap = BitmapScreenCapture.capture(this)
            val file = File(EClassModule.STORAGE_PATH, "screenshot_" + System.currentTimeMillis() + ".jpg")
            file.parentFile?.mkdirs()
            if (!BitmapUtils.saveBitmapToSDcard(bitmap, file.absolutePath, 80)) {
                throw java.io.IOException("not written: $file")
            }
            CoreManager.getInstance().postAction(action, true, intent.getStringExtra(KEY_UPLOAD_URL), file.absolutePath)
        } catch (e: Exception) {
            FLog.error(TAG, "screenshot failed: $e")
            CoreManager.getInstance().postAction(action, false)
        }
        finish()
    }
}
