/*
 * Draws a horizontal volume bar. updateVolumeBar switches the speaker icon between enabled and
 * disabled and sizes the level image as a share of its container's width.
 */
package com.renvivex.eclass.studentzone.ui.widget.resource.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.renvivex.eclass.studentzone.R

class VolumeBarView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private lateinit var columnLayout: View
    private lateinit var columnImage: ImageView
    private lateinit var soundImage: ImageView

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_video_volume_layout, this, true)
        columnLayout = this.findViewById(R.id.volume_level_layout)
        columnImage = this.findViewById(R.id.volume_level_imageView)
        soundImage = this.findViewById(R.id.volume_sound_imageView)
        columnImage.isSelected = true
    }

    fun updateVolumeBar(max: Int, volume: Int) {
        columnImage.isSelected = true
        // A volume of zero or less shows the disabled icon.
        soundImage.setImageResource(if (volume <= 0) R.drawable.resource_volume_disable else R.drawable.resource_volume_enable)
        val columnParams = columnImage.layoutParams as FrameLayout.LayoutParams
        // The width follows volume/max. For example, max 15, volume 5 and a 300 px container give
        // 100 px. Before layout the container width is 0, so the bar stays empty.
        columnParams.width = (columnLayout.width * volume.toFloat() / max).toInt()
        columnImage.layoutParams = columnParams
    }

}
