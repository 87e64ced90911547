/*
 * Shows an elapsed-time or countdown clock that advances once per second through messages on a
 * main-looper Handler. start or startCountdown sets the value and posts the first tick. Each tick
 * moves time by one, notifies timeTickListener with the elapsed seconds, redraws the text and
 * posts the next tick. pause and reset remove pending ticks and resume posts a new one, while the
 * started flag stops a second start or resume from doubling the tick chain.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.res.ResourcesCompat
import android.text.Html
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.TimeUtils

/**
 * 计时/倒计时文本控件
 */
class TimerTextView @JvmOverloads constructor(context : Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0) : TextView(context, attributes, defStyleAttr) {

    companion object {
        private const val TICK_INTERVAL = 1000L
        private const val MSG_TICK = 0b100100011
        /** 倒计时提示时刻 5M*/
        private const val COUNTDOWN_WARNING_TIME = 5 * 60L
    }

    /** 是否倒计时模式 */
    private var countdown = false
    /** 倒计时秒数 */
    private var countdownTime = 0
    /** 当前统计时长 */
    private var time = 0
    /** 是否开始 */
    private var started = false

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_TICK -> {
                    time = if (countdown) time - 1 else time + 1
                    if (time >= 0) {
                        timeTickListener?.timeTick(this@TimerTextView.getTime())

                        updateCurrentTimeText()

                        // In countdown mode the chain stops once time reaches 0, so time does not
                        // go below 0 there; counting up continues until pause or reset.
                        if (!countdown || time != 0) {
                            sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL)
                        }
                    }
                }
            }
        }
    }

    init {
        gravity = Gravity.CENTER
        setTextColor(ResourcesCompat.getColor(resources, R.color.textPrimary, null))
    }

    /** 倒计时模式下返回已用时长 */
    fun getTime() = if (countdown) countdownTime - time else time
    var timeTickListener: ITimerListener? = null

    /**
     * 开始计时器
     */
    fun start(initTime: Int) {
        if (started) {
            return
        }
        time = initTime
        started = true
        updateCurrentTimeText()
        // The listener hears the starting value at once, a full second before the first tick
        // arrives.
        timeTickListener?.timeTick(getTime())
        handler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL)
    }

    /**
     * 开始倒计时
     */
    fun startCountdown(initTime: Int) {
        // Nothing in this class sets countdown back to false, so a later plain start call also
        // runs as a countdown.
        countdown = true
        countdownTime = initTime
        start(initTime)
    }

    fun isCountdownFinished() = countdown && time <= 0

    fun pause() {
        if (!started) {
            return
        }
        started = false
        handler.removeMessages(MSG_TICK)
    }

    fun resume() {
        if (started) {
            return
        }
        started = true
        // Unlike start, resume neither redraws nor notifies; the display only changes on the first
        // tick, one second later.
        handler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL)
    }

    fun reset() {
        // Only redraws the current value and stops ticking; time and mode are left as they are,
        // and started is cleared so the timer can be started or resumed again.
        updateCurrentTimeText()
        started = false
        handler.removeMessages(MSG_TICK)
    }

    private fun updateCurrentTimeText() {
        text = Html.fromHtml(getCurrentTime())
    }

    private fun getCurrentTime(): String {
        return if (countdown) {
            // The remaining time turns red_fb at 299 seconds and below; at 300 it stays
            // textPrimary.
            val color = ResourcesCompat.getColor(resources,
                if (time <= COUNTDOWN_WARNING_TIME - 1) R.color.red_fb
                else R.color.textPrimary, null)
            resources.getString(R.string.time_countdown) + " <font color='$color'>${TimeUtils.formatTime(time)}</font>"
        } else {
            resources.getString(R.string.time_cost, TimeUtils.formatTime(time))
        }
    }

    interface ITimerListener {
        fun timeTick(time: Int)
    }
}
