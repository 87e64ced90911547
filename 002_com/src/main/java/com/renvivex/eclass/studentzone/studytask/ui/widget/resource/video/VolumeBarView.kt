/*
 * Shows a volume level as a bar whose width is the volume's share of the maximum, next to a
 * speaker icon. setVolume reads the container's measured width, so it only sizes the bar correctly
 * once the view has been laid out.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget.resource.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.renvivex.eclass.studentzone.studytask.R

class VolumeBarView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private lateinit var columnImage: ImageView
    private lateinit var columnLayout: View
    private lateinit var soundImage: ImageView

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.widget_video_volume_layout, this, true)
        columnLayout = findViewById(R.id.volume_level_layout)
        columnImage = findViewById(R.id.volume_level_imageView)
        soundImage = findViewById(R.id.volume_sound_imageView)
        columnImage.isSelected = true
    }

    fun setVolume(maxVolume: Int, volume: Int) {
        columnImage.isSelected = true
        // A volume of zero or below shows the disabled icon.
        soundImage.setImageResource(if (volume > 0) R.drawable.resource_volume_enable else R.drawable.resource_volume_disable)
        val params = columnImage.layoutParams as FrameLayout.LayoutParams
        // Float division avoids truncating the ratio. A 200 px container with max 15 and volume 6
        // gives 200 * 6 / 15 = 80 px.
        params.width = (columnLayout.width * volume.toFloat() / maxVolume).toInt()
        columnImage.layoutParams = params
    }
}
