/*
 * A play bar for one audio clip, with play and stop buttons, a draggable progress bar and mm:ss
 * time labels. Playback goes through the RecordVoicePlayer singleton, which reports back through
 * AudioPlayerViewModel.statusLiveData; updates are filtered by playId and drive the UI. Two
 * handlers work together: progressHandler takes drag events from AudioProgressBar, and playHandler
 * applies progress and state changes to the views. setAudioUrl must be called before playing,
 * because it sets both the URL and the playId that every status check and play call uses. The
 * hosting context must be a FragmentActivity, since it is cast to one.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.media

import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.viewmodel.AudioPlayerViewModel
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer
import com.renvivex.eclass.studentzone.widget.resource.video.AudioProgressBar
import com.tbruyelle.rxpermissions2.RxPermissions

class PaperAudioPlayBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Shared store of per-clip status: restoreAudioStatus reads it through getStatus, and
     * observeAudioStatus receives it through statusLiveData.
     */
    private val audioViewModel: AudioPlayerViewModel by viewModelDelegate(AudioPlayerViewModel::class)

    private lateinit var audioProgressBar: AudioProgressBar
    private lateinit var playView: View
    private lateinit var stopView: View
    private lateinit var progressTimeTextView: TextView
    private lateinit var totalTimeTextView: TextView
    private lateinit var progressHandler: Handler
    private lateinit var playHandler: Handler
    /**
     * Both are milliseconds: currentPosition is the resume point passed to play, and totalLength
     * is the clip duration.
     */
    private var currentPosition = 0
    private var totalLength = 0
    private var audioUrl: String? = null
    private var listener: AudioPlayListener? = null
    /**
     * Built in setAudioUrl from the view model's currentKey and currentSource; status updates with
     * any other playId are ignored.
     */
    private var playId: String? = null

    init {
        View.inflate(context, R.layout.widget_media_paper_play_view, this)
        initViews()
        // Must run before setHookHandler below, because progressHandler is lateinit and reading it
        // earlier throws UninitializedPropertyAccessException.
        initHandlers()
        observeAudioStatus()
        audioProgressBar.setHookHandler(progressHandler)
    }

    private fun initViews() {
        audioProgressBar = this.findViewById(R.id.audio_view_play_audioProgressBar)
        playView = this.findViewById(R.id.video_view_continue_view)
        stopView = this.findViewById(R.id.video_view_stop_view)
        progressTimeTextView = this.findViewById(R.id.audio_view_play_time_textView)
        totalTimeTextView = this.findViewById(R.id.audio_view_total_time_textView)

        playView.setOnClickListener { requestAndPlay() }

        stopView.setOnClickListener {
            showPlayButton()
            val position = RecordVoicePlayer.instance.stop()
            if (position > 0 || currentPosition - position >= 500) {
                return@setOnClickListener
            }

            currentPosition = position
        }
    }

    @SuppressLint("CheckResult")
    private fun requestAndPlay() {
        // The local copy lets the null check smart-cast the value for startsWith.
        val url = audioUrl
        if (url.isNullOrBlank()) {
            return
        }

        // URLs starting with "http" in any letter case play directly; anything else is treated as
        // a local path and needs READ_EXTERNAL_STORAGE first. If permission is denied, nothing
        // happens.
        if (url.startsWith("http", true)) {
            startPlayback()
            return
        }

        val activity = this@PaperAudioPlayBarView.context as FragmentActivity
        val rxPermissions = RxPermissions(activity)
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { hasPermission ->
            if (hasPermission) {
                startPlayback()
            }
        }
    }

    /**
     * Resumes from currentPosition, so after a stop or a drag playback continues where it left
     * off; a null playId is passed as "".
     */
    private fun startPlayback() {
        showStopButton()
        listener?.onPlayStart()
        RecordVoicePlayer.instance.play(
            context,
            null,
            audioUrl,
            currentPosition,
            audioViewModel,
            playId ?: ""
        )
    }

    private fun observeAudioStatus() {
        // The context is cast to LifecycleOwner, so the observer stops with the hosting activity's
        // lifecycle.
        audioViewModel.statusLiveData.observe(context as LifecycleOwner, Observer { vo ->
            if (vo == null) {
                return@Observer
            }
            // Several bars can share one view model, so only updates for this bar's own clip are
            // applied.
            if (vo.playId.isNullOrBlank() || vo.playId != playId) {
                return@Observer
            }
            // Status 1 copies duration and position into the UI and enables dragging. Statuses 2
            // and 3 are handled the same way, by notifying pause and resetting the buttons. Status
            // -1 only notifies the listener and leaves the buttons as they are.
            when (vo.status) {
                1 -> {
                    listener?.onPlaying()
                    totalLength = vo.totalLength.toInt()
                    currentPosition = vo.position.toInt()
                    updateProgressBar(totalLength, currentPosition)
                    updateProgressTime(totalLength, currentPosition)
                    showStopButton()
                    setDragAble(true)
                }

                2, 3 -> {
                    listener?.onPlayPaused()
                    setReadyPlayUI(currentPosition)
                }

                -1 -> {
                    listener?.onPlayError()
                }
            }
        })
    }

    private fun initHandlers() {
        // A no-argument Handler binds to the looper of the thread that builds the view. what
        // codes: -1 error, 1 progress with IntArray [total, position], 2 hide the time labels, 3
        // paused.
        playHandler = object : Handler() {

            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what) {
                        -1 -> {
                            listener?.onPlayError()
                        }
                        1 -> {
                            // onPlaying is reported only while the stop button is showing, that
                            // is, while the bar is in its playing state.
                            if (stopView.visibility == View.VISIBLE) {
                                listener?.onPlaying()
                            }
                            val param = msg.obj as IntArray
                            // Arrays with a non-positive length, such as [0, 500], are dropped so
                            // that totalLength is never overwritten with 0.
                            if (param.size < 2 || param[0] <= 0) {
                                return
                            }
                            totalLength = param[0]
                            currentPosition = param[1]
                            updateProgressBar(param[0], param[1])
                            updateProgressTime(param[0], param[1])
                            setDragAble(true)
                        }
                        2 -> {
                            hideTimeTexts()
                        }
                        3 -> {
                            listener?.onPlayPaused()
                            setReadyPlayUI(currentPosition)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("AudioPlayView", "AudioPlayView", e)
                }
            }
        }

        // Gets events from AudioProgressBar after setHookHandler: 1 when a drag starts, 2 with a
        // Float fraction while dragging, and 3 when the drag ends.
        progressHandler = object : Handler() {

            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what) {
                        1 -> {
                            enableFromHandler(false)
                            // Disables both buttons during the drag and saves the stop position as
                            // the resume point.
                            currentPosition = RecordVoicePlayer.instance.stop()
                        }
                        2 -> {
                            val progress = msg.obj as Float
                            val updateMsg = playHandler.obtainMessage()
                            updateMsg.what = 1
                            // Converts the fraction to milliseconds, for example 120000 × 0.25 =
                            // 30000. It is then sent through playHandler what=1, so the labels
                            // update the same way as during playback.
                            currentPosition = (totalLength * progress).toInt()
                            updateMsg.obj = intArrayOf(totalLength, (totalLength * progress).toInt())
                            playHandler.sendMessage(updateMsg)
                        }
                        3 -> {
                            // Re-enables the buttons and resumes playback from the position the
                            // drag left in currentPosition.
                            showStopButton()
                            enableFromHandler(true)
                            RecordVoicePlayer.instance.play(
                                this@PaperAudioPlayBarView.context,
                                null,
                                audioUrl,
                                currentPosition,
                                audioViewModel,
                                playId ?: ""
                            )
                        }
                    }
                } catch (e: Exception) {
                    Log.e("AudioPlayView", "AudioPlayView", e)
                }
            }

            private fun enableFromHandler(isEnable: Boolean) {
                this@PaperAudioPlayBarView.setEnable(isEnable)
            }
        }
    }

    private fun setReadyPlayUI(position: Int) {
        // Resets the resume point, but the queued what=1 message below runs later and sets
        // currentPosition back to position whenever totalLength > 0.
        currentPosition = 0
        showPlayButton()
        val msg = playHandler.obtainMessage()
        msg.what = 1
        msg.obj = intArrayOf(totalLength, position)
        playHandler.sendMessage(msg)
        setDragAble(true)
    }

    /**
     * Integer division truncates, for example totalLength 125000 gives 125 s, which shows as
     * "/02:05", and position 61500 shows as "01:01". A negative position is still formatted but
     * never stored.
     */
    fun updateProgressTime(totalLength: Int, position: Int) {
        val totalSecond = totalLength / 1000
        val totalMinute = totalSecond / 60
        val totalSecond_l = totalSecond % 60

        setTotalTime(String.format("/%02d", totalMinute) + String.format(":%02d", totalSecond_l))

        val currentSecond = position / 1000
        val currentMinute = currentSecond / 60
        val currentSecond_l = currentSecond % 60

        setCurrentTime(String.format("%02d", currentMinute) + ":" + String.format("%02d", currentSecond_l))
        if (position >= 0) {
            currentPosition = position
        }
    }

    fun setPlayListener(listener: AudioPlayListener) {
        this.listener = listener
    }

    private fun showStopButton() {
        playView.visibility = View.GONE
        stopView.visibility = View.VISIBLE
    }

    private fun showPlayButton() {
        playView.visibility = View.VISIBLE
        stopView.visibility = View.GONE
    }

    fun setDragAble(dragAble: Boolean) {
        audioProgressBar.setDrag(dragAble)
    }

    private fun updateProgressBar(length: Int, position: Int) {
        audioProgressBar.updateProgress(length, position)
    }

    private fun hideTimeTexts() {
        totalTimeTextView.visibility = View.INVISIBLE
        progressTimeTextView.visibility = View.INVISIBLE
    }

    private fun setEnable(isEnable: Boolean) {
        playView.isEnabled = isEnable
        stopView.isEnabled = isEnable
    }

    private fun setTotalTime(totalTime: String) {
        totalTimeTextView.text = totalTime
        totalTimeTextView.visibility = View.VISIBLE
    }

    private fun setCurrentTime(currentTime: String) {
        progressTimeTextView.text = currentTime
        progressTimeTextView.visibility = View.VISIBLE
    }

    fun setAudioUrl(audioUrl: String?) {
        this.audioUrl = audioUrl
        // Identifies this clip within the view model. addAudio registers it with the URL, or ""
        // when the URL is null, before any saved status is restored.
        playId = "${audioViewModel.currentKey}_${audioViewModel.currentSource}"
        audioViewModel.addAudio(playId!!, audioUrl ?: "")
        restoreAudioStatus()
    }

    /**
     * Restores progress and times from saved status, so a recreated view shows the clip's last
     * state. Dragging is allowed only once a positive length is known.
     */
    private fun restoreAudioStatus() {
        val vo = audioViewModel.getStatus(playId ?: "")
        if (vo == null) {
            return
        }

        currentPosition = vo.position.toInt()
        totalLength = vo.totalLength.toInt()
        updateProgressBar(totalLength, currentPosition)
        updateProgressTime(totalLength, currentPosition)
        // Only status 1 keeps the stop button; any other saved status shows the play button.
        if (vo.status != 1) {
            showPlayButton()
        }
        setDragAble(totalLength > 0)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the player's handler when the view leaves the window.
        RecordVoicePlayer.instance.clearHandler()
    }

    /**
     * Callbacks run on the thread of the handler or LiveData observer that triggers them:
     * onPlayStart before play is called, onPlaying on progress, onPlayPaused on stop or end, and
     * onPlayError on status -1.
     */
    interface AudioPlayListener {

        fun onPlayStart()

        fun onPlaying()

        fun onPlayPaused()

        fun onPlayError()

    }

    companion object
}
