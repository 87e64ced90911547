/*
 * Shows a drawer of filter chips in a three-column grid, with full-width header rows wherever a
 * filter has a null value. Filters come from StudyTaskViewModel, either pushed through
 * observeFilters or pulled by loadFilters. They are copied into filterVOs, so toggles and Reset
 * only change the drawer's own list. Each changed index is posted to changedPositions, whose
 * observer rebinds that one row. Only the OK button writes the copies back to the view model,
 * reloads the tasks and reports through the callback whether any filter is still selected.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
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

import com.renvivex.eclass.studentzone.common.getColorCompat
import com.renvivex.eclass.studentzone.common.getColorStateListCompat
import com.renvivex.eclass.studentzone.common.getDrawableCompat
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.observableNotNull
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskFilterVO

import kotlinx.android.synthetic.main.layout_study_task_drawer.view.*

class StudyTaskDrawer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val studyTaskViewModel by viewModelDelegate(StudyTaskViewModel::class)

    // Receives hasSelectedFilter() after each OK click. It may be null, and then nothing is
    // reported.
    private var filterChangeCallback: ((Boolean) -> Unit)? = null
    // Holds the drawer's working copies of the filters. The adapter reads positions straight from
    // this list.
    private val filterVOs = ArrayList<StudyTaskFilterVO>()
    // Carries the index of a row whose selection just changed. observeViewModel turns each posted
    // index into notifyItemChanged for that row.
    private val changedPositions = MutableLiveData<Int>()

    // Turns a dimension resource id into whole pixels, for the decoration and the row styling.
    private val dimenResolver: (res: Int) -> Int = {
        resources.getDimensionPixelSize(it)
    }

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_study_task_drawer, this, true)

        (this.recyclerViewFilters.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        // Three columns. Header rows span all of them through isFullSpan, which is set in
        // FilterViewHolder.
        recyclerViewFilters.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        recyclerViewFilters.addItemDecoration(
            SpaceItemDecoration(
                dimenResolver(R.dimen.drawer_item_space),
                dimenResolver(R.dimen.drawer_header_space)
            )
        )

        // The order matters: the copies are handed over and the tasks reloaded before the event
        // and the callback read the view model's selection state.
        textViewOK.setOnClickListener {
            studyTaskViewModel.replaceFilters(filterVOs)
            studyTaskViewModel.reloadStudyTasks()

            FridayUtil.trackEventWithProps(
                "pad_task_filtrate_confirm_click",
                mapOf(FridayConstants.FridayEventProps.stuSelectCondition to studyTaskViewModel.getSelectCondition())
            )

            filterChangeCallback?.invoke(studyTaskViewModel.hasSelectedFilter())
        }

        // Reset only clears the local copies. The view model is unchanged until OK is pressed.
        textViewReset.setOnClickListener {
            FridayUtil.trackEvent("pad_task_filtrate_reset_click")
            deselectAll()
        }

        observeViewModel()
    }

    fun setFilterChangeCallBack(filterChangeCallback: ((Boolean) -> Unit)?) {
        this.filterChangeCallback = filterChangeCallback
    }

    // Rebuilds the list from the view model's current selection. Unconfirmed toggles in the drawer
    // are discarded.
    fun loadFilters() {
        renderFilters(studyTaskViewModel.getSelectedFilters())
    }

    // Only rows that were selected are cleared and posted, so rows already off are not rebound.
    private fun deselectAll() {
        filterVOs.forEachIndexed { index, filterVO ->
            if (!filterVO.selected) {
                return@forEachIndexed
            }
            filterVO.selected = false
            changedPositions.value = index
        }
    }

    // Stores it.copy() of each filter rather than the caller's objects, then sets a fresh adapter
    // so every row binds again from the new list.
    private fun renderFilters(filters: ArrayList<StudyTaskFilterVO>) {
        filterVOs.clear()
        filters.forEach {
            filterVOs.add(it.copy())
        }

        recyclerViewFilters.adapter = FilterAdapter()
    }

    private fun observeViewModel() {
        // The view's context must be a FragmentActivity or this cast throws. It also serves as the
        // lifecycle owner for both subscriptions.
        val lifecycleOwner: LifecycleOwner = context as FragmentActivity
        studyTaskViewModel.observeFilters(lifecycleOwner).subscribeBy({ renderFilters(it) })
        changedPositions.observableNotNull(lifecycleOwner).subscribeBy({
            recyclerViewFilters.adapter?.notifyItemChanged(it)
        })
    }

    private inner class SpaceItemDecoration(
        private val itemSpace: Int,
        private val headerSpace: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Header rows (view type 1) get only bottom spacing. Chip rows split itemSpace across
            // the three spans.
            val position = parent.getChildAdapterPosition(view)
            if (parent.adapter?.getItemViewType(position) == 1) {
                outRect.bottom = headerSpace
            } else {
                val spanIndex = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
                // With itemSpace 12, spans 0, 1 and 2 get left 0, 4 and 8 and right 8, 4 and 0.
                // That gives 12 px between neighbouring columns and none at the outer edges.
                outRect.left = itemSpace * spanIndex / 3
                outRect.right = itemSpace - (spanIndex + 1) * itemSpace / 3
                outRect.bottom = itemSpace
            }
        }
    }

    private inner class FilterAdapter : RecyclerView.Adapter<FilterViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            return FilterViewHolder(context, viewType == 1, TextView(context))
        }

        override fun getItemViewType(position: Int): Int {
            // A filter with a null value is treated as a section header (type 1), not as a
            // selectable chip.
            return if (filterVOs[position].value == null) 1 else 0
        }

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            val filterVO = filterVOs[position]
            (holder.itemView as TextView).run {
                text = filterVO.name

                // Headers get neither a selected state nor a click listener, so only chips can be
                // toggled.
                if (getItemViewType(position) == 0) {
                    isSelected = filterVO.selected
                    setOnClickListener { toggleFilter(filterVO) }
                }
            }
        }

        override fun getItemCount(): Int {
            return filterVOs.size
        }

        /**
         * Every item whose hash equals the clicked item's hash taken before the flip is toggled,
         * and its index is posted for rebinding.
         */
        private fun toggleFilter(filterVO: StudyTaskFilterVO) {
            // Taken once up front: toggling changes the hash of the matched item
            val hashCode = filterVO.hashCode()
            filterVOs.forEachIndexed { index, it ->
                if (it.hashCode() == hashCode) {
                    it.selected = !it.selected
                    changedPositions.value = index
                }
            }
        }
    }

    // All rows are plain TextViews styled here in code. isHeader picks between the header style
    // and the chip style.
    private inner class FilterViewHolder(context: Context, isHeader: Boolean, itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView as TextView
            itemView.maxLines = 1
            itemView.includeFontPadding = false
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_minor))

            // A header spans the full width at a fixed height, in secondary text colour, with a
            // title icon at its start.
            if (isHeader) {
                itemView.layoutParams = StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    isFullSpan = true
                }
                itemView.gravity = Gravity.CENTER_VERTICAL
                itemView.height = dimenResolver(R.dimen.drawer_header_height)
                itemView.setTextColor(resources.getColorCompat(R.color.textSecondary))
                itemView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_title,
                    0, 0, 0
                )
                itemView.compoundDrawablePadding = dimenResolver(R.dimen.drawer_drawable_padding)
            } else {
                // Chips are centred and cut to one line with an ellipsis. Their text colour and
                // background come from selectors, which follow the isSelected state set in
                // onBindViewHolder.
                itemView.gravity = Gravity.CENTER
                itemView.ellipsize = TextUtils.TruncateAt.END
                val verticalPadding = dimenResolver(R.dimen.drawer_item_vertical_padding)
                val horizontalPadding = dimenResolver(R.dimen.drawer_item_horizontal_padding)
                itemView.setPadding(
                    horizontalPadding,
                    verticalPadding,
                    horizontalPadding,
                    verticalPadding
                )
                itemView.setTextColor(resources.getColorStateListCompat(R.color.study_task_filter_button_text_color))
                itemView.background =
                    resources.getDrawableCompat(R.drawable.selector_button_round_without_stroke_bg)
            }
        }
    }

    companion object {
    }
}
