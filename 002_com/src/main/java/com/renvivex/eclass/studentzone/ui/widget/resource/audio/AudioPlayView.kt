/*
 * Shows a titled audio player for a task resource, with a close button and a loading spinner. The
 * inner play bar reports playback through a listener set in initView: the spinner rotates on start
 * and stops on play, error or completion. Closing releases the play bar and then tells the
 * TaskResourceListener passed to setPlayListener. Detaching the view stops the shared
 * RecordVoicePlayer instance.
 */
package com.renvivex.eclass.studentzone.ui.widget.resource.audio

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.widget.ProgressView
import com.renvivex.eclass.studentzone.ui.widget.media.AudioPlayBarView
import com.renvivex.eclass.studentzone.ui.widget.resource.TaskResourceListener

/**
 * The only constructor takes a non-null AttributeSet, so the view is made with attributes, as when
 * it is inflated from a layout file.
 */
class AudioPlayView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    companion object {
        const val TAG = "AudioPlayView"
    }

    private lateinit var mTitleTextView: TextView
    private lateinit var mAudioPlayBarView: AudioPlayBarView
    private lateinit var mCloseView: View
    private lateinit var mLoadingView: ProgressView

    private var mIsRelease: Boolean = false
    private var mListener: TaskResourceListener? = null

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_audio_play_view, this, true)
        mTitleTextView = findViewById(R.id.text_view_resource_title)
        mAudioPlayBarView = findViewById(R.id.audio_play_bar_view)
        mLoadingView = findViewById(com.renvivex.eclass.studentzone.common.R.id.progress_view)
        mLoadingView.visibility = View.GONE
        mLoadingView.updateParams(context.resources.getDimension(R.dimen.loading_image_wh).toInt())
        // Runs once, after the first layout pass, and removes itself at once so later layouts
        // don't set the width again.
        mAudioPlayBarView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mAudioPlayBarView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Three quarters of the screen width in pixels, multiplied before dividing in
                // integer math; for example, 1080 pixels gives 810.
                val width = resources.displayMetrics.widthPixels * 3 / 4
                val params = mAudioPlayBarView.layoutParams
                params.width = width
                mAudioPlayBarView.layoutParams = params
            }
        })
        mCloseView = findViewById(R.id.view_close_view)
        mCloseView.setOnClickListener {
            // The bar is released before the listener is called, so it is already released when
            // the caller reacts to the close.
            mAudioPlayBarView.release()
            mListener?.onCloseWin()
        }
        mAudioPlayBarView.setPlayListener(object : AudioPlayBarView.AudioPlayListener {
            override fun onStart() {
                mLoadingView.startRotate()
            }

            override fun onError() {
                mLoadingView.stopRotate()
            }

            override fun onPlay() {
                mLoadingView.stopRotate()
            }

            override fun onComplete() {
                mLoadingView.stopRotate()
            }
        })
    }

    fun setPlayListener(listener: TaskResourceListener) {
        mListener = listener
    }

    fun setAudioFileUrl(audioUrl: String) {
        mAudioPlayBarView.setAudioUrl(audioUrl)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the shared player whenever this view leaves the window, even if the close button
        // was never pressed.
        RecordVoicePlayer.getInstance().stop()
    }

    fun setDisplayName(resName: String) {
        mTitleTextView.text = resName
    }

    fun release() {
        mIsRelease = true
    }
}
