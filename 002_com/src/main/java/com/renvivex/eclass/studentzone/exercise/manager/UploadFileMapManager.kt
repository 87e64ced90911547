/*
 * Keeps one process-wide map from remote paths to local file paths. getLocalPath returns the
 * mapped local path only while that file exists. Otherwise it drops the stale entry and returns
 * the remote path itself, and unmapped paths come back unchanged.
 */
package com.renvivex.eclass.studentzone.exercise.manager

import java.io.File

class UploadFileMapManager private constructor() {
    private val pathMap = mutableMapOf<String, String>()

    companion object {
        val instance: UploadFileMapManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UploadFileMapManager() }
    }

    fun addMapping(remotePath: String, localPath: String) {
        pathMap[remotePath] = localPath
    }

    fun getLocalPath(remotePath: String): String {
        var localPath = remotePath
        if (pathMap.containsKey(remotePath)) {
            val mappedPath = pathMap[remotePath]!!
            if (File(mappedPath).exists()) {
                localPath = mappedPath
            } else {
                pathMap.remove(remotePath)
            }
        }
        return localPath
    }
}
