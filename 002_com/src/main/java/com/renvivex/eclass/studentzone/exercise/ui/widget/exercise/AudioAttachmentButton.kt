/*
 * Records a spoken answer to MP3, shows live recording progress, then switches to playback and
 * hands the file to upload listeners. A click on the start view asks for permissions, starts the
 * recorder, and the recorder callbacks feed RecordInfo objects into setData: isChecked values
 * drive the recording display and an isSelected value switches to playback and starts the upload.
 * During playback RecordVoicePlayer reports to uiHandler, and dragging the progress bar reports to
 * mProgressHandler. Both handlers share playPosition, audioDuration and audioPath. getBusinessView
 * must run before any other method, because it binds every lateinit view and creates both
 * handlers.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.czt.mp3recorder.Mp3Recorder
import com.renvivex.eclass.libexam.attachment.BaseAttachmentButton
import com.renvivex.eclass.libexam.common.callback.ExamEventHandler
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.manager.UploadFileMapManager
import com.renvivex.eclass.studentzone.exercise.ui.widget.UploadErrorPopupWindow
import com.renvivex.eclass.studentzone.exercise.ui.widget.dialog.BottomAlterDialog
import com.renvivex.eclass.studentzone.widget.exercise.AudioProgressBar
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import java.io.File
import java.util.UUID

/**
 * Overrides several callbacks of the base button, some of them from the implemented interface;
 * getBusinessView registers this object as the base class listener.
 */
class AudioAttachmentButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseAttachmentButton(context, attrs, defStyleAttr), BaseAttachmentButton.IOnAttachmentButtonClickedListener {

    /**
     * Created on the first recording and then reused; startRecording resets it before each start.
     */
    private var mp3Recorder: Mp3Recorder? = null
    /**
     * Recording progress, as a fraction of the 600-second scale used in setData, at the last
     * volume redraw; it throttles redraws.
     */
    private var lastProgress: Float = 0f
    /**
     * Milliseconds. Set from recorder ticks, from uiHandler message 4 and from setLocalAudio.
     */
    var audioDuration: Int = 0
        private set
    /**
     * Set while detached from the window; both handlers drop every message while it is true.
     */
    private var detached: Boolean = false
    /**
     * Millisecond offset where the next playback starts. Pause, drag and progress messages update
     * it; showPlayLayout and delete reset it to 0.
     */
    private var playPosition: Int = 0
    private lateinit var mTimeTextView: TextView
    private lateinit var mProgressTimeTextView: TextView
    private lateinit var mTotalTimeTextView: TextView
    private lateinit var mRecordingLayout: View
    private lateinit var mPlayLayout: View
    private lateinit var mAudioVolumeView: VoiceVolumeView
    private lateinit var mAudioProgressBar: AudioProgressBar
    private lateinit var mStartRecordView: View
    private lateinit var mPauseImageView: ImageView
    private lateinit var mPlayImageView: ImageView
    private lateinit var mStopRecordingView: AudioRecordStatusView
    private var uploadListener: AudioUploadListener? = null
    private var recordFinishListener: AttachAudioRecordListener? = null
    private var deleteListener: AttachmentDelListener? = null
    private var timeAnimator: ObjectAnimator? = null

    /**
     * Passed to RecordVoicePlayer.play so that playback reports come back here; it is null until
     * initHandlers runs.
     */
    private var uiHandler: Handler? = null
    private lateinit var mProgressHandler: Handler
    /**
     * Set only in initRecorder, and the recorder is created once, so every recording by this
     * widget writes to the same UUID file.
     */
    private var recordFilePath = ""
    /**
     * True from onStart until stop, pause, reset or max duration. It gates onRecording updates and
     * the home-key stop.
     */
    private var recording = false
    // 按下 Home 键时停止录音
    private val homeWatcherReceiver = HomeWatcherReceiver()
    private var uploaded = false
    private lateinit var popupWindow: UploadErrorPopupWindow

    /**
     * Cleared at the start of every setData call. Only a finished recording or setLocalAudio sets
     * it, and null means there is nothing to play or upload.
     */
    var audioPath: String? = null
        private set

    private var subjectName = ""
    private var taskId = ""
    private var questionId = ""

