/*
 * Resource view that wraps an AudioPlayBarView and adds a loading spinner and a width rule. The
 * spinner turns from the bar's onStart until its first progress, stop or completion callback,
 * covering the wait before audio begins. Stopping goes either through the bar or straight to the
 * shared RecordVoicePlayer, so leaving the window also halts playback.
 */
package com.renvivex.eclass.client.view.resource

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import com.renvivex.eclass.client.R
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer

class AudioPlayView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null) : RelativeLayout(context, attrs), IResourceView {

    private lateinit var audioPlayBarView: AudioPlayBarView
    private lateinit var loadingView: ProgressView

    private var taskListener: TaskResourceListener? = null
    private var finished: Boolean = false


    init {
        initView()
    }

    private fun initView() {

        LayoutInflater.from(context).inflate(R.layout.widget_audio_play_view_client, this, true)
        audioPlayBarView = findViewById(R.id.audio_play_bar_view)
        loadingView = findViewById(R.id.progress_view)
        loadingView.visibility = View.GONE
        // The spinner size comes from a dimension resource, rounded down to whole pixels.
        loadingView.setLoadingSize(context.resources.getDimension(R.dimen.loading_image_wh).toInt())

        // the play bar takes three quarters of the screen width
        audioPlayBarView.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                audioPlayBarView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val resource = resources
                val width = resource.displayMetrics.widthPixels * 3 / 4
                var params = audioPlayBarView.layoutParams
                params.width = width
                audioPlayBarView.layoutParams = params
            }

        })

        audioPlayBarView.setPlayListener(object : AudioPlayBarView.AudioPlayListener{

            override fun onStart() {
                loadingView.startRotation()
            }

            override fun onStop() {
                loadingView.stopRotation()
            }

            override fun onProgress() {
                loadingView.stopRotation()
            }

            override fun onComplete() {
                loadingView.stopRotation()
            }

        })
    }

    fun setPlayListener(listener: TaskResourceListener){
        this.taskListener = listener
    }

    /**
     * Only stores the URL in the bar; playback waits until the user presses play.
     */
    fun setAudioFileUrl(audioUrl: String){
        audioPlayBarView.setAudioUrl(audioUrl)
    }

    /**
     * Stops the shared player directly rather than through the bar, so the bar's drag state and
     * queued drag messages are left as they are.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RecordVoicePlayer.instance.stopPlayback()
    }

    fun setFinished(){
        this.finished = true
    }

    override fun stopResource() {
        audioPlayBarView.stopPlayback()
    }

    /**
     * Releasing does nothing beyond stopping.
     */
    override fun releaseResource() {
        stopResource()
    }

    companion object {


    }

}
