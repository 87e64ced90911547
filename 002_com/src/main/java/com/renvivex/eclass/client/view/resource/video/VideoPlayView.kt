/*
 * Plays a video resource from a path inside a custom layout with ExoPlayer, using its own start,
 * pause, resume, seek, size and close controls instead of ExoPlayer's controller. A tap on the
 * start image calls startPlay, which either resumes a source that is already prepared or builds an
 * HLS or progressive source. The player listener then shows the controls, starts a background
 * thread that posts the position to progressHandler every 300 ms, and resets the view when
 * playback ends or fails. currentPosition and duration, both in milliseconds, are shared by the
 * listener, that thread, the seek-bar hook and the buttons; a duration of 0 marks that no source
 * is ready, so the next start prepares again. Controls hide four seconds after being shown through
 * a delayed message on playHandler, and the player is released on detach, end or error and rebuilt
 * by the next prepare.
 */
package com.renvivex.eclass.client.view.resource.video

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
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.utils.ToastUtils
import com.renvivex.eclass.client.view.exam.AudioProgressBar
import com.renvivex.eclass.client.view.resource.IResourceView
import com.renvivex.eclass.client.view.resource.ProgressView
import com.renvivex.eclass.client.view.resource.TaskResourceListener

/**
 * 视频资源播放View
 */
class VideoPlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs), IResourceView {

    /** exoplayer  */
    private lateinit var player: SimpleExoPlayer
    /** 播放器已释放时为true  */
    private var playerReleased = false
    /** 首次就绪后置为true  */
    private var isFullScreen: Boolean = false

    /** 进度条时间计算、刷新处理  */
    private lateinit var progressHandler: Handler
    /** View的显示隐藏事件处理  */
    private lateinit var playHandler: Handler

    /**
     * Container whose width and height applyLayoutSize sets; videoView inside it is the surface
     * the player renders to.
     */
    private lateinit var videoView: SimpleExoPlayerView
    private lateinit var videoLayout: ViewGroup
    private lateinit var actionBarLayout: ViewGroup
    /**
     * Seeking by drag is enabled with setDrag(true) once playback is ready and disabled again when
     * the player is released; drag phases arrive through the hook handler set in initViews.
     */
    private lateinit var progressBar: AudioProgressBar
    private lateinit var continueImageView: View
    private lateinit var stopImageView: View
    private lateinit var closeView: View
    private lateinit var maxSizeImageView: View
    private lateinit var smallSizeImageView: View
    private lateinit var startPlayImageView: ImageView
    private lateinit var progressTimeTextView: TextView
    private lateinit var totalTimeTextView: TextView
    private lateinit var resTitleTextView: TextView
    private lateinit var dragTimeTextView: TextView
    //底部显示栏
    private lateinit var bottomCoverView: ImageView
    //音量控制bar
    private lateinit var volumeBarView: VolumeBarView

    /**
     * Spinner started when playback is requested or buffering, and stopped on ready, end, error,
     * release or any state change without playWhenReady.
     */
    private lateinit var loadingView: ProgressView

    /** 播放头  */
    private var currentPosition: Int = 0
    /** 总时长  */
    private var duration: Int = 0
    /** 进度条刷新  */
    private var progressThread: Thread? = null
    /** 播放View事件监听  */
    private var playListener: TaskResourceListener? = null
    /** 播放资源地址  */
    private var resourcePath: String? = null
    /** 主线程Handler  */
    private val mainHandler = Handler(Looper.getMainLooper())


    /**
     * Views are looked up and the player is created before the handlers exist; nothing during
     * construction posts to progressHandler or playHandler, only later clicks and player callbacks
     * do.
     */
    init {
        initViews()
        initHandlers()
    }

