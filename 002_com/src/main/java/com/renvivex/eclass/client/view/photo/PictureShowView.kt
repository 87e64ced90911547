/*
 * Shows one picture, loaded from a URL by Glide into a zoomable image view, together with a name
 * label and a close control that reports to a TaskResourceListener. The layout is inflated in the
 * constructor, so loadPicture and setDisplayName can find their child views from the start.
 */
package com.renvivex.eclass.client.view.photo

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.view.resource.IResourceView
import com.renvivex.eclass.client.view.resource.TaskResourceListener

class PictureShowView(context: Context, attributeSet: AttributeSet? = null) : RelativeLayout(context, attributeSet), IResourceView {

    private var listener: TaskResourceListener? = null

    init {
        initState()
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.widget_view_resource_pic_viewpage_client, this, true)
        // A click before setPlayListener has been called does nothing, because listener stays null
        // until then.
        findViewById<View>(R.id.view_close_view).setOnClickListener {
            listener?.onCloseWin()
        }
    }

    fun loadPicture(url: String) {
        // Glide binds the request to this view's lifecycle, and the ZoomImageView is looked up in
        // the inflated layout on each call.
        Glide.with(this)
                .load(url)
                .into(findViewById<ZoomImageView>(R.id.pic_view_imageView))
    }

    fun setPlayListener(listener: TaskResourceListener) {
        this.listener = listener
    }

    override fun stopResource() {

    }

    override fun releaseResource() {
        // Releasing goes through the same path as stopping.
        stopResource()
    }

    private fun initState() {

    }

    fun setDisplayName(resName: String) {
        val textView = findViewById<TextView>(R.id.text_view_pic_name)
        textView.text = resName
    }
}
