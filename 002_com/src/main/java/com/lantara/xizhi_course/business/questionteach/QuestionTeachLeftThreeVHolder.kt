/*
 * Binds one row of a step list: it fills the step description, an optional supplementary text
 * folded behind a toggle, and a knowledge-point tag whose tap goes to
 * executeTopicAnalysisCheckTopicEvent. Row height comes from the row's hidden flag and whether it
 * is the last entry. The connector views around the row follow the itemType of the row before it
 * and the index of the last row whose itemType is 1.
 */
package com.lantara.xizhi_course.business.questionteach

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout

import com.lantara.xizhi_common.utils.ResourceUtils
import com.lantara.xizhi_course.R
import com.lantara.xizhi_course.common.utils.ClickUtil
import com.lantara.xizhi_course.dto.data.TopicLeftData
import kotlinx.android.synthetic.main.xizhi_topic_item_question_teach_left_three.view.*

class QuestionTeachLeftThreeVHolder(itemView: View) : QuestionTeachLeftBaseViewHolder(itemView) {
    // Arrow icons are loaded once per holder and reused on every bind: up while the supplementary
    // text is open, down while it is folded.
    internal val upDrawable = ResourceUtils.getDrawable(R.mipmap.xizhi_topic_icon_arrow_yellow_up)
    internal val downDrawable = ResourceUtils.getDrawable(R.mipmap.xizhi_topic_icon_arrow_yellow_down)
    fun onBindData(topicList: ArrayList<TopicLeftData>, position: Int) {
        val data = topicList[position]
        // When cqtAnalysisBean is null nothing in the row is bound, including height and connector
        // lines.
        data.cqtAnalysisBean?.apply {
            itemView.apply {
                //根据补充说明收缩或展开变换图标
                tv_shrink.setOnClickListener {
                    // Drops repeated taps that ClickUtil.isFastClick reports, so a quick double
                    // tap does not flip the state twice.
                    if (ClickUtil.isFastClick())
                        return@setOnClickListener
                    if (qrt_hidden_step.visibility == View.VISIBLE) {
                        qrt_hidden_step.visibility = View.GONE
                        tv_shrink.text = context.resources.getString(R.string.xizhi_topic_how_do_here)
                        tv_shrink.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null)
                    } else {
                        qrt_hidden_step.visibility = View.VISIBLE
                        tv_shrink.text = context.resources.getString(R.string.xizhi_topic_pack_up)
                        tv_shrink.setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null)
                    }
                }

                //设置知识点标签
                topic?.apply {
                    if (!TextUtils.isEmpty(this.id)) {
                        layout_knowledge_points.visibility = View.VISIBLE
                        layout_knowledge_points.setOnClickListener {
                            if (ClickUtil.isFastClick())
                                return@setOnClickListener
                            executeTopicAnalysisCheckTopicEvent(this)
                        }
                        qrt_knowledge_points.text = "${this.name} ▸"
                    } else {
                        layout_knowledge_points.visibility = View.GONE
                    }
                } ?: run {
                    layout_knowledge_points.visibility = View.GONE
                }
                //设置步骤描述
                if (!TextUtils.isEmpty(text)) {
                    qrt_step_desc.setText(text)
                    qrt_step_desc.visibility = View.VISIBLE
                } else {
                    qrt_step_desc.visibility = View.GONE
                }
                //设置补充说明
                if (!TextUtils.isEmpty(hidden_content)) {
                    qrt_hidden_step.setText(hidden_content)
                    // Supplementary text always starts folded after a bind; only the tv_shrink
                    // toggle opens it.
                    qrt_hidden_step.visibility = View.GONE
                    tv_shrink.visibility = View.VISIBLE
                } else {
                    qrt_hidden_step.visibility = View.GONE
                    tv_shrink.visibility = View.GONE
                }
                //获取item 是否隐藏 是否是列表最后一个元素
                val hiddenView = data.isHiddenView
                if (hiddenView) {
                    // Height 0 collapses the row while it stays in the list, so the positions of
                    // the other rows do not shift.
                    itemView.layoutParams.height = 0
                } else {
                    if (position == topicList.size - 1) {
                        // The last row stretches to the parent's height instead of wrapping its
                        // content.
                        itemView.layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
                    } else itemView.layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                }
                //从后往前遍历获取最后一个一号节点位置 判断是否绘制垂直引导线
                val firstOneItemPosition = topicList.run {
                    var index = -1
                    // Scanning from the end gives the largest index with itemType 1, or -1 when no
                    // row has it; e.g. itemTypes [1,2,2,1,2] give 3.
                    for (i in indices.reversed()) {
                        if (topicList[i].cqtAnalysisBean?.itemType == 1) {
                            index = i
                            break
                        }
                    }
                    index
                }
                // At position 0 there is no previous row, so itemType is null and every itemType
                // == 1 check below is false.
                val upData = topicList.getOrNull(position - 1)
                val itemType = upData?.cqtAnalysisBean?.itemType
                /**
                 *  上一个元素是一号节点，或一号节点位于当前元素之后时显示左上引导线
                 */
                view_left_top.visibility = if (itemType == 1 || firstOneItemPosition > position) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                view_left.visibility = if (itemType == 1) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                /**
                 * 判断左下角底部引导线的显示，一号节点位于当前元素之后则显示否则不显示
                 */
                view_left_bottom.visibility = if (firstOneItemPosition > position) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                view_dot.visibility = if (itemType == 1) {
                    View.VISIBLE
                } else View.GONE
                /**
                 *  上一个元素是一号节点时不显示右上引导线，否则显示
                 */
                view_right_top.visibility = if (itemType == 1) {
                    View.INVISIBLE
                } else View.VISIBLE

            }
        }
    }
}
