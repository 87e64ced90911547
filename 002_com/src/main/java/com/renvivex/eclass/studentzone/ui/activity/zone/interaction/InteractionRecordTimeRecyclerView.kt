/*
 * Shows a horizontal row of time labels in which one item is highlighted and only the first
 * limitedNum items can be tapped. setData replaces the labels, resets the highlight to position 0
 * and sets the tappable count, but it does not notify the listener. Tapping an enabled item calls
 * setCheckItem, which moves the highlight, rebinds every row and then reports the position to the
 * listener registered through setPeriodSelectListener. The adapter is an inner class so that it
 * can reach that listener.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone.interaction

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R

class InteractionRecordTimeRecyclerView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        style: Int = 0
) : RecyclerView(context, attributeSet, style) {

    private var recordTimeAdapter: RecordTimeAdapter = RecordTimeAdapter(context)
    private var onPeriodHeaderClickListener: OnPeriodHeaderClickListener? = null

    init {
        adapter = recordTimeAdapter
        layoutManager = LinearLayoutManager(context, LinearLayout.HORIZONTAL, false)
    }

    /**
     * This is inner so that setCheckItem can call the outer view's onPeriodHeaderClickListener.
     */
    inner class RecordTimeAdapter(val context: Context) : Adapter<RecordTimeItem>() {

        var timeList: MutableList<String> = ArrayList()
        /**
         * Number of leading items that can be selected, and currentItem is the index of the
         * highlighted one.
         */
        var limitedNum = 0
        var currentItem: Int = 0

        override fun getItemCount(): Int {
            return timeList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordTimeItem {
            val view = RecordTimeView(context)
            return RecordTimeItem(view)
        }

        override fun onBindViewHolder(holder: RecordTimeItem, position: Int) {
            // INVISIBLE rather than GONE keeps the indicator's space, so items do not change size
            // when the selection moves.
            holder.indicator.visibility = if (currentItem == position) View.VISIBLE else View.INVISIBLE
            holder.tvTimeRecord.text = timeList[position]
            // Only items before limitedNum are selectable; the rest are shown greyed out
            if (position < this.limitedNum) {
                // An enabled item is orange when it is selected and grey when it is not.
                if (position == currentItem) {
                    holder.tvTimeRecord.setTextColor(ContextCompat.getColor(context, R.color.orange_f5))
                } else {
                    holder.tvTimeRecord.setTextColor(ContextCompat.getColor(context, R.color.gray_91))
                }
                holder.rootView.setOnClickListener {
                    setCheckItem(position)
                }
            } else {
                holder.tvTimeRecord.setTextColor(ContextCompat.getColor(context, R.color.gray_e4))
                // Holders are recycled, so the old click lambda must be cleared or a disabled
                // position would still respond to taps.
                holder.rootView.setOnClickListener(null)
            }
        }


        internal fun setCheckItem(index: Int) {
            // Tapping the item that is already selected neither redraws nor calls the listener
            // again.
            if (currentItem == index) {
                return
            }
            currentItem = index
            // The whole list is refreshed so that both the previous item and the new one rebind
            // their indicator and colour.
            notifyDataSetChanged()
            onPeriodHeaderClickListener?.onPeriodClick(index)
        }
    }

    class RecordTimeView @JvmOverloads constructor(
            context: Context,
            attributeSet: AttributeSet? = null,
            style: Int = 0
    ) : LinearLayout(context, attributeSet, style) {
        init {
            View.inflate(context, R.layout.interaction_record_item_view, this)
        }
    }

    class RecordTimeItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View = itemView.findViewById<View>(R.id.layout_interaction_time_header)!!
        val tvTimeRecord = itemView.findViewById<TextView>(R.id.text_view_record_time)!!
        val indicator = itemView.findViewById<View>(R.id.view_record_indicator)!!
    }

    /**
     * For example, five labels with limitedNum 3 leave positions 0 to 2 tappable and positions 3
     * and 4 grey, with position 0 highlighted.
     */
    fun setData(data: List<String>, limitedNum: Int) {
        recordTimeAdapter.timeList.clear()
        recordTimeAdapter.currentItem = 0
        recordTimeAdapter.limitedNum = limitedNum
        recordTimeAdapter.timeList.addAll(data)
        recordTimeAdapter.notifyDataSetChanged()
    }

    fun setPeriodSelectListener(listener: OnPeriodHeaderClickListener) {
        this.onPeriodHeaderClickListener = listener
    }

    /**
     * Receives the adapter position of the newly selected item.
     */
    interface OnPeriodHeaderClickListener {
        fun onPeriodClick(position: Int)
    }
}
