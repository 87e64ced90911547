/*
 * Remembers the local file behind each uploaded remote path, so callers get the local copy while
 * it exists and the remote path otherwise.
 */
package com.renvivex.eclass.studentzone.manager

import java.io.File

class UploadFileMapManager private constructor() {

    private val map = mutableMapOf<String, String>()

    fun put(remotePath: String, localPath: String) {
        map[remotePath] = localPath
    }

    fun get(remotePath: String): String {
        if (map.containsKey(remotePath)) {
            val localPath = map[remotePath]!!
            if (File(localPath).exists()) {
                return localPath
            } else {
                // Stale entries are removed, so later lookups skip the disk check.
                map.remove(remotePath)
            }
        }
        return remotePath
    }

    companion object {
        val instance: UploadFileMapManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UploadFileMapManager() }
    }
}
