/*
 * Inflates a picture layout with a name label and a close view. loadPicture hands one URL to
 * ImageLoader.displayOriginImg, which receives both a zoomable image view and a subsampling scale
 * image view. A close click only notifies the listener given to setPlayListener. Child views are
 * looked up by id on each call and not cached.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget.resource.picture

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.renvivex.eclass.client.view.photo.ZoomImageView
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.widget.resource.TaskResourceListener

class PictureShowView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    /**
     * Null until set, so a close click before then does nothing.
     */
    private var playListener: TaskResourceListener? = null

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.widget_view_resource_pic, this, true)

        findViewById<View>(R.id.view_close_view).setOnClickListener {
            playListener?.onCloseWin()
        }
    }

    fun loadPicture(url: String) {
        // Caps zoom at 4x on the scale view before the image is handed over.
        findViewById<SubsamplingScaleImageView>(R.id.scaleImageView).maxScale = 4f
        ImageLoader
                .displayOriginImg(url, findViewById<ZoomImageView>(R.id.pic_view_imageView), findViewById<SubsamplingScaleImageView>(R.id.scaleImageView))

    }

    fun setPlayListener(listener: TaskResourceListener) {
        this.playListener = listener
    }

    fun setDisplayName(resName: String) {
        findViewById<TextView>(R.id.text_view_pic_name).text = resName
    }

    companion object
}
