/*
 * A RecyclerView adapter that draws each Question as a fixed square TextView labelled with its
 * number. A tap reports the question together with the adapter's `type` to `onItemClick`. The
 * drawer sets `type` so that one callback can tell the recommend grid from the comment grid.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget.task

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.vo.task.InteractionVO

open class TaskInfoRecommendAdapter(private val context: Context, private val questionList: List<InteractionVO.Question>) :
    RecyclerView.Adapter<TaskInfoRecommendAdapter.RecommendViewHolder>() {
    /**
     * These are converted from dp to pixels once, at construction.
     */
    private val itemSize = DensityUtils.dp2px(context, 56f)
    private val itemSpacing = DensityUtils.dp2px(context, 8f)
    var onItemClick: ((InteractionVO.Question, Int) -> Unit)? = null
    /**
     * Passed back unchanged on every click. It stays 0 until the owner sets it.
     */
    var type = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {

        return TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(itemSize, itemSize)
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.bg_item_comment_round)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.3f)
            setTextColor(ResourcesCompat.getColor(resources, R.color.gray_61, null))
            includeFontPadding = false
        }.run {
            RecommendViewHolder(this)
        }
    }

    override fun getItemCount(): Int = questionList.size

    override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
        val question = questionList[position]
        // The label comes from the question's own index, not the list position, so index 0 shows
        // "1".
        holder.textView.text = (question.index + 1).toString()
        // The lambda reads onItemClick and type at click time, so setting them after rows are
        // bound still takes effect.
        holder.textView.setOnClickListener {
            onItemClick?.invoke(question, type)
        }
    }

    inner class RecommendViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        /**
         * The cast holds because onCreateViewHolder only ever creates TextViews.
         */
        val textView = item as TextView
    }

}
