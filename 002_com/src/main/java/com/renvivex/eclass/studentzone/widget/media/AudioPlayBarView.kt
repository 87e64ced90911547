/*
 * Shows an audio play bar whose play and stop buttons, progress bar and time labels follow the
 * shared RecordVoicePlayer instance. Playback starts from the stored URL and currentPosition, and
 * the player reports back through mPlayHandler, whose what codes drive listener callbacks,
 * progress and time text updates, and the reset after completion. The progress bar is given
 * mProgressHandler, whose codes disable the buttons and record a position, turn a Float fraction
 * into milliseconds and route it through mPlayHandler, then restart playback from that point.
 * totalDuration and currentPosition, both in milliseconds, are shared by both handlers and the
 * click listeners.
 */
package com.renvivex.eclass.studentzone.widget.media

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.R
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer
import com.renvivex.eclass.studentzone.widget.resource.video.AudioProgressBar
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * 音频播放条
 */
class AudioPlayBarView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : RelativeLayout(context, attrs, defStyleAttr) {
    private lateinit var mAudioProgressBar: AudioProgressBar
    private lateinit var mPlayView: View
    private lateinit var mStopView: View
    private lateinit var mProgressTimeTextView: TextView
    private lateinit var mTotalTimeTextView: TextView
    private lateinit var mProgressHandler: Handler
    private lateinit var mPlayHandler: Handler
    /**
     * Duration in milliseconds from the latest accepted progress message; it stays 0 until one
     * arrives, so any fraction from the progress bar maps to position 0 before then.
     */
    private var totalDuration: Int = 0
    /**
     * Millisecond position the next play call starts from; progress messages, seeking and the stop
     * button write it, and completion resets it to 0.
     */
    private var currentPosition: Int = 0
    private var audioUrl: String? = null
    private var playListener: AudioPlayListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Order matters: the layout must be inflated before initViews looks up its children, and
     * initHandlers must run before setHookHandler reads the lateinit mProgressHandler.
     */
    init {
        View.inflate(context, R.layout.widget_media_play_view, this)
        initViews()
        initHandlers()
        mAudioProgressBar.setHookHandler(mProgressHandler)
    }

    private fun initViews() {
        mAudioProgressBar = findViewById(R.id.audio_view_play_audioProgressBar)
        mPlayView = findViewById(R.id.video_view_continue_view)
        mStopView = findViewById(R.id.video_view_stop_view)
        mProgressTimeTextView = findViewById(R.id.audio_view_play_time_textView)
        mTotalTimeTextView = findViewById(R.id.audio_view_total_time_textView)
        mPlayView.setOnClickListener {
            requestPlay()
        }
        mStopView.setOnClickListener {
            showPlayButton()
            val pos: Int = RecordVoicePlayer.instance.getPosition()
            RecordVoicePlayer.instance.reportSeekPosition(pos.toLong())
            // The stored position is replaced only when the player reports 0 or less and the
            // stored value is less than 500 ms ahead of it, e.g. pos 0 with currentPosition 300
            // resets to 0, while currentPosition 2000 is kept.
            if (pos <= 0 && currentPosition - pos < 500) {
                currentPosition = pos
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPlay() {
        // A null or blank URL makes the click do nothing; the case-insensitive "http" prefix also
        // matches https URLs, which play without a permission request.
        if (audioUrl.isNullOrBlank()) return
        if (audioUrl!!.startsWith("http", ignoreCase = true)) {
            playAudio()
        } else {
            // Any other URL is treated as local storage; the cast throws if the view's context is
            // not a FragmentActivity, and a denied permission leaves the UI unchanged.
            val context = context as FragmentActivity
            val rxPermissions = RxPermissions(context)
            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { granted ->
                if (granted) {
                    playAudio()
                }
            }
        }
    }

    private fun playAudio() {
        showStopButton()
        playListener?.onPlayStart()
        // Playback resumes from currentPosition, so a previous stop or seek decides the starting
        // point.
        RecordVoicePlayer.instance.play(context, mPlayHandler, audioUrl, currentPosition)
    }

    private fun initHandlers() {
        // The no-argument Handler binds to the looper of the thread that builds the view, so
        // player callbacks update views on that thread; exceptions inside are logged rather than
        // rethrown.
        mPlayHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what) {
                        -1 -> {
                            playListener?.onPlayEnd()
                        }
                        1 -> {
                            playListener?.onProgress()
                            // onProgress has already fired before this check; an array shorter
                            // than two or a non-positive duration is ignored, e.g. [0, 500] leaves
                            // the UI and positions unchanged.
                            val time = msg.obj as IntArray
                            if (time.size < 2) return
                            if (time[0] <= 0) return
                            totalDuration = time[0]
                            currentPosition = time[1]
                            updateProgressBar(time[0], time[1])
                            updateTime(time[0], time[1])
                            setDragAble(true)
                        }
                        2 -> {
                            hideTimeTexts()
                        }
                        3 -> {
                            playListener?.onPlayComplete()
                            // The position reached at completion is shown once more before
                            // currentPosition returns to 0.
                            setReadyPlayUI(currentPosition)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("AudioPlayView", "AudioPlayView", e)
                }
            }
        }

        mProgressHandler = object : Handler() {
            // Position captured when code 1 arrives and passed as the last play argument when code
            // 3 restarts playback.
            private var pauseTime: Long = 0L

            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what) {
                        1 -> {
                            setEnable(false)
                            currentPosition = RecordVoicePlayer.instance.getPosition()
                            pauseTime = currentPosition.toLong()
                        }

                        2 -> {
                            val progress = msg.obj as Float
                            val mns = mPlayHandler.obtainMessage()
                            mns.what = 1
                            // The fraction scales the duration, e.g. 200000 ms at 0.25 gives 50000
                            // ms, and sending it as code 1 to mPlayHandler reuses the same bar and
                            // time update path as real player progress.
                            currentPosition = (totalDuration * progress).toInt()
                            mns.obj = intArrayOf(totalDuration, (totalDuration * progress).toInt())
                            mPlayHandler.sendMessage(mns)
                        }

                        3 -> {
                            showStopButton()
                            setEnable(true)
                            // Playback restarts at the position set by code 2, with the trailing
                            // flag set and pauseTime passed along.
                            RecordVoicePlayer.instance.play(
                                    context,
                                    mPlayHandler,
                                    audioUrl,
                                    currentPosition,
                                    null,
                                    null,
                                    true,
                                    pauseTime)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("AudioPlayView", "AudioPlayView", e)
                }
            }
        }
    }

