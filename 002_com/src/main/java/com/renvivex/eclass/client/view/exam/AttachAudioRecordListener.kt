package com.renvivex.eclass.client.view.exam

/**
 * Told when an audio recording starts, with its file path, and when it is complete, with its path
 * and duration.
 */
interface AttachAudioRecordListener {

    fun onAudioRecordStatusChanged(clientTaskId : String, localPath : String, questionOrder : Int, questionId : String)

    fun onAudioRecordCompleted(audioPath : String, audioDuration : Int, clientTaskId : String, questionOrder : Int, questionId : String)

}
