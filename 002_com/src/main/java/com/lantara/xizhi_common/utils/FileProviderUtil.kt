/*
 * Builds a content Uri for a file through FileProvider, using the authority
 * "<packageName>.fileProvider", which the manifest provider must declare.
 */
package com.lantara.xizhi_common.utils

import android.content.Context
import android.net.Uri
import android.support.v4.content.FileProvider
import java.io.File

object FileProviderUtil {

    @JvmStatic
    fun getUriForFile(context: Context?, file: File?):Uri{
        val authority = context!!.packageName+".fileProvider"
        return FileProvider.getUriForFile(context,authority,file!!);
    }
}
