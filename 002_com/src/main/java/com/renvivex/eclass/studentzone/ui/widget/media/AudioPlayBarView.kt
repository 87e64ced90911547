/*
 * Shows a play/stop bar for one audio source and drives the shared RecordVoicePlayer instance.
 * Clicking play checks the URL (remote URLs play directly, local paths after a storage-permission
 * request) and starts playback at mDuration, passing mPlayHandler as the player's callback. The
 * player reports progress, errors and completion to mPlayHandler, which updates the bar and the
 * time labels, while the progress bar sends stop, seek and play requests to mProgressHandler. Both
 * handlers share mDuration, the position to resume from, and mCurrentTotalTime, the last reported
 * total length. setAudioUrl must be called first or play does nothing.
 */
package com.renvivex.eclass.studentzone.ui.widget.media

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
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.widget.resource.audio.RecordVoicePlayer
import com.renvivex.eclass.studentzone.ui.widget.resource.video.AudioProgressBar
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * view for resources play
 */
class AudioPlayBarView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : RelativeLayout(context, attributeSet, style) {
  private lateinit var mPlayView: View
  private lateinit var mStopView: View
  private lateinit var mAudioProgressBar: AudioProgressBar
  private lateinit var mProgressTimeTextView: TextView
  private lateinit var mTotalTimeTextView: TextView

  /**
   * progress handler 控制progress bar
   */
  private lateinit var mProgressHandler: Handler
  /**
   * 进度handler 控制播放
   */
  private lateinit var mPlayHandler: Handler
  /**
   * Total length from the last accepted what=1 message; seek fractions from the progress bar are
   * multiplied by it, so it stays 0 until playback has reported at least once.
   */
  private var mCurrentTotalTime: Int = 0

  private var mAudioUrl: String? = null
  /**
   * Start position handed to playLocalFile; it follows each progress report, seek and stop, and is
   * reset to 0 after completion.
   */
  private var mDuration: Int = 0
  // 播放状态回调
  private var audioPlayListener: AudioPlayListener? = null

  companion object {
    const val TAG = "AudioPlayBarView"
  }

  init {
    View.inflate(context, R.layout.widget_media_play_view, this)
    initView()
    initHandler()
    // initHandler must run before this line, because mProgressHandler is lateinit and reading it
    // earlier throws.
    mAudioProgressBar.setHookHandler(mProgressHandler)
  }

  private fun initView() {
    mAudioProgressBar = findViewById(R.id.audio_view_play_audioProgressBar)
    mPlayView = findViewById(R.id.video_view_continue_view)
    mStopView = findViewById(R.id.video_view_stop_view)
    mProgressTimeTextView = findViewById(R.id.audio_view_play_time_textView)
    mTotalTimeTextView = findViewById(R.id.audio_view_total_time_textView)
    mPlayView.setOnClickListener {
      playAudio()
    }
    mStopView.setOnClickListener {
      setStopPlayStatus()
      val duration = RecordVoicePlayer.Companion.getInstance().stop()
      // if duration not valid then store the duration
      if (duration <= 0 && (mDuration - duration < 500)) {
        mDuration = duration
      }
    }
  }

  @SuppressLint("CheckResult")
  private fun playAudio() {
    if (mAudioUrl.isNullOrBlank()) {
      return
    }
    // The check ignores case, so both http and https URLs play without a permission request.
    if (mAudioUrl!!.startsWith("http", true)) {
      play()
    } else {
      // 本地文件判断权限
      val permission = Manifest.permission.READ_EXTERNAL_STORAGE
      // The cast throws if the view's context is not a FragmentActivity; playback starts only when
      // the permission is granted, and a denial does nothing.
      RxPermissions(context as FragmentActivity).request(permission).subscribe({
        if (it) {
          play()
        }
      })
    }
  }

  private fun play() {
    setStartPlayStatus()
    audioPlayListener?.onStart()
    // Passing mDuration as the start lets a stopped or seeked track continue from its last
    // position.
    RecordVoicePlayer.getInstance().playLocalFile(context, mPlayHandler, mAudioUrl, mDuration)
  }

