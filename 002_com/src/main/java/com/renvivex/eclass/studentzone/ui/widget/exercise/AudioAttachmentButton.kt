/*
 * Records a spoken answer as an MP3, plays it back, uploads it and deletes it, inside the frame
 * that BaseAttachmentButton supplies. getBusinessView inflates the layout, wires the click
 * handlers and creates two Handlers. Recording starts after runtime permissions are granted, and
 * each Mp3Recorder callback is turned into a RecordInfo that setData uses to switch between the
 * recording, finished and idle layouts. A finished recording is handed to the record listener and
 * then uploaded through AudioUploadListener. RecordVoicePlayer posts playback progress to
 * mPlayHandler, AudioProgressBar posts drag and play/stop events to mProgressHandler, and both
 * paths read and write the shared mPosition, mCurrentTotalTime and mFilePath.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.Manifest
import android.animation.ObjectAnimator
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
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.manager.UploadFileMapManager
import com.renvivex.eclass.studentzone.ui.widget.UploadErrorPopupWindow
import com.renvivex.eclass.studentzone.ui.widget.dialog.BottomAlterDialog
import com.renvivex.eclass.studentzone.ui.widget.resource.audio.RecordVoicePlayer
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.UUID

/**
 * Also acts as its own IOnAttachmentButtonClickedListener, so the base class's upload, cancel,
 * retry and delete clicks land in the overrides below.
 */
class AudioAttachmentButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : BaseAttachmentButton(context, attrs, defStyleAttr),
        BaseAttachmentButton.IOnAttachmentButtonClickedListener {
    companion object {
        private const val TAG = "AudioAttachmentButton"
        /**
         * Maximum recording length in seconds (600, ten minutes); setData divides the recorder's
         * millisecond time by MAX_TIME and by 1000 to get a 0..1 fraction.
         */
        private const val MAX_TIME = 60 * 10
        private const val VOICE_FOLDER = "voice"
        /**
         * Extra key and value that mark an ACTION_CLOSE_SYSTEM_DIALOGS broadcast as caused by the
         * home key.
         */
        private const val SYSTEM_DIALOG_REASON_KEY = "reason"
        private const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
    }

    private lateinit var mPlayLayout: View
    private lateinit var mRecordingLayout: View
    private lateinit var mStartRecordView: View
    private lateinit var popupWindow: UploadErrorPopupWindow
    private var mAudioUploadListener: AudioUploadListener? = null
    private var mDeleteListener: AttachmentDelListener? = null
    private var mAudioRecordListener: AttachAudioRecordListener? = null
    private lateinit var mAudioVolumeView: VoiceVolumeView
    private lateinit var mTimeTextView: TextView
    private lateinit var mProgressTimeTextView: TextView
    private lateinit var mTotalTimeTextView: TextView
    private lateinit var mStopRecordingView: AudioRecordStatusView
    private var mAlphaAnim: ObjectAnimator? = null
    /**
     * True from onStart until pause, stop, reset or max duration; onRecording forwards ticks to
     * setData only while it is true.
     */
    private var mIsMp3Recording: Boolean = false
    /**
     * During recording this holds the latest onRecording time; during playback it is the total
     * duration used for progress, and a drag message (what 4) replaces it.
     */
    private var mCurrentTotalTime: Int = 0
    private var mRecorder: Mp3Recorder? = null
    /**
     * Chosen once per recorder, because initRecorder runs only while mRecorder is null, so later
     * recordings by this view write to the same path.
     */
    private var mp3FilePath = ""
    /**
     * Path used for playback and upload; setData clears it on every call and sets it again only
     * for a finished recording, and setLocalAudioPath sets it from the upload map.
     */
    internal var mFilePath: String? = null
    private var hasUpload: Boolean = false
    /**
     * Receives progress, error, drag and delete messages; RecordVoicePlayer is given this handler
     * when playback starts.
     */
    internal var mPlayHandler: Handler? = null
    private lateinit var mProgressHandler: Handler
    private lateinit var mAudioProgressBar: AudioProgressBar
    private lateinit var mPlayImageView: ImageView // 点击播放按钮
    private lateinit var mPauseImageView: ImageView // 点击暂停按钮
    /**
     * Playback offset in milliseconds; it is passed to playLocalFile, so pausing and then playing
     * resumes from where RecordVoicePlayer.stop() left off.
     */
    internal var mPosition = 0
    /**
     * Both handlers drop every message while this is true, so no message touches the views after
     * the widget leaves the window.
     */
    private var mIsDetached: Boolean = false
    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so the two calls
     * must stay paired.
     */
    private val broadcastReceiver = HomeWatcherReceiver()

    private var subjectName = ""
    private var taskId = ""
    private var questionId = ""
    /**
     * 上一次已经回调过的recording的百分比
     */
    private var lastPercentage = 0f

    /**
     * Builds and wires the whole layout; every lateinit view and mProgressHandler is assigned
     * here, so the other methods depend on this having run first.
     */
    override fun getBusinessView(): View {
        val businessView = LayoutInflater.from(context).inflate(R.layout.audio_attachment_layout, null)
        mStartRecordView = businessView.findViewById(R.id.audio_start_record)
        mStartRecordView.setOnClickListener {
            FridayUtil.onEvent("pad_click_intelligent_review", mapOf(FridayConstants.FridayPropsKey.SUBJECT to subjectName))
            // RxPermissions needs a FragmentActivity, so the cast throws if the view's context is
            // anything else.
            val activity = businessView.context as FragmentActivity
            val rxPermission = RxPermissions(activity)
            // Both permissions are requested together, and the single boolean is true only when
            // all of them are granted; recording starts only in that case.
            rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).subscribe { allow ->
                if (allow) {
                    onRecordBtnClick()
                    FridayUtil.onEvent("pad_subjective_item_recording_click", mapOf(
                            FridayConstants.FridayPropsKey.SUBJECT to subjectName,
                            FridayConstants.FridayPropsKey.TASK_ID to taskId,
                            FridayConstants.FridayEventProps.QUESTION_ID to questionId))
                } else {
                    Toast.makeText(businessView.context, R.string.audio_permission_denied, Toast.LENGTH_SHORT).show()
                }
            }
        }
        mRecordingLayout = businessView.findViewById(R.id.audio_recording_layout)
        mPlayLayout = businessView.findViewById(R.id.audio_play_layout)
        businessView.findViewById<View>(R.id.imgDeleteAudio).setOnClickListener {
            onDeleteButtonClick()
        }
        mTimeTextView = businessView.findViewById(R.id.audio_recording_time_textView)
        mStopRecordingView = mRecordingLayout.findViewById(R.id.click_to_stop_view)
        mStopRecordingView.setOnClickListener {
            // Stopping the recorder triggers its onStop callback, which builds the finished
            // RecordInfo and starts the upload.
            mRecorder?.stop(1)
        }
        mAudioVolumeView = mRecordingLayout.findViewById(R.id.voiceVolumeView)
        mPlayImageView = mPlayLayout.findViewById(R.id.click_to_play_imageView)
        mPauseImageView = mPlayLayout.findViewById(R.id.click_to_pause_imageView)
        mPlayImageView.setOnClickListener {
            // Playback starts from mPosition, so after a pause it resumes rather than restarting.
            mPlayImageView.visibility = View.INVISIBLE
            mPauseImageView.visibility = View.VISIBLE
            RecordVoicePlayer.instance.playLocalFile(
                    mPlayLayout.context,
                    mPlayHandler, mFilePath, mPosition)
        }
        mPauseImageView.setOnClickListener {
            mPlayImageView.visibility = View.VISIBLE
            mPauseImageView.visibility = View.GONE
            // stop() returns the current position, which is saved for the next play.
            mPosition = RecordVoicePlayer.instance.stop()
        }
        mAudioProgressBar = mPlayLayout.findViewById(R.id.audio_progress_bar_view)
        mProgressTimeTextView = mPlayLayout.findViewById(R.id.record_voice_play_progress_time_textView)
        mTotalTimeTextView = mPlayLayout.findViewById(R.id.record_voice_play_total_time_textView)
        // initHandler must run before setHookHandler, because mProgressHandler is lateinit and
        // would throw if it were read first.
        initHandler()
        mAudioProgressBar.setHookHandler(mProgressHandler)

        setListener(this)
        return businessView
    }

    /**
     * Creates the recorder and wires its callbacks into setData; it runs only on the first
     * recording of this view.
     */
    private fun initRecorder() {
        mRecorder = Mp3Recorder()
        // externalCacheDir!! throws if external storage is unavailable; the file goes to
        // <cache>/voice/<random uuid>.mp3.
        this.mp3FilePath = "${context.externalCacheDir!!.absolutePath}/$VOICE_FOLDER/" +
                UUID.randomUUID().toString() + ".mp3"
        Logger.i(TAG, this.mp3FilePath)
        mRecorder!!
                .setOutputFile(mp3FilePath)
                .setMaxDuration(MAX_TIME)
                .setCallback(object : Mp3Recorder.Callback {
                    override fun onStart() {
                        // Resetting lastPercentage makes the first setData tick of a new recording
                        // always redraw the volume view.
                        lastPercentage = 0f
                        mAudioVolumeView.clearDraw()
                        showLargeUI()
                        mIsMp3Recording = true
                        cancelTimeAni()
                    }

                    override fun onPause() {
                        mIsMp3Recording = false
                    }

                    override fun onResume() {}
                    // Builds a RecordInfo with isDone and the output path; setData then shows the
                    // player, notifies the listener and starts the upload.
                    override fun onStop(tag: Int) {
                        mIsMp3Recording = false
                        val info = RecordInfo()
                        info.isDone = true
                        info.path = mp3FilePath
                        this@AudioAttachmentButton.setData(info)
                        cancelTimeAni()
                    }

                    override fun onReset() {
                        mIsMp3Recording = false
                    }

                    override fun onRecording(time: Double, rate: Double) {
                        // A hidden widget stops its own recording; the current tick is still
                        // forwarded below if the flag is set.
                        if (this@AudioAttachmentButton.visibility == View.GONE) {
                            mRecorder!!.stop(1)
                        }
                        if (mIsMp3Recording) {
                            // 录音状态标记为true的情况下，才处理回数据
                            mCurrentTotalTime = time.toInt()
                            val info = RecordInfo()
                            info.isRecording = true
                            info.time = time.toLong()
                            info.rate = rate.toFloat()
                            this@AudioAttachmentButton.setData(info)
                        }
                    }

                    override fun onMaxDurationReached() {
                        mIsMp3Recording = false
                    }
                })
    }

    /**
     * Widens the button to the parent's measured width for the recording or player layout; this
     * needs a View parent that has already been measured and non-null layoutParams.
     */
    private fun showLargeUI() {
        val parentLayout = parent as View
        val layoutParams = layoutParams
        layoutParams.width = parentLayout.measuredWidth
        this.layoutParams = layoutParams
        super.setBackgroundResource(R.drawable.bg_attachment_button_solid)
    }

    /**
     * Undoes showLargeUI, restoring the dimension-based width and the outlined background.
     */
    private fun resetRecordUI() {
        val layoutParams = layoutParams
        layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.attachment_button_width)
        this.layoutParams = layoutParams
        super.setBackgroundResource(R.drawable.bg_attachment_button)
    }

    fun isAudioRecording(): Boolean {
        return mIsMp3Recording
    }

    /**
     * The finally block always restores the colour, the "00:00" text and full alpha, even if
     * cancelling throws.
     */
    @SuppressLint("SetTextI18n")
    private fun cancelTimeAni() {
        try {
            mAlphaAnim?.cancel()
        } catch (e: Exception) {
            Log.e(TAG, TAG, e)
        } finally {
            mTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.time_audio_recording))
            mTimeTextView.text = "00:00"
            mTimeTextView.alpha = 1f
        }
    }

    // 播放时和拖动时，更新进度和倒计时
    @SuppressLint("HandlerLeak")
    private fun initHandler() {
        // Message codes: what 1 carries [total, current] in milliseconds, what 3 signals a
        // playback error, what 4 carries a new total after a drag, and what 5 hides the player.
        mPlayHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (mIsDetached) {
                    return
                }
                try {
                    when (msg.what) {
                        1 // 显示进度
                        -> {
                            val ints = msg.obj as IntArray
                            // Drops arrays that are too short or have a total of zero or less, so
                            // the bar never divides by an empty duration.
                            if (ints.size < 2 || ints[0] <= 0) {
                                return
                            }
                            mPosition = ints[1]
                            mAudioProgressBar.updateProgress(ints[0], ints[1])
                            setProgressTimeText(ints[0], ints[1])
                        }
                        3 // 播放出错
                        -> setReadyPlayUI()
                        4 // 拖动音频时
                        -> {
                            // Removes any queued drag messages so only the newest total is
                            // applied, then reposts it as a progress message at position 0.
                            mPlayHandler?.removeMessages(4)
                            mCurrentTotalTime = msg.obj as Int // 重新获取总时间
                            val message = mPlayHandler?.obtainMessage()
                            message?.what = 1
                            message?.obj = intArrayOf(msg.obj as Int, 0)
                            mPlayHandler?.sendMessage(message)
                            mAudioProgressBar.setDrag(true)
                        }
                        5 // 删除音频
                        -> {
                            mPlayLayout.visibility = View.GONE
                            mStartRecordView.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, TAG, e)
                }

            }
        }

        // Fed by AudioProgressBar through setHookHandler: what 1 stops playback, what 2 carries a
        // drag fraction, and what 3 starts playback.
        mProgressHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (mIsDetached) {
                    return
                }
                try {
                    when (msg.what) {
                        1 // 播放停止
                        -> {
                            setActionViewStatus(false)
                            mPosition = RecordVoicePlayer.instance.stop()
                        }
                        2 // 拖动进度条
                        -> {
                            // For example, with a total of 120000 ms and a fraction of 0.25,
                            // mPosition becomes 30000 and the player receives [120000, 30000].
                            val percent = msg.obj as Float
                            val message = mPlayHandler?.obtainMessage() as Message
                            message.what = 1
                            mPosition = (mCurrentTotalTime * percent).toInt()
                            message.obj = intArrayOf(mCurrentTotalTime, (percent * mCurrentTotalTime).toInt())
                            mPlayHandler?.sendMessage(message)
                        }
                        3 // 播放开始
                        -> {
                            mPlayImageView.visibility = View.GONE
                            mPauseImageView.visibility = View.VISIBLE
                            setActionViewStatus(true)
                            // Playback restarts from the position the drag just set.
                            RecordVoicePlayer.instance.playLocalFile(
                                    context,
                                    mPlayHandler, mFilePath, mPosition)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, TAG, e)
                }
            }

            // Enables or disables play, pause and the recording layout together, so they cannot be
            // used while playback is stopped.
            private fun setActionViewStatus(enable: Boolean) {
                mPlayImageView.isEnabled = enable
                mPauseImageView.isEnabled = enable
                mRecordingLayout.isEnabled = enable
            }
        }
    }

    fun setFridayParams(subjectName: String, taskId: String, questionId: String) {
        this.subjectName = subjectName
        this.taskId = taskId
        this.questionId = questionId
    }

    /**
     * Converts milliseconds to mm:ss; for example, a total of 125000 shows " / 02:05" and a
     * current time of 61000 shows "01:01".
     */
    private fun setProgressTimeText(totalTime: Int, curTime: Int) {
        val tMinute = totalTime / 1000 / 60
        val tSecond = totalTime / 1000 % 60
        val tFormatMin = String.format("%02d", tMinute)
        val tFormatSec = String.format("%02d", tSecond)
        val endStr = " / $tFormatMin:$tFormatSec"
        mTotalTimeTextView.text = endStr
        mTotalTimeTextView.visibility = View.VISIBLE

        val pMinute = curTime / 1000 / 60
        val pSecond = curTime / 1000 % 60
        val pFormatMin = String.format("%02d", pMinute)
        val pFormatSec = String.format("%02d", pSecond)
        val startStr = "$pFormatMin:$pFormatSec"
        mProgressTimeTextView.text = startStr
        mProgressTimeTextView.visibility = View.VISIBLE
    }

    /**
     * 设置音频的状态，三种状态：1、开始录音 2、录音中 3、录音完成
     */
    @SuppressLint("SetTextI18n")
    fun setData(recordInfo: RecordInfo) {
        // Because mFilePath is cleared first, getAudioPath returns null for as long as recording
        // ticks are arriving.
        mFilePath = null
        if (recordInfo.isRecording) {
            // 录音中
            mAudioProgressBar.setDrag(false)
            mRecordingLayout.visibility = View.VISIBLE
            mStartRecordView.visibility = View.GONE
            mPlayLayout.visibility = View.GONE
            // For example, 300000 ms gives 300000 / 600 / 1000 = 0.5, so the stop ring is drawn
            // half full.
            val percentage = recordInfo.time.toFloat() / MAX_TIME / 1000
            mStopRecordingView.updateStatus(percentage)
            val minute = (recordInfo.time / 1000 / 60).toInt()
            val second = ((recordInfo.time / 1000) % 60).toInt()
            var nearlyEnd = false
            // True only from 9:50 to 9:59; for example, 590000 ms gives minute 9 and second 50,
            // which turns the ring and the time red and starts the blink.
            if (minute >= 9 && second >= 50) {
                nearlyEnd = true
                mStopRecordingView.setPaintColor(R.color.red_fb)
                mTimeTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.time_red, null))
                // The animator is only created on this tick; on the next tick isStarted is still
                // false, so that tick starts it.
                if (mAlphaAnim == null) {
                    initShineTimeAni()
                } else if (!mAlphaAnim!!.isStarted) {
                    mAlphaAnim!!.start()
                }
            } else {
                mStopRecordingView.setPaintColor(R.color.take_photo_button_color)
                mTimeTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.time_audio_recording, null))
            }
            // At ten minutes or more the seconds are fixed at ":00", so the display reads "10:00".
            if (minute >= MAX_TIME / 60) {
                mStopRecordingView.setPaintColor(R.color.red_fb)
                val mFormatMin = String.format("%02d", minute)
                val endStr = "$mFormatMin:00"
                mTimeTextView.text = endStr
            } else {
                val mFormatMin = String.format("%02d", minute)
                val mFormatSec = String.format("%02d", second)
                val endStr = "$mFormatMin:$mFormatSec"
                mTimeTextView.text = endStr
            }
            mTimeTextView.visibility = View.VISIBLE
            // The threshold is 0.00005 of 600000 ms, so the volume view redraws at most once every
            // 30 ms of recorded audio.
            if (lastPercentage == 0f || percentage - lastPercentage >= 0.00005) {//与上一次暂存的差值不小于0.00005，才更新回调视图
                // Rate is scaled by 200 and capped at 1; for example, 100 gives 0.5 and 300 gives
                // 1.
                var rate = recordInfo.rate / 200
                if (rate > 1) {
                    rate = 1.toFloat()
                }
                lastPercentage = percentage
                mAudioVolumeView.updateProgress(rate, nearlyEnd)
            }
        } else if (recordInfo.isDone) {
            // 录音完成
            mFilePath = recordInfo.path
            setReadyPlayUI()
            Toast.makeText(context, R.string.audio_record_finish, Toast.LENGTH_SHORT).show()
            // The listener receives the file path, the time from the last recording tick and the
            // clientTaskId created when recording started.
            mAudioRecordListener?.onRecordDone(mFilePath!!, mCurrentTotalTime, clientTaskId)
            mStopRecordingView.setPaintColor(R.color.take_photo_button_color)
            // The upload starts as soon as recording finishes, without any further tap.
            onTriggerAttachmentSelected()
        } else if (!recordInfo.isRecording) {
            // 点击开始录音按钮
            mStartRecordView.visibility = View.VISIBLE
            mTimeTextView.visibility = View.INVISIBLE
            mStopRecordingView.setPaintColor(R.color.take_photo_button_color)
        }
    }

    /**
     * Shows the player at the saved position; a position within 1.5 s of the end is reset to 0,
     * for example 29000 in a 30000 ms clip.
     */
    private fun setReadyPlayUI() {
        if (mPosition > mCurrentTotalTime - 1500) {
            mPosition = 0
        }
        mAudioVolumeView.clearDraw()
        mRecordingLayout.visibility = View.GONE
        mPlayLayout.visibility = View.VISIBLE
        mPauseImageView.visibility = View.INVISIBLE
        mPlayImageView.visibility = View.VISIBLE
        mStartRecordView.visibility = View.GONE
        // The cast throws if mPlayHandler is still null, so this works only after getBusinessView
        // has run.
        val playMessage = mPlayHandler?.obtainMessage() as Message
        playMessage.what = 1
        playMessage.obj = intArrayOf(mCurrentTotalTime, mPosition)
        // Posting a progress message lets the bar and the time labels show the total and the start
        // position before playback.
        mPlayHandler?.sendMessage(playMessage)
        mAudioProgressBar.setDrag(true)
    }

    fun getAudioDuration(): Int {
        return mCurrentTotalTime
    }

    @SuppressLint("CheckResult")
    internal fun onRecordBtnClick() {
        mStartRecordView.visibility = View.GONE
        mStopRecordingView.updateStatus(0f)
        if (mRecorder == null) {
            this.initRecorder()
        }
        clientTaskId = SystemUtil.generateUUID()
        mAudioRecordListener?.onStartRecord(clientTaskId, mp3FilePath)
        mRecorder!!.reset()
        mRecorder!!.start()
    }

    private fun initShineTimeAni() {
        // The time text fades from 0 to 1 alpha every 1100 ms and repeats until cancelTimeAni
        // cancels it.
        mAlphaAnim = ObjectAnimator.ofFloat(mTimeTextView, "alpha", 0f, 1f)
        mAlphaAnim!!.repeatCount = ObjectAnimator.INFINITE
        mAlphaAnim!!.duration = 1100
    }

    fun setUploadListener(listener: AudioUploadListener) {
        mAudioUploadListener = listener
    }

    fun setRecordFinishListener(listener: AttachAudioRecordListener?) {
        this.mAudioRecordListener = listener
    }

    /**
     * Restores a saved recording. mFilePath is the entry in UploadFileMapManager keyed by
     * localAudioPath, while the record listener still receives the original localAudioPath.
     */
    fun setLocalAudioPath(localAudioPath: String, duration: Int, hasUpload: Boolean) {
        mFilePath = UploadFileMapManager.instance[localAudioPath]
        mCurrentTotalTime = duration
        this.hasUpload = hasUpload
        setReadyPlayUI()
        mPlayLayout.visibility = View.VISIBLE
        // A file that is not yet uploaded goes back through onRecordDone; an uploaded one is shown
        // in the base success state.
        if (!hasUpload) {
            mAudioRecordListener?.onRecordDone(localAudioPath, duration, clientTaskId)
        } else {
            super.onUploadSuccess(false)
        }

        // showLargeUI needs the parent's measured width, so it waits for the next layout pass and
        // removes the listener so it runs only once.
        mPlayLayout.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        mPlayLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        this@AudioAttachmentButton.showLargeUI()
                    }
                })
    }

    fun getAudioPath(): String? {
        return mFilePath
    }

    /**
     * Shows the base success state and keeps the player visible so the recording can still be
     * played.
     */
    fun setUploadSuccess(hideUploadSuccessIcon: Boolean) {
        super.onUploadSuccess(hideUploadSuccessIcon)
        mPlayLayout.visibility = View.VISIBLE
    }

    fun setDeleteListener(listener: AttachmentDelListener) {
        this.mDeleteListener = listener
    }

    /**
     * Playback is stopped first, saving the position, then the upload starts only if a path is
     * present; otherwise an error toast is shown.
     */
    override fun onTriggerAttachmentSelected() {
        mPosition = RecordVoicePlayer.instance.stop()
        mPlayImageView.visibility = View.VISIBLE
        mPauseImageView.visibility = View.GONE
        if (!mFilePath.isNullOrBlank()) {
            super.showUploadUI()
            super.startUploadingAnim()
            mAudioUploadListener?.upload(mFilePath!!, mCurrentTotalTime, clientTaskId)
        } else {
            Toast.makeText(context, R.string.common_param_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns null, so no separate view triggers the upload for this button.
     */
    override fun getTriggerUploadView(): View? {
        return null
    }

    override fun onUploadProgress(progress: Float, ignoreStatus: Boolean) {

    }

    /**
     * Cancels the upload task but keeps the recording, returning to the player with play shown and
     * pause hidden.
     */
    override fun onCancelButtonClick() {
        mAudioUploadListener?.cancelTask(clientTaskId)
        mPlayLayout.visibility = View.VISIBLE
        mPlayImageView.visibility = View.VISIBLE
        mStartRecordView.visibility = View.GONE
        mPauseImageView.visibility = View.GONE
        super.reset()
    }

    /**
     * A retry runs the same path as the first upload and reuses the current clientTaskId.
     */
    override fun onReUploadButtonClick() {
        onTriggerAttachmentSelected()
    }

    /**
     * Nothing is removed until the user confirms in the bottom dialog; cancelling only closes it.
     */
    override fun onDeleteButtonClick() {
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
                    mAudioUploadListener?.cancelTask(clientTaskId)
                    // 取消录音或者播放
                    mRecorder?.stop(1)
                    RecordVoicePlayer.instance.stop(5)
                    mPosition = 0
                    mRecordingLayout.visibility = View.GONE
                    mStartRecordView.visibility = View.VISIBLE
                    mPlayLayout.visibility = View.GONE
                    mPlayImageView.visibility = View.VISIBLE
                    mPauseImageView.visibility = View.GONE
                    // The delete listener receives the same clientTaskId as the upload, so the
                    // caller can match the two.
                    mDeleteListener?.onDelete(clientTaskId)
                    File(mp3FilePath).deleteOnExit()
                    // reset clears the base and hasUpload state, and resetRecordUI shrinks the
                    // button back to its idle width.
                    reset()
                    resetRecordUI()
                    Toast.makeText(context, R.string.delete_audio_success, Toast.LENGTH_SHORT).show()
                }.show()
    }

    /**
     * Also clears hasUpload, so a restored upload flag does not carry over to the next recording.
     */
    override fun reset() {
        super.reset()
        hasUpload = false
    }

    /**
     * Stops any recording, unregisters the home receiver, sets the detached flag and clears both
     * handler queues, so no queued message runs after detachment.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mRecorder?.stop(1)
        context.unregisterReceiver(broadcastReceiver)
        mIsDetached = true
        mPlayHandler?.removeCallbacksAndMessages(null)
        mProgressHandler.removeCallbacksAndMessages(null)
    }

    /**
     * INVISIBLE hides the delete button but keeps its space, so the layout does not shift in
     * display mode.
     */
    override fun showAsDisplayMode() {
        super.showAsDisplayMode()
        val deleteBtn = findViewById<View>(R.id.imgDeleteAudio)
        deleteBtn.visibility = View.INVISIBLE
    }

    /**
     * A home-key press stops an active recording, which finishes it through onStop just as a stop
     * tap would.
     */
    inner class HomeWatcherReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(intent.action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {
                    if (isAudioRecording()) {
                        mRecorder?.stop(1)
                    }
                }
            }
        }
    }

    /**
     * Clears the detached flag so the handlers work again after the view is reattached, and
     * registers the home receiver.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mIsDetached = false
        context.registerReceiver(broadcastReceiver, IntentFilter(Intent
                .ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    /**
     * Only switches to the upload UI; it does not call the upload listener.
     */
    fun startUpload() {
        super.showUploadUI()
    }

    /**
     * The error popup is created once and reused; its callback dismisses the popup and retries the
     * upload.
     */
    override fun onFailedUploadButtonClick(view: View) {
        if (!this::popupWindow.isInitialized) {
            popupWindow = UploadErrorPopupWindow(context) {
                popupWindow.dismiss()
                onReUploadButtonClick()
            }
        }
        // The offsets are negative dp values converted to pixels for the current screen density.
        val xOff = -DensityUtils.dip2px(context, 120f)
        val yOff = -DensityUtils.dip2px(context, 345f)
        popupWindow.showAsDropDown(view, yOff, xOff)
    }
}
