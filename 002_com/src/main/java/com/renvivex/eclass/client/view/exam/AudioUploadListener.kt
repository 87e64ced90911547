package com.renvivex.eclass.client.view.exam

/**
 * Reports when an audio upload starts, then the recording's path and duration with its client task
 * id, question order and question id.
 */
interface AudioUploadListener {

    fun onAudioUploadStarted(clientTaskId : String)

    fun onAudioUploadCompleted(audioPath : String, audioDuration : Int, clientTaskId : String, questionOrder : Int, questionId : String)
}
