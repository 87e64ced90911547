/*
 * Records an exam answer as an MP3 file, shows live recording progress, then switches to a
 * playback view with play/pause and a draggable progress bar, and passes the finished file to
 * upload and record listeners. getBusinessView inflates the views and builds two Handlers, so it
 * must run before any other member touches the lateinit views or progressHandler. Recorder
 * callbacks wrap each update in a RecordInfo and send it to setData: isChecked marks a live update
 * and isSelected marks a finished recording. RecordVoicePlayer posts playback messages to
 * uiHandler, and AudioProgressBar posts drag messages to progressHandler. Both handlers share
 * audioPath, audioDuration and playPosition, and both stop working once detached is set.
 */
package com.renvivex.eclass.client.view.exam

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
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
import com.czt.mp3recorder.Mp3Recorder
import com.renvivex.commons.utils.DensityUtils
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.controller.UploadFileMapManager
import com.renvivex.eclass.client.dialog.BottomAlterDialog
import com.renvivex.eclass.client.utils.SystemUtil
import com.renvivex.eclass.client.utils.ToastUtils
import com.renvivex.eclass.client.view.widget.exercise.VoiceVolumeView
import com.renvivex.eclass.libexam.attachment.BaseAttachmentButton
import com.renvivex.eclass.studentzone.exercise.ui.widget.UploadErrorPopupWindow
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.RecordInfo
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer
import com.renvivex.log.loglib.FLog
import java.io.File
import java.util.UUID

class AudioAttachmentButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
	: BaseAttachmentButton(context, attrs, defStyleAttr), BaseAttachmentButton.IOnAttachmentButtonClickedListener {

	companion object {
		private const val TAG: String = "AudioAttachmentButton"
		/**
		 * setData treats this as seconds: dividing the millisecond duration by 600 × 1000 and
		 * comparing minutes with 600 / 60 gives a 10-minute limit.
		 */
		private const val DEFAULT_RECORD_AUDIO_TIME: Int = 600
	}

	/**
	 * 是否处于录音状态
	 */
	private var recording: Boolean = false

	/**
	 * Created on the first upload-error click and reused after that.
	 */
	private lateinit var popupWindow: UploadErrorPopupWindow

	//UI相关
	private lateinit var playLayout: View

	private lateinit var startRecordView: View

	private lateinit var recordingLayout: View
	/**
	 * Created on the first update inside the final seconds and started on the next one. It stays
	 * non-null after cancelBlinkAndReset, so later recordings take the start branch.
	 */
	private var blinkAnimator: ObjectAnimator? = null
	private lateinit var timeTextView: TextView

	private lateinit var audioVolumeView: VoiceVolumeView

	private lateinit var stopRecordingView: AudioRecordStatusView

	/**
	 * Fraction of the limit at which the last volume bar was added. setData uses it to throttle
	 * addVolume, and onStart resets it to zero.
	 */
	private var progressFraction = 0.0f

	//播放页面
	private var audioDuration: Int = 0

	private lateinit var playImageView: ImageView

	private lateinit var pauseImageView: ImageView

	private lateinit var audioProgressBar: AudioProgressBar

	private lateinit var progressTimeTextView: TextView

	private lateinit var totalTimeTextView: TextView

	/**
	 * Cleared at the start of every setData call, so it stays null during recording. It holds the
	 * file path only after a recording finishes or an old one is restored.
	 */
	private var audioPath: String? = null
	//录音相关
	private var playPosition: Int = 0
	/**
	 * When true, both handlers ignore incoming messages. Detaching from the window sets it and
	 * attaching clears it.
	 */
	private var detached = false
	/**
	 * UI消息处理handler
	 */
	private var uiHandler: Handler? = null
	private lateinit var progressHandler: Handler
	private var recorder: Mp3Recorder? = null
	/**
	 * Set only in initRecorder. The recorder is created once, so later recordings on this button
	 * reuse the same file path.
	 */
	private var recordFilePath: String = ""
	/**
	 * 录音回调
	 */
	private var recordFinishListener: AttachAudioRecordListener? = null
	private var uploadSuccess = false

	/**
	 * startRecording passes it to the record listener, so setQuestionInfo must be called first.
	 */
	private lateinit var questionId: String
	/**
	 * 删除按钮控制
	 */
	private var deleteListener: AttachmentDelListener? = null

	/**
	 * 上传回调
	 */
	private var uploadListener: AudioUploadListener? = null

	/**
	 * Besides inflating the layout, this registers the view itself as the base class listener, so
	 * the upload callbacks below receive events.
	 */
	override fun getBusinessView(): View {
		val view = LayoutInflater.from(context).inflate(R.layout.audio_attachment_layout_client, null)
		startRecordView = view.findViewById(R.id.audio_start_record)
		startRecordView.setOnClickListener {
			startRecording()
		}
		recordingLayout = view.findViewById(R.id.audio_recording_layout)
		playLayout = view.findViewById(R.id.audio_play_layout)
		view.findViewById<View>(R.id.imgDeleteAudio).setOnClickListener {
			onDeleteButtonClick()
		}
		timeTextView = view.findViewById(R.id.audio_recording_time_textView)
		stopRecordingView = recordingLayout.findViewById(R.id.click_to_stop_view)
		// onStop then builds a finished RecordInfo, which moves the view to playback and starts
		// the upload.
		stopRecordingView.setOnClickListener {
			//用户手动结束录制
			recorder?.stop(1)
		}
		audioVolumeView = recordingLayout.findViewById(R.id.voiceVolumeView)
		playImageView = playLayout.findViewById(R.id.click_to_play_imageView)
		pauseImageView = playLayout.findViewById(R.id.click_to_pause_imageView)
		// Resumes from playPosition, which is zero after a fresh recording or the offset saved by
		// the last pause or drag.
		playImageView.setOnClickListener {
			playImageView.visibility = View.INVISIBLE
			pauseImageView.visibility = View.VISIBLE
			val recordVoicePlayer = RecordVoicePlayer.instance
			val context = playLayout.context
			recordVoicePlayer.play(context, uiHandler, audioPath, playPosition)
		}
		pauseImageView.setOnClickListener {
			playImageView.visibility = View.VISIBLE
			pauseImageView.visibility = View.GONE
			val recordVoicePlayer = RecordVoicePlayer.instance
			// stopPlayback returns the position where playback stopped. It is stored here so the
			// next play resumes from that point.
			playPosition = recordVoicePlayer.stopPlayback()
		}
		audioProgressBar = playLayout.findViewById(R.id.audio_progress_bar_view)
		progressTimeTextView = playLayout.findViewById(R.id.record_voice_play_progress_time_textView)
		totalTimeTextView = playLayout.findViewById(R.id.record_voice_play_total_time_textView)
		//初始化handler
		initHandlers()
		// The bar posts drag events to progressHandler: 1 when a drag starts, 2 with the progress
		// fraction, 3 when it ends.
		audioProgressBar.setHookHandler(progressHandler)
		listener = this
		return view
	}

	private fun initRecorder() {
		recorder = Mp3Recorder()
		// Each recorder gets a random UUID file name in a voice folder under the external cache
		// directory.
		recordFilePath = "${context.externalCacheDir!!.absolutePath}/voice/${UUID.randomUUID()}.mp3"
		FLog.info(TAG, recordFilePath)
		recorder!!.setOutputFile(recordFilePath).setMaxDuration(DEFAULT_RECORD_AUDIO_TIME).setCallback(object : Mp3Recorder.Callback {

			// Widens the button to its parent and clears the timer and blink before the first
			// progress update arrives.
			override fun onStart() {
				progressFraction = 0.0f
				audioVolumeView.reset()
				matchParentWidth()
				recording = true
				cancelBlinkAndReset()
			}

			// Only isSelected is set, so setData takes its finished branch: it shows playback,
			// notifies recordFinishListener and begins the upload.
			override fun onStop(exitReason: Int) {
				recording = false
				//构造播放数据
				val recordInfo = RecordInfo()
				recordInfo.isSelected = true
				recordInfo.text = recordFilePath
				setData(recordInfo)
				cancelBlinkAndReset()
			}

			override fun onRecording(currentDuration: Double, changeVolume: Double) {
				// Stops the recording if the view has been hidden while recording.
				if (visibility == View.GONE) {
					recorder!!.stop(1)
				}
				if (recording) {
					// Only isChecked is set, so setData takes its live branch. The score field
					// carries the volume used for the volume bars.
					audioDuration = currentDuration.toInt()
					val recordInfo = RecordInfo()
					recordInfo.isChecked = true
					recordInfo.duration = currentDuration.toLong()
					recordInfo.score = changeVolume.toFloat()
					setData(recordInfo)
				}
			}

			override fun onPause() {
				recording = false
			}

			override fun onResume() {
			}

			override fun onReset() {
				recording = false
			}

			override fun onMaxDurationReached() {
				recording = false
			}
		})
	}

	private fun matchParentWidth() {
		// Requires the parent to be a View that has already been measured. The solid background
		// marks the recording and playback states.
		val parent = parent as View
		val layoutParams = layoutParams
		layoutParams.width = parent.measuredWidth
		setLayoutParams(layoutParams)
		super.setBackgroundResource(R.drawable.bg_attachment_button_solid)
	}

	private fun restoreDefaultWidth() {
		val layoutParams = layoutParams
		// Restores the fixed dimension width and the outline background. Only a delete calls this.
		layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.attachment_button_width)
		setLayoutParams(layoutParams)
		super.setBackgroundResource(R.drawable.bg_attachment_button)
	}

	/**
	 * Reports whether a recording is in progress. The home-key receiver uses it to decide whether
	 * to stop.
	 */
	fun adjustScreenOrientation(): Boolean {
		return recording
	}

	@SuppressLint("SetTextI18n")
	private fun cancelBlinkAndReset() {
		// The finally block resets the label to "00:00" at full opacity even if cancelling the
		// animator throws.
		try {
			blinkAnimator?.apply {
				cancel()
			}
		} catch (e: Exception) {
			Log.e(TAG, TAG, e)
		} finally {
			timeTextView.setTextColor(ContextCompat.getColor(context, R.color.time_audio_recording))
			timeTextView.text = "00:00"
			timeTextView.alpha = 1f
		}
	}

	@SuppressLint("HandlerLeak")
	private fun initHandlers() {
		// Message 1 carries an IntArray of [total, current] in milliseconds and is dropped if it
		// has fewer than two entries or a total of zero or less. Message 3 shows playback. Message
		// 4 carries the total duration and re-posts it as message 1. Message 5 returns to the
		// start-record view.
		uiHandler = object: Handler() {
			override fun handleMessage(msg: Message) {
				if (detached) {
					return
				}
				try {
					when (msg.what) {
						1 -> {
							val playDuration = msg.obj as IntArray
							if (playDuration.size < 2 || playDuration[0] <= 0) {
								return
							}
							audioProgressBar!!.updatePlayProgress(playDuration[0], playDuration[1])
							updateTimeLabels(playDuration[0], playDuration[1])
						}
						3 -> showPlaybackLayout()
						4 -> {
							// Removes any queued duplicate duration messages before handling this
							// one.
							uiHandler?.removeMessages(4)
							audioDuration = msg.obj as Int
							val message = uiHandler?.obtainMessage()
							message?.what = 1
							message?.obj = intArrayOf(msg.obj as Int, 0)
							uiHandler?.sendMessage(message)
							audioProgressBar.setDrag(true)
						}
						5 -> {
							playLayout.visibility = View.GONE
							startRecordView.visibility = View.VISIBLE
						}
					}
				} catch (e: Exception) {
					Log.e(TAG, TAG, e)
				}
			}
		}
		// Message 1 pauses playback and disables the controls while the user drags. Message 2
		// seeks to a fraction: with audioDuration 30000 and 0.5, playPosition becomes 15000 and
		// the labels read "00:15" and " / 00:30". Message 3 re-enables the controls and resumes
		// from that position.
		progressHandler = object: Handler() {

			override fun handleMessage(msg: Message) {
				if (detached) {
					return
				}
				try {
					when (msg.what) {
						1 -> {
							setControlsEnabled(false)
							//暂停播放
							playPosition = RecordVoicePlayer.instance.stopPlayback()
						}
						2 -> {
							val newProgress = msg.obj as Float
							//更新播放进度
							val message = uiHandler?.obtainMessage() as Message
							message.what = 1
							playPosition = (audioDuration * newProgress).toInt()
							message.obj = intArrayOf(audioDuration, (newProgress * audioDuration).toInt())
							uiHandler?.sendMessage(message)
						}
						3 -> {
							playImageView.visibility = View.GONE
							pauseImageView.visibility = View.VISIBLE
							setControlsEnabled(true)
							val rvplayer = RecordVoicePlayer.instance
							rvplayer.play(context, uiHandler, audioPath, playPosition)
						}
					}
				} catch (e: Exception) {
					Log.e(TAG, TAG, e)
				}
			}

			private fun setControlsEnabled(enabled: Boolean) {
				playImageView.isEnabled = enabled
				pauseImageView.isEnabled = enabled
				stopRecordingView.isEnabled = enabled
			}
		}
	}

	/**
	 * Converts milliseconds to whole seconds and formats them as mm:ss. For example, 75000 ms
	 * becomes 75 s and shows as "01:15".
	 */
	private fun updateTimeLabels(totalTime: Int, currentTime: Int) {
		var duration = totalTime / 1000
		val minutes = (duration / 60)
		val seconds = (duration % 60)
		totalTimeTextView.text = " / " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds)
		totalTimeTextView!!.visibility = View.VISIBLE
		duration = currentTime / 1000
		val cMinutes = (duration / 60)
		val cSeconds = (duration % 60)
		progressTimeTextView.text = String.format("%02d", cMinutes) + ":" + String.format("%02d", cSeconds)
		progressTimeTextView!!.visibility = View.VISIBLE
	}

	@SuppressLint("SetTextI18n")
	fun setData(recordInfo: RecordInfo) {
		audioPath = null

		//处于录制状态
		if (recordInfo.isChecked) {
			audioProgressBar.setDrag(false)
			recordingLayout.visibility = View.VISIBLE
			startRecordView.visibility = View.GONE
			playLayout.visibility = View.GONE

			// The ring progress is the fraction of the limit used. For example, 300000 ms / 600 /
			// 1000 gives 0.5.
			val f = recordInfo.duration / (DEFAULT_RECORD_AUDIO_TIME * 1.toFloat()) / 1000
			stopRecordingView.setProgress(f)
			var redOrGreenBlink = false
			val minutes = (recordInfo.duration / 1000 / 60).toInt()
			val seconds = (recordInfo.duration / 1000 % 60).toInt()
			// True only from 9:50 to 9:59. At 10:00 seconds drops back to zero, so the red blink
			// ends and the branch below caps the text.
			if (minutes >= 9 && seconds >= 50) {
				stopRecordingView.setPaintColor(R.color.red_fb)
				timeTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.time_red, null))
				val anim = blinkAnimator
				if (anim == null) {
					createBlinkAnimator()
				} else if (!anim.isStarted) {
					anim.start()
				}
				redOrGreenBlink = true
			} else {
				stopRecordingView.setPaintColor(R.color.take_photo_button_color)
				timeTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.time_audio_recording, null))
			}
			if (minutes >= DEFAULT_RECORD_AUDIO_TIME / 60) {
				stopRecordingView.setPaintColor(R.color.red_fb)
				timeTextView.text = "${String.format("%02d", minutes)}:00"
			} else {
				timeTextView.text = "${String.format("%02d", minutes)}:${String.format("%02d", seconds)}"
			}
			timeTextView.visibility = View.VISIBLE

			// A new bar is added on the first update, then only after progress grows by 0.00005 of
			// the limit (30 ms of the 600000 ms limit). A score of 150 gives a ratio of 0.75, and
			// anything from 200 up is capped at 1.
			if (progressFraction == 0.0f || f - progressFraction >= 50 * 0.000001f) {
				var volumeRatio = (recordInfo.score / 200).toFloat()
				if (volumeRatio > 1) volumeRatio = 1f
				progressFraction = f
				audioVolumeView.addVolume(volumeRatio, redOrGreenBlink)
			}
		} else if (recordInfo.isSelected) { //录制完成
			// Notifies recordFinishListener with the path and duration, then startFadeAnim starts
			// the upload right away.
			audioPath = recordInfo.text
			showPlaybackLayout()
			ToastUtils.showToast(context, R.string.audio_record_finish)
			if (recordFinishListener != null) {
				recordFinishListener!!.onAudioRecordCompleted(audioPath!!, audioDuration, clientTaskId, questionOrder, questionId)
			}
			stopRecordingView.setPaintColor(R.color.take_photo_button_color)
			startFadeAnim()
		} else if (!recordInfo.isChecked) { //录制取消
			// Reached only when neither flag is set, which this code treats as a cancelled
			// recording.
			startRecordView.visibility = View.VISIBLE
			timeTextView.visibility = View.INVISIBLE
			stopRecordingView.setPaintColor(R.color.take_photo_button_color)
		}
	}

	private fun showPlaybackLayout() {
		// Posts message 1 with [audioDuration, 0] so the labels show the total and "00:00".
		// uiHandler drops this message when audioDuration is zero.
		playPosition = 0
		audioVolumeView.reset()
		recordingLayout.visibility = View.GONE
		playLayout.visibility = View.VISIBLE
		pauseImageView.visibility = View.INVISIBLE
		playImageView.visibility = View.VISIBLE
		startRecordView.visibility = View.GONE
		//更新播放进度
		val message = uiHandler?.obtainMessage() as Message
		message.what = 1
		message.obj = intArrayOf(audioDuration, 0)
		uiHandler?.sendMessage(message)
		audioProgressBar.setDrag(true)
	}

	fun getAudioDuration(): Int {
		return audioDuration
	}

	@SuppressLint("CheckResult")
	private fun startRecording() {
		// Every recording gets a new clientTaskId. The listener learns the id and file path before
		// the recorder is reset and started.
		startRecordView.visibility = View.GONE
		stopRecordingView.setProgress(0f)
		if (recorder == null) {
			initRecorder()
		}
		clientTaskId = SystemUtil.generateUUID()
		if (recordFinishListener != null) {
			recordFinishListener!!.onAudioRecordStatusChanged(clientTaskId, recordFilePath, questionOrder, questionId)
		}
		recorder!!.reset()
		recorder!!.start()
	}

	private fun createBlinkAnimator() {
		// Fades the time label from invisible to opaque over 1100 ms and repeats indefinitely,
		// since -1 is ValueAnimator.INFINITE.
		blinkAnimator = ObjectAnimator.ofFloat(timeTextView, "alpha", 0f, 1f)
		blinkAnimator!!.repeatCount = -1
		blinkAnimator!!.duration = 1100
	}

	fun setUploadListener(listener: AudioUploadListener) {
		uploadListener = listener
	}

	fun setRecordFinishListener(listener: AttachAudioRecordListener?) {
		recordFinishListener = listener
	}

	fun startFadeAnim() {
		// Stops any playback, then shows the uploading state and hands the file to uploadListener.
		// A blank path shows an error toast instead. Both a finished recording and a re-upload
		// reach this method.
		val rvplayer = RecordVoicePlayer.instance
		playPosition = rvplayer.stopPlayback()
		// 恢复播放按钮状态
		playImageView.visibility = View.VISIBLE
		pauseImageView.visibility = View.GONE
		if (!audioPath.isNullOrBlank()) {
			super.showUploadingState()
			// 开始动画
			super.startUploadingAnim()
			uploadListener?.onAudioUploadCompleted(audioPath!!, audioDuration, clientTaskId, questionOrder, questionId)
		} else {
			//录音文件为空异常
			ToastUtils.showToast(context, R.string.common_param_error)
		}
	}

	override fun onCancelUpload() {
		// Passes clientTaskId to the upload listener's onAudioUploadStarted, then shows the
		// playback controls again and returns the base class to idle.
		uploadListener?.onAudioUploadStarted(clientTaskId)
		playLayout.visibility = View.VISIBLE
		playImageView.visibility = View.VISIBLE
		startRecordView.visibility = View.GONE
		pauseImageView.visibility = View.GONE
		super.resetToIdle()
	}

	override fun onReUploadClicked() {
		startFadeAnim()
	}

	fun onDeleteButtonClick() {
		//确认框
		val confirmDialog = BottomAlterDialog(context)
		confirmDialog.setTitleRes(R.string.confirm_delete_audio)
			.setCancelCallBack { if (confirmDialog.isShowing) confirmDialog.dismiss() }
			.setConfirmCallBack {
				if (confirmDialog.isShowing) confirmDialog.dismiss()
				//结束录音或停止播放
				recorder?.stop(1)
				RecordVoicePlayer.instance.stop(5)
				playPosition = 0
				recordingLayout.visibility = View.GONE
				startRecordView.visibility = View.VISIBLE
				playLayout.visibility = View.GONE
				playImageView.visibility = View.VISIBLE
				pauseImageView.visibility = View.GONE
				//删除
				deleteListener?.apply {
					this.onAttachmentDeleted(clientTaskId, questionOrder)
				}
				val file = File(recordFilePath)
				file.deleteOnExit()
				//初始化状态
				resetToIdle()
				super.cancelAnimations()
				restoreDefaultWidth()
				ToastUtils.showToast(context, R.string.delete_audio_success)
			}
			.show()
	}

	override fun resetToIdle() {
		// Also clears uploadSuccess on top of the base reset.
		super.resetToIdle()
		uploadSuccess = false
	}

	fun setDeleteListener(listener: AttachmentDelListener) {
		deleteListener = listener
	}

	/**
	 * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow. The calls must
	 * stay paired, because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private val homeWatcherReceiver: HomeWatcherReceiver = HomeWatcherReceiver()

	inner class HomeWatcherReceiver: BroadcastReceiver() {

		override fun onReceive(context: Context, intent: Intent) {
			// Pressing the home key sends ACTION_CLOSE_SYSTEM_DIALOGS with the reason "homekey".
			// Recording stops only if it is in progress.
			if (TextUtils.equals(intent.action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				val reason = intent.getStringExtra("reason")
				if (TextUtils.equals("homekey", reason) && adjustScreenOrientation()) {
					//点击了home键，结束录制
					recorder?.stop(1)
				}
			}
		}
	}

	override fun onDetachedFromWindow() {
		// Setting detached and clearing both queues stops late player or drag messages from
		// touching views that have left the window.
		super.onDetachedFromWindow()
		recorder?.stop(1)
		context.unregisterReceiver(homeWatcherReceiver)
		detached = true
		uiHandler?.removeCallbacksAndMessages(null)
		progressHandler!!.removeCallbacksAndMessages(null)
	}

	fun showRecordedAudio(localAudioPath: String, audioDuration: Int, showIdleState: Boolean) {
		// Restores a previous answer: it resolves the stored path through UploadFileMapManager and
		// shows the playback view with the given duration.
		this.audioPath = UploadFileMapManager.instance.resolveLocalPath(localAudioPath)
		this.audioDuration = audioDuration
		uploadSuccess = this.uploadSuccess
		//显示播放历史录音
		showPlaybackLayout()
		playLayout.visibility = View.VISIBLE
		if (showIdleState) {
			super.showIdleState(false)
		}
		// The widening waits for a layout pass so the parent has a measured width. The listener
		// removes itself so it runs only once.
		playLayout.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				playLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
				matchParentWidth()
			}
		})
	}

	fun getAudioPath(): String? {
		return audioPath
	}

	/**
	 * Only forwards the flag to the base idle state and shows the playback layout; the
	 * uploadSuccess field is not changed.
	 */
	fun setUploadSuccess(uploadSuccess: Boolean) {
		super.showIdleState(uploadSuccess)
		playLayout.visibility = View.VISIBLE
	}

	/**
	 * Opens the popup 345 dp to the left of the anchor and 120 dp above it. Its retry action
	 * dismisses the popup and restarts the upload.
	 */
	override fun onUploadErrorClicked(view: View) {
		if (!::popupWindow.isInitialized) {
			popupWindow = UploadErrorPopupWindow(context!!) {
				popupWindow.dismiss()
				onReUploadClicked()
			}
		}
		val yOff = -DensityUtils.dip2px(context, 120f)
		val xOff = -DensityUtils.dip2px(context, 345f)
		popupWindow.showAsDropDown(view, xOff, yOff)
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		detached = false
		context.registerReceiver(homeWatcherReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
	}

	fun resetState() {
		super.showUploadingState()
	}

	/**
	 * Must be called before startRecording, which reads questionId.
	 */
	fun setQuestionInfo(questionId: String, questionOrder: Int) {
		this.questionId = questionId
		this.questionOrder = questionOrder
	}

	override fun onTriggerUpload() {}

	override fun onUploadProgress(mId: Float, finished: Boolean) {}

	override fun getTriggerUploadView(): View? {
		return null
	}
}
