/*
 * Shows a play/stop toggle, a draggable progress bar and elapsed/total time labels for one audio
 * source, and drives the shared RecordVoicePlayer instance. Player events arrive on mPlayHandler
 * and drag events from the progress bar arrive on mProgressHandler; both update position, the
 * millisecond offset that every play call resumes from. setAudioUrl must be called before the play
 * button does anything. For a non-http source the view's context must be a FragmentActivity so the
 * storage permission can be requested. Callers observe start, progress, completion and errors
 * through AudioPlayListener.
 */
package com.renvivex.eclass.client.utils.media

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
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.view.exam.AudioProgressBar
import com.renvivex.eclass.client.view.exam.RecordVoicePlayer
import com.tbruyelle.rxpermissions2.RxPermissions

class AudioPlayBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var mAudioProgressBar: AudioProgressBar
    private lateinit var mPlayView: View
    private lateinit var mStopView: View
    private lateinit var mProgressTimeTextView: TextView
    private lateinit var mTotalTimeTextView: TextView
    private lateinit var mProgressHandler: Handler
    private lateinit var mPlayHandler: Handler
    /**
     * Resume offset in milliseconds handed to RecordVoicePlayer.play; progress messages and drags
     * keep it up to date, and it is reset to 0 after an error.
     */
    private var position = 0
    /**
     * Last positive duration reported by the player, in milliseconds; used to turn drag fractions
     * into offsets.
     */
    private var duration = 0
    private var audioUrl: String? = null
    private var listener: AudioPlayListener? = null

    init {
        View.inflate(context, R.layout.widget_media_play_view_client, this)
        bindViews()
        initHandlers()
        // The progress bar reports drag start, movement and release to this handler, so
        // initHandlers must run before this line.
        mAudioProgressBar.setHookHandler(mProgressHandler)
    }

    private fun bindViews() {
        mAudioProgressBar = findViewById(R.id.audio_view_play_audioProgressBar)
        mPlayView = findViewById(R.id.video_view_continue_view)
        mStopView = findViewById(R.id.video_view_stop_view)
        mProgressTimeTextView = findViewById(R.id.audio_view_play_time_textView)
        mTotalTimeTextView = findViewById(R.id.audio_view_total_time_textView)

        mPlayView.setOnClickListener {
            playAudio()
        }

        mStopView.setOnClickListener {
            // Shows the play button and stops the shared player; position normally keeps the last
            // progress value, so the next play resumes from there.
            showPlayButtonState()
            val stopPosition = RecordVoicePlayer.getInstance().stopPlayback()
            if (stopPosition <= 0 && position - stopPosition < 500) {
                position = stopPosition
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun playAudio() {
        // A null or blank URL makes the play button do nothing; URLs starting with http in any
        // case, including https, skip the permission request.
        if (null == audioUrl || audioUrl!!.isBlank()) return
        if (audioUrl!!.startsWith("http", ignoreCase = true)) {
            startPlayer()
            return
        }
        // Local sources need READ_EXTERNAL_STORAGE first; if it is refused nothing plays and the
        // play button stays visible.
        val activity = context as FragmentActivity
        RxPermissions(activity).request(Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe {
                if (it) {
                    startPlayer()
                }
            }
    }

    private fun startPlayer() {
        showStopButton()
        listener?.onStart()
        RecordVoicePlayer.getInstance().play(context, mPlayHandler, audioUrl, position)
    }

    private fun initHandlers() {
        // Handler() binds to the looper of the thread that builds the view, so messages are
        // handled there. The codes are -1 for complete, 1 for progress, 2 to hide the times and 3
        // for an error.
        mPlayHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what) {
                        -1 -> listener?.onComplete()
                        1 -> {
                            listener?.onProgress()
                            // obj holds [duration, position]
                            val pl = msg.obj as IntArray
                            // Messages without both values, or with a non-positive duration, are
                            // dropped after onProgress has already been called.
                            if (pl.size < 2 || pl[0] <= 0) return
                            duration = pl[0]
                            position = pl[1]
                            updateProgress(pl[0], pl[1])
                            updateTimeDisplay(pl[0], pl[1])
                            setDragAble(true)
                        }
                        2 -> {
                            hideTimeViews()
                        }
                        3 -> {
                            listener?.onError()
                            restartPlayer()
                        }
                    }
                } catch (e: Exception) {
                    Log.e("AudioPlayView", "AudioPlayView", e)
                }
            }
        }

        mProgressHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what) {
                        1 -> {
                            setEnable(false)
                            position = RecordVoicePlayer.getInstance().stopPlayback()
                        }
                        2 -> {
                            // The float is treated as a fraction of duration. With duration 60000
                            // and 0.25 the offset becomes 15000; it is stored in the view's
                            // position and sent to mPlayHandler as a normal progress update, so
                            // the bar and labels follow the drag.
                            val progress = msg.obj as Float
                            mPlayHandler.obtainMessage().apply {
                                what = 1
                                position = (duration * progress).toInt()
                                obj = intArrayOf(
                                    duration,
                                    (progress * duration).toInt()
                                )
                            }.also { mPlayHandler.sendMessage(it) }
                        }
                        3 -> {
                            // On release, playback resumes from the dragged position, and the
                            // buttons disabled at drag start are enabled again.
                            showStopButton()
                            setEnable(true)
                            RecordVoicePlayer.getInstance()
                                .play(context, mPlayHandler, audioUrl, position)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("AudioPlayView", "AudioPlayView", e)
                }
            }

            private fun setEnable(enable: Boolean) {
                this@AudioPlayBarView.setEnable(enable)
            }
        }
    }

    private fun restartPlayer() {
        // After an error the offset returns to 0, and a progress message with offset 0 resets the
        // bar and labels; that message is dropped if no duration has been reported yet.
        position = 0
        showPlayButtonState()
        mPlayHandler.obtainMessage().apply {
            what = 1
            obj = intArrayOf(duration, 0)
        }.also { mPlayHandler.sendMessage(it) }
        setDragAble(true)
    }

    fun updateTimeDisplay(total: Int, progress: Int) {
        // Both values are in milliseconds: a total of 125000 gives /02:05 and a progress of 65000
        // gives 01:05. A negative progress still updates the labels but leaves position unchanged.
        val m = total / 1000 / 60
        val s = total / 1000 % 60
        val minute = String.format("/%02d", m)
        val second = String.format(":%02d", s)
        setTotalTime(minute + second)
        val pm = progress / 1000 / 60
        val ps = progress / 1000 % 60
        val pMinute = String.format("%02d", pm)
        val pSecond = String.format("%02d", ps)
        setCurrentTime(pMinute + ":" + pSecond)
        if (progress < 0) return
        position = progress
    }

    fun setPlayListener(listener: AudioPlayListener) {
        this.listener = listener
    }

    private fun showStopButton() {
        mPlayView.visibility = View.GONE
        mStopView.visibility = View.VISIBLE
    }

    private fun showPlayButtonState() {
        mPlayView.visibility = View.VISIBLE
        mStopView.visibility = View.GONE
    }

    fun setDragAble(dragAble: Boolean) {
        mAudioProgressBar.setDrag(dragAble)
    }

    private fun updateProgress(total: Int, progress: Int) {
        mAudioProgressBar.updatePlayProgress(total, progress)
    }

    private fun hideTimeViews() {
        mTotalTimeTextView.visibility = View.INVISIBLE
        mProgressTimeTextView.visibility = View.INVISIBLE
    }

    private fun setEnable(enable: Boolean) {
        mPlayView.isEnabled = enable
        mStopView.isEnabled = enable
    }

    private fun setTotalTime(totalTime: String) {
        mTotalTimeTextView.text = totalTime
        mTotalTimeTextView.visibility = View.VISIBLE
    }

    private fun setCurrentTime(currentTime: String) {
        mProgressTimeTextView.text = currentTime
        mProgressTimeTextView.visibility = View.VISIBLE
    }

    fun setAudioUrl(audioUrl: String?) {
        this.audioUrl = audioUrl
    }

    interface AudioPlayListener {
        fun onStart()

        fun onComplete()

        fun onProgress()

        fun onError()
    }

}