  private fun initHandler() {
    // Handler() binds to the Looper of the thread that builds the view; the player posts its
    // status here as what -1, 1, 2 or 3.
    mPlayHandler = object : Handler() {
      override fun handleMessage(msg: Message) {
        try {
          when (msg.what) {
            -1 -> audioPlayListener?.onError()
            1 -> {
              audioPlayListener?.onPlay()
              // obj holds [total, current]; onPlay fires even when the array is then ignored
              // because it is too short or its total is not positive.
              val intArrayOf = msg.obj as IntArray
              if (intArrayOf.size >= 2 && intArrayOf[0] > 0) {
                mCurrentTotalTime = intArrayOf[0]
                val reLength = intArrayOf[1]
                mDuration = reLength
                updateProgress(intArrayOf[0], intArrayOf[1])
                setProgressTime(intArrayOf[0], intArrayOf[1])
                setDragAble(true)
              }
            }
            2 -> {
              setTimeInvisible()
            }
            3 -> {
              // 播放完毕的动作
              audioPlayListener?.onComplete()
              setReadyPlayUI(mDuration)
            }
          }
        } catch (exception: Exception) {
          Log.e("AudioPlayView", "AudioPlayView", exception)
        }

      }
    }
    // Receives requests from AudioProgressBar through setHookHandler: 0x01 stop, 0x02 seek, 0x03
    // play.
    mProgressHandler = object : Handler() {
      override fun handleMessage(msg: Message) {
        try {
          when (msg.what) {
            0x01 -> {
              // 停止播放
              setActionViewStatus(false)

              // The position returned by stop becomes the resume point for a later 0x03 message.
              mDuration = RecordVoicePlayer.Companion.getInstance().stop()
            }
            0x02 -> {
              // 调整播放进度
              val realTime = (msg.obj as Float)
              val msgPlay: Message = mPlayHandler.obtainMessage()
              msgPlay.what = 1
              // For example, a fraction of 0.25 with a total of 200000 gives 50000; the player is
              // not restarted here, and the value only moves the UI through a what=1 message and
              // sets where the next play starts.
              mDuration = (realTime * mCurrentTotalTime).toInt()
              msgPlay.obj = intArrayOf(mCurrentTotalTime, (realTime * mCurrentTotalTime).toInt())
              mPlayHandler.sendMessage(msgPlay)
            }
            0x03 -> {
              // 播放
              setStartPlayStatus()
              setActionViewStatus(true)
              RecordVoicePlayer.Companion.getInstance().playLocalFile(context, mPlayHandler, mAudioUrl, mDuration)
            }
          }
        } catch (exception: Exception) {
          Log.e("AudioPlayView", "AudioPlayView", exception)
        }
      }

      private fun setActionViewStatus(enable: Boolean) {
        setEnable(enable)
      }
    }
  }

  /**
   * On completion mDuration is passed as realTime, so the bar shows the final position while the
   * next play starts from 0.
   */
  private fun setReadyPlayUI(realTime: Int = 0) {
    // mDuration is cleared before the what=1 message is sent, and cleared again after that message
    // is handled, since it sets mDuration from realTime.
    mDuration = 0
    setStopPlayStatus()
    val msgPlay: Message = mPlayHandler.obtainMessage()
    msgPlay.what = 1
    msgPlay.obj = intArrayOf(mCurrentTotalTime, realTime)
    mPlayHandler.sendMessage(msgPlay)
    mPlayHandler.post { mDuration = 0 }
    setDragAble(true)
  }

  /**
   * Times are milliseconds truncated to whole seconds: totalTime 125000 shows "/02:05" and curTime
   * 61500 shows "01:01". Minutes are not capped at 59, so 3600000 gives "/60:00". A non-negative
   * curTime also becomes the resume point.
   */
  fun setProgressTime(totalTime: Int, curTime: Int) {
    val totalSecond = totalTime / 1000
    val sMinute = totalSecond / 60
    val sSecond = totalSecond % 60
    val minuteStr = String.format("/%02d", sMinute)
    val secStr = String.format(":%02d", sSecond)
    setTotalTime(minuteStr + secStr)

    val second: Int = curTime / 1000
    val minute = second / 60
    val sec = second % 60
    val minuteStrSmall = String.format("%02d", minute)
    val secStrSmall = String.format("%02d", sec)
    setCurrentTime(minuteStrSmall + ":" + secStrSmall)
    if (curTime >= 0) {
      mDuration = curTime
    }
  }

  fun setPlayListener(listener: AudioPlayListener) {
    this.audioPlayListener = listener
  }

  private fun setStartPlayStatus() {
    mPlayView.visibility = View.GONE
    mStopView.visibility = View.VISIBLE
  }

  private fun setStopPlayStatus() {
    mPlayView.visibility = View.VISIBLE
    mStopView.visibility = View.GONE
  }

  fun setDragAble(enable: Boolean) {
    mAudioProgressBar.setDrag(enable)
  }

  private fun updateProgress(total: Int, progress: Int) {
    mAudioProgressBar.updateProgress(total, progress)
  }

  private fun setTimeInvisible() {
    mTotalTimeTextView.visibility = View.INVISIBLE
    mProgressTimeTextView.visibility = View.INVISIBLE
  }

  private fun setEnable(enable: Boolean) {
    mPlayView.isEnabled = enable
    mStopView.isEnabled = enable
  }

  private fun setTotalTime(totalTimeStr: String) {
    mTotalTimeTextView.text = totalTimeStr
    mTotalTimeTextView.visibility = View.VISIBLE
  }

  private fun setCurrentTime(currentTimeStr: String) {
    mProgressTimeTextView.text = currentTimeStr
    mProgressTimeTextView.visibility = View.VISIBLE
  }

  fun setAudioUrl(audioUrl: String?) {
    this.mAudioUrl = audioUrl
  }

  /**
   * Only the progress handler's queue is cleared here; the player instance is stopped and released
   * as well.
   */
  fun release() {
    setDragAble(false)
    RecordVoicePlayer.Companion.getInstance().stop()
    RecordVoicePlayer.Companion.getInstance().release()
    mProgressHandler.removeCallbacksAndMessages(null)
  }

  /**
   * Detaching also releases the player instance, even when release was never called.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    RecordVoicePlayer.getInstance().release()
  }

  /**
   * 语音播放状态回调
   */
  interface AudioPlayListener {
    /**
     * 开始
     */
    fun onStart()

    /**
     * 正在播放
     */
    fun onPlay()

    /**
     * 播放完毕
     */
    fun onComplete()

    /**
     * 播放错误
     */
    fun onError()
  }
}
