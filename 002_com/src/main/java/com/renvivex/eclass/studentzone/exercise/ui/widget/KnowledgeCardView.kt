/*
 * Shows one knowledge card in an inflated layout, either as HTML text or as an image loaded from a
 * URL, chosen by the card's type. setData switches which of the two child views is visible and
 * fills only that one.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.renvivex.eclass.studentzone.base.widget.ZoomImageView
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.QuestionTextView
import com.renvivex.eclass.studentzone.repository.model.KnowledgeDetial

/**
 * @描述 知识卡数据显示模块类型
 */

class KnowledgeCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        inflate(context, R.layout.layout_knowledge_card_view, this)
    }

    fun setData(knowledgeCard: KnowledgeDetial) {
        // Type 0 treats content as HTML and type 1 as an image URL; any other type leaves both
        // views as they were.
        when (knowledgeCard.type) {
            0 -> {
                findViewById<ZoomImageView>(R.id.image_view).visibility = View.GONE
                findViewById<QuestionTextView>(R.id.explain_display_view).visibility = View.VISIBLE
                findViewById<QuestionTextView>(R.id.explain_display_view).setHtmlText(knowledgeCard.content)
            }
            1 -> {
                findViewById<ZoomImageView>(R.id.image_view).visibility = View.VISIBLE
                findViewById<QuestionTextView>(R.id.explain_display_view).visibility = View.GONE
                ImageLoader.displayUrlSafe(knowledgeCard.content, findViewById<ZoomImageView>(R.id.image_view))
            }
        }
    }

    companion object
}
