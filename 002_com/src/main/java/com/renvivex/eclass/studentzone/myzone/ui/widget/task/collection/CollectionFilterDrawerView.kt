/*
 * Shows filter options from CollectionViewModel in a three-column staggered grid, where items with
 * a null value become full-width section headers and the rest are toggle buttons. refreshFilters
 * reloads the list from buildFilterList and opens the drawer. Tapping an option flips its selected
 * flag in place. OK writes the selected codes and names back into the view model, notifies the
 * listener and closes the drawer, while reset only clears the flags. Opening and closing go
 * through the nullable drawerLayout, so they do nothing until setDrawerLayout has been given one.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.task.collection

import android.content.Context
import android.graphics.Rect
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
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
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.viewmodel.CollectionViewModel
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.CollectionResFilterVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.selectedSubjectName
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.selectedSubjects
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.selectedTypeName
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.selectedTypes

import kotlinx.android.synthetic.main.layout_filter_subject_drawer.view.*

class CollectionFilterDrawerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // The OK click calls this after the view model properties and LiveData have been set, so a
    // listener can read the new filter right away.
    interface OnFilterConfirmListener {
        fun onFilterConfirmed()
    }

    companion object

    // This is the adapter's backing list. Toggles and reset mutate these same objects in place,
    // and refreshFilters replaces the whole contents.
    private val filterVOs: ArrayList<CollectionResFilterVO> = ArrayList()

    private val collectionViewModel by viewModelDelegate(CollectionViewModel::class)
    private var drawerLayout: DrawerLayout? = null
    private var commitFilterListener: OnFilterConfirmListener? = null

    // Converts a dimension resource to whole pixels. Both the grid decoration and the view holders
    // use it.
    private val dimenGetter: (Int) -> Int = { resId ->
        resources.getDimensionPixelSize(resId)
    }


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_filter_subject_drawer, this, true)
        setupViews()
    }

    private fun setupViews() {
        // Three spans. SpaceItemDecoration hard-codes the same count of 3, so the two must change
        // together.
        recyclerViewFilters.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        recyclerViewFilters.adapter = FilterAdapter()
        recyclerViewFilters.addItemDecoration(SpaceItemDecoration(dimenGetter(R.dimen.drawer_item_space), dimenGetter(R.dimen.drawer_header_space)))

        textViewOK.setOnClickListener {
            // Codes go into plain properties and display names into LiveData, so observers of the
            // names are notified on this click. The extension functions on the list decide which
            // items count as selected.
            collectionViewModel.resourceTypeCodes = filterVOs.selectedTypes()
            collectionViewModel.subjectCodes = filterVOs.selectedSubjects()

            collectionViewModel.resourceTypeLiveData.value = filterVOs.selectedTypeName()
            collectionViewModel.subjectLiveData.value = filterVOs.selectedSubjectName()

            commitFilterListener?.onFilterConfirmed()

            closeDrawer()
        }

        textViewReset.setOnClickListener {
            resetSelection()
        }
    }

    private fun resetSelection() {
        // Clears only the flags and writes nothing to the view model, so a reset without OK leaves
        // the applied filter unchanged.
        filterVOs.forEach { it.selected = false }
        recyclerViewFilters.adapter?.notifyDataSetChanged()
    }

    fun setDrawerLayout(drawerLayout: DrawerLayout?) {
        this.drawerLayout = drawerLayout
    }

    private fun openDrawer() {
        drawerLayout?.openDrawer(Gravity.END)
    }

    private fun closeDrawer() {
        drawerLayout?.closeDrawer(Gravity.END)
    }

    // Rebuilds from the view model each time, dropping any toggles that were not confirmed, then
    // opens the drawer.
    fun refreshFilters() {
        filterVOs.clear()
        filterVOs.addAll(collectionViewModel.buildFilterList())
        recyclerViewFilters.adapter?.notifyDataSetChanged()

        openDrawer()
    }

    fun setCommitFilterListener(onFilterConfirmListener: OnFilterConfirmListener) {
        this.commitFilterListener = onFilterConfirmListener
    }

    private inner class FilterAdapter : RecyclerView.Adapter<FilterViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            // Styling depends on the view type and is applied once in the holder. The same
            // TextView is then reused across binds.
            return FilterViewHolder(context, viewType == 1, TextView(context))
        }

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            val item = filterVOs[position]
            with(holder.itemView as TextView) {
                text = item.name

                // Only option rows get selection state and a click listener. The listener is
                // replaced on every bind, so a recycled view toggles the item now bound to it
                // rather than the one it first showed.
                if (getItemViewType(position) == 0) {
                    isSelected = item.selected

                    setOnClickListener { toggleSelection(item) }
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // A null value makes the row a header (type 1), which the holder and the decoration
            // both check.
            return if (filterVOs[position].value == null) 1 else 0
        }

        override fun getItemCount(): Int = filterVOs.size

        private fun toggleSelection(vo: CollectionResFilterVO) {
            // Mutates the shared item in filterVOs, then redraws the whole list so that
            // onBindViewHolder re-applies isSelected from the flags.
            vo.selected = !vo.selected

            recyclerViewFilters.adapter?.notifyDataSetChanged()
        }
    }

    private inner class FilterViewHolder(context: Context, isHeader: Boolean, itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            (itemView as TextView).run {
                maxLines = 1
                includeFontPadding = false
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_minor))

                if (isHeader) {
                    StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        // 让header独占一行
                        isFullSpan = true
                    }.run {
                        layoutParams = this
                    }
                    gravity = Gravity.CENTER_VERTICAL
                    // setHeight fixes the TextView's own height, so the header keeps this height
                    // despite the wrap-content params.
                    height = dimenGetter(R.dimen.drawer_header_height)
                    setTextColor(this@CollectionFilterDrawerView.resources.getColorCompat(R.color.textSecondary))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_title, 0, 0, 0)
                    compoundDrawablePadding = dimenGetter(R.dimen.drawer_drawable_padding)
                } else {
                    gravity = Gravity.CENTER
                    ellipsize = TextUtils.TruncateAt.END

                    val pV = dimenGetter(R.dimen.drawer_item_vertical_padding)
                    val pH = dimenGetter(R.dimen.drawer_item_horizontal_padding)
                    setPadding(pH, pV, pH, pV)
                    // The text color is a ColorStateList, so it follows the isSelected value set
                    // in onBindViewHolder.
                    setTextColor(this@CollectionFilterDrawerView.resources.getColorStateListCompat(R.color.study_task_filter_button_text_color))
                    background = this@CollectionFilterDrawerView.resources.getDrawableCompat(R.drawable.selector_button_round_without_stroke_bg)
                }
            }
        }
    }

    private inner class SpaceItemDecoration(private val itemSpace: Int, private val headerSpace: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)

            // Headers get only headerSpace below them. Horizontal insets are computed only for
            // option rows.
            if (parent.adapter?.getItemViewType(position) == 1) {
                outRect.bottom = headerSpace
            } else {
                val lp = view.layoutParams as StaggeredGridLayoutManager.LayoutParams

                // Each option gives up a total of two thirds of itemSpace, split by column. With
                // itemSpace 30, column 0 gets left 0 and right 20, column 1 gets 10 and 10, and
                // column 2 gets 20 and 0. Every gap between neighbours is therefore 20 + 10 = 30,
                // and the outer edges stay flush.
                val column = lp.spanIndex

                // left = column * itemSpace / spanCount
                outRect.left = column * itemSpace / 3

                // right = itemSpace - (column + 1) * itemSpace / spanCount
                outRect.right = itemSpace - (column + 1) * itemSpace / 3

                // Every option row gets the full itemSpace below it as the vertical gap between
                // rows.
                outRect.bottom = itemSpace
            }
        }
    }

}
