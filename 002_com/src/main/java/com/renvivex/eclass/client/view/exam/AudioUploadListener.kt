package com.renvivex.eclass.client.view.exam

/**
 * Reports when an audio upload starts, then its result code, message, duration and path.
 */
interface AudioUploadListener {

    fun onAudioUploadStarted(clientTaskId : String)

    fun onAudioUploadCompleted(taskId : String, resultCode : Int, resultMessage : String, duration : Int, path : String)
}