    /**
     * Of these three values, the shown code reads only questionId, which is reported once
     * recording starts after permission is granted.
     */
    fun setTaskInfo(subjectName: String, taskId: String, questionId: String) {
        this.subjectName = subjectName
        this.taskId = taskId
        this.questionId = questionId
    }

    override fun getBusinessView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.audio_attachment_layout, null)
        mStartRecordView = view.findViewById(R.id.audio_start_record)
        // RxPermissions emits one boolean that is true only when both permissions are granted, so
        // a partial grant shows the denial toast instead of recording.
        mStartRecordView.setOnClickListener {
            ExamEventHandler.notifyExamStart()
            // The view inflates from this widget's context, so the widget must sit in a
            // FragmentActivity; otherwise this cast throws.
            RxPermissions(view.context as FragmentActivity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(Consumer {
                    if (it) {
                        startRecording()
                        ExamEventHandler.notifyQuestionChanged(questionId)
                    } else {
                        Toast.makeText(view.context, R.string.audio_permission_denied, Toast.LENGTH_SHORT).show()
                    }
                })
        }
        mRecordingLayout = view.findViewById(R.id.audio_recording_layout)
        mPlayLayout = view.findViewById(R.id.audio_play_layout)
        view.findViewById<View>(R.id.imgDeleteAudio).setOnClickListener {
            onDeleteButtonClick()
        }
        mTimeTextView = view.findViewById(R.id.audio_recording_time_textView)
        mStopRecordingView = mRecordingLayout.findViewById(R.id.click_to_stop_view)
        // The stop itself does not change the UI; the recorder's onStop callback then moves the
        // widget to playback.
        mStopRecordingView.setOnClickListener { mp3Recorder?.stop(1) }
        mAudioVolumeView = mRecordingLayout.findViewById(R.id.voiceVolumeView)

        mPlayImageView = mPlayLayout.findViewById(R.id.click_to_play_imageView)
        mPauseImageView = mPlayLayout.findViewById(R.id.click_to_pause_imageView)
        // Playback starts from playPosition, so a paused or dragged position is kept.
        mPlayImageView.setOnClickListener {
            mPlayImageView.visibility = View.INVISIBLE
            mPauseImageView.visibility = View.VISIBLE
            RecordVoicePlayer.instance.play(
                mPlayLayout.context,
                uiHandler,
                audioPath, playPosition
            )
        }
        // Saves the player's current offset so that the next play click resumes from it.
        mPauseImageView.setOnClickListener {
            mPlayImageView.visibility = View.VISIBLE
            mPauseImageView.visibility = View.GONE
            playPosition = RecordVoicePlayer.instance.currentPosition()
        }
        mAudioProgressBar = mPlayLayout.findViewById(R.id.audio_progress_bar_view)
        mProgressTimeTextView = mPlayLayout.findViewById(R.id.record_voice_play_progress_time_textView)
        mTotalTimeTextView = mPlayLayout.findViewById(R.id.record_voice_play_total_time_textView)
        // Must come before setHookHandler, because mProgressHandler is lateinit and is assigned
        // only in initHandlers.
        initHandlers()
        mAudioProgressBar.setHookHandler(mProgressHandler)
        listener = this
        return view
    }

    private fun initRecorder() {
        mp3Recorder = Mp3Recorder()
        // The !! throws when the external cache directory is unavailable, for example with
        // external storage unmounted.
        recordFilePath = "${context.externalCacheDir!!.absolutePath}/voice/${UUID.randomUUID()}.mp3"
        Logger.log(TAG, recordFilePath)
        // The 600 matches the divisor in setData, where the recording progress is duration / 600 /
        // 1000.
        mp3Recorder!!.setOutputFile(recordFilePath).setMaxDuration(600).setCallback(object : Mp3Recorder.Callback {
            // 开始录音
            override fun onStart() {
                // Resets the redraw throttle and widens the button to its parent before the first
                // tick arrives.
                lastProgress = 0f
                mAudioVolumeView.clearDraw()
                updateWidthToParent()
                recording = true
                resetTimeLabel()
            }

            override fun onPause() {
                recording = false
            }

            override fun onStop(code: Int) {
                recording = false
                // An isSelected RecordInfo whose text is the file path makes setData treat the
                // recording as finished, show playback and start the upload.
                setData(RecordInfo().also {
                    it.isSelected = true
                    it.text = recordFilePath
                })
                resetTimeLabel()
            }

            override fun onReset() {
                recording = false
            }

            // 录音进度中
            override fun onRecording(duration: Double, score: Double) {
                // Stops the recorder once the widget is hidden with GONE. Ticks still update the
                // UI only while recording is true.
                if (visibility == View.GONE) {
                    mp3Recorder!!.stop(1)
                }
                if (recording) {
                    audioDuration = duration.toInt()
                    // An isChecked RecordInfo makes setData show the live recording display for
                    // this tick.
                    setData(RecordInfo().also {
                        it.isChecked = true
                        it.duration = duration.toLong()
                        it.score = score.toFloat()
                    })
                }
            }

            override fun onMaxDurationReached() {
                recording = false
            }

            override fun onResume() {

            }

        })
    }

    private fun updateWidthToParent() {
        // Reads measuredWidth, so the parent must already be measured; setLocalAudio therefore
        // defers this call to a global layout pass.
        val parent = parent as View
        layoutParams = layoutParams.apply { width = parent.measuredWidth }
        super.setBackgroundResource(R.drawable.bg_attachment_button_solid)
    }

    private fun restoreWidth() {
        // Undoes updateWidthToParent after a delete: fixed width and the outlined background.
        layoutParams = layoutParams.apply { width = context.resources.getDimensionPixelSize(R.dimen.attachment_button_width) }
        super.setBackgroundResource(R.drawable.bg_attachment_button)
    }

    fun cancelAnimators(): Boolean {
        // Returns whether recording is in progress; HomeWatcherReceiver stops the recorder only
        // when this is true.
        return recording
    }

    @SuppressLint("SetTextI18n")
    private fun resetTimeLabel() {
        // The finally block resets colour, text and alpha even if cancelling the blink animator
        // throws.
        try {
            timeAnimator?.cancel()
        } catch (exp: Exception) {
            Log.e(TAG, TAG, exp)
        } finally {
            mTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.time_audio_recording))
            mTimeTextView.text = "00:00"
            mTimeTextView.alpha = 1F
        }
    }

    @SuppressLint("HandlerLeak")
    private fun initHandlers() {
        // Message codes: 1 carries [duration, position] for the bar and labels, 3 shows playback,
        // 4 carries a duration and posts a code 1 at position 0, and 5 returns to the start view.
        uiHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (detached) {
                    return
                }

                try {
                    when (msg.what) {
                        1 -> {
                            val progress = msg.obj as IntArray
                            // Progress with a non-positive duration is ignored. For example,
                            // [65000, 12000] sets playPosition to 12000 and shows "00:12" and " /
                            // 01:05".
                            if (progress.size >= 2 && progress[0] > 0) {
                                playPosition = progress[1]
                                mAudioProgressBar.updateProgress(progress[0], progress[1])
                                updateTimeLabels(progress[0], progress[1])
                            }
                        }
                        3 -> showPlayLayout()
                        4 -> {
                            // Drops any other queued code 4 messages so that only this duration is
                            // applied.
                            uiHandler?.removeMessages(4)
                            audioDuration = msg.obj as Int
                            val message = uiHandler?.obtainMessage()
                            message?.what = 1
                            message?.obj = intArrayOf(
                                msg.obj as Int,
                                0
                            )
                            uiHandler?.sendMessage(message)
                            mAudioProgressBar.setDrag(true)
                        }
                        5 -> {
                            mPlayLayout.visibility = View.GONE
                            mStartRecordView.visibility = View.VISIBLE
                        }
                    }
                } catch (exp: Exception) {
                    Log.e(TAG, TAG, exp)
                }
            }
        }
        // Receives drag events from the progress bar through setHookHandler: 1 locks the controls,
        // 2 carries a drag fraction, and 3 unlocks the controls and plays from the new position.
        mProgressHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (detached) {
                    return
                }

                try {
                    when (msg.what) {
                        1 -> {
                            setControlsEnabled(false)
                            playPosition = RecordVoicePlayer.instance.currentPosition()
                        }
                        2 -> {
                            val percent: Float = msg.obj as Float
                            val message: Message = uiHandler?.obtainMessage() as Message
                            message.what = 1
                            // Example: audioDuration 80000 with percent 0.25 gives playPosition
                            // 20000, and the label shows "00:20".
                            playPosition = (audioDuration * percent).toInt()
                            message.obj = intArrayOf(audioDuration, (percent * audioDuration).toInt())
                            uiHandler?.sendMessage(message)
                        }
                        3 -> {
                            mPlayImageView.visibility = View.GONE
                            mPauseImageView.visibility = View.VISIBLE
                            setControlsEnabled(true)
                            RecordVoicePlayer.instance.play(
                                context,
                                uiHandler,
                                audioPath, playPosition
                            )
                        }
                    }
                } catch (exp: Exception) {
                    Log.e(TAG, TAG, exp)
                }
            }

            // Controls stay disabled from drag start (code 1) until release (code 3), so a play or
            // pause click cannot interfere with a drag.
            private fun setControlsEnabled(enabled: Boolean) {
                mPlayImageView.isEnabled = enabled
                mPauseImageView.isEnabled = enabled
                mRecordingLayout.isEnabled = enabled
            }
        }
    }

    private fun updateTimeLabels(duration: Int, playPosition: Int) {
        // Integer division truncates. For example, 125999 ms becomes 125 s and shows "02:05".
        var time = duration / 1000
        var minute = time / 60
        var second = time % 60
        val minuteString = String.format("%02d", minute)
        val secondString = String.format("%02d", second)

        mTotalTimeTextView.text = " / $minuteString:$secondString"
        mTotalTimeTextView.visibility = View.VISIBLE

        time = playPosition / 1000
        minute = time / 60
        second = time % 60
        val playMinuteString = String.format("%02d", minute)
        val playSecondString = String.format("%02d", second)
        mProgressTimeTextView.text = "$playMinuteString:$playSecondString"
        mProgressTimeTextView.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    fun setData(recordInfo: RecordInfo) {
        // Three branches: isChecked is a live recording tick, isSelected is a finished recording,
        // and anything else returns to idle.
        audioPath = null
        if (recordInfo.isChecked) {
            mAudioProgressBar.setDrag(false)
            mRecordingLayout.visibility = View.VISIBLE
            mStartRecordView.visibility = View.GONE
            mPlayLayout.visibility = View.GONE
            // Fraction of the 600 s scale. For example, 300000 ms gives 0.5.
            val progress: Float = recordInfo.duration.toFloat() / 600 / 1000
            mStopRecordingView.setProgress(progress)
            var isRed = false
            val minute = (recordInfo.duration / 1000 / 60).toInt()
            val seconds = (recordInfo.duration / 1000 % 60).toInt()
            // True from 9:50 through 9:59. The first tick in this range only creates the blink
            // animator, and a later tick starts it.
            if (minute >= 9 && seconds >= 50) {
                isRed = true
                mStopRecordingView.setPaintColor(R.color.red_fb)
                mTimeTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.time_red, null))
                timeAnimator?.let {
                    if (it.isStarted.not()) it.start()
                } ?: createTimeAnimator()
            } else {
                mStopRecordingView.setPaintColor(R.color.take_photo_button_color)
                mTimeTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.time_audio_recording, null))
            }
            // From ten minutes on, the label ignores the seconds, so 600000 ms shows "10:00".
            if (minute >= 10) {
                mStopRecordingView.setPaintColor(R.color.red_fb)
                mTimeTextView.text = String.format("%02d", minute) + ":00"
            } else {
                mTimeTextView.text = String.format("%02d", minute) + ":" + String.format("%02d", seconds)
            }
            mTimeTextView.visibility = View.VISIBLE
            val distanceProgress = progress - lastProgress
            // Redraws on the first tick, or when progress grows by at least 0.00005 of 600000 ms,
            // which is 30 ms.
            if (lastProgress == 0f || distanceProgress >= 0.00005) {
                // Volume score scaled by 200 and capped at 1. For example, 150 gives 0.75 and 260
                // gives 1.
                var score: Float = recordInfo.score / 200
                if (score > 1) {
                    score = 1f
                }
                lastProgress = progress
                mAudioVolumeView.updateProgress(score, isRed)
            }
        } else if (recordInfo.isSelected) {
            // The finished path becomes playable, the listener gets it with the duration and task
            // id, and the upload starts at once.
            audioPath = recordInfo.text
            showPlayLayout()
            Toast.makeText(context, R.string.audio_record_finish, Toast.LENGTH_SHORT).show()
            recordFinishListener?.onRecordFinish(audioPath!!, audioDuration, clientTaskId)
            mStopRecordingView.setPaintColor(R.color.take_photo_button_color)
            onTriggerUpload()
        } else if (!recordInfo.isChecked) {
            mStartRecordView.visibility = View.VISIBLE
            //时间的框隐藏
            mTimeTextView.visibility = View.INVISIBLE
            mStopRecordingView.setPaintColor(R.color.take_photo_button_color)
        }
    }

    private fun showPlayLayout() {
        // Rewinds when the saved position is within the last 1500 ms. For example, with a duration
        // of 30000, position 29000 resets to 0.
        if (playPosition > audioDuration - 1500) {
            playPosition = 0
        }
        mAudioVolumeView.clearDraw()
        mRecordingLayout.visibility = View.GONE
        mPlayLayout.visibility = View.VISIBLE
        mPauseImageView.visibility = View.INVISIBLE
        mPlayImageView.visibility = View.VISIBLE
        mStartRecordView.visibility = View.GONE
        // The cast throws if uiHandler is still null, that is, before getBusinessView has run.
        val message: Message = uiHandler?.obtainMessage() as Message
        message.what = 1
        // With an audioDuration of 0, uiHandler ignores this message and the labels keep their old
        // text.
        message.obj = intArrayOf(audioDuration, playPosition)
        uiHandler?.sendMessage(message)

        //设置进度可被拖动
        mAudioProgressBar.setDrag(true)
    }

    @SuppressLint("CheckResult")
    private fun startRecording() {
        mStartRecordView.visibility = View.GONE
        mStopRecordingView.setProgress(0f)
        if (mp3Recorder == null) {
            initRecorder()
        }

        // A fresh id for each recording, created before the listener call so that the listener and
        // later uploads see the same id.
        clientTaskId = SystemUtil.generateUuid()

        // The listener receives the new id and file path before the recorder is reset and started.
        recordFinishListener?.onRecordError(clientTaskId, recordFilePath)
        mp3Recorder!!.reset()
        mp3Recorder!!.start()
    }

    private fun createTimeAnimator() {
        // Blinks the time label from invisible to visible every 1100 ms, repeating until
        // resetTimeLabel cancels it.
        timeAnimator = ObjectAnimator.ofFloat(mTimeTextView, "alpha", 0f, 1f)
        timeAnimator!!.apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 1100
        }
    }

    fun setUploadListener(listener: AudioUploadListener) {
        uploadListener = listener
    }

    fun setRecordFinishListener(listener: AttachAudioRecordListener?) {
        recordFinishListener = listener
    }

    override fun onTriggerUpload() {
        // Puts the play controls into the paused look and saves the position before uploading.
        val player = RecordVoicePlayer.instance
        mPlayImageView.visibility = View.VISIBLE
        mPauseImageView.visibility = View.GONE
        playPosition = player.currentPosition()
        // A null or blank path stops here with a parameter-error toast and no upload state.
        audioPath?.run {
            if (isBlank()) {
                Toast.makeText(context, R.string.common_param_error, Toast.LENGTH_SHORT).show()
                return
            }
        } ?: run {
            Toast.makeText(context, R.string.common_param_error, Toast.LENGTH_SHORT).show()
            return
        }
        super.showUploadingState()
        startUploadingAnim()
        // Passes the path, duration and task id to the upload listener right after the base
        // uploading state is shown.
        uploadListener?.onUploadSuccess(audioPath!!, audioDuration, clientTaskId)
    }

    override fun onCancelUpload() {
        // Calls the listener with the current task id, then calls the base resetToIdle directly,
        // so the uploaded flag keeps its value.
        uploadListener?.onUploadStart(clientTaskId)
        mPlayLayout.visibility = View.VISIBLE
        mPlayImageView.visibility = View.VISIBLE
        mStartRecordView.visibility = View.GONE
        mPauseImageView.visibility = View.GONE
        super.resetToIdle()
    }

    override fun onReUploadClicked() {
        onTriggerUpload()
    }

    /**
     * Nothing changes until the user confirms in the bottom dialog.
     */
    fun onDeleteButtonClick() {
        val dialog = BottomAlterDialog(context)
        dialog.setTitleMsg(R.string.confirm_delete_audio)
            .setCancelCallBack {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            .setPositiveCallBack {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // The upload task is cancelled only once the user confirms the delete.
                uploadListener?.onUploadStart(clientTaskId)
                // Stops any recording or playback before the UI goes back to the start view.
                mp3Recorder?.stop(1)
                RecordVoicePlayer.instance.stop(5)
                playPosition = 0
                mRecordingLayout.visibility = View.GONE
                mStartRecordView.visibility = View.VISIBLE
                mPlayLayout.visibility = View.GONE
                mPlayImageView.visibility = View.VISIBLE
                mPauseImageView.visibility = View.GONE
                deleteListener?.onAttachmentDelete(clientTaskId)
                // Only marks the file for deletion when the VM exits, so the file stays on disk
                // for now.
                File(recordFilePath).deleteOnExit()
                // Calls this class's resetToIdle, which also clears the uploaded flag.
                resetToIdle()
                restoreWidth()
                Toast.makeText(context, R.string.delete_audio_success, Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    override fun getTriggerUploadView(): View? {
        return null
    }

    override fun resetToIdle() {
        super.resetToIdle()
        uploaded = false
    }

    fun setDeleteListener(listener: AttachmentDelListener) {
        deleteListener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering pairs with the registration in onAttachedToWindow. Android throws
        // IllegalArgumentException if the receiver is not registered.
        mp3Recorder?.stop(1)
        context.unregisterReceiver(homeWatcherReceiver)
        detached = true
        if (uiHandler != null) {
            // Removes queued messages so that nothing reaches the views after detach.
            uiHandler?.removeCallbacksAndMessages(null)
        }

        if (mProgressHandler != null) {
            mProgressHandler?.removeCallbacksAndMessages(null)
        }
    }

    override fun showDisplayMode() {
        super.showDisplayMode()
        // INVISIBLE keeps the icon's space, so the layout does not shift in display mode.
        findViewById<View>(R.id.imgDeleteAudio).visibility = View.INVISIBLE
    }

    fun setLocalAudio(localAudioPath: String, audioDuration: Int, uploaded: Boolean) {
        // The displayed path goes through UploadFileMapManager, while the listener below receives
        // the original localAudioPath.
        audioPath = UploadFileMapManager.instance.getLocalPath(localAudioPath)
        this.audioDuration = audioDuration
        this.uploaded = uploaded
        showPlayLayout()
        mPlayLayout.visibility = View.VISIBLE

        // Audio not yet uploaded is reported as a finished recording; uploaded audio shows the
        // base idle state.
        if (!uploaded) {
            recordFinishListener?.onRecordFinish(localAudioPath, audioDuration, clientTaskId)
        } else {
            super.showIdleState(false)
        }

        // The listener removes itself, so the width is widened once, after the first layout gives
        // the parent its measured width.
        mPlayLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mPlayLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                updateWidthToParent()
            }
        })
    }

    fun setUploadSuccess(uploaded: Boolean) {
        // Keeps playback visible after the base state change.
        super.showIdleState(uploaded)
        mPlayLayout.visibility = View.VISIBLE
    }

    override fun onUploadProgress(progress: Float, isCanceled: Boolean) {

    }

    override fun onUploadErrorClicked(view: View) {
        // The popup is created once, on first use. Its callback dismisses it and retries the
        // upload.
        if (!::popupWindow.isInitialized) {
            popupWindow = UploadErrorPopupWindow(context!!) {
                popupWindow.dismiss()
                onReUploadClicked()
            }
        }
        // The dp offsets become pixels here; negative values place the popup left of and above the
        // anchor.
        popupWindow.showAsDropDown(
            view,
            -DensityUtils.dp2px(context, 345F),
            -DensityUtils.dp2px(context, 120F)
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-enables both handlers and listens for system dialog closes, which carry the home-key
        // reason.
        detached = false
        context.registerReceiver(homeWatcherReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    fun showUploading() {
        super.showUploadingState()
    }

    companion object {
        private const val TAG = "AudioAttachmentButton"
    }

    inner class HomeWatcherReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.let {
                val action = it.action
                if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    val reason = it.getStringExtra("reason")
                    // The recorder is stopped only for the "homekey" reason and only while
                    // recording; other close reasons are ignored.
                    if (TextUtils.equals("homekey", reason) && this@AudioAttachmentButton.cancelAnimators()) {
                        mp3Recorder?.stop(1)
                    }
                }
            }
        }
    }
}
