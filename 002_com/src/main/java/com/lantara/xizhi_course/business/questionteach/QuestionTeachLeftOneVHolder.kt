/*
 * Binds one step row from a list of TopicLeftData. It shows a fold arrow, a right or wrong badge
 * on the question label, the step's rich-text description, an optional knowledge-point link and a
 * bottom line. Each click is rate-limited by ClickUtil and then passed to a base-class listener
 * method, together with the row position, the analysis id or a CQTTopicBean built from the step's
 * method.
 */
package com.lantara.xizhi_course.business.questionteach

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lantara.xizhi_common.utils.ResourceUtils
import com.lantara.xizhi_course.R
import com.lantara.xizhi_course.common.utils.ClickUtil
import com.lantara.xizhi_course.dto.bean.CQTTopicBean
import com.lantara.xizhi_course.dto.data.TopicLeftData
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView

/**
 * 第一步
 */
class QuestionTeachLeftOneVHolder(itemView: View) : QuestionTeachLeftBaseViewHolder(itemView) {
    private val wrongDrawable: Drawable
    private val rightDrawable: Drawable

    /**
     * The badges are loaded once per holder, so each bind only swaps them onto the label.
     */
    init {
        wrongDrawable = ResourceUtils.getDrawable(R.mipmap.xizhi_topic_icon_wrong_round)
        rightDrawable = ResourceUtils.getDrawable(R.mipmap.xizhi_topic_icon_right_round)
    }

    fun onBindData(topicLeftDataArrayList: ArrayList<TopicLeftData>, position: Int) {
        val itemView = itemView
        val data = topicLeftDataArrayList[position]
        //第一步
        val cqtAnalysisBean = data.cqtAnalysisBean
        // A row without analysis data returns here and keeps whatever its recycled views last
        // showed.
        cqtAnalysisBean ?: return
        (itemView.findViewById<View>(R.id.iv_shrink) as ImageView).setImageResource(if (data.isFold) R.mipmap.xizhi_topic_icon_arrow_down else R.mipmap.xizhi_topic_icon_arrow_up)
        itemView.findViewById<View>(R.id.iv_shrink).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (ClickUtil.isFastClick()) return
                // Sends the position captured at bind time, which is the index into the list
                // passed to onBindData.
                executeTopicAnalysisCompressEvent(position)
            }
        })
        // The arrow shows only when a later row exists: in a list of 3, positions 0 and 1 show it
        // and position 2 hides it.
        itemView.findViewById<View>(R.id.iv_shrink).visibility = if (topicLeftDataArrayList.size > position + 1) View.VISIBLE else View.GONE

        var score = cqtAnalysisBean.score

        //对错显示
        when {
            // qaType is checked before score, and qaType 0 never shows a badge. For example,
            // qaType 2 with score 1 gets the right badge, because the second branch is tested
            // first. When no branch matches, the label is left unchanged.
            data.qaType == 0 -> {
                if (data.isHasQA) {
                    itemView.findViewById<View>(R.id.tv_q).visibility = View.VISIBLE
                    (itemView.findViewById<View>(R.id.tv_q) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                } else {
                    itemView.findViewById<View>(R.id.tv_q).visibility = View.GONE
                }
            }
            data.qaType == 1 || (score != null && score == 1) -> {
                itemView.findViewById<View>(R.id.tv_q).visibility = View.VISIBLE
                (itemView.findViewById<View>(R.id.tv_q) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null)
            }
            data.qaType == 2 || (score != null && score == 0) -> {
                itemView.findViewById<View>(R.id.tv_q).visibility = View.VISIBLE
                (itemView.findViewById<View>(R.id.tv_q) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null, wrongDrawable, null)
            }
        }
        //问答
        itemView.findViewById<View>(R.id.tv_q).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A question tap is ignored while QuestionTeachFragmentModel.hasQA is true.
                if (!ClickUtil.isFastClick() && !QuestionTeachFragmentModel.hasQA)
                    executeTopicAnalysisCheckQAEvent(cqtAnalysisBean.id)
            }
        })

        //描述
        (itemView.findViewById<View>(R.id.qrt_step) as QFlexibleRichTextView).setText(cqtAnalysisBean.simple_description)

        //考点
        val method = cqtAnalysisBean.method
        // A method with a null or empty id hides the knowledge-point row entirely.
        if (method != null && !TextUtils.isEmpty(method.id)) {
            val bean = CQTTopicBean(method.id, method.name, method.names,
                    method.explanation, method.explanations, method.video)
            itemView.findViewById<View>(R.id.layout_knowledge_points).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.layout_knowledge_points).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (ClickUtil.isFastClick()) return
                    executeTopicAnalysisCheckTopicEvent(bean)
                }
            });
            (itemView.findViewById<View>(R.id.qrt_knowledge_points) as QFlexibleRichTextView).setText(method.name + " ▸")
        } else {
            itemView.findViewById<View>(R.id.layout_knowledge_points).visibility = View.GONE
        }

        //下面还有线
        val showBottomLine: Boolean =
                topicLeftDataArrayList.indexOfLast { !it.isFold } > position
        itemView.findViewById<View>(R.id.view_line_bottom).visibility = if (showBottomLine) View.VISIBLE else View.GONE
    }

}
