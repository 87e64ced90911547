/*
 * Wraps a paper audio play bar and passes an audio link straight to it. All three constructors
 * chain into the last one, which inflates the layout, so the bar exists before any setter is
 * called.
 */
package com.renvivex.eclass.studentzone.ui.widget.resource.audio

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.widget.media.PaperAudioPlayBarView

class PaperAudioPlayView : RelativeLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.widget_paper_audio_play_view, this, true)
        initView()
    }

    fun setAudioFileUrl(link: String) {
        // Looks the bar up by id on each call instead of keeping a reference to it.
        findViewById<PaperAudioPlayBarView>(R.id.paperAudioPlayBarView).setAudioUrl(link)
    }

    private fun initView() {
    }

}
