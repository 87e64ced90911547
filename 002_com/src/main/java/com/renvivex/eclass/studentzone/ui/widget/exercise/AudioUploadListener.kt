package com.renvivex.eclass.studentzone.ui.widget.exercise

interface AudioUploadListener {

    fun upload(filePath:String, duration:Int, taskId: String)

    fun cancelTask(taskId: String)

    /**
     * Reports whether an audio upload for taskId exists.
     */
    fun hasAudioUpload(taskId: String) : Boolean
}
