/*
 * Mutable record of one audio upload: task id, paths, duration, type, progress in process and
 * position in index, with uploadStatus whose named values are the STATUS_ codes.
 */
package com.renvivex.eclass.client.model

class AudioUploadModel(
    var taskId: String,
    var filePath: String,
    var localPath: String,
    var duration: Int,
    var uploadStatus: Int,
    var type: Int,
    var process: Float = 0F,
    var index: Int = 0,
) {
    companion object {
        const val STATUS_DEFAULT = -1
        const val STATUS_LOCAL = 0
        const val STATUS_UPLOADING = 1
        const val STATUS_UPLOADED = 2
        const val STATUS_FAILED = 3
        const val STATUS_RECORDING = 5
    }
}
