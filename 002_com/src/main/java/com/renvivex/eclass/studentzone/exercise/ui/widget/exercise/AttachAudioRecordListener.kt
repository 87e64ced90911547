package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

/**
 * Callbacks for one recording; both carry the recordId that identifies it.
 */
interface AttachAudioRecordListener {

    /**
     * 音频文件录制完成
     *
     * @param item      Path: 音频文件路径
     * @param duration  Duration: 音频文件时长
     */
    fun onRecordFinish(recordId: String, duration: Int, item: String)

    /**
     * 音频录制发生错误
     *
     * @param msg      错误信息
     */
    fun onRecordError(recordId: String, msg: String)

}
