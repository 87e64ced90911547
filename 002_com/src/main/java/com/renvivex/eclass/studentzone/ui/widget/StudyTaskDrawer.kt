/*
 * Shows study-task filters in a drawer as a three-column staggered grid, with full-width headers,
 * and passes every user action to StudyTaskViewModel. The view model drives what is shown. Each
 * refreshed filter list replaces the adapter outright, and each selection change rebinds only the
 * position it reports. Tapping an item asks the view model to toggle that filter. OK refreshes the
 * task list and then logs the chosen conditions. Reset logs the tap and then clears all
 * selections. An item whose value is null is treated as a header, and both the adapter and the
 * spacing decoration rely on that rule.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.graphics.Rect
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.getCompatColor
import com.renvivex.eclass.studentzone.common.getCompatColorStateList
import com.renvivex.eclass.studentzone.common.getCompatDrawable
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.vo.task.StudyTaskFilterVO

import kotlinx.android.synthetic.main.layout_study_task_drawer.view.*

class StudyTaskDrawer @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    // SPAN_COUNT sets both the layout manager's column count and the decoration's gap arithmetic,
    // so the two always agree.
    companion object {
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_HEADER = 1
        private const val SPAN_COUNT = 3
    }

    private val studyTaskViewModel by viewModelDelegate(StudyTaskViewModel::class)
    // Converts a dimension resource into whole pixels for padding, heights and spacing.
    private val getDimen: (Int) -> Int = { resources.getDimensionPixelSize(it) }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_study_task_drawer, this, true)
        (recyclerViewFilters.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        recyclerViewFilters.layoutManager = StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL)
        recyclerViewFilters.addItemDecoration(
                SpaceItemDecoration(
                        getDimen(R.dimen.drawer_item_space), getDimen(R.dimen.drawer_header_space)
                )
        )
        // Refreshes before logging, so the event records the conditions the refresh was started
        // with.
        textViewOK.setOnClickListener {
            studyTaskViewModel.refreshStudyTasks()
            val map = mapOf(FridayConstants.FridayEventProps.STU_SELECT_CONDITION to studyTaskViewModel.getAllSelectCondition())
            FridayUtil.onEvent("pad_task_filtrate_confirm_click", map)
        }
        textViewReset.setOnClickListener {
            FridayUtil.onEvent("pad_task_filtrate_reset_click")
            studyTaskViewModel.clearFiltersSelected()
        }
        // Runs after inflation, because the subscriptions touch recyclerViewFilters.
        subscribeData()
    }

    private fun subscribeData() {
        (context as FragmentActivity).let {
            studyTaskViewModel.observeFiltersRefreshed(it).subscribes { filters ->
                recyclerViewFilters.adapter = FilterAdapter(context, ArrayList(filters))
            }
            studyTaskViewModel.observeFilterSelectedChanged(it).subscribes { position ->
                recyclerViewFilters.adapter?.notifyItemChanged(position)
            }
        }
    }

    inner class FilterAdapter(val context: Context, val filterVOs: List<StudyTaskFilterVO>) : RecyclerView.Adapter<FilterViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            // The item is a bare TextView. All styling happens once in FilterViewHolder, based on
            // the view type.
            val itemView = TextView(context)
            return FilterViewHolder(context, viewType == VIEW_TYPE_HEADER, itemView)
        }

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            val filterVO = filterVOs[position] ?: return
            (holder.itemView as TextView).apply {
                text = filterVO.name
                // Only items get a selected state and a click listener. Holders are recycled per
                // view type, so header holders never pick up an item's listener.
                if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                    isSelected = filterVO.selected
                    setOnClickListener {
                        studyTaskViewModel.toggleFilterSelected(filterVO)
                    }
                }
            }
        }

        override fun getItemViewType(position: Int) : Int {
            // For example, a filter with a null value becomes a full-width title row, and any
            // non-null value becomes a selectable cell.
            return if (filterVOs[position]?.value == null) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
        }

        override fun getItemCount(): Int {
            return filterVOs.size
        }
    }

    // Styles the TextView once, when it is created. Binding later changes only its text, selection
    // and click listener.
    inner class FilterViewHolder(context: Context, isHeader: Boolean, itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            (itemView as TextView).apply {
                maxLines = 1
                includeFontPadding = false
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_minor))
                if (isHeader) {
                    layoutParams = StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT).apply {
                        // isFullSpan stretches the header across all three columns.
                        isFullSpan = true
                    }
                    gravity = Gravity.CENTER_VERTICAL
                    // Fixes the header text height after its layout params are set.
                    height = getDimen(R.dimen.drawer_header_height)
                    setTextColor(this@StudyTaskDrawer.resources.getCompatColor(R.color.textSecondary))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_title, 0, 0, 0)
                    compoundDrawablePadding = getDimen(R.dimen.drawer_drawable_padding)
                } else {
                    gravity = Gravity.CENTER
                    ellipsize = TextUtils.TruncateAt.END
                    val verticalPadding = getDimen(R.dimen.drawer_item_vertical_padding)
                    val horizontalPadding = getDimen(R.dimen.drawer_item_horizontal_padding)
                    setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                    // The colour state list and the selector background make the cell follow
                    // isSelected set during binding.
                    setTextColor(this@StudyTaskDrawer.resources.getCompatColorStateList(R.color.study_task_filter_button_text_color))
                    background = this@StudyTaskDrawer.resources.getCompatDrawable(R.drawable.selector_button_round_without_stroke_bg)
                }
            }
        }
    }

    private inner class SpaceItemDecoration(val itemSpace: Int, val headerSpace: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            val adapter = parent.adapter
            // A header gets only bottom spacing and skips the column split below.
            if (adapter != null && adapter.getItemViewType(itemPosition) == VIEW_TYPE_HEADER) {
                outRect.bottom = headerSpace
                return
            }
            // spanIndex gives the column this child has been placed in, from 0 to SPAN_COUNT - 1.
            val spanIndex = (view.layoutParams as StaggeredGridLayoutParams).spanIndex

            // Split the gap between columns so every span keeps the same width
            outRect.left = spanIndex * itemSpace / SPAN_COUNT
            // For itemSpace 30, column 0 gets left 0 and right 20, column 1 gets 10 and 10, and
            // column 2 gets 20 and 0. The gaps between neighbours add up to 30, and the outer
            // edges stay flush.
            outRect.right = itemSpace - (spanIndex + 1) * itemSpace / SPAN_COUNT
            // Puts itemSpace below every item cell, which gives the vertical gap between rows.
            outRect.bottom = itemSpace
        }
    }
}