    private fun setReadyPlayUI(curPos: Int) {
        // The displayed position comes from curPos. The redraw is queued and handled later on the
        // looper, and currentPosition is reset to 0 after it.
        showPlayButton()
        val msg = mPlayHandler.obtainMessage()
        msg.what = 1
        msg.obj = intArrayOf(totalDuration, curPos)
        mPlayHandler.sendMessage(msg)
        // Posting rather than assigning directly matters because handling the queued code 1
        // message sets currentPosition through updateTime; the post runs after it, so the next
        // play starts from the beginning.
        mPlayHandler.post { currentPosition = 0 }
        setDragAble(true)
    }

    @SuppressLint("SetTextI18n")
    fun updateTime(duration: Int, position: Int) {
        //更新全部播放时间
        val maxMinute = duration / 1000 / 60
        // For example 125000 ms gives "/02:05" as the total, and a position of 61500 ms gives
        // "01:01".
        val maxSecond = duration / 1000 % 60
        val maxMinuteStr = String.format("/%02d", maxMinute)
        val maxSecondStr = String.format(":%02d", maxSecond)
        setTotalTime(maxMinuteStr + maxSecondStr)
        //更新当前时间
        val currentMinute = position / 1000 / 60
        val currentSecond = position / 1000 % 60
        val currentMinuteStr = String.format("%02d", currentMinute)
        val currentSecondStr = String.format("%02d", currentSecond)
        setCurrentTime(currentMinuteStr + ":" + currentSecondStr)
        // A negative position is still formatted but does not overwrite the stored resume point.
        if (position >= 0) {
            currentPosition = position
        }
    }

    fun setPlayListener(playListener: AudioPlayListener) {
        this.playListener = playListener
    }

    private fun showStopButton() {
        mPlayView.visibility = GONE
        mStopView.visibility = VISIBLE
    }

    private fun showPlayButton() {
        mPlayView.visibility = VISIBLE
        mStopView.visibility = GONE
    }

    fun setDragAble(dragAble: Boolean) {
        mAudioProgressBar.setDrag(dragAble)
    }

    private fun updateProgressBar(total: Int, position: Int) {
        mAudioProgressBar.updateProgress(total, position)
    }

    private fun hideTimeTexts() {
        mTotalTimeTextView.visibility = INVISIBLE
        mProgressTimeTextView.visibility = INVISIBLE
    }

    private fun setEnable(enable: Boolean) {
        mPlayView.isEnabled = enable
        mStopView.isEnabled = enable
    }

    private fun setTotalTime(time: String) {
        mTotalTimeTextView.text = time
        mTotalTimeTextView.visibility = VISIBLE
    }

    private fun setCurrentTime(time: String) {
        mProgressTimeTextView.text = time
        mProgressTimeTextView.visibility = VISIBLE
    }

    fun setAudioUrl(url: String?) {
        audioUrl = url
    }

    /**
     * Disables seeking, calls clearHandler on the shared player and drops all pending messages for
     * the progress handler, so queued seek or restart codes are never handled.
     */
    fun stopPlayback() {
        setDragAble(false)
        RecordVoicePlayer.instance.getPosition()
        RecordVoicePlayer.instance.clearHandler()
        mProgressHandler.removeCallbacksAndMessages(null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The player is a shared instance, so its handler is cleared when the view leaves the
        // window.
        RecordVoicePlayer.instance.clearHandler()
    }

    /**
     * Callbacks map to mPlayHandler codes: onPlayEnd for -1, onProgress for 1, onPlayComplete for
     * 3; onPlayStart fires just before each play request.
     */
    interface AudioPlayListener {
        fun onPlayStart()
        fun onPlayEnd()
        fun onProgress()
        fun onPlayComplete()
    }

    companion object
}
