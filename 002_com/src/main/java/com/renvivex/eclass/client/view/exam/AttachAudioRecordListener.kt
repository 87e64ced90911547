package com.renvivex.eclass.client.view.exam

/**
 * Receives status changes while an audio recording task runs, then its final result.
 */
interface AttachAudioRecordListener {

    fun onAudioRecordStatusChanged(taskId : String, status : String, progress : Int, message : String)

    fun onAudioRecordCompleted(taskId : String, storeStatus : Int, audioClientTaskId : String, duration : Int, path : String)

}
