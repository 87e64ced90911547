/*
 * A play bar for one audio source: a play/stop toggle, a draggable progress bar and elapsed/total
 * time labels, all driving the shared RecordVoicePlayer instance. setAudioUrl sets the bar's key
 * from the view model's examTaskId and audioIndexId and restores any saved position. Player status
 * arrives through the view model's LiveData, filtered by that key. mProgressHandler takes drag
 * messages from the AudioProgressBar and sends progress through mPlayHandler's what-1 path.
 * mDuration holds the position in milliseconds, is written by every one of these paths, and is the
 * offset passed to playLocalFile.
 */
package com.renvivex.eclass.studentzone.ui.widget.media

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

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.ui.widget.resource.audio.RecordVoicePlayer
import com.renvivex.eclass.studentzone.ui.widget.resource.video.AudioProgressBar
import com.renvivex.eclass.studentzone.viewmodel.AudioPlayerViewModel
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Description: 录音播放条
 */
class PaperAudioPlayBarView @JvmOverloads constructor(context: Context,
                                                      attributeSet: AttributeSet? = null,
                                                      style: Int = 0)
    : RelativeLayout(context, attributeSet, style) {
    /**
     * Total length in milliseconds, taken from LiveData status 1, from saved play info, or kept
     * across drags.
     */
    private var mCurrentTotalTime: Int = 0 // 当前音频总时长
    /**
     * Despite its name, this is the current position in milliseconds and the offset that playback
     * resumes from.
     */
    private var mDuration: Int = 0
    private var mAudioUrl: String? = null

    private lateinit var mPlayView: View
    private lateinit var mStopView: View
    private lateinit var mProgressTimeTextView: TextView
    private lateinit var mTotalTimeTextView: TextView
    private lateinit var mAudioProgressBar: AudioProgressBar
    private var audioPlayListener: AudioPlayListener? = null
    private lateinit var mPlayHandler: Handler
    private lateinit var mProgressHandler: Handler
    /**
     * Set as "examTaskId_audioIndexId", so LiveData updates meant for other bars on the same view
     * model can be ignored.
     */
    private var currentAudioKey: String? = null  //当前音频的key
    private var audioViewModel: AudioPlayerViewModel by viewModelDelegate(AudioPlayerViewModel::class)

    /**
     * The order matters: the views must be found before the handlers and the observer touch them,
     * and mProgressHandler must exist before it is hooked into the progress bar.
     */
    init {
        View.inflate(context, R.layout.widget_media_paper_play_view, this)
        initView()
        initHandler()
        initViewModel()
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
            // stop() returns the player's position, and mDuration keeps its old value unless the
            // check below matches.
            val stopPos = RecordVoicePlayer.instance.stop() // 保存当前进度
            if (stopPos <= 0 && mDuration - stopPos < 500) {
                mDuration = stopPos
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun playAudio() {
        if (mAudioUrl.isNullOrBlank()) {
            return
        }
        //如果是网络url，不需要验证存储权限，直接播放
        if (mAudioUrl!!.startsWith("http",true)) {
            play()
        } else {
            // The cast requires the host context to be a FragmentActivity.
            RxPermissions(context as FragmentActivity).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { t ->
                if (t) {
                    play()
                }
            }
        }
    }

    private fun play() {
        setStartPlayStatus()
        audioPlayListener?.onStart()
        // Starts at mDuration, so playback resumes where it was stopped or dragged to; a null key
        // becomes an empty string.
        RecordVoicePlayer.instance.playLocalFile(context, null, mAudioUrl, mDuration.toInt(), audioViewModel, currentAudioKey?:"")
    }

    private fun initViewModel() {
        // The context must also be a LifecycleOwner, so the observer lives as long as the host.
        audioViewModel.audioLiveData.observe(context as LifecycleOwner, Observer {
            if (it == null) {
                return@Observer
            }
            // Drops updates with no id or with another bar's key.
            if (it.playId.isNullOrBlank() || it.playId != currentAudioKey) {
                return@Observer
            }
            when (it.status) {
                -1 -> {//播放出错
                    audioPlayListener?.onError()
                }
                1 -> {//开始播放
                    audioPlayListener?.onPlay()
                    // Status 1 carries the total length and position, and both fields and the UI
                    // are synced from it.
                    mCurrentTotalTime = it.totalLength.toInt()
                    mDuration = it.position.toInt()
                    updateProgress(mCurrentTotalTime, mDuration) //更新进度条
                    setProgressTime(mCurrentTotalTime, mDuration)
                    setStartPlayStatus()
                    setDragAble(true)
                }
                2,
                3 -> {//暂停或播放完成
                    audioPlayListener?.onComplete()
                    // The argument is read before setReadyPlayUI zeroes mDuration, and the what-1
                    // message it posts writes that position back, as long as the total length is
                    // above zero.
                    setReadyPlayUI(mDuration)
                }
            }
        })
    }

    private fun initHandler() {
        mPlayHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what) {
                        -1 -> {//播放出错
                            audioPlayListener?.onError()
                        }
                        1 -> {//开始播放
                            // onPlay is reported only while the stop button shows, meaning the bar
                            // is in the playing state.
                            if (mStopView.visibility == View.VISIBLE) {
                                audioPlayListener?.onPlay()
                            }
                            val times = msg.obj as IntArray
                            // Ignores malformed arrays and an unknown or zero total length;
                            // mDuration is then left untouched.
                            if (times.size < 2 || times[0] <= 0) {
                                return
                            }
                            mCurrentTotalTime = times[0]
                            mDuration = times[1]
                            updateProgress(times[0], times[1]) //更新进度条
                            setProgressTime(times[0], times[1])
                            setDragAble(true)
                        }
                        // what 2 hides both time labels.
                        2 -> {
                            setTimeInvisible()
                        }
                        3 -> {    //播放完成
                            audioPlayListener?.onComplete()
                            setReadyPlayUI(mDuration)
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
                        // At drag start the buttons are disabled and the player is stopped, and
                        // the position where it stopped is kept.
                        1 -> {//开始滑动
                            setActionViewStatus(false)
                            mDuration = RecordVoicePlayer.instance.stop() // 保存当前进度
                        }
                        2 -> { //max = 1f
                            val percent = msg.obj as Float
                            val pMsg = mPlayHandler.obtainMessage()
                            pMsg.what = 1
                            // percent runs from 0 to 1; for example, a total of 120000 ms at 0.25
                            // gives 30000 ms.
                            mDuration = (mCurrentTotalTime * percent).toInt()
                            // The drag position goes through mPlayHandler's what-1 path, so the
                            // bar and labels update the same way they do during playback.
                            pMsg.obj = intArrayOf(mCurrentTotalTime, (percent * mCurrentTotalTime).toInt())  //max(总长),position(当前位置)
                            mPlayHandler.sendMessage(pMsg)
                        }
                        3 -> { //滑动结束
                            setStartPlayStatus()
                            setActionViewStatus(true)
                            // When the drag ends, playback always restarts from the dragged
                            // position, even if the bar was stopped before.
                            RecordVoicePlayer.instance.playLocalFile(context, null, mAudioUrl, mDuration, audioViewModel, currentAudioKey?:"")
                        }
                    }
                } catch (e: Exception) {
                    Log.e("AudioPlayView", "AudioPlayView", e)
                }
            }

            private fun setActionViewStatus(isStart: Boolean) {
                setEnable(isStart)
            }
        }
    }

    /**
     * Zeroes mDuration and shows the play button, then posts what 1 so the bar and labels show
     * `duration` against the total.
     */
    private fun setReadyPlayUI(duration: Int = 0) {
        mDuration = 0
        setStopPlayStatus()
        val pMsg = mPlayHandler.obtainMessage()
        pMsg.what = 1
        pMsg.obj = intArrayOf(mCurrentTotalTime, duration)  //max(总长),position(当前位置)
        mPlayHandler.sendMessage(pMsg)
        setDragAble(true)
    }

    /**
     * For example, a totalTime of 125000 gives "/02:05" and a curTime of 3500 gives "00:03";
     * minutes are not capped at 60.
     */
    fun setProgressTime(totalTime: Int, curTime: Int) {
        val totalMinute = totalTime / 1000 / 60
        val totalSecond = totalTime / 1000 % 60
        val totalTimeStr = "/%02d".format(totalMinute) + ":%02d".format(totalSecond)
        setTotalTime(totalTimeStr)

        val curMinute = curTime / 1000 / 60
        val curSecond = curTime / 1000 % 60
        val curTimeStr = "%02d".format(curMinute) + ":%02d".format(curSecond)
        setCurrentTime(curTimeStr)
        // A negative curTime still gets formatted but does not move the resume position.
        if(curTime>=0){
            mDuration = curTime
        }
    }

    fun setPlayListener(listener: AudioPlayListener) {
        audioPlayListener = listener
    }


    private fun setStartPlayStatus() {
        mPlayView.visibility = View.GONE
        mStopView.visibility = View.VISIBLE
    }

    private fun setStopPlayStatus() {
        mPlayView.visibility = View.VISIBLE
        mStopView.visibility = View.GONE
    }

    fun setDragAble(able: Boolean) {
        mAudioProgressBar.setDrag(able)
    }

    private fun updateProgress(max: Int, progress: Int) {
        mAudioProgressBar.updateProgress(max, progress)
    }

    private fun setTimeInvisible(){
        mTotalTimeTextView.visibility = INVISIBLE
        mProgressTimeTextView.visibility = INVISIBLE
    }

    private fun setEnable(isEnable: Boolean) {
        mPlayView.isEnabled = isEnable
        mStopView.isEnabled = isEnable
    }

    private fun setTotalTime(totalTimeStr: String) {
        mTotalTimeTextView.text = totalTimeStr
        mTotalTimeTextView.visibility = VISIBLE
    }

    private fun setCurrentTime(curTimeStr: String) {
        mProgressTimeTextView.text = curTimeStr
        mProgressTimeTextView.visibility = View.VISIBLE

    }

    fun setAudioUrl(audioUrl: String?) {
        mAudioUrl = audioUrl
        // The key comes only from the view model's ids, so two bars with the same ids would share
        // a key and react to the same updates.
        currentAudioKey = "${audioViewModel.examTaskId}_${audioViewModel.audioIndexId}"
        audioViewModel.initPlayInfo(currentAudioKey?:"", audioUrl?:"")
        setDefaultPlayLayout()
    }

    /**
     * 设置播放器默认的播放视图
     */
    private fun setDefaultPlayLayout(){
        // Without saved info for this key, the bar keeps its current state.
        val playVO = audioViewModel.getPlayVO(currentAudioKey?:"") ?: return

        mDuration = playVO.position.toInt()
        mCurrentTotalTime = playVO.totalLength.toInt()
        updateProgress(mCurrentTotalTime, mDuration) //更新进度条
        setProgressTime(mCurrentTotalTime, mDuration)
        // Status 1 leaves the buttons as they are; any other status shows the play button.
        when(playVO.status){
            1->{//开始播放

            }
            else-> setStopPlayStatus()
        }
        // Dragging is allowed only once a total length is known.
        setDragAble(mCurrentTotalTime>0)
    }

    /**
     * Stops and releases the shared player and drops any pending drag messages.
     */
    fun release(){
        setDragAble(false)
        RecordVoicePlayer.instance.stop()
        RecordVoicePlayer.instance.release()
        mProgressHandler.removeCallbacksAndMessages(null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The player instance is shared, so detaching this bar releases it for every user.
        RecordVoicePlayer.instance.release()
    }

    /**
     * onStart fires before a play request, onPlay on status 1 or a what-1 progress message while
     * playing, onComplete on pause or finish, and onError on status -1.
     */
    interface AudioPlayListener {
        fun onStart()
        fun onComplete()
        fun onError()
        fun onPlay()
    }

    companion object{
        const val TAG = "PaperAudioPlayBarView"
    }
}
