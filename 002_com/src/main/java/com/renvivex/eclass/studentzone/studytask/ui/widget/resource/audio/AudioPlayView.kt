/*
 * Inflates an audio layout with a title, a play bar and a loading spinner, and the caller fills it
 * through setAudioFileUrl, setDisplayName and setPlayListener. Playback callbacks from the play
 * bar drive the spinner. It starts when playback starts and stops on the first progress report, on
 * end or on completion. The close view stops the bar's playback before it tells the listener.
 * Detaching the view from its window stops the shared RecordVoicePlayer instance.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget.resource.audio

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.base.widget.ProgressView
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.widget.media.AudioPlayBarView
import com.renvivex.eclass.studentzone.widget.resource.TaskResourceListener
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer

class AudioPlayView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private lateinit var mAudioPlayBarView: AudioPlayBarView
    /**
     * Null until setPlayListener is called, so a close click before then only stops playback.
     */
    private var playListener: TaskResourceListener? = null
    private lateinit var mCloseView: View
    private var closed: Boolean = false
    private lateinit var mTitleTextView: TextView
    private lateinit var mLoadingView: ProgressView

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.widget_audio_play_view, this, true)

        mTitleTextView = this.findViewById(R.id.text_view_resource_title)

        mAudioPlayBarView = this.findViewById(R.id.audio_play_bar_view)

        mLoadingView = this.findViewById(R.id.progress_view)

        // The spinner starts hidden and is run only from the play bar's callbacks.
        mLoadingView.visibility = View.GONE
        mLoadingView.setSpinnerSize(context.resources.getDimension(R.dimen.loading_image_wh).toInt())

        // Size the play bar to three quarters of the screen width once it has been laid out
        mAudioPlayBarView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes the resize run once. Changing the layout
                // params causes a new layout pass, which would otherwise call this again each
                // time.
                mAudioPlayBarView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Multiplying before dividing keeps integer precision. A 1080 px wide screen gives
                // 1080 * 3 / 4 = 810 px, whereas 3 / 4 alone would be 0.
                val width = resources.displayMetrics.widthPixels * 3 / 4
                mAudioPlayBarView.layoutParams.width = width
                // Reassigning the same params object makes the view request a new layout, so the
                // changed width takes effect.
                mAudioPlayBarView.layoutParams = mAudioPlayBarView.layoutParams
            }
        })

        mCloseView = this.findViewById(R.id.view_close_view)
        mCloseView.setOnClickListener {
            mAudioPlayBarView.stopPlayback()
            playListener?.onCloseWin()
        }

        mAudioPlayBarView.setPlayListener(object : AudioPlayBarView.AudioPlayListener {
            override fun onPlayStart() {
                mLoadingView.start()
            }

            override fun onPlayEnd() {
                mLoadingView.stop()
            }

            // A progress report also stops the spinner, so it shows only from start until playback
            // is under way.
            override fun onProgress() {
                mLoadingView.stop()
            }

            override fun onPlayComplete() {
                mLoadingView.stop()
            }
        })
    }

    fun setPlayListener(listener: TaskResourceListener) {
        this.playListener = listener
    }

    fun setAudioFileUrl(audioUrl: String) {
        mAudioPlayBarView.setAudioUrl(audioUrl)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the shared player instance rather than the play bar.
        RecordVoicePlayer.instance.stop()
    }

    fun setDisplayName(resName: String) {
        mTitleTextView.text = resName
    }

    fun markClosed() {
        closed = true
    }

    companion object
}