    private fun initViews() {
        // Inflating with attachToRoot true makes the layout's children part of this view, so the
        // findViewById calls below search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.widget_video_play_view_client, this, true)

        this.videoLayout = findViewById(R.id.video_view_relativeLayout)
        this.videoView = findViewById(R.id.video_view)
        // Must follow the videoView lookup, because initPlayer attaches the new player to that
        // view.
        initPlayer()

        this.loadingView = findViewById(R.id.progress_view)
        this.loadingView.setLoadingSize(context.resources.getDimension(R.dimen.loading_image_wh).toInt())
        this.actionBarLayout = findViewById(R.id.video_play_action_bar_layout)
        this.progressBar = findViewById(R.id.video_view_play_audioProgressBar)
        this.continueImageView = findViewById(R.id.video_view_continue_view)
        this.startPlayImageView = findViewById(R.id.video_start_play_imageView)
        this.stopImageView = findViewById(R.id.video_view_stop_view)
        this.closeView = findViewById(R.id.view_close_view)
        this.progressTimeTextView = findViewById(R.id.video_view_play_time_textView)
        this.totalTimeTextView = findViewById(R.id.video_view_total_time_textView)
        this.bottomCoverView = findViewById(R.id.video_bottom_imageView)//进度条底部遮盖
        this.maxSizeImageView = findViewById(R.id.video_view_size_max_view)
        this.smallSizeImageView = findViewById(R.id.video_view_size_small_view)
        this.resTitleTextView = findViewById(R.id.text_view_resource_title)
        this.dragTimeTextView = findViewById(R.id.video_time_textView)

        this.volumeBarView = findViewById(R.id.volume_bar_view)

        // Receives the drag phases of the seek bar: what 1 pauses and keeps controls visible, what
        // 2 maps the drag fraction to a time, what 3 seeks there and resumes.
        progressBar.setHookHandler(object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what) {
                        1 -> {
                            player.playWhenReady = false
                            player.playbackState
                            currentPosition = player.currentPosition.toInt()
                            showControlsView()
                        }
                        2 -> {
                            // msg.obj is a fraction of the whole length, e.g. 0.25 of a 200000 ms
                            // video gives 50000 ms, shown as 00:50 in the drag label.
                            currentPosition = (msg.obj as Float * duration).toInt()
                            updateDragTime(currentPosition)//更新TextView拖拽业务
                            dragTimeTextView.visibility = View.VISIBLE
                            updateTimeLabels(duration, currentPosition)//更新时间显示
                        }
                        3 -> {
                            dragTimeTextView.visibility = View.GONE
                            // The seek happens only when the drag ends, using the position last
                            // computed by what 2, so intermediate drag steps only move the labels.
                            player.seekTo(currentPosition.toLong())
                            player.playWhenReady = true
                            setPlayingUI(true)
                            startProgressThread()
                            postHideControls()
                        }
                    }
                } catch (e: Exception) {
                    Log.e("VideoPlayView", "VideoPlayView", e)
                }

            }
        })

        // Sizes the video area once, on the first layout pass.
        setupLayoutListener()

        // Does nothing while the path is null or blank, so setResourcePath must come first.
        this.startPlayImageView.setOnClickListener {
            resourcePath?.let {
                if (!it.isBlank()) {
                    this@VideoPlayView.startPlay(it)
                }
            }
        }

        stopImageView.setOnClickListener { this@VideoPlayView.pausePlayback() }
        // Each action has two clickable views, the text-bar image and a separate image view, wired
        // to the same method.
        findViewById<ImageView>(R.id.img_stop_view).setOnClickListener { pausePlayback() }

        continueImageView.setOnClickListener { this@VideoPlayView.resumePlayback() }
        findViewById<ImageView>(R.id.img_continue_view).setOnClickListener { resumePlayback() }

        closeView.setOnClickListener { playListener?.onCloseWin() }

        maxSizeImageView.setOnClickListener {
            applyLayoutSize(true)
            maxSizeImageView.visibility = View.INVISIBLE
            smallSizeImageView.visibility = View.VISIBLE
            // A pending hide message means the controls are showing and counting down; the timer
            // restarts so the size change stays visible for a full four seconds.
            if (playHandler.hasMessages(MSG_HIDE_CONTROLS)) showControlsAndHide()
        }

        smallSizeImageView.setOnClickListener {
            applyLayoutSize(false)
            maxSizeImageView.visibility = View.VISIBLE
            smallSizeImageView.visibility = View.INVISIBLE
            if (playHandler.hasMessages(MSG_HIDE_CONTROLS)) showControlsAndHide()
        }

        // Taps on the video show the controls only after the first ready playback has set
        // isFullScreen.
        videoLayout.setOnClickListener { if (isFullScreen) showControlsAndHide() }
    }

    /**
     * Tells the listener to close before pausing; the player itself stays alive here.
     */
    override fun stopResource() {
        playListener?.onCloseWin()
        pausePlayback()
    }

    /**
     * Only stops; the player is released in onDetachedFromWindow, on error or at the end of
     * playback.
     */
    override fun releaseResource() {
        stopResource()
    }

    /**
     * Runs at construction and again from prepareMediaSource whenever a previous player was
     * released, attaching each new instance to videoView.
     */
    private fun initPlayer() {
        player = ExoPlayerFactory.newSimpleInstance(DefaultRenderersFactory(context),
                DefaultTrackSelector(), DefaultLoadControl())
        videoView.player = player
        // Hides ExoPlayer's built-in controls so only this layout's buttons drive playback.
        videoView.setUseController(false)

        player.addListener(object: Player.EventListener {
            override fun onTimelineChanged(timeline: Timeline, o: Any?) {}
            override fun onTracksChanged(ts: TrackGroupArray, trackSelections: TrackSelectionArray) {}
            override fun onPositionDiscontinuity(loadingCount: Int) {}
            override fun onSeekProcessed() {}
            override fun onLoadingChanged(isLoading: Boolean) {}
            override fun onRepeatModeChanged(state: Int) {}
            override fun onShuffleModeEnabledChanged(isPlaying: Boolean) {}
            override fun onPlaybackParametersChanged(pbParams: PlaybackParameters) {}
            // Releases the player so prepareMediaSource will create a fresh one, and shows the
            // start image again for a retry.
            override fun onPlayerError(error: ExoPlaybackException) {
                releasePlayerResources()
                // With duration 0, the next startPlay prepares the source again instead of just
                // resuming.
                duration = 0
                ToastUtils.showToast(context, "加载失败！")
                startPlayImageView.visibility = View.VISIBLE
                loadingView.stopRotation()
                Log.e("VideoPlayView", "OnError")
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> if (playWhenReady) loadingView.startRotation()
                    Player.STATE_READY -> {
                        // Refreshed on every ready state, so the progress labels use the length
                        // reported by the current source.
                        duration = player.duration.toInt()
                        // Taken once per view: isFullScreen becomes true below and nothing resets
                        // it, so later ready states go to the lighter branch.
                        if (playWhenReady && !isFullScreen) {
                            // Restores the stored position, which is 0 for a new start or where
                            // playback was paused.
                            player.seekTo(currentPosition.toLong())
                            // Clears the video background half a second after the first ready
                            // state.
                            postDelayed(object : Runnable {
                                override fun run() {
                                    videoView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.transparent, null))
                                }
                            }, 500)

                            actionBarLayout.visibility = View.VISIBLE
                            bottomCoverView.visibility = View.VISIBLE
                            progressBar.setDrag(true)//激活进度条控制
                            setPlayingUI(true)

                            startProgressThread()

                            loadingView.stopRotation()

                            // Controls shown by the first ready state hide themselves after four
                            // seconds.
                            postHideControls()

                            progressBar.updatePlayProgress(duration, currentPosition)
                            updateTimeLabels(duration, currentPosition)

                            isFullScreen = true
                        } else if (playWhenReady) {
                            progressBar.setDrag(true)//激活进度条控制
                            setPlayingUI(true)

                            startProgressThread()

                            loadingView.stopRotation()

                            progressBar.updatePlayProgress(duration, currentPosition)
                            updateTimeLabels(duration, currentPosition)
                        }
                    }
                    // Ending releases the player and clears duration, so pressing start again
                    // prepares the source from the beginning.
                    Player.STATE_ENDED -> {
                        releasePlayerResources()
                        // Only resets the bar when a length was known, avoiding an update with a
                        // zero duration.
                        if (duration > 0) {
                            currentPosition = 0
                            updateTimeLabels(duration, currentPosition)
                            progressBar.updatePlayProgress(duration, currentPosition)
                        }
                        setPlayingUI(false)
                        actionBarLayout.visibility = View.GONE
                        bottomCoverView.visibility = View.GONE
                        startPlayImageView.visibility = View.VISIBLE
                        duration = 0

                        loadingView.stopRotation()
                    }
                }
                // Covers pauses in any state, including buffering, so the spinner never keeps
                // turning while paused.
                if (!playWhenReady) loadingView.stopRotation()

            }

        })


    }

    /**
     * Each call starts a new thread and stores it in progressThread, which releasePlayerResources
     * interrupts.
     */
    private fun startProgressThread() {
        this.progressThread = object : Thread(){
            override fun run() {
                try {
                    // Posts [duration, position] every 300 ms while playback is requested and the
                    // state is ready or buffering, so a pause or end stops the loop.
                    while (player.playWhenReady && (player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_BUFFERING)){
                        val msg = progressHandler.obtainMessage()
                        msg.what = 1
                        currentPosition = player.currentPosition.toInt()
                        msg.obj = intArrayOf(player.duration.toInt(), currentPosition)
                        progressHandler.sendMessage(msg)
                        Thread.sleep(300)
                    }
                    // When the loop ends within 700 ms of the end, one last update is posted so
                    // the bar and labels reach the final time.
                    if (player.duration.toInt() - player.currentPosition.toInt() < 700){
                        val msg = progressHandler.obtainMessage()
                        msg.what = 1
                        msg.obj = intArrayOf(player.duration.toInt(), player.currentPosition.toInt())
                        progressHandler.sendMessage(msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.also { it.start() }
    }

    /**
     * Releasing on detach frees the player once the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releasePlayerResources()
    }

    /**
     * Interrupting makes Thread.sleep throw, which the thread's catch handles and ends.
     * playerReleased tells prepareMediaSource to build a new player before the next prepare.
     */
    private fun releasePlayerResources() {
        progressThread?.let {
            if (it.isAlive) {
                it.interrupt()
            }
        }
        try {
            progressBar.setDrag(false)
            player.release()
            playerReleased = true
            loadingView.stopRotation()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setupLayoutListener() {
        videoView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed before resizing so the layout change it causes does not trigger it
                // again.
                videoView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                applyLayoutSize(false)
            }
        })
    }

    /**
     * Shows the spinner and hides the start image before choosing between resuming and preparing.
     */
    private fun startPlay(videoPath: String) {
        loadingView.startRotation()
        startPlayImageView.visibility = View.GONE
        try {
            // A known duration means a source is already prepared, so this path only keeps the
            // position, resumes and switches the buttons instead of preparing again.
            if (duration > 0) {
                player.playWhenReady = true
                player.playbackState
                currentPosition = player.currentPosition.toInt()
                setPlayingUI(true)
            } else {
                // Reached on first play and after an end or error, since both leave duration at 0.
                prepareMediaSource(videoPath)
            }
        } catch (e: Exception) {
            Log.e("VideoPlayView", "play error!")
            e.printStackTrace()
            loadingView.stopRotation()
        }

    }

    /**
     * Recreates the player first if it was released, then sets playWhenReady so playback starts as
     * soon as the source is ready.
     */
    private fun prepareMediaSource(videoPath: String) {
        if (playerReleased) {
            initPlayer()
            playerReleased = false
        }
        val videoUri = Uri.parse(videoPath)
        // Any path containing m3u8 is treated as an HLS stream; other paths use the
        // extractor-based progressive source.
        val mediaSource: MediaSource = if (videoPath.contains("m3u8")) {
            val dataSourceFactory = DefaultDataSourceFactory(context, "studentzone")
            HlsMediaSource(videoUri, dataSourceFactory, mainHandler, null)
        } else {
            val bandwidthMeter = DefaultBandwidthMeter()
            val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "studentzone"), bandwidthMeter)
            val extractorsFactory = DefaultExtractorsFactory()
            ExtractorMediaSource(videoUri, dataSourceFactory, extractorsFactory, mainHandler, null)
        }
        player.prepare(mediaSource)
        player.playWhenReady = true
    }

    fun setPlayListener(listener: TaskResourceListener) {
        playListener = listener
    }

    fun setResourcePath(path: String?) {
        resourcePath = path
    }

    fun setDisplayName(resName: String) {
        resTitleTextView.text = resName
    }

    /**
     * Showing the bar on every update keeps it visible until hideVolumeBar is called.
     */
    fun setVolume(percent: Int, maxVolume: Int) {
        volumeBarView.visibility = View.VISIBLE
        volumeBarView.setVolume(percent, maxVolume)
    }

    fun hideVolumeBar() {
        volumeBarView.visibility = View.GONE
    }

    fun hideStartPlayImage() {
        startPlayImageView.visibility = View.GONE
    }

    /**
     * Max size is a square of the screen width; small size is three quarters of the width at 16:9,
     * e.g. a 1080 px wide screen gives 1080x1080 or 810x455 after integer division.
     */
    private fun applyLayoutSize(isMaxSize: Boolean) {
        val displayMetrics = resources.displayMetrics
        var width = displayMetrics.widthPixels
        val height: Int
        if (isMaxSize) {
            height = width
        } else {
            width = width * 3 / 4
            height = width * 9 / 16
        }
        val layoutParams = videoLayout.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        videoLayout.layoutParams = layoutParams
        // The close button is hidden while the video is maximized.
        if (isMaxSize) {
            closeView.visibility = View.INVISIBLE
        } else closeView.visibility = View.VISIBLE
    }

    /**
     * Switches between the pause button while playing and the continue button while paused.
     */
    private fun setPlayingUI(isPlaying: Boolean) {
        if (isPlaying) {
            continueImageView.visibility = View.INVISIBLE
            stopImageView.visibility = View.VISIBLE
        } else {
            continueImageView.visibility = View.VISIBLE
            stopImageView.visibility = View.GONE
        }
    }

    /**
     * Both handlers are created on the thread running the constructor, so the progress thread's
     * messages are handled there, not on the background thread.
     */
    private fun initHandlers() {
        progressHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what) {
                        1 -> {
                            val times = msg.obj as IntArray
                            // Skips updates whose length is 0 or negative, so the bar is only
                            // moved once a duration is known.
                            if (times.size >= 2 && times[0] > 0) {
                                progressBar.updatePlayProgress(times[0], times[1])
                                updateTimeLabels(times[0], times[1])
                            }
                        }
                        2 -> {
                        }
                        3 -> {
                        }
                        4 -> {
                            duration = msg.obj as Int
                            msg.what = 1
                            msg.obj = intArrayOf(msg.obj as Int, 0)
                        }
                        else -> {
                        }
                    }
                } catch (e: Exception) {
                    Log.e("VideoPlayView", "VideoPlayView", e)
                }

            }
        }

        // Only MSG_HIDE_CONTROLS does anything: it hides the action bar and the bottom cover.
        playHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                try {
                    when (msg.what) {
                        MSG_HIDE_CONTROLS -> {
                            actionBarLayout.visibility = View.GONE
                            bottomCoverView.visibility = View.GONE
                        }
                        else -> {
                        }
                    }
                } catch (e: Exception) {
                    Log.e("VideoPlayView", "VideoPlayView", e)
                }

            }
        }
    }

    /**
     * Formats minutes and seconds with two digits, e.g. 65400 ms becomes 65 s and 01:05; minutes
     * are not wrapped into hours.
     */
    @SuppressLint("SetTextI18n")
    private fun updateDragTime(milli: Int) {
        val seconds = milli / 1000
        val min = String.format("%02d", seconds / 60)
        val sec = String.format("%02d", seconds % 60)
        dragTimeTextView.text = min + ":" + sec
    }

    /**
     * Total time gets a leading slash so the two labels read as position/total, e.g. 65400 and
     * 125000 ms show 01:05 and /02:05.
     */
    private fun updateTimeLabels(duration: Int, currentPosition: Int) {
        Log.i("test", "setProgressTime: $duration, $currentPosition")
        var seconds = duration / 1000
        var min = String.format("/%02d", seconds / 60)
        var sec = String.format(":%02d", seconds % 60)
        totalTimeTextView.text = min + sec
        totalTimeTextView.visibility = View.VISIBLE

        seconds = currentPosition / 1000
        min = String.format("%02d", seconds / 60)
        sec = String.format(":%02d", seconds % 60)
        progressTimeTextView.text = min + sec
        progressTimeTextView.visibility = View.VISIBLE
    }

    /**
     * Updates the buttons and starts progress updates before deciding how to play.
     */
    private fun resumePlayback() {
        setPlayingUI(true)
        startProgressThread()
        showControlsAndHide()
        // Read as (near the end) or at position 0: with duration 60000 and position 59500 the 500
        // ms left is under 800, so playback starts over through startPlay, which relies on a path
        // set by setResourcePath.
        if (duration > 0 && duration - currentPosition < 800 || currentPosition == 0) {
            startPlay(resourcePath!!)
        } else player.playWhenReady = true
    }

    /**
     * Stores the position so a later resume or first-ready seek continues from it, and keeps the
     * controls visible with no hide pending.
     */
    private fun pausePlayback() {
        player.playWhenReady = false
        player.playbackState
        currentPosition = player.currentPosition.toInt()
        setPlayingUI(false)
        showControlsView()
    }

    /**
     * Shows the controls and schedules them to hide four seconds later.
     */
    private fun showControlsAndHide() {
        showControlsView()
        postHideControls()
    }

    /**
     * Cancels any pending hide first, so an earlier timer cannot hide controls that were just
     * shown again.
     */
    private fun showControlsView() {
        playHandler.removeMessages(MSG_HIDE_CONTROLS)
        actionBarLayout.visibility = View.VISIBLE
        bottomCoverView.visibility = View.VISIBLE
    }

    /**
     * Delay is 4000 ms; showControlsView removes this message, so only the latest request hides
     * the controls.
     */
    private fun postHideControls() {
        playHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 4000)
    }

    companion object {

        private const val MSG_HIDE_CONTROLS = 11
    }

}
