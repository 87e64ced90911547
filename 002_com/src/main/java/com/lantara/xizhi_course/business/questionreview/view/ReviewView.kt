/*
 * A compound view that shows a review's thought name and its list of thought descriptions. Each
 * setter hides its label and content on null or empty input. Otherwise it fills them and then
 * calls callOnClick on layout_review_choose, which runs whatever click listener that layout has,
 * and does nothing if none is set.
 */
package com.lantara.xizhi_course.business.questionreview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lantara.xizhi_course.R
import com.lantara.xizhi_course.dto.bean.CQTReviewNameBean
import com.lantara.xizhi_course.dto.bean.CQTReviewThoughtBean
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView

class ReviewView constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        // The layout is attached to this view, so the findViewById calls below search its subtree.
        LayoutInflater.from(context).inflate(R.layout.xizhi_topic_topic_fragment_review_view, this, true)
    }

    fun setReviewThoughtData(list: ArrayList<CQTReviewThoughtBean>?) {
        // Empty input hides the header and list and returns before any click is simulated.
        if (list == null || list.size <= 0) {
            var txt = findViewById<TextView>(R.id.tv_pattern_thoughts)
            txt.visibility = View.GONE
            var ll = findViewById<LinearLayout>(R.id.layout_thoughts)
            ll.visibility = View.GONE
            return
        }
        var txt = findViewById<TextView>(R.id.tv_pattern_thoughts)
        txt.visibility = View.VISIBLE
        var ll = findViewById<LinearLayout>(R.id.layout_thoughts)
        ll.visibility = View.VISIBLE

        // The container is cleared first, so each call replaces the old rows.
        findViewById<LinearLayout>(R.id.layout_thoughts).removeAllViews()
        for (index in list.indices) {
            // The cast requires the item root to be a QFlexibleRichTextView. Descriptions are
            // shown without the "n." prefix that PatternView adds.
            val layoutRichText = LayoutInflater.from(context).inflate(R.layout.xizhi_topic_layout_thoughts_item, findViewById(R.id.layout_review_choose), false)
            (layoutRichText as QFlexibleRichTextView).setText(list.get(index).description)
            findViewById<LinearLayout>(R.id.layout_thoughts).addView(layoutRichText)
        }
        var reviewLayout = findViewById<RelativeLayout>(R.id.layout_review_choose)
        // The simulated click runs only after all rows are added, so its listener sees the full
        // list.
        reviewLayout.callOnClick()


    }

    /**
     * 设置思路名称
     */
    fun setReviewNameBean(reviewNameBean: CQTReviewNameBean?) {
        // A null bean hides the name label and the rich text, and skips the simulated click.
        if (reviewNameBean == null) {
            var txtTitle = findViewById<TextView>(R.id.tv_thoughts_name_left)
            txtTitle.visibility = View.GONE

            var txtContent = findViewById<QFlexibleRichTextView>(R.id.r_thoughts_name_right)
            txtContent.visibility = View.GONE
            return
        }


        var txtTitle = findViewById<TextView>(R.id.tv_thoughts_name_left)
        txtTitle.visibility = View.VISIBLE


        findViewById<QFlexibleRichTextView>(R.id.r_thoughts_name_right).visibility = View.VISIBLE
        findViewById<QFlexibleRichTextView>(R.id.r_thoughts_name_right).setText(reviewNameBean.name)
        // The click is simulated again here, so calling both setters fires the layout's listener
        // twice.
        var reviewLayout = findViewById<RelativeLayout>(R.id.layout_review_choose)
        reviewLayout.callOnClick()
    }
}
