/*
 * Shows one picture by URL in an inflated layout with a name label and a close control. Tapping
 * close calls onCloseWin on the TaskResourceListener given to setPlayListener, and does nothing
 * until one is set. showPicByUrl caps zoom on the subsampling view, then passes the URL and both
 * image views to ImageLoader.displayOriginImg.
 */
package com.renvivex.eclass.studentzone.ui.widget.resource.picture

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.ui.widget.ZoomImageView
import com.renvivex.eclass.studentzone.ui.widget.resource.TaskResourceListener

class PictureShowView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private var mListener: TaskResourceListener? = null

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_view_resource_pic, this, true)
        this.findViewById<View>(R.id.view_close_view).setOnClickListener {
            mListener?.onCloseWin()
        }
    }

    fun showPicByUrl(url: String) {
        // Zoom on the subsampling view stops at MAX_SCALE, four times the base scale.
        this.findViewById<SubsamplingScaleImageView>(R.id.scaleImageView).setMaxScale(MAX_SCALE)
        ImageLoader.displayOriginImg(url, this.findViewById<ZoomImageView>(R.id.pic_view_imageView) as ImageView, this.findViewById<SubsamplingScaleImageView>(R.id.scaleImageView))
    }

    fun setPlayListener(listener: TaskResourceListener) {
        this.mListener = listener
    }

    fun setDisplayName(resName: String) {
        this.findViewById<TextView>(R.id.text_view_pic_name).text = resName
    }

    companion object {
        private const val MAX_SCALE = 4f
    }


}
