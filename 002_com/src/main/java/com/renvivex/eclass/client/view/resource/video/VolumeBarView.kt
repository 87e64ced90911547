/*
 * Volume indicator inflated from a layout. A speaker icon switches between the enabled and
 * disabled drawables, and a level image's width is set to a share of its container's width.
 */
package com.renvivex.eclass.client.view.resource.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.renvivex.eclass.client.R

class VolumeBarView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private lateinit var columnLayout: View
    private lateinit var columnImage: ImageView
    private lateinit var soundImage: ImageView

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.widget_video_volume_layout_client, this, true)
        columnLayout = findViewById<View>(R.id.volume_level_layout)
        columnImage = findViewById(R.id.volume_level_imageView)
        soundImage = findViewById(R.id.volume_sound_imageView)

        columnImage.isSelected = true
    }

    fun setVolume(maxVolume: Int, volume: Int) {
        columnImage.isSelected = true
        soundImage.setImageResource(if (volume <= 0)
            R.drawable.resource_volume_disable else R.drawable.resource_volume_enable)
        // The cast needs the level image's parent in the inflated layout to supply
        // FrameLayout.LayoutParams.
        val params = columnImage.layoutParams as FrameLayout.LayoutParams
        // Width is proportional to volume; with a 300 px container, maxVolume 15 and volume 5, the
        // bar is 100 px. Before layout the container width is 0, so the bar is 0 px too.
        params.width = (columnLayout.width.toFloat() * volume / maxVolume).toInt()
        columnImage.layoutParams = params
    }
}
