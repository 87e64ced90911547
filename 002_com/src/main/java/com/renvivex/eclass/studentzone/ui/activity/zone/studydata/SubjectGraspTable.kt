/*
 * Shows subject names with their percentages in a two-column grid. setData copies the caller's
 * list into the shared data list, and the inner adapter reads that list for its count and for each
 * row. The item decoration gives every cell a bottom gap, gives the left column an outer left
 * inset and splits the gap between the columns.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone.studydata

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.myzone.vo.zone.RadarItemVO

class SubjectGraspTable : RecyclerView {
    private val data = mutableListOf<RadarItemVO>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, style: Int) : super(context, attributeSet, style)

    init {
        layoutManager = GridLayoutManager(context, 2)
        // Spacing is given in dp and converted to pixels once here, so it scales with screen
        // density.
        addItemDecoration(SpaceItemDecoration(verticalSpace = DensityUtils.dp2px(context, 16f),
          itemLeft = DensityUtils.dp2px(context, 21.33f), itemSpace = DensityUtils.dp2px(context, 40f), spanCount = 2))
        adapter = SubjectDataAdapter()
    }

    /**
     * The list is copied, so later changes to the caller's list do not show until setData is
     * called again. Every call redraws all rows.
     */
    fun setData(list: List<RadarItemVO>) {
        data.clear()
        data.addAll(list)
        adapter?.notifyDataSetChanged()
    }

    inner class SubjectDataAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(View.inflate(context, R.layout.item_subject_grasp_data, null))
        }

        override fun getItemCount(): Int {
            return data.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = data[position]
            holder.textSubjectName.text = item.name
            // A value of 85 is shown as 85%.
            holder.textSubjectValue.text = "${item.value}%"
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textSubjectName = itemView.findViewById(R.id.text_subject_name) as TextView
        val textSubjectValue = itemView.findViewById(R.id.text_subject_value) as TextView
    }

    class SpaceItemDecoration(private val verticalSpace: Int,
                              private val itemLeft: Int,
                              private val itemSpace: Int,
                              private val spanCount: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View,
                                    parent: RecyclerView, state: RecyclerView.State) {
            val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
            // The column comes from spanIndex % 2, so this assumes two columns whatever spanCount
            // is. With itemSpace 40dp and spanCount 2, a left cell gets itemLeft on its left and
            // 20dp on its right. A right cell gets 20dp on its left, which makes a 40dp gap
            // between the columns.
            when (layoutParams.spanIndex % 2) {
                0 -> {
                    outRect.right = itemSpace / spanCount
                    outRect.left = itemLeft
                }
                else -> {
                    outRect.left = itemSpace / spanCount
                }
            }
            outRect.bottom = verticalSpace
        }
    }

}
