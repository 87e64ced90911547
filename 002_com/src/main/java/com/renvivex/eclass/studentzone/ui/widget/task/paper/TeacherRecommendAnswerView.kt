/*
 * Shows a teacher's recommended answers as a two-column grid of image tiles and opens a detail
 * screen when a tile is tapped. The caller passes a full-screen flag and the answer list to
 * setData. setData makes the view visible, stores the flag, and sets up the inflated RecyclerView
 * with a grid layout, one of two spacing decorations and a new adapter. The adapter builds one
 * RecommendImage per answer and sizes it from the stored flag when the item is bound. Each click
 * reads the task id from the report view model.
 */
package com.renvivex.eclass.studentzone.ui.widget.task.paper

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.ui.activity.task.report.RecommendAnswerActivity
import com.renvivex.eclass.studentzone.ui.widget.exercise.RecommendImage
import com.renvivex.eclass.studentzone.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.vo.exercise.RecommendAnswerVO

class TeacherRecommendAnswerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Read only when a tile is clicked, to pass the current task id to the detail screen.
     */
    private val viewModel: ExerciseReportDetailViewModel by viewModelDelegate(ExerciseReportDetailViewModel::class)
    /**
     * Set by setData and read by buildLayoutParams, so it decides the tile size of items bound
     * after the last setData call.
     */
    private var isFullScreen = false
    private val spaceH = DensityUtils.dip2px(context, 13.7f)
    private val spaceTop = DensityUtils.dip2px(context, 13.7f)
    private val spaceV = DensityUtils.dip2px(context, 6.7f)
    /**
     * Spacing for full-screen mode: the right column is pushed in by half of spaceH, and every
     * tile, including the first row, gets a spaceTop gap above it.
     */
    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // The adapter position modulo SPAN_COUNT gives the column; for example, position 5
            // gives 1, the right column.
            val position = parent.getChildAdapterPosition(view) % SPAN_COUNT
            if (position == 0) {
                outRect.left = 0
            }
            if (position == 1) {
                outRect.left = spaceH / SPAN_COUNT
            }

            outRect.top = spaceTop

        }
    }
    /**
     * Spacing for compact mode: the right column is offset by the full spaceV, so position 3 gets
     * left spaceV and top spaceV * 2, while positions 0 and 1 get no top gap.
     */
    private val itemDecorationV = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position % SPAN_COUNT == 0) {
                outRect.left = 0
            }
            if (position % SPAN_COUNT == 1) {
                outRect.left = spaceV
            }

            // every row after the first gets a top gap
            if (position > 1) {
                outRect.top = spaceV * 2
            }
        }
    }


    init {
        inflate(context, R.layout.task_paper_recommend_view, this)
    }

    fun setData(fullScreen: Boolean, dataList: List<RecommendAnswerVO>) {
        visibility = View.VISIBLE
        this.isFullScreen = fullScreen

        if (fullScreen) {
            findViewById<RecyclerView>(R.id.recyclerViewRecommend).apply {
                layoutManager = GridLayoutManager(context, SPAN_COUNT)
                overScrollMode = View.OVER_SCROLL_NEVER
                // Removing before adding keeps repeated setData calls from stacking the same
                // decoration and doubling the gaps.
                removeItemDecoration(itemDecoration)
                addItemDecoration(itemDecoration)
                // A new adapter is created on each call, so the whole list is rebound with the
                // current isFullScreen.
                adapter = SubjectPictureAdapter(dataList)
            }
        } else {
            findViewById<RecyclerView>(R.id.recyclerViewRecommend).apply {
                layoutManager = GridLayoutManager(context, SPAN_COUNT)
                removeItemDecoration(itemDecorationV)
                addItemDecoration(itemDecorationV)
                overScrollMode = View.OVER_SCROLL_NEVER
                adapter = SubjectPictureAdapter(dataList)
            }
        }
    }

    inner class SubjectPictureAdapter(val data: List<RecommendAnswerVO>) : RecyclerView.Adapter<ImageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            // Tiles are built in code instead of being inflated, so parent and viewType are
            // unused.
            val recommendImage = RecommendImage(context)
            return ImageViewHolder(recommendImage)
        }

        override fun getItemCount() = data.size

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            holder.imgPicture.buildImageLayout(data[position])
        }

        /**
         * Layout params are reapplied on every bind so that recycled tiles take the current mode's
         * size; the task id is read when the tile is clicked, not when it is bound.
         */
        private fun RecommendImage.buildImageLayout(vo: RecommendAnswerVO) {
            layoutParams = buildLayoutParams()
            showPicture(vo.answerUrl)
            setOnClickListener {
                RecommendAnswerActivity.start(context, viewModel.currentTaskId, vo)
            }
            setData(vo)
        }

        /**
         * Full-screen tiles are 224.7 by 135.9 dp and compact ones 153.3 by 92.7 dp, both about
         * 1.65 times as wide as they are tall, converted to pixels for this context.
         */
        private fun buildLayoutParams(): LinearLayout.LayoutParams {
            return if (isFullScreen) {
                LinearLayout.LayoutParams(DensityUtils.dip2px(context, 224.7f), DensityUtils.dip2px(context, 135.9f))
            } else {
                LinearLayout.LayoutParams(DensityUtils.dip2px(context, 153.3f), DensityUtils.dip2px(context, 92.7f))
            }
        }
    }

    inner class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast holds because onCreateViewHolder only ever creates RecommendImage views.
         */
        val imgPicture = view as RecommendImage
    }

    companion object {
        /**
         * Shared by the grid layout manager and both decorations, which work out an item's column
         * from position % SPAN_COUNT.
         */
        private const val SPAN_COUNT = 2
    }
}
