package com.renvivex.eclass.client.view.exam

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import com.renvivex.eclass.client.view.resource.IResourceView
import com.renvivex.eclass.studentzone.widget.resource.office.OfficeFileView as OfficeViewer

/**
 * The material pager's page of an office file (document, sheet, slides, PDF): the student zone's
 * office viewer as one of the pager's resource views.
 */
class OfficeFileView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), IResourceView {

    private val viewer = OfficeViewer(context, attrs)

    init {
        viewer.hideHeader()
        addView(viewer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun load(fileUrl: String?) {
        if (fileUrl.isNullOrEmpty()) return
        viewer.loadFile(fileUrl, Uri.parse(fileUrl).lastPathSegment ?: "")
    }

    fun destroy() = viewer.destroyWebView()

    override fun loadResource() {}

    override fun releaseResource() = destroy()
}
