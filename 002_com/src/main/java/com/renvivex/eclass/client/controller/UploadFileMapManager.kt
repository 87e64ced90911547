/*
 * Keeps one shared, lazily created map from remote paths to local file paths. resolveLocalPath
 * returns the mapped local path only while that file still exists; otherwise it returns the remote
 * path unchanged.
 */
package com.renvivex.eclass.client.controller

import java.io.File
import kotlin.LazyThreadSafetyMode

class UploadFileMapManager private constructor() {
    // key -> remote path, value -> local file path
    private val fileMap = mutableMapOf<String, String>()

    fun resolveLocalPath(remotePath: String): String {
        var path = remotePath
        if (fileMap.containsKey(remotePath)) {
            path = fileMap[remotePath]!!
            val file = File(path)
            // A mapped file that has since been deleted loses its entry, so later lookups skip the
            // File check and go straight to the remote path.
            if (!file.exists()) {
                path = remotePath
                fileMap.remove(remotePath)
            }
        }
        return path
    }

    companion object {
        // 单例
        val instance: UploadFileMapManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UploadFileMapManager()
        }
    }
}
