/*
 * A TextView timer that either counts up elapsed time or counts down a time limit, refreshing its
 * text once per second. A main-thread Handler drives the count by resending a delayed message to
 * itself. start and startCountdown reset the count, record a start timestamp and begin that loop.
 * tick recomputes seconds from the wall clock and startTime, correcting any drift in the
 * message-driven count. Listeners get elapsed seconds through getTime in both modes.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.res.ResourcesCompat
import android.text.Html
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.utils.TimeUtils
import com.renvivex.eclass.studentzone.exercise.R

class TimerTextView : TextView {

    /**
     * Each message steps seconds by one, reports elapsed time, redraws and schedules the next
     * message one second later.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_TIMER -> {
                    // 计时器
                    seconds = if (isCountdown) seconds - 1 else seconds + 1
                    // Returns without rescheduling, so a count that drops below zero ends the
                    // loop.
                    if (seconds < 0) return
                    timeTickListener?.onTick(getTime())
                    updateText()
                    if (isCountdown && seconds == 0) {
                        // 限时计时到零后不再继续
                    } else {
                        sendEmptyMessageDelayed(MSG_TIMER, 1000)
                    }
                }
            }
        }
    }

    private var seconds = 0 // 当前计时的秒数

    private var isRunning = false // 是否开始运行计时

    private var isCountdown = false // 是否为限时计时模式

    /**
     * The -1 marks it as unset, so only the first startCountdown call fixes the total limit.
     */
    private var initialCountdown = -1 // 限时计时模式下，秒的初值

    private var countdownSeconds = 0 // 限时计时模式下，本次开始时传入的秒数

    /**
     * Wall-clock origin that tick uses to rebuild seconds.
     */
    private var startTime: Long = 0

    /**
     * In countdown mode, elapsed time is the first limit minus what remains, e.g. 600 and 450 left
     * gives 150.
     */
    fun getTime(): Int = if (isCountdown) initialCountdown - seconds else seconds

    interface ITimerListener {
        fun onTick(seconds: Int)
    }

    var timeTickListener: ITimerListener? = null

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context, attrs, defStyleAttr) {
        gravity = Gravity.CENTER
        setTextColor(ResourcesCompat.getColor(resources, R.color.textPrimary, null))
    }

    fun start(remainSeconds: Int) {
        // Clears any loop already pending, so repeated starts never run two loops at once.
        handler.removeCallbacksAndMessages(null)
        seconds = remainSeconds
        // Counting up backdates the origin by the seconds already counted, e.g. start(90) and 10 s
        // later tick gives 100; a countdown measures from now against countdownSeconds.
        startTime = System.currentTimeMillis() - (if (isCountdown) 0 else remainSeconds * 1000)
        isRunning = true
        updateText()
        timeTickListener?.onTick(getTime())
        handler.sendEmptyMessageDelayed(MSG_TIMER, 1000)
    }

    /**
     * 开始一个限时计时模式
     * @param countdownSeconds 限时时长
     */
    fun startCountdown(countdownSeconds: Int) {
        isCountdown = true
        // A later call with a smaller remaining time, such as 450 after 600, keeps 600, so getTime
        // still reports total elapsed time.
        if (this.initialCountdown == -1) {
            this.initialCountdown = countdownSeconds
        }
        this.countdownSeconds = countdownSeconds
        this.start(countdownSeconds)
    }

    val isFinished: Boolean
        get() = isCountdown && seconds <= 0

    /**
     * Outside the zero case, tick only corrects seconds without updating the text; the next
     * handler message redraws it.
     */
    fun tick() {
        if (isRunning) {
            val second = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            if (isCountdown) {
                // Remaining time is this start's limit minus wall-clock seconds since it, clamped
                // to 0, which also reports and redraws.
                if (countdownSeconds > second) seconds = countdownSeconds - second else {
                    seconds = 0
                    timeTickListener?.onTick(getTime())
                    updateText()
                }
            } else {
                seconds = second
            }
        }
    }

    fun stop() {
        updateText()
        // Cancels the pending step but keeps seconds, so a later start can resume from any value.
        handler.removeMessages(MSG_TIMER)
    }

    private fun updateText() {
        text = Html.fromHtml(getCurrentTime())
    }

    private fun getCurrentTime(): String {
        return if (isCountdown) {
            // The countdown value turns red_fb at 299 seconds or fewer.
            val countdownColor = ResourcesCompat.getColor(resources, if (seconds <= 299) R.color.red_fb else R.color.textPrimary, null)
            "${resources.getString(R.string.time_countdown)} <font color='$countdownColor'>${TimeUtils.formatDuration(seconds)}</font>"
        } else {
            resources.getString(R.string.time_cost, TimeUtils.formatDuration(seconds))
        }
    }

    companion object {
        private const val MSG_TIMER = 0x123
    }
}
