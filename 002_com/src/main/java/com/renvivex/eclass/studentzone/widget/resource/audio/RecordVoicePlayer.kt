package com.renvivex.eclass.studentzone.widget.resource.audio

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.renvivex.eclass.studentzone.viewmodel.AudioPlayerViewModel

/**
 * The one player of the recorded answers and the audio resources: one file or URL at a time,
 * from a position. It reports to the caller's handler (1 with [duration, position] every 200 ms
 * while playing, 3 at the end, -1 when it stops or fails), or, for a paper's audio, marks the
 * play id in the caller's view model (playing, progress, finished, paused, error).
 */
class RecordVoicePlayer private constructor() {

    companion object {
        @JvmField
        val instance = RecordVoicePlayer()
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var handler: Handler? = null
    private var viewModel: AudioPlayerViewModel? = null
    private var playId = ""

    private val ticker = object : Runnable {
        override fun run() {
            val mp = player ?: return
            send(1, intArrayOf(mp.duration, mp.currentPosition))
            viewModel?.updateProgress(playId, mp.duration.toLong(), mp.currentPosition.toLong())
            mainHandler.postDelayed(this, 200)
        }
    }

    /** Plays [url] (a URL or a local path) from [position] ms; a play already running stops first. */
    @Suppress("UNUSED_PARAMETER")
    fun play(context: Context, handler: Handler?, url: String?, position: Int, audioViewModel: AudioPlayerViewModel? = null,
             playId: String? = null, seek: Boolean = false, pauseTime: Long = 0) {
        stop()
        if (url.isNullOrBlank()) return
        this.handler = handler
        this.viewModel = audioViewModel
        this.playId = playId ?: ""
        val mp = MediaPlayer()
        player = mp
        try {
            mp.setDataSource(url)
            mp.setOnPreparedListener {
                if (position > 0) it.seekTo(position)
                it.start()
                viewModel?.markPlaying(this.playId)
                mainHandler.post(ticker)
            }
            mp.setOnCompletionListener {
                viewModel?.markFinished(this.playId)
                end(3)
            }
            mp.setOnErrorListener { _, _, _ ->
                viewModel?.markError(this.playId)
                end(-1)
                true
            }
            mp.prepareAsync()
        } catch (e: Exception) {
            viewModel?.markError(this.playId)
            end(-1)
        }
    }

    /** Stops the play (the reason is the caller's, for its log) and returns the position it reached, 0 when none ran. */
    @Suppress("UNUSED_PARAMETER")
    fun stop(reason: Int = 0): Int {
        val mp = player ?: return 0
        val position = try { mp.currentPosition } catch (e: IllegalStateException) { 0 }
        viewModel?.markPaused(playId)
        end(-1)
        return position
    }

    /** The pause of the play buttons: stops and gives the position to resume from. */
    fun getPosition(): Int = stop()

    fun currentPosition(): Int = stop()

    fun stopPlayback(): Int = stop()

    /** A seek on a stopped bar: the view model keeps the position. */
    fun reportSeekPosition(position: Long) {
        viewModel?.updateProgress(playId, player?.duration?.toLong() ?: 0, position)
    }

    /** The calling view goes away: no more reports reach its handler. */
    fun clearHandler(): RecordVoicePlayer {
        handler = null
        return this
    }

    fun release() {
        stop()
        viewModel = null
        handler = null
    }

    private fun end(what: Int) {
        mainHandler.removeCallbacks(ticker)
        player?.let {
            player = null
            it.release()
        }
        send(what, null)
    }

    private fun send(what: Int, obj: Any?) {
        handler?.let { it.sendMessage(it.obtainMessage(what, obj)) }
    }
}
