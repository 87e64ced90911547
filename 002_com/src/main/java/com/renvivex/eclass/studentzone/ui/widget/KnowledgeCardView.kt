/*
 * Shows one knowledge item either as HTML text or as an online image, using a layout that contains
 * a QuestionTextView and a ZoomImageView. setData chooses by the item's type and shows only the
 * matching view; any other type leaves both views as they were.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.repository.model.KnowledgeDetial
import com.renvivex.eclass.studentzone.ui.widget.exercise.QuestionTextView

class KnowledgeCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val TYPE_HTML = 0
        const val TYPE_IMG = 1
    }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflating with this as the root attaches the layout here, so setData can find both views
        // by id.
        View.inflate(context, R.layout.layout_knowledge_card_view, this)
    }

    fun setData(knowledgeCard: KnowledgeDetial) {
        // content holds HTML for TYPE_HTML and an image location for TYPE_IMG.
        when (knowledgeCard.type) {
            TYPE_HTML -> {
                val img = findViewById<ZoomImageView>(R.id.image_view)
                img.visibility = View.GONE
                val txt = findViewById<QuestionTextView>(R.id.explain_display_view)
                txt.visibility = View.VISIBLE
                txt.setHtmlText(knowledgeCard.content)
            }
            TYPE_IMG -> {
                val img = findViewById<ZoomImageView>(R.id.image_view)
                img.visibility = View.VISIBLE
                val txt = findViewById<QuestionTextView>(R.id.explain_display_view)
                txt.visibility = View.GONE

                ImageLoader.displayOnlineImg(knowledgeCard.content, img)
            }
        }
    }
}
