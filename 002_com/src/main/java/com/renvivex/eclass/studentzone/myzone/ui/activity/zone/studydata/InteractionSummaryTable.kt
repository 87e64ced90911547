/*
 * A vertical list view that shows pairs of strings, each row putting the first value in a type
 * label and the second in a detail label. Callers push rows through setData, which replaces the
 * view's backing list and tells the adapter to redraw every row. The inner adapter reads that same
 * list by position, and a decoration adds a fixed gap above each row.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone.studydata

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.myzone.R

class InteractionSummaryTable @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    private val items = mutableListOf<Pair<String, String>>()


    init {
        layoutManager = LinearLayoutManager(context)
        // The 16 dp gap is converted to pixels once here, and every row gets it above, including
        // the first.
        addItemDecoration(SpaceItemDecoration(DensityUtils.dp2px(context, 16f)))
        adapter = SubjectDataAdapter()
    }


    /**
     * Copies the elements into the view's own list, so later changes to the caller's list only
     * show after another setData call; an empty list clears the table.
     */
    fun setData(list: List<Pair<String, String>>) {
        items.clear()
        items.addAll(list)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Inner so it can read the enclosing view's items and context.
     */
    inner class SubjectDataAdapter : Adapter<ViewHolder>() {

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val (name, detail) = items[position]
            holder.typeName.text = name
            holder.detail.text = detail
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Inflated with a null parent, so the layout parameters on the XML root of the row are
            // not applied.
            val view = View.inflate(context, R.layout.item_interaction_summary, null)
            return ViewHolder(view)
        }

        override fun getItemCount() = items.size

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val typeName: TextView = itemView.findViewById<View>(R.id.text_interaction_type_name) as TextView
        val detail: TextView = itemView.findViewById<View>(R.id.text_interaction_detail) as TextView

    }

    class SpaceItemDecoration(private val top: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only the top offset is set; left, right and bottom stay zero.
            outRect.top = top
        }
    }
}
