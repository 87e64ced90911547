/*
 * Shares one one-second timer among many listeners, which are held only through weak references.
 * addListener registers a listener and starts the timer when none is running. Each tick goes
 * through notifyListeners, which reaches every listener still alive. When the timer is cancelled
 * or finishes it sets the field back to null, so a later addListener creates a new timer.
 */
package com.lantara.xizhi_homework.utils

import android.os.CountDownTimer

import java.lang.ref.WeakReference

object TickManager {

    var mCountDownTimer: CountDownTimer? = null

    /**
     * The references are weak so this singleton does not keep listeners alive. A listener leaves
     * the list only after it is garbage-collected and then pruned in notifyListeners.
     */
    val mListenerList: ArrayList<WeakReference<Listener>> by lazy { ArrayList<WeakReference<Listener>>() }

    private fun createCountDownTimer():CountDownTimer {
        // A start of Long.MAX_VALUE milliseconds makes the countdown an open-ended ticker that
        // stops through cancel() rather than by reaching zero.
        val start = Long.MAX_VALUE
        val interval = 1000L
        val countDownTimer = object : CountDownTimer(start, interval) {
            override fun onFinish() {
                // Clearing the field lets the next addListener start a fresh timer.
                mCountDownTimer = null
            }

            override fun onTick(l: Long) {
                notifyListeners()
            }
        }
        return countDownTimer
    }

    // Drops collected listeners and stops the timer once none are left
    internal fun notifyListeners() {
        val iterator = mListenerList.iterator()
        while (iterator.hasNext()) {
            val weakRef = iterator.next()
            if (weakRef.get() == null) {
                iterator.remove()
            } else {
                weakRef.get()?.onTick()
            }
        }

        if (mListenerList.size == 0) {
            mCountDownTimer?.cancel()
            mCountDownTimer = null
        }
    }

    fun addListener(listener: TickManager.Listener) {
        mListenerList.add(WeakReference(listener))
        // Only one timer runs at a time, so later listeners join the running one and get their
        // first onTick on its next tick.
        if (mCountDownTimer == null) {
            mCountDownTimer = createCountDownTimer()
            mCountDownTimer?.start()
        }
    }

    interface Listener {
        fun onTick()
    }
}
