/*
 * Wraps an ExoPlayer in a custom video panel with play, pause, resume, drag-to-seek, an
 * auto-hiding control bar, a volume display and elapsed and total time labels. Clicks on the
 * start, stop and continue views and drag messages from the progress bar all act on the one shared
 * player. Two integers carry state between these paths: the current position in milliseconds, and
 * the known total length, where zero means the media must be prepared again. Player state
 * callbacks drive the UI, and a polling thread started by updateSeekBar feeds positions back to
 * the main thread through a handler. The player is released on detach and rebuilt on the next
 * attach.
 */
package com.renvivex.eclass.studentzone.ui.widget.resource.video

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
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
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.ui.widget.ProgressView
import com.renvivex.eclass.studentzone.ui.widget.resource.TaskResourceListener

import android.support.v4.content.res.ResourcesCompat

/**
 * init assigns every lateinit field: initView inflates the layout, binds the views and creates the
 * player, and initHandler creates both handlers before any click can post to them.
 */
class VideoPlayView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet)
    : RelativeLayout(context, attrs), IQueryAction {

    lateinit var mVideoView: SimpleExoPlayerView
    lateinit var player: SimpleExoPlayer
    lateinit var mBottomCoverView: ImageView
    lateinit var mActionBarLayout: ViewGroup
    lateinit var headerBarLayout: ViewGroup
    private lateinit var mVideoLayout: ViewGroup
    private lateinit var mContinueImageView: View
    lateinit var mStartPlayImageView: ImageView
    private lateinit var mStopImageView: View
    private lateinit var mCloseView: View
    private lateinit var mDragTimeTextView: TextView
    /**
     * 进度条
     */
    lateinit var mProgressBar: AudioProgressBar

    /**
     * Despite the name, holds the playback position in milliseconds: saved on pause and while
     * dragging, written by the polling thread, and used as the seek target when playback first
     * becomes ready.
     */
    var mDuration = 0

    /**
     * Total media length in milliseconds, read from the player on each READY; zero means no loaded
     * media, which makes play() prepare the source again instead of just resuming.
     */
    var mCurrentTotalTime = 0
    /**
     * 加载图标
     */
    lateinit var mLoadingView: ProgressView

    /**
     * 总时长textView
     */
    private lateinit var mTotalTimeTextView: TextView

    /**
     * 进度时长
     */
    private lateinit var mProgressTimeTextView: TextView

    /**
     * 资源标题
     */
    private lateinit var mResTitleTextView: TextView

    private lateinit var mVolumeBarView: VolumeBarView

    private lateinit var mPlayHandler: Handler

    /**
     * Set once the player first reaches READY while playing; before that, stop fully stops the
     * player and taps on the video area do not toggle the control bar.
     */
    var firstTimeReady = false

    /**
     * Main-looper handler given to the media sources for their event callbacks.
     */
    private val playHandler: Handler = Handler(Looper.getMainLooper())

    private lateinit var mProgressHandler: Handler

    private var mResourcePath: String? = null

    private var mPlayListener: TaskResourceListener? = null

    /**
     * Set by the start button and mContinueImageView, cleared by both stop views;
     * checkIfNeedReplay copies it into needRestorePlay.
     */
    private var userTriggerPlay = false

    private var needRestorePlay = false

    /**
     * Last polling thread started by updateSeekBar, interrupted by stopPlaybackVideo.
     */
    private var mThread: Thread? = null

    /**
     * Set on detach after release so the next attach knows to build a new player.
     */
    private var playerReleased = false

    private var onActionListener: OnVideoActionListener? = null

    init {
        initView()
        initHandler()
    }

    companion object {
        const val TAG = "VideoPlayView"
        /**
         * Message codes for the two handlers; END_PLAY and INIT_LOCAL_WITH_FILE reach empty
         * branches.
         */
        const val UPDATE_PROGRESS = 1
        const val INIT_LOCAL_WITH_FILE = 2
        const val END_PLAY = 3
        const val GET_AUDIO_FILE_DURATION = 4
        const val PLAY_START = 11//点击播放，进度条消失
    }

    private fun initView() {
        // Inflates with attachToRoot true, so the layout's views become children of this
        // RelativeLayout and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_video_play_view, this, true)
        mVideoLayout = findViewById(R.id.video_view_relativeLayout)
        mVideoView = findViewById(R.id.video_view)
        // mVideoView must be bound first because setupPlayer attaches the player to it.
        setupPlayer()

        mLoadingView = findViewById(com.renvivex.eclass.studentzone.common.R.id.progress_view)
        mLoadingView.updateParams(resources.getDimension(R.dimen.loading_image_wh).toInt())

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

        // The progress bar reports dragging through three codes: 1 pauses and saves the position,
        // 2 carries a Float fraction of the length for a live preview, and 3 commits the seek and
        // resumes.
        mProgressBar.setHookHandler(object : Handler() {
            override fun handleMessage(msg: Message?) {
                try {
                    if (msg == null) throw NullPointerException()
                    when (msg.what) {
                        1 -> {
                            //暂停并记录当前位置
                            player.playWhenReady = false
                            player.playbackState
                            mDuration = player.currentPosition.toInt()
                            // Showing the bars without re-arming the hide timer keeps them visible
                            // for the whole drag.
                            removeHideActionBarMsg()
                        }
                        2 -> {
                            //按拖动比例计算位置
                            val f = msg.obj as Float
                            // The fraction scales the known length; 0.25 of a 200000 ms video
                            // gives 50000 ms, shown as 00:50.
                            mDuration = (f * mCurrentTotalTime).toInt()
                            showDragTime(mDuration)
                            mDragTimeTextView.visibility = View.VISIBLE
                            setProgressTime(mCurrentTotalTime, mDuration)
                        }
                        3 -> {
                            mDragTimeTextView.visibility = View.GONE
                            // Seeks to the last preview position; updateSeekBar starts a new
                            // polling thread because the pause in code 1 ended the previous loop.
                            player.seekTo(mDuration.toLong())
                            player.playWhenReady = true
                            setPlayingUI(true)
                            updateSeekBar()
                            sendHideActionBarMsg()
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, such as an obj that is not a Float, is logged and the event
                    // dropped.
                    Log.e(TAG, TAG, e)
                }

            }
        })

        setupVideo()
        // Only acts when a non-blank path was set through setResourcePath; startPlay triggers this
        // same listener.
        mStartPlayImageView.setOnClickListener {
            userTriggerPlay = true
            val videoUrl = mResourcePath
            if (videoUrl?.isNotBlank() == true) {
                play(videoUrl)
            }
        }
        // Both stop views run the same sequence: clear the user flag, notify the action listener,
        // then pause or stop.
        mStopImageView.setOnClickListener {
            userTriggerPlay = false
            onActionListener?.onDoStopAction()
            onStopClick()
        }
        findViewById<ImageView>(R.id.img_stop_view).setOnClickListener {
            userTriggerPlay = false
            onActionListener?.onDoStopAction()
            onStopClick()
        }
        mContinueImageView.setOnClickListener {
            userTriggerPlay = true
            onContinueClick()
        }
        findViewById<ImageView>(R.id.img_continue_view).setOnClickListener {
            onContinueClick()
        }
        mCloseView.setOnClickListener {
            mPlayListener?.onCloseWin()
        }
        // Tapping the video shows the bars and restarts the 4 s hide timer, but only after the
        // first READY.
        mVideoLayout.setOnClickListener {
            if (firstTimeReady) {
                updateActionBarStatus()
            }
        }
    }

    /**
     * Builds a new SimpleExoPlayer with default track selection, load control and renderers, binds
     * it to the view with the built-in controller disabled and registers the state listener; runs
     * at construction and again on attach after a release.
     */
    private fun setupPlayer() {
        // 1. 创建一个 DefaultTrackSelector（轨迹选择器）
        val trackSelector = DefaultTrackSelector()

        // 2. 创建一个默认的 LoadControl（负载控制）
        val loadControl = DefaultLoadControl()

        // 3. 创建 SimpleExoPlayer（播放器实例）
        player = ExoPlayerFactory.newSimpleInstance(DefaultRenderersFactory(context), trackSelector, loadControl)
        mVideoView.setPlayer(player)
        mVideoView.useController = false
        player.addListener(object : Player.EventListener {
            override fun onTimelineChanged(timeline: Timeline?, manifest: Any?) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        // The length is refreshed on every READY, so it is known before any drag
                        // or resume needs it.
                        mCurrentTotalTime = player.duration.toInt()
                        // First READY while playing resumes from the saved position (0 on a fresh
                        // start), reveals the bars, starts polling and schedules their hiding;
                        // later READY states with playback requested, such as after buffering or a
                        // seek, only refresh the controls.
                        if (playWhenReady && firstTimeReady.not()) {
                            player.seekTo(mDuration.toLong())
                            // The background becomes transparent half a second later.
                            postDelayed({ mVideoView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.transparent, null)) }, 500)
                            mActionBarLayout.visibility = View.VISIBLE
                            mBottomCoverView.visibility = View.VISIBLE
                            headerBarLayout.visibility = View.VISIBLE
                            mProgressBar.setDrag(true)
                            setPlayingUI(true)
                            updateSeekBar()
                            mLoadingView.stopRotate()
                            sendHideActionBarMsg()
                            mProgressBar.updateProgress(mCurrentTotalTime, mDuration)
                            setProgressTime(mCurrentTotalTime, mDuration)
                            firstTimeReady = true
                        } else if (playWhenReady) {
                            mProgressBar.setDrag(true)
                            setPlayingUI(true)
                            updateSeekBar()
                            mLoadingView.stopRotate()
                            mProgressBar.updateProgress(mCurrentTotalTime, mDuration)
                            setProgressTime(mCurrentTotalTime, mDuration)
                        }
                    }
                    Player.STATE_BUFFERING -> {
                        // The spinner turns only while buffering with playback requested.
                        if (playWhenReady)
                            mLoadingView.startRotate()
                    }
                    Player.STATE_ENDED -> {
                        // At the end the player is stopped, the position reset to 0 and the length
                        // cleared, so the next start prepares the source again through playVideo.
                        stopPlaybackVideo()
                        if (mCurrentTotalTime > 0) {
                            mDuration = 0
                            setProgressTime(mCurrentTotalTime, mDuration)
                            mProgressBar.updateProgress(mCurrentTotalTime, mDuration)
                        }
                        setPlayingUI(false)
                        mActionBarLayout.visibility = View.GONE
                        mBottomCoverView.visibility = View.GONE
                        headerBarLayout.visibility = View.GONE
                        mStartPlayImageView.visibility = View.VISIBLE
                        mCurrentTotalTime = 0
                        mLoadingView.stopRotate()
                    }
                }
                // Runs after every state change: with playback not requested the spinner stops
                // whatever the state.
                if (playWhenReady.not()) {
                    mLoadingView.stopRotate()
                }
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            }

            override fun onSeekProcessed() {
            }

            override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
            }

            override fun onPlayerError(error: ExoPlaybackException?) {
                // The player is stopped and the length cleared, so the start button, shown again,
                // leads to a fresh prepare.
                stopPlaybackVideo()
                mCurrentTotalTime = 0
                Toast.makeText(context, "加载失败！", Toast.LENGTH_LONG).show()
                mStartPlayImageView.visibility = View.VISIBLE
                mLoadingView.stopRotate()
                Log.e("VideoPlayView", "OnError")
            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPositionDiscontinuity(reason: Int) {
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
            }
        })
    }

    /**
     * Calls play() when the saved position is within 800 ms of a known end or is 0, and otherwise
     * only sets playWhenReady; && binds tighter than ||. With length 60000 and position 59500, 500
     * < 800 so play() runs, which re-prepares only if the length is 0; at position 30000 it just
     * resumes.
     */
    private fun onContinueClick() {
        setPlayingUI(true)
        updateSeekBar()
        updateActionBarStatus()
        if (mCurrentTotalTime - mDuration < 800 && mCurrentTotalTime > 0 || mDuration == 0) {
            // mResourcePath must be non-null here, or the non-null assertion throws.
            play(mResourcePath!!)
        } else {
            player.playWhenReady = true
        }
    }

    /**
     * 等待获取音频信息时暂定即停止
     */
    fun onStopClick() {
        // Before the first READY there is no position to keep, so the player is stopped outright
        // and the view returns to the start button; afterwards it pauses, saves the position for
        // resume and keeps the bars visible.
        if (firstTimeReady.not()) {
            player.stop()
            mActionBarLayout.visibility = View.GONE
            mBottomCoverView.visibility = View.GONE
            mStartPlayImageView.visibility = View.VISIBLE
            mLoadingView.stopRotate()
        } else {
            player.playWhenReady = false
            player.playbackState
            mDuration = player.currentPosition.toInt()
            setPlayingUI(false)
            removeHideActionBarMsg()
        }
    }

    private fun updateActionBarStatus() {
        // Re-arms the hide timer: shows the bars now and hides them 4 s later.
        removeHideActionBarMsg()
        sendHideActionBarMsg()
    }

    /**
     * Cancels every pending hide message and shows all three bars; they stay visible until
     * sendHideActionBarMsg is called again.
     */
    private fun removeHideActionBarMsg() {
        mPlayHandler.removeMessages(PLAY_START)
        mActionBarLayout.visibility = View.VISIBLE
        mBottomCoverView.visibility = View.VISIBLE
        headerBarLayout.visibility = View.VISIBLE
    }

    /**
     * 隐藏控制栏
     */
    internal fun sendHideActionBarMsg() {
        // Each call queues a separate PLAY_START message for mPlayHandler, which hides the bars
        // after 4000 ms.
        mPlayHandler.sendEmptyMessageDelayed(PLAY_START, (4 * 1000).toLong())
    }

    @SuppressLint("SetTextI18n")
    private fun showDragTime(pos: Int) {
        // Milliseconds to whole seconds, then mm:ss; 125400 ms gives 125 s, shown as 02:05.
        // Minutes are not capped, so an hour shows as 60:00.
        val position = pos / 1000
        val minite = String.format("%02d", position / 60)
        val second = String.format("%02d", position % 60)
        mDragTimeTextView.text = minite + ":" + second
    }

    /**
     * With changeForVideo the video area becomes a square as wide as the screen (1080 px gives
     * 1080×1080); otherwise three quarters of the width at 16:9 (1080 gives 810×455, using integer
     * division).
     */
    private fun changeWinSize(changeForVideo: Boolean = false) {
        val screenWidth = resources.displayMetrics.widthPixels
        val newWidth: Int
        val newHeight: Int
        if (changeForVideo) {
            newWidth = screenWidth
            newHeight = newWidth
        } else {
            newWidth = screenWidth * 3 / 4
            newHeight = newWidth * 9 / 16
        }
        val params = mVideoLayout.layoutParams
        params.width = newWidth
        params.height = newHeight
        mVideoLayout.layoutParams = params
    }

    /**
     * 控制播放图标UI
     */
    internal fun setPlayingUI(isPlaying: Boolean) {
        // The continue icon goes INVISIBLE, keeping its space, while the stop icon goes GONE.
        if (isPlaying) {
            mContinueImageView.visibility = View.INVISIBLE
            mStopImageView.visibility = View.VISIBLE
        } else {
            mContinueImageView.visibility = View.VISIBLE
            mStopImageView.visibility = View.GONE
        }
    }

    private fun initHandler() {
        // Receives position updates from the polling thread and applies them on the looper of the
        // thread that built this view, since Handler() binds to the current thread.
        mProgressHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what) {
                        UPDATE_PROGRESS -> {
                            val curTimeAll = msg.obj as IntArray
                            // Updates without a positive length are dropped, so the bar is never
                            // drawn against a zero or unknown length.
                            if (curTimeAll.size < 2 || curTimeAll[0] <= 0) return
                            mProgressBar.updateProgress(curTimeAll[0], curTimeAll[1])
                            setProgressTime(curTimeAll[0], curTimeAll[1])
                        }
                        END_PLAY -> {
                        }
                        INIT_LOCAL_WITH_FILE -> {
                        }
                        GET_AUDIO_FILE_DURATION -> {
                            // Takes the length from obj as an Int.
                            mCurrentTotalTime = msg.obj as Int//一次性获取文件总时长
                            msg.what = UPDATE_PROGRESS
                            msg.obj = intArrayOf(msg.obj as Int, 0)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, TAG, e)
                }

            }
        }

        // Handles only PLAY_START, hiding the three bars when a timer from sendHideActionBarMsg
        // fires.
        mPlayHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what) {
                        PLAY_START -> {
                            mActionBarLayout.visibility = View.GONE
                            mBottomCoverView.visibility = View.GONE
                            headerBarLayout.visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, TAG, e)
                }

            }
        }
    }

    /**
     * Formats the total as "/mm:ss" and the current time as "mm:ss" from milliseconds; 125000 and
     * 50000 show "/02:05" and "00:50", and both labels become visible.
     */
    internal fun setProgressTime(allTime: Int, curTime: Int) {
        Log.i("test", "setProgressTime: $allTime, $curTime")
        val allMinute = allTime / 1000 / 60
        val allSecond = allTime / 1000 % 60
        val allTimeStr = String.format("/%02d", allMinute) + String.format(":%02d", allSecond)
        mTotalTimeTextView.text = allTimeStr
        mTotalTimeTextView.visibility = View.VISIBLE

        val curMinute = curTime / 1000 / 60
        val curSecond = curTime / 1000 % 60
        val curTimeStr = String.format("%02d", curMinute) + String.format(":%02d", curSecond)
        mProgressTimeTextView.text = curTimeStr
        mProgressTimeTextView.visibility = View.VISIBLE
    }

    internal fun updateSeekBar() {
        // Each call starts a new thread that polls every 300 ms while playback is requested and
        // the player is READY or BUFFERING, posting [length, position] to mProgressHandler and
        // writing mDuration from this background thread. The loop ends on pause, stop or end, and
        // interrupt ends it by breaking the sleep.
        mThread = object : Thread() {
            override fun run() {
                try {
                    while (player.playWhenReady && (player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_BUFFERING)) {
                        val message = mProgressHandler.obtainMessage()
                        message.what = UPDATE_PROGRESS
                        mDuration = player.currentPosition.toInt()
                        message.obj = intArrayOf(player.duration.toInt(), mDuration)
                        mProgressHandler.sendMessage(message)
                        Thread.sleep(300)
                    }
                    // A final update is sent if the position is within 700 ms of the end, so the
                    // bar reaches its end; length 60000 and position 59400 gives 600.
                    if (player.duration.toInt() - player.currentPosition.toInt() < 700) {
                        val message = mProgressHandler.obtainMessage()
                        message.what = UPDATE_PROGRESS
                        message.obj = intArrayOf(player.duration.toInt(), player.currentPosition.toInt())
                        mProgressHandler.sendMessage(message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        mThread?.start()
    }

    /**
     * 退出界面时结束播放的视频
     */
    override fun onDetachedFromWindow() {
        // Stops polling and playback before releasing the player; the flag lets onAttachedToWindow
        // build a replacement.
        super.onDetachedFromWindow()
        stopPlaybackVideo()
        player.release()
        playerReleased = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only after a release: a new player is created and the view returns to its start state
        // with length 0, so the next start prepares the source.
        if (playerReleased) {
            playerReleased = false
            setupPlayer()
            mCurrentTotalTime = 0
            setPlayingUI(false)
            mStartPlayImageView.visibility = View.VISIBLE
        }
    }

    internal fun stopPlaybackVideo() {
        // Interrupts the polling thread if running, then disables dragging and stops the player
        // and spinner; failures in these calls are printed and ignored.
        if (mThread?.isAlive == true) {
            mThread?.interrupt()
        }
        try {
            mProgressBar.setDrag(false)
            player.stop()
            mLoadingView.stopRotate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 初始化VideoView
     */
    private fun setupVideo() {
        // Waits for the first layout pass, then removes itself so the resize runs once.
        mVideoView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mVideoView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                changeWinSize(true)
            }
        })
    }

    private fun play(resPath: String) {
        // Shows the spinner and hides the start button, then either resumes the loaded media when
        // the length is above 0, recording the current position, or prepares the source from
        // resPath when the length is 0.
        mLoadingView.startRotate()
        mStartPlayImageView.visibility = View.GONE
        try {
            if (mCurrentTotalTime > 0) {
                player.playWhenReady = true
                player.playbackState
                mDuration = player.currentPosition.toInt()
                setPlayingUI(true)
            } else {
                playVideo(resPath)
            }
        } catch (e: Exception) {
            Log.e(TAG, "play error!")
            e.printStackTrace()
            mLoadingView.stopRotate()
        }
    }

    private fun playVideo(path: String) {
        val mediaSource: MediaSource
        val uri = Uri.parse(path)
        // Paths ending in "m3u8" play as HLS streams; anything else goes through an
        // ExtractorMediaSource, which detects the container with the default extractors.
        if (path.endsWith("m3u8")) {
            val mediaDataSourceFactory = DefaultDataSourceFactory(context, "studentzone")
            mediaSource = HlsMediaSource(uri, mediaDataSourceFactory, playHandler, null)
        } else {
            val bandwidthMeter = DefaultBandwidthMeter()
            val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "studentzone"), bandwidthMeter)
            val extractorsFactory = DefaultExtractorsFactory()
            mediaSource = ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, playHandler, null)
        }
        // prepare plus playWhenReady starts loading; the listener in setupPlayer takes over at
        // BUFFERING and READY.
        player.prepare(mediaSource)
        player.playWhenReady = true
    }

    fun setPlayListener(listener: TaskResourceListener) {
        mPlayListener = listener
    }

    fun setResourcePath(videoUrl: String?) {
        mResourcePath = videoUrl
    }

    fun setDisplayName(resName: String) {
        mResTitleTextView.text = resName
    }

    fun updateVolumeChange(maxMusicVolume: Int, volumn: Int) {
        // Shows the volume bar and passes both values to it; hideVolumeBar hides it again.
        mVolumeBarView.visibility = View.VISIBLE
        mVolumeBarView.updateVolumeBar(maxMusicVolume, volumn)
    }

    fun hideVolumeBar() {
        mVolumeBarView.visibility = View.GONE
    }

    /**
     * 隐藏视频播放按钮，调起视频播放
     */
    fun startPlay() {
        // Runs the start button's click listener, so it shares its non-blank path check and sets
        // the user flag.
        mStartPlayImageView.callOnClick()
    }

    /**
     * 隐藏视频播放按钮
     */
    fun hidePlayBtn() {
        mStartPlayImageView.visibility = GONE
    }

    override fun setSupportQuery(supportQuery: Boolean, hasComment: Boolean) {
        // When queries are supported, the volume bar and drag time label get top margins of 114.67
        // dp and 112.67 dp converted to pixels, posted so they apply after layout; otherwise the
        // margins stay unchanged.
        if (supportQuery) {
            val soundView = findViewById<VolumeBarView>(R.id.volume_bar_view)
            val dragTimeView = findViewById<View>(R.id.video_time_textView)
            soundView.post {
                val marginParams = soundView.layoutParams as ViewGroup.MarginLayoutParams
                marginParams.topMargin = DensityUtils.dip2px(context, 114.67f.toFloat())
                soundView.layoutParams = marginParams
            }

            dragTimeView.post {
                val marginParams = dragTimeView.layoutParams as ViewGroup.MarginLayoutParams
                marginParams.topMargin = DensityUtils.dip2px(context, 112.67f.toFloat())
                dragTimeView.layoutParams = marginParams
            }
        }
    }

    fun setOnActionListener(onStopListener: OnVideoActionListener) {
        this.onActionListener = onStopListener
    }

    interface OnVideoActionListener {
        /**
         * Called from both stop views before the pause or stop runs.
         */
        fun onDoStopAction()
    }

    fun checkIfNeedReplay() {
        // Records whether the user last started playback; checkReplay then resumes once through
        // onContinueClick and clears the record, so this must be called first.
        this.needRestorePlay = userTriggerPlay
    }

    fun checkReplay() {
        if (needRestorePlay) {
            needRestorePlay = false
            onContinueClick()
        }
    }
}
