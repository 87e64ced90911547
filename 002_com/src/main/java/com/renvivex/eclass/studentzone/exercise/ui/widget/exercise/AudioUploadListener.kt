package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

/**
 * Upload callbacks; item is the local audio file path passed to onUploadStart.
 */
interface AudioUploadListener {

    /**
     * 音频开始上传
     *
     * @param item      Path: 音频文件路径
     */
    fun onUploadStart(item: String)

    /**
     * 音频上传成功
     *
     * @param recordSec 录音时长
     * @param path     音频服务器地址
     */
    fun onUploadSuccess(item: String, recordSec: Int, path: String)
}
