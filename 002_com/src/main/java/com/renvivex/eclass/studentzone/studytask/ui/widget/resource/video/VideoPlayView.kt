/*
 * Wraps an ExoPlayer SimpleExoPlayer in a custom layout with its own play and pause buttons, seek
 * bar, time labels and auto-hiding control bars, and plays one resource path set from outside. The
 * constructor inflates the layout, builds the player and wires the click listeners, then creates
 * two main-looper Handlers: one takes progress ticks from a background polling thread and one
 * hides the controls after a delay. Player state callbacks drive the UI. The first READY with
 * playWhenReady shows the controls and starts polling, ENDED stops everything and brings back the
 * start button, and errors raise a toast and call the error callback. Pause, resume and seek
 * report lengths and positions to ExamEventHandler so an outside timer can follow playback, and
 * the player is released on detach and rebuilt on the next attach.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget.resource.video

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.renvivex.eclass.libexam.common.callback.ExamEventHandler
import com.renvivex.eclass.studentzone.base.widget.ProgressView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.widget.resource.TaskResourceListener
import com.renvivex.eclass.studentzone.widget.resource.video.AudioProgressBar

/**
 * Implements IQueryAction so onQuery can move the volume bar and drag-time label. The only
 * constructor takes an AttributeSet, so the view is meant to be inflated from XML.
 */
class VideoPlayView : RelativeLayout, IQueryAction {
    private var mPlayListener: TaskResourceListener? = null

    /**
     * Becomes true at the first READY with playWhenReady after a start and is never set back to
     * false in this class. It decides whether stopPlayback pauses (true) or stops the player
     * (false), and whether a tap on the video area shows the controls.
     */
    private var mPlaybackActive = false

    /**
     * MESSAGE_PLAY has two meanings: when the seek bar sends it, it pauses playback; when it is
     * sent to mProgressHandler, it is a progress tick.
     */
    companion object {
        private const val MESSAGE_PLAY = 1
        private const val MESSAGE_PROGRESS = 2
        private const val MESSAGE_PLAY_SEEK = 3
        private const val MESSAGE_PLAY_RESET = 4
        private const val MESSAGE_PLAY_HIDDEN = 11
    }

    /**
     * Told only when one of the two stop buttons is pressed, and always before stopPlayback runs.
     */
    private var mActionListener: OnVideoActionListener? = null
    /**
     * Records whether the user last chose play (start or first continue button) or stop.
     * restorePendingState copies it into mPendingResume so that resumeIfPending can restart
     * playback later.
     */
    private var mWasPlaying = false
    private var mPendingResume = false
    private lateinit var mPlayHandler: Handler
    private lateinit var mProgressHandler: Handler  // 播放进度处理对象
    /**
     * Each startProgressThread call replaces this reference with a new thread, so
     * stopPlayerAndProgress can interrupt only the latest one.
     */
    private var mProgressThread: Thread? = null  // 播放进度线程

    private lateinit var player: SimpleExoPlayer
    private lateinit var mVideoView: SimpleExoPlayerView
    private lateinit var mVideoLayout: ViewGroup
    private lateinit var mActionBarLayout: ViewGroup // 底部播放控制布局
    private lateinit var headerBarLayout: ViewGroup // 顶部栏布局
    private lateinit var mProgressBar: AudioProgressBar     // 播放进度条
    private lateinit var mContinueImageView: View // 播放按钮
    private lateinit var mStopImageView: View   // 暂停按钮
    private lateinit var mCloseView: View // 关闭按钮
    private lateinit var mStartPlayImageView: ImageView // 开始播放按钮
    private lateinit var mProgressTimeTextView: TextView // 当前播放时间
    private lateinit var mTotalTimeTextView: TextView   // 总共时间
    private lateinit var mResTitleTextView: TextView    // 播放资源标题
    private lateinit var mDragTimeTextView: TextView // 拖动进度时显示时间
    private lateinit var mBottomCoverView: ImageView
    private lateinit var mVolumeBarView: VolumeBarView
    /**
     * Receives the exception message from player errors or from a failure in playResource. The
     * message may be null.
     */
    private var mErrorCallback: ((String?) -> Unit)? = null
    /**
     * Set at STATE_ENDED so that the next READY reports a timer start from 0, even though
     * mPlaybackActive stays true.
     */
    private var mPlayEnded = false
    /**
     * Set when the player is released on detach. onAttachedToWindow checks it to build a new
     * player.
     */
    private var mPlayerReleased = false
    private lateinit var mLoadingView: ProgressView

