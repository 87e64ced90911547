package com.lantara.xizhi_common.utils

import android.app.Activity
import android.content.Intent
import java.io.File

object ShareUtil {
    /** Offers a file (the exported PDF) to the apps that can take it. */
    @JvmStatic
    fun shareFile(activity: Activity, file: File) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, FileProviderUtil.getUriForFile(activity, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, file.name))
    }
}
