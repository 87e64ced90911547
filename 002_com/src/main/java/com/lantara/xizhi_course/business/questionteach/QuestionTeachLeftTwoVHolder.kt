/*
 * Binds one row of the step list with a fold arrow, an answer badge and a knowledge-point tag, and
 * sets the connector lines around it. Each tap goes to a base-class event: the arrow sends the
 * bound position to executeTopicAnalysisCompressEvent. The badge sends the bean's id to
 * executeTopicAnalysisCheckQAEvent unless QuestionTeachFragmentModel.hasQA is set, and the tag
 * sends a CQTTopicBean built from the bean's method. Height and the left lines follow the same
 * hidden, last-row and itemType rules as QuestionTeachLeftThreeVHolder, plus a right-bottom line
 * that depends on the next row and on the last row that is not hidden.
 */
package com.lantara.xizhi_course.business.questionteach

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout

import com.lantara.xizhi_common.utils.ResourceUtils
import com.lantara.xizhi_course.R
import com.lantara.xizhi_course.common.utils.ClickUtil
import com.lantara.xizhi_course.dto.bean.CQTTopicBean
import com.lantara.xizhi_course.dto.data.TopicLeftData
import kotlinx.android.synthetic.main.xizhi_topic_item_question_teach_left_two.view.*

class QuestionTeachLeftTwoVHolder(itemView: View) : QuestionTeachLeftBaseViewHolder(itemView) {
    private val wrongDrawable = ResourceUtils.getDrawable(R.mipmap.xizhi_topic_icon_wrong_round)
    private val rightDrawable = ResourceUtils.getDrawable(R.mipmap.xizhi_topic_icon_right_round)
    fun onBindData(topicList: ArrayList<TopicLeftData>, position: Int) {
        val topicLeftData = topicList[position]
        itemView.apply {
            topicLeftData.cqtAnalysisBean?.apply {
                // Arrow direction is read from isFold on every bind: down when folded, up
                // otherwise.
                iv_shrink.setImageResource(if (topicLeftData.isFold) R.mipmap.xizhi_topic_icon_arrow_down else R.mipmap.xizhi_topic_icon_arrow_up)
                //获取item 是否隐藏 是否是列表最后一个元素
                val hiddenView = topicLeftData.isHiddenView
                if (hiddenView) {
                    itemView.layoutParams.height = 0
                } else {
                    if (position == topicList.size - 1) {
                        itemView.layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
                    } else itemView.layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                }
                //设置收缩按钮事件
                iv_shrink.setOnClickListener {
                    // Sends the position captured at bind time; repeated fast taps are dropped.
                    if (!ClickUtil.isFastClick())
                        executeTopicAnalysisCompressEvent(position)
                }
                //如果是列表最后一个元素则不显示收缩按钮
                iv_shrink.visibility = if (topicList.size > position + 1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                //设置提问按钮的显示
                when {
                    // Branches are tried in order and only the first match runs: qaType 0 wins
                    // over any score, and qaType 1 shows the check even when score is 0. If no
                    // branch matches, tv_q keeps the visibility and icon from the previous bind of
                    // this view.
                    topicLeftData.qaType == 0 -> {
                        //qaType== 0 时根据是否有提问 显示不带图标的提问入口或者隐藏提问入口
                        if (topicLeftData.isHasQA) {
                            tv_q.visibility = View.VISIBLE
                            // Clears any check or cross icon left over from an earlier bind of
                            // this recycled view.
                            tv_q.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                null,
                                null
                            )
                        } else {
                            tv_q.visibility = View.GONE
                        }
                    }
                    (topicLeftData.qaType == 1 || score == 1) -> {
                        //qaType== 1 或 score == 1 时显示对勾图标
                        tv_q.visibility = View.VISIBLE
                        tv_q.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            rightDrawable,
                            null
                        )
                    }
                    (topicLeftData.qaType == 2 || score == 0) -> {
                        //qaType== 2 或 score == 0 时显示叉叉图标
                        tv_q.visibility = View.VISIBLE
                        tv_q.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            wrongDrawable,
                            null
                        )
                    }
                }

                //未处于提问状态时点击进入提问
                tv_q.setOnClickListener {
                    // hasQA is read at tap time, not at bind time, so a badge bound earlier still
                    // follows its current value.
                    if (ClickUtil.isFastClick() || QuestionTeachFragmentModel.hasQA)
                        return@setOnClickListener
                    // Here this is the bound cqtAnalysisBean, so its own id is passed.
                    executeTopicAnalysisCheckQAEvent(this.id)
                }
                qrt_step.setText(this.simple_description)
                //设置知识点标签
                method?.apply {
                    if (!TextUtils.isEmpty(this.id)) {
                        // Copies the method's fields into a CQTTopicBean once per bind; the click
                        // listener captures this copy.
                        val data = CQTTopicBean(
                            this.id,
                            this.name,
                            this.names,
                            this.explanation,
                            this.explanations,
                            this.video
                        )
                        layout_knowledge_points.visibility = View.VISIBLE
                        layout_knowledge_points.setOnClickListener {
                            if (ClickUtil.isFastClick())
                                return@setOnClickListener
                            executeTopicAnalysisCheckTopicEvent(data)
                        }
                        qrt_knowledge_points.text = "${this.name} ▸"
                    } else {
                        layout_knowledge_points.visibility = View.GONE
                    }
                } ?: run {
                    layout_knowledge_points.visibility = View.GONE
                }
                //从后往前遍历获取最后一个一号节点位置 判断是否绘制垂直引导线
                val firstOneItemPosition = topicList.run {
                    // Same backward scan as in QuestionTeachLeftThreeVHolder: the largest index
                    // with itemType 1, or -1 if none.
                    var index = -1
                    for (i in indices.reversed()) {
                        if (topicList[i].cqtAnalysisBean?.itemType == 1) {
                            index = i
                            break
                        }
                    }
                    index
                }
                //一号节点位于当前元素之后则显示左下引导线
                view_left_bottom.visibility =
                    if (firstOneItemPosition > position) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                //判断上一个元素是否是一号item
                val beforeItemf = topicList.getOrNull(position - 1)?.cqtAnalysisBean?.itemType == 1
                 // With itemTypes [1,2,2,1,2], rows 0 to 2 draw the left-top line because index 3
                 // comes after them, and row 4 draws it because row 3 has itemType 1.
                 val beforeItem =if(beforeItemf||firstOneItemPosition>position){
                     //上一个元素是一号item或者一号节点位于当前元素之后时绘制
                     View.VISIBLE
                 }else{
                     //否则不绘制
                     View.INVISIBLE

                 }
                //判断下一个元素是否是一号item
                val nextItemIsOne = topicList.getOrNull(position + 1)?.cqtAnalysisBean?.itemType == 1
                //最后一个未隐藏元素的位置
                val lastShowItemPosition = topicList.indexOfLast { !it.isHiddenView }

                /**
                 * 补充左上引导线
                 */
                view_left_top.visibility = beforeItem
                //下一个元素不是一号item并且后面还有未隐藏的元素时补充右下引导线，否则不显示
                view_right_bottom.visibility = if (!nextItemIsOne && lastShowItemPosition > position) {
                    // Example: with itemTypes [1,2,2,1,2] and only row 4 hidden, the last shown
                    // index is 3. Row 1 gets the line, row 2 does not because its next row has
                    // itemType 1, and row 3 does not because no shown row follows. If every row is
                    // hidden, the index is -1 and no row gets the line.
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // Unlike the left-top line, this one ignores later rows and follows only the
                // previous row.
                view_left.visibility = if (beforeItemf) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }

            }
        }
    }
}
