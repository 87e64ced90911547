/*
 * Shows a list of knowledge-point names and swaps it for a single knowledge-point view when one is
 * tapped. setTopicListData builds one rich-text row per topic. Each row calls showKnowledgePoint,
 * which binds that topic, hides the list and shows the detail view. The dismiss listener set in
 * the constructor makes the list visible again, so the two views take turns.
 */
package com.lantara.xizhi_course.business.questionreview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.lantara.xizhi_course.R
import com.lantara.xizhi_common.utils.ktx.gone
import com.lantara.xizhi_common.utils.ktx.setNoFastClick
import com.lantara.xizhi_common.utils.ktx.visible
import com.lantara.xizhi_course.dto.bean.CQTTopicBean
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView
import kotlinx.android.synthetic.main.xizhi_topic_topic_fragment_knowledge_point_view.view.*

class KnowledgePointListView : FrameLayout {


    // Only this two-argument constructor exists, so the view can be inflated from XML but has no
    // one-argument constructor for code.
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context)
            .inflate(R.layout.xizhi_topic_topic_fragment_knowledge_point_view, this, true)
        knowledge_point_view.onDismissListener = {
            knowledge_point_list.visible()
        }
    }

    /**
     * 设置知识点列表
     */
    fun setTopicListData(knowledgePoint: List<CQTTopicBean>?) {
        // Rows are cleared first so repeated calls do not duplicate entries, and a null or empty
        // list leaves no rows of the previous call; there is one row per topic, in list order.
        layout_knowledge_points_list!!.removeAllViews()
        if (knowledgePoint == null || knowledgePoint.isNullOrEmpty()) return

        for (cqtTopicBean in knowledgePoint) {
            // The row is inflated against layout_knowledge_points_choose only for its layout
            // parameters, with attachToRoot false. It is then added to
            // layout_knowledge_points_list below.
            val textView = LayoutInflater.from(context)!!
                .inflate(
                    R.layout.xizhi_topic_layout_knowledge_points_item,
                    layout_knowledge_points_choose,
                    false
                ) as QFlexibleRichTextView
            textView.setText(cqtTopicBean.name + " ▸")

            textView.setNoFastClick {
                showKnowledgePoint(cqtTopicBean)
            }
            layout_knowledge_points_list!!.addView(textView)
        }
    }

    /**
     * 显示知识点
     */
    fun showKnowledgePoint(cqtTopicBean: CQTTopicBean) {
        knowledge_point_view.bindViewsData(cqtTopicBean)
        knowledge_point_list.gone()
        knowledge_point_view.visible()
    }
}
