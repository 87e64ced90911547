/*
 * Callbacks for a recording's start and completion, keyed by task id.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

interface AttachAudioRecordListener {

    fun onStartRecord(taskId:String, localPath:String)

    fun onRecordDone(path:String, duration:Int, taskId: String)
}
