/*
 * Consumes every touch event by returning true, so the attached view's own touch handling never
 * runs.
 */
package com.renvivex.eclass.studentzone.ui.activity

import android.view.MotionEvent
import android.view.View

class AnswerQuestionTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
