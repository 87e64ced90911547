/*
 * A mutable holder for one recording's text, selection and check flags, duration and score.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

class RecordInfo{
    var text: String? = null
    var isSelected: Boolean = false
    var isChecked: Boolean = false
    var duration: Long = 0L
    var score: Float = 0f
}