    private var mPlayPosition: Int = 0 // 当前播放位置（毫秒）
    /**
     * Stays 0 until a READY state reports the length, and STATE_ENDED sets it back to 0.
     * playResource and resumePlayback treat 0 as meaning the source must be prepared again.
     */
    private var mDuration: Int = 0  // 当前播放时长（毫秒）
    /**
     * Passed to both media source types as their event handler.
     */
    private val mMainHandler = Handler(Looper.getMainLooper()) // 主Handler
    private var mResourcePath: String? = null

    /**
     * Both steps run in the constructor, so both Handlers exist before any listener wired in
     * initViews can fire.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
        initHandlers()
    }

    /**
     * Inflates the layout into this view, finds the child views, and wires the seek bar hook, the
     * buttons and the one-time layout sizing.
     */
    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.widget_video_play_view, this, true)
        mVideoLayout = findViewById(R.id.video_view_relativeLayout)
        mVideoView = findViewById(R.id.video_view)
        // The player is attached to mVideoView, so it is built right after that view is found.
        initPlayer()

        mLoadingView = findViewById(R.id.progress_view)
        mLoadingView.setSpinnerSize(context.resources.getDimension(R.dimen.loading_image_wh).toInt())
        headerBarLayout = findViewById(R.id.rlHeaderBarView)
        mActionBarLayout = findViewById(R.id.video_play_action_bar_layout)
        mProgressBar = findViewById(R.id.video_view_play_audioProgressBar)
        mContinueImageView = findViewById(R.id.video_view_continue_view)
        mStartPlayImageView = findViewById(R.id.video_start_play_imageView)
        mStopImageView = findViewById(R.id.video_view_stop_view)
        mCloseView = findViewById(R.id.view_close_view)
        mProgressTimeTextView = findViewById(R.id.video_view_play_time_textView)
        mTotalTimeTextView = findViewById(R.id.video_view_total_time_textView)
        mBottomCoverView = findViewById(R.id.video_bottom_imageView)
        mResTitleTextView = findViewById(R.id.text_view_resource_title)
        mDragTimeTextView = findViewById(R.id.video_time_textView)
        mVolumeBarView = findViewById(R.id.volume_bar_view)

        // 进度条拉动监听器
        mProgressBar.setHookHandler(object : Handler() {
            // Handles the seek bar's messages. MESSAGE_PLAY pauses and keeps the position,
            // MESSAGE_PROGRESS reads msg.obj as a Float fraction of the length, and
            // MESSAGE_PLAY_SEEK seeks there and resumes.
            override fun handleMessage(msg: Message?) {
                try {
                    // A null message throws at msg!!, and the catch below logs it.
                    when (msg!!.what) {
                        MESSAGE_PLAY -> { // 点击暂停
                            player.playWhenReady = false
                            player.playbackState
                            // Saving the position lets resumePlayback continue from this point.
                            mPlayPosition = player.currentPosition.toInt()
                            showControls()
                        }

                        MESSAGE_PROGRESS -> { // 拖动进度条, 弹出时间选择提示
                            val percent = msg.obj as Float
                            // Example: a fraction of 0.25 on a 200000 ms video gives 50000 ms,
                            // shown as 00:50 in the drag label. Only the labels change here; the
                            // player seeks when the drag is released.
                            mPlayPosition = (percent * mDuration).toInt()

                            setDragTimeTextOnly(mPlayPosition)
                            mDragTimeTextView.visibility = View.VISIBLE
                            setProgressTime(mDuration, mPlayPosition)
                        }

                        // 拖动进度条，弹起页面操作
                        MESSAGE_PLAY_SEEK -> {
                            // Reports the length, the position before the seek and the seek target
                            // to the exam timer before the seek is made.
                            ExamEventHandler.notifyTimerTick(
                                mDuration.toLong(),
                                player.currentPosition,
                                mPlayPosition.toLong()
                            )
                            mDragTimeTextView.visibility = View.GONE
                            // mPlayPosition holds the last dragged value. The polling thread
                            // started below overwrites it with live positions.
                            player.seekTo(mPlayPosition.toLong())
                            player.playWhenReady = true
                            setPlayingUI(true)
                            startProgressThread()
                            scheduleAutoHide()
                        }
                    }
                } catch (e: Exception) {
                    Log.e("VideoPlayView", "VideoPlayView", e)
                }
            }
        })

        registerLayoutListener()

        // Start button. A null or blank path does nothing except set mWasPlaying.
        mStartPlayImageView.setOnClickListener {
            mWasPlaying = true
            if (!mResourcePath.isNullOrBlank())
                playResource(mResourcePath!!)
        }
        // Both stop buttons share this logic: tell the action listener first, then call
        // stopPlayback.
        mStopImageView.setOnClickListener {
            mWasPlaying = false
            mActionListener?.onStop()
            stopPlayback()
        }
        findViewById<ImageView>(R.id.img_stop_view).setOnClickListener {
            mWasPlaying = false
            mActionListener?.onStop()
            stopPlayback()
        }
        mContinueImageView.setOnClickListener {
            mWasPlaying = true
            resumePlayback()
        }
        // This second continue button resumes without setting mWasPlaying.
        findViewById<ImageView>(R.id.img_continue_view).setOnClickListener { resumePlayback() }

        mCloseView.setOnClickListener {
            mPlayListener?.onCloseWin()
        }
        // 播放中点击视频区域时重新显示控制栏
        mVideoLayout.setOnClickListener {
            // Before the first READY start, mPlaybackActive is false, so taps on the video are
            // ignored.
            if (mPlaybackActive) {
                showControlsAndScheduleHide()
            }
        }
    }

    /**
     * Creates a player with the default renderers, track selector and load control, attaches it to
     * the view with the built-in controller turned off, and routes state changes and errors into
     * this view. Called from initViews and again from onAttachedToWindow after a release.
     */
    private fun initPlayer() {
        player = ExoPlayerFactory.newSimpleInstance(DefaultRenderersFactory(context), DefaultTrackSelector(), DefaultLoadControl())
        mVideoView.setPlayer(player)
        mVideoView.setUseController(false)

        player.addListener(object : Player.EventListener {

            override fun onSeekProcessed() {}
            override fun onShuffleModeEnabledChanged(value: Boolean) {}
            override fun onPlaybackParametersChanged(parameters: PlaybackParameters) {}
            override fun onRepeatModeChanged(value: Int) {}
            override fun onLoadingChanged(value: Boolean) {}
            override fun onTimelineChanged(timeline: Timeline, manifest: Any?) {}
            override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}
            override fun onPositionDiscontinuity(value: Int) {}

            // Called on every change of playback state or of playWhenReady.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        if (playWhenReady) {
                            // Buffering while paused leaves the spinner as it is.
                            mLoadingView.start()
                        }
                    }

                    Player.STATE_READY -> {
                        // The length is read again on every READY, so it follows the current
                        // source.
                        mDuration = player.duration.toInt()
                        // Reports a timer start from 0 only on the first READY and on the first
                        // READY after playback ended. READY states after a pause or a seek do not
                        // report.
                        if (!mPlaybackActive || mPlayEnded) {
                            mPlayEnded = false
                            ExamEventHandler.notifyTimerState(true, mDuration.toLong(), 0)
                        }
                        // First start: seek to the saved position (0 on a first play), clear the
                        // video background after 500 ms, show all bars, enable dragging, start
                        // polling and schedule the 4 s auto-hide.
                        if (playWhenReady && !mPlaybackActive) {// 开始播放
                            player.seekTo(mPlayPosition.toLong())
                            postDelayed({
                                mVideoView.setBackgroundColor(
                                    ResourcesCompat.getColor(
                                        resources, R.color.transparent, null
                                    )
                                )
                            }, 500)
                            mActionBarLayout.visibility = View.VISIBLE
                            mBottomCoverView.visibility = View.VISIBLE
                            headerBarLayout.visibility = View.VISIBLE
                            mProgressBar.setDrag(true)
                            setPlayingUI(true)
                            startProgressThread()
                            mLoadingView.stop()
                            scheduleAutoHide()
                            mProgressBar.updateProgress(mDuration, mPlayPosition)
                            setProgressTime(mDuration, mPlayPosition)
                            mPlaybackActive = true
                        }
                        // 恢复播放/暂停/拖动进度
                        else if (playWhenReady) {
                            // Later READY states with playWhenReady, such as after a resume, a
                            // seek or buffering, only refresh the buttons and labels and restart
                            // polling. Bar visibility is left unchanged.
                            mProgressBar.setDrag(true)
                            setPlayingUI(true)
                            startProgressThread()
                            mLoadingView.stop()
                            mProgressBar.updateProgress(mDuration, mPlayPosition)
                            setProgressTime(mDuration, mPlayPosition)
                        }
                    }

                    Player.STATE_ENDED -> {
                        // Lets the next READY restart the exam timer from 0.
                        mPlayEnded = true
                        stopPlayerAndProgress()
                        // With a known length, the bar and labels go back to 0. mDuration is then
                        // cleared, so the next start prepares the source again through
                        // playResource.
                        if (mDuration > 0) {
                            mPlayPosition = 0
                            setProgressTime(mDuration, mPlayPosition)
                            mProgressBar.updateProgress(mDuration, mPlayPosition)
                        }
                        setPlayingUI(false)
                        mActionBarLayout.visibility = View.GONE
                        mBottomCoverView.visibility = View.GONE
                        headerBarLayout.visibility = View.GONE
                        mStartPlayImageView.visibility = View.VISIBLE
                        mDuration = 0
                        mLoadingView.stop()
                    }
                }

                // Any pause hides the spinner, whatever the state.
                if (!playWhenReady) {
                    mLoadingView.stop()
                }
            }

            // Stops the player and polling, shows a toast and the start button again, and passes
            // the message to mErrorCallback.
            override fun onPlayerError(e: ExoPlaybackException?) {
                stopPlayerAndProgress()
                Toast.makeText(context, "加载失败！", Toast.LENGTH_LONG).show()
                mStartPlayImageView.visibility = View.VISIBLE
                mLoadingView.stop()
                Log.e("VideoPlayView", "OnError")
                mErrorCallback?.invoke(e?.message)
            }
        })
    }

    /**
     * Resumes after a pause. If the saved position is 0, or within 800 ms of a known end, playback
     * starts over through playResource. Example: mDuration 60000 with mPlayPosition 59500 gives
     * 500 < 800, so playback restarts; with 30000 the timer is told to resume and playWhenReady is
     * set. mResourcePath must be non-null on the restart path or !! throws.
     */
    private fun resumePlayback() {
        setPlayingUI(true)
        // Polling starts while playWhenReady is still false, so this thread's loop exits at once.
        // The READY callback that follows starts another thread.
        startProgressThread()
        showControlsAndScheduleHide()
        if (mDuration > 0 && mDuration - mPlayPosition < 800 || mPlayPosition == 0) {
            playResource(mResourcePath!!)
        } else {
            if (mDuration > 0) {
                ExamEventHandler.notifyTimerState(true, mDuration.toLong(), mPlayPosition.toLong())
            }
            player.playWhenReady = true
        }
    }

    /**
     * Public pause or stop. Before the first READY start, it stops the player outright and goes
     * back to the start button. After that, it only pauses, saves the position and shows the bars
     * with no auto-hide. In both cases the exam timer is told to stop at mPlayPosition.
     */
    fun stopPlayback() {
        if (!mPlaybackActive) {
            player.stop()
            mActionBarLayout.visibility = View.GONE
            mBottomCoverView.visibility = View.GONE
            mStartPlayImageView.visibility = View.VISIBLE
            mLoadingView.stop()
        } else {
            player.playWhenReady = false
            player.playbackState
            mPlayPosition = player.currentPosition.toInt()
            setPlayingUI(false)
            showControls()
        }
        ExamEventHandler.notifyTimerState(false, mDuration.toLong(), mPlayPosition.toLong())
    }

    private fun showControlsAndScheduleHide() {
        showControls()
        scheduleAutoHide()
    }

    /**
     * Cancels every pending hide message first, so the bars stay visible until scheduleAutoHide
     * schedules a new one.
     */
    private fun showControls() {
        mPlayHandler.removeMessages(MESSAGE_PLAY_HIDDEN)
        mActionBarLayout.visibility = View.VISIBLE
        mBottomCoverView.visibility = View.VISIBLE
        headerBarLayout.visibility = View.VISIBLE
    }

    /**
     * Several calls can queue several hide messages, and the first one to arrive hides the bars.
     */
    private fun scheduleAutoHide() {
        mPlayHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_HIDDEN, 4000)
    }

    /**
     * Formats milliseconds as two-digit minutes:seconds for the drag label. Minutes are not capped
     * at 59, so 3725000 ms shows as 62:05.
     */
    @SuppressLint("SetTextI18n")
    /* 设置拖动进度时中间的时间显示 */
    private fun setDragTimeTextOnly(currentDuration: Int) {
        val seconds = currentDuration / 1000
        // 分钟
        val hours = String.format("%02d", seconds / 60)
        // 秒
        val mins = String.format("%02d", seconds % 60)
        mDragTimeTextView.text = "$hours:$mins"
    }


    /**
     * Both handlers bind to the looper of the thread that runs the constructor. The polling thread
     * sends its ticks to mProgressHandler so that view updates run on that looper and not on the
     * polling thread.
     */
    @SuppressLint("HandlerLeak")
    /* 初始化各个Handler对象 */
    private fun initHandlers() {
        mProgressHandler = object : Handler() {
            @SuppressLint("SetTextI18n")
            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what) {
                        MESSAGE_PLAY -> { // 播放过程中
                            // Expects an IntArray of length and position in ms. A shorter array,
                            // or a length of 0 or less, is ignored, so the bar is not touched
                            // before the length is known.
                            val values = msg.obj as IntArray
                            if (values.size < 2) {
                                return
                            }
                            if (values[0] <= 0) {
                                return
                            }
                            mProgressBar.updateProgress(values[0], values[1])
                            setProgressTime(values[0], values[1])
                        }

                        MESSAGE_PLAY_RESET -> { // 重新播放
                            // Reads msg.obj as the new length and stores it, then rewrites the
                            // message in place as a tick at position 0.
                            mDuration = msg.obj as Int
                            msg.what = MESSAGE_PLAY
                            msg.obj = intArrayOf(msg.obj as Int, 0)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("VideoPlayView", "VideoPlayView", e)
                }
            }
        }

        mPlayHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    // Hides both bars and the bottom cover; any other message code is ignored.
                    if (msg.what == MESSAGE_PLAY_HIDDEN) {
                        mActionBarLayout.visibility = View.GONE
                        mBottomCoverView.visibility = View.GONE
                        headerBarLayout.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    Log.e("VideoPlayView", "VideoPlayView", e)
                }
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names, so the labels show exactly the values
     * passed in. The total shows as /mm:ss and the current time as mm:ss; for example, 125000 and
     * 61000 give /02:05 and 01:01.
     */
    @SuppressLint("SetTextI18n")
    /* 设置播放进度时间 */
    private fun setProgressTime(mDuration: Int, mPlayPosition: Int) {
        Log.i("test", "setProgressTime: $mDuration, $mPlayPosition")
        // 设置总共需要播放时间
        val seconds = mDuration / 1000
        var hours = String.format("/%02d", seconds / 60)
        val mins = String.format(":%02d", seconds % 60)
        mTotalTimeTextView.text = hours + mins
        mTotalTimeTextView.visibility = View.VISIBLE

        // 设置当前播放时间
        val playedSeconds = mPlayPosition / 1000
        hours = String.format("%02d", playedSeconds / 60)
        val minsCur = String.format(":%02d", playedSeconds % 60)
        mProgressTimeTextView.text = hours + minsCur
        mProgressTimeTextView.visibility = View.VISIBLE
    }

    /* 绘制当前播放进度 */
    private fun startProgressThread() {
        // Polls the player every 300 ms while playWhenReady is set and the state is READY or
        // BUFFERING. Each pass stores the position in mPlayPosition and sends the length and
        // position to mProgressHandler. An interrupt during sleep throws, and the catch ends the
        // thread.
        mProgressThread = object : Thread() {
            override fun run() {
                try {
                    while (player.playWhenReady && (player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_BUFFERING)) {
                        val message = mProgressHandler.obtainMessage()
                        message.what = MESSAGE_PLAY
                        mPlayPosition = player.currentPosition.toInt()
                        message.obj = intArrayOf(player.duration.toInt(), mPlayPosition)
                        mProgressHandler.sendMessage(message)
                        sleep(300)
                    }
                    // When the loop ends within 700 ms of the end, one last tick is sent so the
                    // bar reaches the end. Example: length 60000 with position 59500 differs by
                    // 500, so the tick is sent; a pause mid-video sends none.
                    if (player.duration.toInt() - player.currentPosition.toInt() < 700) {
                        val message = mProgressHandler.obtainMessage()
                        message.what = MESSAGE_PLAY
                        message.obj = intArrayOf(player.duration.toInt(), player.currentPosition.toInt())
                        mProgressHandler.sendMessage(message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        mProgressThread?.start()
    }

    /**
     * Stops polling and playback, then releases the player. The flag tells onAttachedToWindow to
     * build a fresh one.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopPlayerAndProgress()
        player.release()
        mPlayerReleased = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A view attached again after its player was released gets a new one, back at the start
        // button.
        if (mPlayerReleased) {
            mPlayerReleased = false
            initPlayer()
            // Clearing mDuration makes the next playResource prepare the source on the new player.
            mDuration = 0
            mPlayPosition = 0
            setPlayingUI(false)
            mStartPlayImageView.visibility = View.VISIBLE
        }
    }

    /* 释放各个对象 */
    private fun stopPlayerAndProgress() {
        // Interrupts the polling thread if it is alive, disables dragging and stops the player.
        // Exceptions from those steps are printed and swallowed. After player.stop() the state is
        // IDLE, which makes playResource prepare the source again.
        if (mProgressThread?.isAlive == true) {
            mProgressThread?.interrupt()
        }
        try {
            mProgressBar.setDrag(false)
            player.stop()
            mLoadingView.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 注册窗口布局改变监听器  */
    private fun registerLayoutListener() {
        // The listener removes itself on the first layout pass, so the video container is sized
        // only once, using the screen width at that moment.
        mVideoView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                mVideoView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                resizeVideoLayout(true)
            }
        })
    }

    /**
     * 设置对应的播放视频全屏状态
     *
     * @param isFullscreen 是否全屏, true为全屏，false为缩小屏
     */
    private fun resizeVideoLayout(isFullscreen: Boolean) {
        // With isFullscreen true, the container becomes a square with the screen width on each
        // side. Otherwise it is three quarters of the width at 16:9. Example: a 1080 px screen
        // gives 1080×1080, or 810×455 when false.
        val wdWindow = resources.displayMetrics.widthPixels // 屏幕宽度
        val newX: Int // 容器宽度
        val newY: Int // 容器高度
        newX = if (isFullscreen) {
            wdWindow
        }
        // 缩小屏状态宽度
        else {
            wdWindow * 3 / 4
        }
        // 缩小屏状态高度
        newY = if (isFullscreen) {
            wdWindow
        } else {
            newX * 9 / 16
        }
        val params = mVideoLayout.layoutParams
        params.width = newX
        params.height = newY
        mVideoLayout.layoutParams = params
    }

    /**
     * 设置播放区域显示UI样式
     *
     * @param isPlaying 是否正在播放视频文件，true为播放中
     */
    private fun setPlayingUI(isPlaying: Boolean) {
        // Swaps the two buttons. While playing, continue is INVISIBLE and keeps its space; while
        // paused, stop is GONE.
        if (isPlaying) {
            mContinueImageView.visibility = View.INVISIBLE
            mStopImageView.visibility = View.VISIBLE
        } else {
            mContinueImageView.visibility = View.VISIBLE
            mStopImageView.visibility = View.GONE
        }
    }

    /**
     * 播放指定资源文件
     *
     * @param resPath 指定播放文件链接
     */
    private fun playResource(resPath: String) {
        // The spinner shows and the start button hides before either branch runs. The READY
        // callback stops the spinner later.
        mLoadingView.start()
        mStartPlayImageView.visibility = View.GONE
        try {
            // A known length skips preparing the source and restarts from 0. Preparing happens while
            // mDuration is 0, which is the first play or after STATE_ENDED clears it, or while the
            // player is idle after a stop or an error. On an exception the
            // spinner stops and the message goes to the error callback, but the start button stays
            // hidden.
            if (mDuration > 0 && player.playbackState != Player.STATE_IDLE) {
                player.seekTo(0)
                player.playWhenReady = true
                player.playbackState
                mPlayPosition = player.currentPosition.toInt()
                setPlayingUI(true)
            } else {
                prepareMediaSource(resPath)
            }
        } catch (e: Exception) {
            Log.e("VideoPlayView", "play error!")
            e.printStackTrace()
            mLoadingView.stop()
            mErrorCallback?.invoke(e.message)
        }
    }

    /**
     * 设置播放MediaSource
     *
     * @param url 指定播放文件链接
     */
    private fun prepareMediaSource(url: String) {
        // Chooses HLS when the URL contains m3u8 anywhere, and a progressive extractor source
        // otherwise. Both sources report on the main handler with no listener. Preparing with
        // playWhenReady true makes the READY callback start playback from mPlayPosition.
        val uri = Uri.parse(url)
        val mediaSource: MediaSource?
        if (url.contains("m3u8")) {
            val dataSourceFactory = DefaultDataSourceFactory(context, "studentzone")
            mediaSource = HlsMediaSource(uri, dataSourceFactory, mMainHandler, null)
        } else {
            val bandwidthMeter = DefaultBandwidthMeter()
            val dataSourceFactory =
                DefaultDataSourceFactory(context, Util.getUserAgent(context, "studentzone"), bandwidthMeter)
            val extractorsFactory = DefaultExtractorsFactory()
            mediaSource = ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, mMainHandler, null)
        }
        player.prepare(mediaSource)
        player.playWhenReady = true
    }

    //////////////////////// 公开方法
    fun setPlayListener(listener: TaskResourceListener) {
        this.mPlayListener = listener
    }

    /**
     * 设置播放资源路径
     *
     * @param resPath 资源路径地址
     */
    fun setResourcePath(resPath: String?) {
        // Only stored here. The start button, resumePlayback and playResource read it later.
        this.mResourcePath = resPath
    }

    /**
     * 设置资源名称
     *
     * @param resName 资源名称
     */
    fun setDisplayName(resName: String) {
        mResTitleTextView.text = resName
    }

    /**
     * Shows the volume bar and passes the values on; hideVolumeBar hides it again.
     */
    fun setVolume(curVolume: Int, maxVolume: Int) {
        mVolumeBarView.visibility = View.VISIBLE
        mVolumeBarView.setVolume(curVolume, maxVolume)
    }

    fun hideVolumeBar() {
        mVolumeBarView.visibility = View.GONE
    }

    fun triggerStartClick() {
        // Runs the start button's listener as if it were tapped, including the blank-path check.
        mStartPlayImageView.callOnClick()
    }

    fun hideStartButton() {
        mStartPlayImageView.visibility = View.GONE
    }

    interface OnVideoActionListener {
        fun onStop()
    }

    /**
     * When visible, moves the volume bar and drag-time label down by fixed dp top margins. The
     * changes are posted so they apply after the current layout pass. A visible value of false
     * changes nothing.
     */
    override fun onQuery(visible: Boolean, excludeMode: Boolean) {
        if (visible) {
            val volumeBarView = findViewById<VolumeBarView>(R.id.volume_bar_view)
            val timeView = findViewById<View>(R.id.video_time_textView)
            volumeBarView.post {
                val lp = volumeBarView.layoutParams as MarginLayoutParams
                lp.topMargin = DensityUtils.dp2px(context, 114.67f)
                volumeBarView.layoutParams = lp
            }
            timeView.post {
                val lp = timeView.layoutParams as MarginLayoutParams
                lp.topMargin = DensityUtils.dp2px(context, 112.67f)
                timeView.layoutParams = lp
            }
        }
    }

    fun setOnActionListener(onStopListener: OnVideoActionListener) {
        this.mActionListener = onStopListener
    }

    /**
     * Sets up a pending resume if the user's last choice was to play; resumeIfPending uses it
     * once.
     */
    fun restorePendingState() {
        mPendingResume = mWasPlaying
    }

    fun resumeIfPending() {
        // The flag is cleared before resuming, so a second call does nothing.
        if (mPendingResume) {
            mPendingResume = false
            resumePlayback()
        }
    }

    fun setErrorCallBack(action: (String?) -> Unit) {
        mErrorCallback = action
    }
}
