/*
 * Holds one voice recording's local and remote paths, its duration and its upload progress, with
 * uploadStatus taking one of the STATUS_ constants below.
 */
package com.renvivex.eclass.studentzone.repository.model

class AudioUploadModel(
    var mTaskId: String, //taskId
    var mFilePath: String, //语音文件远程地址
    var localPath: String, //语音文件本地地址
    var mDuration: Int, //时长
    var uploadStatus: Int, //上传状态，取值见 STATUS_* 常量
    var type: Int, //类型
    var process: Float = 0.0f, //上传进度
    var index: Int = 0, //上传索引
    var sourceType: Int = 0 //上传源
) {


    /**
     * Status values are not consecutive: no constant is 4, recording is 5 and the unset default is
     * -1.
     */
    companion object {
        const val STATUS_LOCAL = 0 // 本地
        const val STATUS_UPLOADING = 1 // 上传中
        const val STATUS_UPLOADED = 2  // 上传成功
        const val STATUS_FAILED = 3  // 上传失败
        const val STATUS_RECORDING = 5 // 本地录音过程
        const val STATUS_DEFAULT = -1 // 默认值
    }

    /**
     * Lists every constructor property, so logs show the full upload state.
     */
    override fun toString(): String {
        return "AudioUploadModel(mTaskId='$mTaskId', mFilePath='$mFilePath', localPath='$localPath', mDuration=$mDuration, uploadStatus=$uploadStatus, type=$type, process=$process, index=$index, sourceType=$sourceType)"
    }

}
