/*
 * Displays one knowledge point: a title built from the topic name, and a detail view bound to the
 * same topic. The cancel button hides this view and then calls onDismissListener, which the list
 * view uses to show its list again.
 */
package com.lantara.xizhi_course.business.questionreview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.lantara.xizhi_course.R
import com.lantara.xizhi_common.utils.ktx.gone
import com.lantara.xizhi_course.dto.bean.CQTTopicBean
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView
import kotlinx.android.synthetic.main.xizhi_layout_knowledge_point.view.*

class KnowledgePointView : LinearLayout {

    // Set by the owner; invoked only after the cancel button has hidden this view.
    var onDismissListener: (() -> Unit)? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.xizhi_layout_knowledge_point, this, true)
        cancel_knowledge.setOnClickListener {
            gone()
            onDismissListener?.invoke()
        }
    }

    fun bindViewsData(bean: CQTTopicBean?) {
        title_knowledge_point.text = "- ${bean?.name} -"
        knowledge_point_detail.bindData(bean)
    }
}
