/*
 * Mutable holder of recording flags, a rate, a time and an optional path, with no behaviour.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

class RecordInfo {
    internal var isRecording = false
    internal var rate = 0.0f
    internal var time: Long = 0
    internal var path: String? = null
    internal var isError = false;
    internal var isDone = false;
}
