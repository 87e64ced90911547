/*
 * Shows one knowledge point's explanation text, up to two explanation-video buttons and a paged
 * image strip with left and right arrows. bindData stores the image list, resets the video
 * buttons, sets the text, then fills the videos and the images. The stored list is shared with the
 * scroll listener set up in the constructor, which uses its size to decide when the right arrow
 * hides. Video buttons open a player activity with the video URL, and KnowledgeImageAdapter serves
 * the image pages.
 */
package com.lantara.xizhi_course.business.questionreview.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import com.lantara.xizhi_course.R
import com.lantara.xizhi_common.bean.ImageData
import com.lantara.xizhi_common.utils.ktx.gone
import com.lantara.xizhi_common.utils.ktx.invisible
import com.lantara.xizhi_common.utils.ktx.setNoFastClick
import com.lantara.xizhi_common.utils.ktx.visible
import com.lantara.xizhi_common.utils.ktx.smoothScrollToNext
import com.lantara.xizhi_common.utils.ktx.smoothScrollToPrevious
import com.lantara.xizhi_course.dto.bean.CQTTopicBean
import com.lantara.xizhi_course.dto.bean.CQTVideoBean
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView
import kotlinx.android.synthetic.main.xizhi_layout_knowledge_detail.view.*

/**
 * 知识点详情
 */
class KnowledgeDetailView : ConstraintLayout {

    // Last image list passed to bindData; the scroll listener reads its size to find the last
    // page.
    private var images:List<ImageData>? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.xizhi_layout_knowledge_detail, this, true)
        // Snapping makes a fling settle on one page, so the visible positions checked below
        // describe whole pages.
        PagerSnapHelper().attachToRecyclerView(knowledge_point_images)
        knowledge_point_images.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Arrows are recomputed only once scrolling stops: both are shown, then the left
                // one is hidden on the first page and the right one on the last. For example, with
                // 3 images the right arrow hides when the last visible position is 2. With no list
                // the target is -1, so the right arrow stays shown.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = (recyclerView.layoutManager as LinearLayoutManager)
                    iv_left.visible()
                    iv_right.visible()
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        iv_left.invisible()
                    }
                    if (layoutManager.findLastVisibleItemPosition() == (images?.size
                            ?: 0) - 1
                    ) {
                        iv_right.invisible()
                    }
                }
            }
        })
    }

    fun bindData(bean: CQTTopicBean?) {
        bindData(bean?.explanation, bean?.video, bean?.explanation_images)
    }

    fun bindData(
        introduction: String? = null,
        videos: List<CQTVideoBean>? = null,
        images: List<ImageData>? = null,
    ) {
        // Stored before initImages runs, so the scroll listener sees the same list the adapter
        // shows.
        this.images = images
        // Both buttons are hidden first, so a rebind with fewer videos leaves no button from the
        // previous bind visible.
        layout_video_1.gone()
        layout_video_2.gone()
        // The this. prefix selects the layout's text view, not the parameter of the same name.
        this.introduction.text = introduction
        initVideos(videos)
        initImages(images)

    }

    /**
     * 解释视频
     */
    private fun initVideos(videos: List<CQTVideoBean>?) {
        if (videos == null || videos.isNullOrEmpty()) return
        // Only indexes 0 and 1 map to buttons, so with three videos the third is ignored. Each
        // click handler captures its own url.
        for (i in videos.indices) {
            val url = videos[i].url
            when (i) {
                0 -> {
                    layout_video_1.visible()
                    layout_video_1.setNoFastClick {
                        jumpVideoActivity(url)
                    }
                }
                1 -> {
                    layout_video_2.visible()
                    layout_video_2.setNoFastClick {
                        jumpVideoActivity(url)
                    }
                }
            }
        }
    }

    /**
     * 解释图片
     */
    private fun initImages(images: List<ImageData>?) {
        val data = images ?: run {
            hideImagesView()
            return
        }

        // One image shows the strip without arrows, and more than one wires the arrows to page
        // back and forth. An empty list falls to the else branch and is hidden like null.
        when (val size = data.size) {
            1 -> {
                iv_left.invisible()
                iv_right.invisible()
                knowledge_point_images.visible()
                knowledge_point_images.adapter = KnowledgeImageAdapter(data)
            }
            else ->
                if (size > 1) {
                    val adapter = KnowledgeImageAdapter(data)
                    iv_left.setOnClickListener {
                        knowledge_point_images.smoothScrollToPrevious()
                    }
                    iv_right.visible()
                    iv_right.setOnClickListener {
                        knowledge_point_images.smoothScrollToNext()
                    }
                    knowledge_point_images.visible()
                    knowledge_point_images.adapter = adapter
                } else {
                    hideImagesView()
                }
        }
    }

    private fun hideImagesView() {
        iv_left.invisible()
        iv_right.invisible()
        knowledge_point_images.gone()
    }

    // The URL is passed as the intent data for the player to read (the homework module's player).
    private fun jumpVideoActivity(url: String) {
        //视频模式
        val intent = Intent().setClassName(context, "com.lantara.xizhi_homework.business.vedioplay.VedioPlayerActivity")
        // The player is named by a class string, so it is resolved at run time in the context's
        // package.
        val uri = Uri.parse(url)
        intent.data = uri
        context.startActivity(intent)
    }
}
