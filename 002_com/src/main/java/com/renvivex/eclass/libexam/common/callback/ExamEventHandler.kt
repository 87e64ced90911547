/*
 * Process-wide holder of at most one ExamEventListener, forwarding exam, question, timer and
 * countdown events to it. setListener replaces any earlier listener and clearListener drops it.
 * While no listener is set, every notify call does nothing. The state notifiers use hasStarted to
 * choose between the start and stop callbacks.
 */
package com.renvivex.eclass.libexam.common.callback

object ExamEventHandler {
    private var listener: ExamEventListener? = null
    fun setListener(listener: ExamEventListener) {
        this.listener = listener
    }

    fun clearListener() {
        this.listener = null
    }

    fun notifyExamStart() {
        listener?.onExamStart()
    }

    fun notifyExamEnd() {
        listener?.onExamEnd()
    }

    fun notifyQuestionChanged(questionId: String) {
        listener?.onQuestionChanged(questionId)
    }

    fun notifyTimerState(hasStarted: Boolean, elapsedInMs: Long, leftInMs: Long) {
        if (hasStarted) {
            listener?.onTimerStart(elapsedInMs, leftInMs)
        } else {
            listener?.onTimerStop(elapsedInMs, leftInMs)
        }
    }

    fun notifyTimerTick(elapsedInMs: Long, leftInMs: Long, totalTimeInMs: Long) {
        listener?.onTimerTick(elapsedInMs, leftInMs, totalTimeInMs)
    }

    /**
     * Countdown start and stop callbacks receive elapsed and total time but no remaining time.
     */
    fun notifyCountdownState(hasStarted: Boolean, elapsedInMs: Long, totalTimeInMs: Long) {
        if (hasStarted) {
            listener?.onCountdownStart(elapsedInMs, totalTimeInMs)
        } else {
            listener?.onCountdownStop(elapsedInMs, totalTimeInMs)
        }
    }

    fun notifyCountdownTick(elapsedInMs: Long, leftInMs: Long, totalTimeInMs: Long) {
        listener?.onCountdownTick(elapsedInMs, leftInMs, totalTimeInMs)
    }
}
