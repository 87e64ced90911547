/*
 * Shows a teacher's recommended answers as a two-column RecyclerView of RecommendImage tiles. A
 * caller passes a grid flag and the answer list to showRecommendAnswers. It stores the flag, picks
 * one of two spacing decorations and installs a new SubjectPictureAdapter. The adapter reads the
 * stored flag on each bind to size the tiles. Tapping a tile opens RecommendAnswerActivity with
 * the view model's task id and that answer.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.activity.task.report.RecommendAnswerActivity
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.RecommendImage
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RecommendAnswerVO
import kotlinx.android.synthetic.main.task_paper_recommend_view.view.*

class TeacherRecommendAnswerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0) : LinearLayout(context, attrs, defStyleAttrs) {
    private val viewModel by viewModelDelegate(ExerciseReportDetailViewModel::class)
    // Read by createImageLayoutParams at bind time; it is set before the adapter is replaced, so
    // the new tiles get the size that matches this call.
    private var gridMode = false

    init {
        inflate(context, R.layout.task_paper_recommend_view, this)
    }

    // Both modes use two columns and differ only in decoration and tile size. Removing the
    // decoration before adding it stops repeated calls from stacking the same offsets twice. A new
    // adapter is built on every call, so the old list is replaced, not diffed.
    fun showRecommendAnswers(isGrid: Boolean, dataList: List<RecommendAnswerVO>) {
        visibility = View.VISIBLE
        gridMode = isGrid
        if (isGrid) {
            recyclerViewRecommend.layoutManager = GridLayoutManager(recyclerViewRecommend.context, 2)
            recyclerViewRecommend.overScrollMode = OVER_SCROLL_NEVER
            recyclerViewRecommend.removeItemDecoration(gridDecoration)
            recyclerViewRecommend.addItemDecoration(gridDecoration)
            recyclerViewRecommend.adapter = SubjectPictureAdapter(dataList)
        } else {
            recyclerViewRecommend.layoutManager = GridLayoutManager(recyclerViewRecommend.context, 2)
            recyclerViewRecommend.removeItemDecoration(listDecoration)
            recyclerViewRecommend.addItemDecoration(listDecoration)
            recyclerViewRecommend.overScrollMode = OVER_SCROLL_NEVER
            recyclerViewRecommend.adapter = SubjectPictureAdapter(dataList)
        }
    }

    // These properties are initialized after the init block, in declaration order, so they are
    // ready only once construction has finished.
    private val itemSpacing = DensityUtils.dp2px(context, 13.7f)
    private val rowSpacing = DensityUtils.dp2px(context, 13.7f)
    private val gridDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Adapter position mod 2 gives the column. A view with no adapter position (-1) gives
            // -1, so neither branch sets its left offset.
            val column = parent.getChildAdapterPosition(view) % 2
            if (column == 0) {
                outRect.left = 0
            }
            if (column == 1) {
                // Integer division: only half the item spacing goes before the right column, and
                // any odd pixel is dropped.
                outRect.left = itemSpacing / 2
            }
            // Every item gets the same top gap, including those in the first row.
            outRect.top = rowSpacing
        }
    }
    private val gridSpacing = DensityUtils.dp2px(context, 6.7f)
    private val listDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val column = position % 2
            if (column == 0) {
                outRect.left = 0
            }
            if (column == 1) {
                // For example, position 3 is column 1 of the second row, so it gets left =
                // gridSpacing and, below, top = gridSpacing * 2.
                outRect.left = gridSpacing
            }
            // only rows after the first get a top gap
            if (position > 1) {
                outRect.top = gridSpacing * 2
            }
        }
    }

    inner class SubjectPictureAdapter(private val dataList: List<RecommendAnswerVO>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createImageViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder always returns an ImageViewHolder; there
            // is only one view type.
            bindImageViewHolder(holder as ImageViewHolder, position)
        }

        fun createImageViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            // Tiles are built in code, not inflated, so their size comes only from the layout
            // params set in bindImage.
            return ImageViewHolder(RecommendImage(context))
        }

        fun bindImageViewHolder(holder: ImageViewHolder, position: Int) {
            bindImage(holder.image, dataList[position])
        }

        private fun bindImage(image: RecommendImage, vo: RecommendAnswerVO) {
            // Params are reset on every bind because a recycled tile may have been sized under the
            // other mode.
            image.layoutParams = createImageLayoutParams()
            image.loadImage(vo.answerUrl)
            image.setOnClickListener {
                // taskId is read from the view model when the tile is tapped, not when it is
                // bound.
                RecommendAnswerActivity.start(image.context, viewModel.taskId, vo)
            }
            image.setData(vo)
        }

        private fun createImageLayoutParams(): LayoutParams {
            // Sizes are converted from dp for the current screen; grid mode uses the larger tile.
            return if (gridMode) {
                LayoutParams(DensityUtils.dp2px(context, 224.7f), DensityUtils.dp2px(context, 135.9f))
            } else {
                LayoutParams(DensityUtils.dp2px(context, 153.3f), DensityUtils.dp2px(context, 92.7f))
            }
        }
    }

    inner class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This throws a cast exception if the holder is given any view other than a
         * RecommendImage.
         */
        val image = view as RecommendImage
    }
}
