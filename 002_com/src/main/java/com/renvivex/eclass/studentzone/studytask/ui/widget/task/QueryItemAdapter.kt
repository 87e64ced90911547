/*
 * Adapts a list of questions to square RecyclerView cells built in code. Each cell is a
 * RelativeLayout with a centered number TextView and a corner badge TextView, found again by child
 * index in QueryViewHolder. Binding shows the question's index plus one, a green background when
 * the question is solved, and the badge only when it has a comment. Clicks go to
 * questionClickListener together with the adapter-wide selectedIndex.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget.task

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.vo.task.InteractionVO

class QueryItemAdapter(private val context: Context, private val questionList: List<InteractionVO.Question>)
    : RecyclerView.Adapter<QueryItemAdapter.QueryViewHolder>() {

    private val itemSize = DensityUtils.dp2px(context, 56f)
    private val badgeSize = DensityUtils.dp2px(context, 21.3f)
    /**
     * This value is negative, so as top padding it shifts the badge text 4dp upward inside the
     * badge.
     */
    private val badgeTopOffset = - DensityUtils.dp2px(context, 4f)
    private var badgeMargin =  DensityUtils.dp2px(context, 2f)

    /**
     * Starts at 0 and is never changed inside this adapter. Every click reports the value it holds
     * at that moment, not the position of the clicked cell.
     */
    var selectedIndex = 0

    var questionClickListener: ((InteractionVO.Question, Int) -> Unit)? = null

    override fun onBindViewHolder(holder: QueryViewHolder, position: Int) {
        bindQueryViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QueryViewHolder {
        return  createQueryViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return questionList.size
    }

    private fun createQueryViewHolder(parent: ViewGroup, viewType: Int): QueryViewHolder {
        val contentView = TextView(context).apply {
            // Width and height are both itemSize, so each cell is a 56dp square.
            layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.bg_item_comment_round)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.3f)
            setTextColor(ResourcesCompat.getColor(resources, R.color.gray_61, null))
            includeFontPadding = false
        }
        val badgeView = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(badgeSize, badgeSize)
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0,badgeTopOffset,0,0)
            setBackgroundResource(R.drawable.bg_item_query_round)
            text = "..."
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.3f)
            setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            includeFontPadding = false
        }
        val layout = RelativeLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)
            isClickable = true
            isFocusable = true
            addView(contentView)
            addView(badgeView)

            (badgeView.layoutParams as RelativeLayout.LayoutParams).apply {
                // The cast above works only after addView, because that call converts the badge's
                // plain LayoutParams into RelativeLayout.LayoutParams.
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                topMargin = badgeMargin
                rightMargin = badgeMargin
            }
        }
        return QueryViewHolder(layout)
    }

    inner class QueryViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val container = item as RelativeLayout
        /**
         * Indices 0 and 1 follow the addView order in createQueryViewHolder, so changing that
         * order swaps which TextView is treated as the number and which as the badge.
         */
        val contentView: TextView = container.getChildAt(0) as TextView
        val badgeView: TextView = container.getChildAt(1) as TextView
    }

    private fun bindQueryViewHolder(holder: QueryViewHolder, position: Int) {
        val question = questionList[position]
        // The index is zero-based, so index 0 shows "1" and index 9 shows "10".
        holder.contentView.text = (question.index + 1).toString()
        // Background and badge visibility are set on every bind, so a recycled cell never keeps
        // another question's solved or comment state.
        val bgRes = if (question.hasSolved) R.drawable.bg_item_query_green_round else R.drawable.bg_item_comment_round
        holder.contentView.setBackgroundResource(bgRes)
        holder.badgeView.visibility = if(question.hasComment) View.VISIBLE else View.GONE
        // A new listener is set on each bind and captures this question, so a reused cell reports
        // the question it now displays.
        holder.container.setOnClickListener { questionClickListener?.invoke(question, selectedIndex) }
    }
}
