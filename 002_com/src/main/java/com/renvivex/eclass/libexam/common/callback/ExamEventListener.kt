/*
 * Base class for exam event callbacks with empty default bodies, so a subclass overrides only the
 * events it needs. ExamEventHandler invokes these methods on its single registered instance.
 */
package com.renvivex.eclass.libexam.common.callback

/**
 * 练习事件回调
 */
abstract class ExamEventListener {
    open fun onExamStart() {}
    open fun onExamEnd() {}
    open fun onQuestionChanged(questionId: String) {}
    open fun onTimerStart(elapsedInMs: Long, leftInMs: Long) {}
    open fun onTimerStop(elapsedInMs: Long, leftInMs: Long) {}
    open fun onTimerTick(elapsedInMs: Long, leftInMs: Long, totalTimeInMs: Long) {}
    open fun onCountdownStart(elapsedInMs: Long, totalTimeInMs: Long) {}
    open fun onCountdownStop(elapsedInMs: Long, totalTimeInMs: Long) {}
    open fun onCountdownTick(elapsedInMs: Long, leftInMs: Long, totalTimeInMs: Long) {}
    open fun onPictureLongPress() {}
}
