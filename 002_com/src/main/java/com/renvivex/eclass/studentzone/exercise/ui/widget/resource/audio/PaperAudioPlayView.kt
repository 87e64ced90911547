/*
 * Inflates a layout holding a PaperAudioPlayBarView into this RelativeLayout and forwards an audio
 * link to that bar. The bar exists once construction finishes, so setAudioFileUrl can be called
 * any time after.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.resource.audio

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.media.PaperAudioPlayBarView

class PaperAudioPlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.widget_paper_audio_play_view, this, true)
        initView()
    }

    private fun initView() {
    }


    fun setAudioFileUrl(link: String) {
        // Looked up on every call instead of cached.
        val audioPlayView = findViewById<PaperAudioPlayBarView>(R.id.paperAudioPlayBarView)
        audioPlayView.setAudioUrl(link)
    }
}
