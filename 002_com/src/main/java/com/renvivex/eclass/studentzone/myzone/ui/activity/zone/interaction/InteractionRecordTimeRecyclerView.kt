/*
 * Shows a horizontal row of time labels in which only the first enabledCount entries can be
 * tapped. setRecordTimes loads the labels and resets the selection to index 0. A tap on an enabled
 * label that is not already selected moves selectedIndex, rebinds the whole list and then tells
 * the optional listener the new position. The selected label shows its indicator and orange text,
 * other enabled labels are gray, and disabled labels get a lighter gray and no click handler.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone.interaction

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.myzone.R

class InteractionRecordTimeRecyclerView
@JvmOverloads
constructor(context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * 阶段选择监听
     */
    private var periodSelectListener: OnPeriodHeaderClickListener? = null

    private val adapter = RecordTimeAdapter(context)

    init {
        setAdapter(adapter)
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    /**
     * 设置时间列表
     * @param data 时间列表
     * @param enabledCount 前多少个展示是可用的
     */
    fun setRecordTimes(data: List<String>, enabledCount: Int) {
        // The selection is reset even when enabledCount is 0. In that case item 0 still shows its
        // indicator but has disabled coloring and cannot be tapped.
        adapter.items.clear()
        //默认第一个为选中的
        adapter.selectedIndex = 0
        adapter.enabledCount = enabledCount
        adapter.items.addAll(data)
        adapter.notifyDataSetChanged()
    }

    fun setPeriodSelectListener(listener: OnPeriodHeaderClickListener) {
        periodSelectListener = listener
    }

    // The adapter is inner so that selectItem can reach the outer periodSelectListener.
    inner class RecordTimeAdapter(private val context: Context): RecyclerView.Adapter<RecordTimeItem>() {
        val items: MutableList<String> = ArrayList()
        //可用的个数
        var enabledCount: Int = 0
        //选中的下标
        var selectedIndex: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordTimeItem {
            val recordTimeView = RecordTimeView(context)
            return RecordTimeItem(recordTimeView)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecordTimeItem, position: Int) {
            holder.apply {
                // The indicator follows selectedIndex only, whether or not that position is
                // enabled.
                indicatorView.visibility = if (position == selectedIndex) View.VISIBLE else View.INVISIBLE
                timeTextView.text = items[position]
                // Example with five labels and enabledCount 3: positions 0 to 2 are tappable, and
                // positions 3 and 4 are grayed out without a click handler.
                if (position < enabledCount) {
                    if (position == selectedIndex) {
                        timeTextView.setTextColor(ContextCompat.getColor(context, R.color.orange_f5))
                    } else {
                        timeTextView.setTextColor(ContextCompat.getColor(context, R.color.gray_91))
                    }
                    // The handler captures position at bind time. Each selection change rebinds
                    // every row, so the captured positions stay current.
                    headerView.setOnClickListener {
                        selectItem(position)
                    }
                } else {
                    timeTextView.setTextColor(ContextCompat.getColor(context, R.color.gray_e4))
                    // Holders are recycled, so the handler must be cleared here. Otherwise a
                    // holder that was bound to an enabled row would keep its old click handler.
                    headerView.setOnClickListener(null)
                }
            }
        }


        private fun selectItem(position: Int) {
            // Tapping the label that is already selected changes nothing and fires no callback.
            if (selectedIndex == position) {
                return
            }
            selectedIndex = position
            // A full rebind is used so the old and new selected rows both restyle.
            this.notifyDataSetChanged()

            // The callback runs after the new selection is stored. If no listener is set, the
            // selection still changes locally.
            periodSelectListener?.onPeriodHeaderClick(position)
        }
    }

    class RecordTimeItem(itemView: View): ViewHolder(itemView) {
        /**
         * Each holder expects the layout that RecordTimeView inflates, and creation fails if any
         * of these views is missing.
         */
        val headerView: View = itemView.findViewById<View>(R.id.layout_interaction_time_header)!!
        val timeTextView: TextView = itemView.findViewById<TextView>(R.id.text_view_record_time)!!
        val indicatorView: View = itemView.findViewById<View>(R.id.view_record_indicator)!!
    }

    class RecordTimeView
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
        : LinearLayout(context, attrs, defStyleAttr) {

        init {
            // The item layout is inflated with this LinearLayout as its parent.
            View.inflate(context, R.layout.interaction_record_item_view, this)
        }
    }

    interface OnPeriodHeaderClickListener {
        /**
         * 点击时间回调
         * @param position 点击时间列表下标
         */
        fun onPeriodHeaderClick(position: Int)
    }
}
